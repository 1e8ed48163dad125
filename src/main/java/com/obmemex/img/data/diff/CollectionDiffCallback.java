/*
 * Lets DiffUtil match old and new collection lists by each collection's int id, boxed for the
 * shared equals check.
 */
package com.obmemex.img.data.diff;

import com.obmemex.img.data.model.Collection;

import java.util.List;

/**
 * Compares two collection lists by id.
 */
public class CollectionDiffCallback extends IdDiffCallback<Collection> {

    public CollectionDiffCallback(List<Collection> oldList, List<Collection> newList) {
        super(oldList, newList);
    }

    @Override
    protected Object idOf(Collection item) {
        return item.id;
    }
}
