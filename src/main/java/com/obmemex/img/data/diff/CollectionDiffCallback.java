package com.obmemex.img.data.diff;

import android.support.v7.util.DiffUtil;

import com.obmemex.img.data.model.Collection;

import java.util.List;

/**
 * Compares two collection lists: the same id is the same item, and the same item counts as
 * unchanged.
 */
public class CollectionDiffCallback extends DiffUtil.Callback {
    private final List<Collection> mOldList;
    private final List<Collection> mNewList;

    public CollectionDiffCallback(List<Collection> oldList, List<Collection> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    @Override
    public int getOldListSize() {
        return mOldList.size();
    }

    @Override
    public int getNewListSize() {
        return mNewList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return mOldList.get(oldItemPosition).id == mNewList.get(newItemPosition).id;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
