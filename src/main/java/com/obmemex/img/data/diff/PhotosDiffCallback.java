package com.obmemex.img.data.diff;

import android.support.v7.util.DiffUtil;

import com.obmemex.img.data.model.Photos;

import java.util.List;

/**
 * Compares two photo lists: the same id is the same item, and the same item counts as unchanged.
 */
public class PhotosDiffCallback extends DiffUtil.Callback {
    private final List<Photos> mOldList;
    private final List<Photos> mNewList;

    public PhotosDiffCallback(List<Photos> oldList, List<Photos> newList) {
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
        return mOldList.get(oldItemPosition).id.equals(mNewList.get(newItemPosition).id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
