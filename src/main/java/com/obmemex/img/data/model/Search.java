package com.obmemex.img.data.model;

import com.google.gson.annotations.SerializedName;

/**
 * A search answer; the found items come in "results".
 */
public class Search<T> {
    @SerializedName("results")
    private T data;

    public T getData() {
        return data;
    }
}
