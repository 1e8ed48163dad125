package com.obmemex.img.data.diff;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Compares two lists by their items' ids: the same id is the same item, and the same item counts
 * as unchanged.
 */
abstract class IdDiffCallback<T> extends DiffUtil.Callback {
    private final List<T> mOldList;
    private final List<T> mNewList;

    IdDiffCallback(List<T> oldList, List<T> newList) {
        mOldList = oldList;
        mNewList = newList;
    }

    protected abstract Object idOf(T item);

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
        return idOf(mOldList.get(oldItemPosition)).equals(idOf(mNewList.get(newItemPosition)));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
