/*
 * Lets DiffUtil match old and new photo lists by each photo's String id; a null id would throw in
 * equals.
 */
package com.obmemex.img.data.diff;

import com.obmemex.img.data.model.Photos;

import java.util.List;

/**
 * Compares two photo lists by id.
 */
public class PhotosDiffCallback extends IdDiffCallback<Photos> {

    public PhotosDiffCallback(List<Photos> oldList, List<Photos> newList) {
        super(oldList, newList);
    }

    @Override
    protected Object idOf(Photos item) {
        return item.id;
    }
}
