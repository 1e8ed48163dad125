/*
 * Has no fields, so Gson reads no key of the answer body.
 */
package com.obmemex.img.data.model;

public class DeleteCollectionResult {
}
