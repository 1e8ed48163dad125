package com.obmemex.img.data.model;

import java.util.List;

/**
 * Error answer of the API: {"errors":["…"]}.
 */
public class Errors {
    private List<String> errors;

    public List<String> getErrors() {
        return errors;
    }
}
