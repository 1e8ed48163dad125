package com.obmemex.img.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obmemex.img.adapter.loadmore.LoadMoreView;
import com.obmemex.img.adapter.loadmore.SimpleLoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for one row layout. Rows are filled by convert and taps go to the item click
 * listener. Once a load-more listener is set, a footer after the rows asks for the next page when
 * it comes on screen and then shows loading, failed (a tap retries) or end. K is BaseViewHolder.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    /** openLoadAnimation type: rows scale in from half size. */
    public static final int SCALEIN = 2;
    private static final int FOOTER_VIEW = 0x555;

    private final int mLayoutResId;
    private final LoadMoreView mLoadMoreView = new SimpleLoadMoreView();
    private List<T> mData = new ArrayList<>();
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private boolean mLoadMoreEnable;
    /** loadMoreEnd(true): no footer at all until the next setNewData. */
    private boolean mEndGone;
    private int mAnimationType;
    private boolean mFirstOnly = true;
    private int mLastAnimated = -1;

    public BaseQuickAdapter(@LayoutRes int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public void openLoadAnimation(int animationType) {
        mAnimationType = animationType;
    }

    /** With false, rows animate every time they come on screen, not only the first time. */
    public void isFirstOnly(boolean firstOnly) {
        mFirstOnly = firstOnly;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** The list asks the listener for the next page; the request is posted on recyclerView. */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreEnable = true;
    }

    /** The adapter's own list: changes to it show after notifyDataSetChanged. */
    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    /** Shows these rows (the list itself is kept) and starts paging afresh. */
    public void setNewData(@Nullable List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLoadMoreEnable = mLoadMoreListener != null;
        mLoadMoreView.setStatus(LoadMoreView.STATUS_DEFAULT);
        mEndGone = false;
        mLastAnimated = -1;
        notifyDataSetChanged();
    }

    public void addData(@NonNull List<T> data) {
        mData.addAll(data);
        notifyItemRangeInserted(mData.size() - data.size(), data.size());
    }

    /**
     * The page arrived: the footer may ask for the next one. A failed footer stays failed, so a
     * completion reported after the failure does not ask again by itself; a tap on it does.
     */
    public void loadMoreComplete() {
        if (mLoadMoreView.getStatus() != LoadMoreView.STATUS_FAIL) {
            setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT, false);
        }
    }

    /** The page failed: the footer shows the failed view, a tap on it asks again. */
    public void loadMoreFail() {
        setLoadMoreStatus(LoadMoreView.STATUS_FAIL, false);
    }

    /** No more pages: gone removes the footer, otherwise it shows the end view. */
    public void loadMoreEnd(boolean gone) {
        setLoadMoreStatus(LoadMoreView.STATUS_END, gone);
    }

    public void setEnableLoadMore(boolean enable) {
        int had = footerCount();
        mLoadMoreEnable = enable;
        notifyFooter(had);
    }

    /** Only while the footer is there: after loadMoreEnd(true) paging waits for setNewData. */
    private void setLoadMoreStatus(int status, boolean gone) {
        int had = footerCount();
        if (had == 0) {
            return;
        }
        mLoadMoreView.setStatus(status);
        mEndGone = gone;
        notifyFooter(had);
    }

    private void notifyFooter(int had) {
        int has = footerCount();
        if (had == 1 && has == 1) {
            notifyItemChanged(mData.size());
        } else if (had == 1) {
            notifyItemRemoved(mData.size());
        } else if (has == 1) {
            notifyItemInserted(mData.size());
        }
    }

    private int footerCount() {
        return mLoadMoreListener != null && mLoadMoreEnable && !mEndGone && !mData.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mData.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position == mData.size() ? FOOTER_VIEW : 0;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType == FOOTER_VIEW ? mLoadMoreView.getLayoutId() : mLayoutResId, parent, false);
        final K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (viewType == FOOTER_VIEW) {
                    if (mLoadMoreView.getStatus() == LoadMoreView.STATUS_FAIL) {
                        // back to idle: the rebound footer asks for the page again
                        setLoadMoreStatus(LoadMoreView.STATUS_DEFAULT, false);
                    }
                } else if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull K holder, int position) {
        if (holder.getItemViewType() != FOOTER_VIEW) {
            convert(holder, mData.get(position));
            return;
        }
        mLoadMoreView.convert(holder);
        if (mLoadMoreView.getStatus() == LoadMoreView.STATUS_DEFAULT) {
            mLoadMoreView.setStatus(LoadMoreView.STATUS_LOADING);
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mLoadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull K holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (mAnimationType == SCALEIN && holder.getItemViewType() != FOOTER_VIEW && (!mFirstOnly || position > mLastAnimated)) {
            mLastAnimated = position;
            AnimatorSet scale = new AnimatorSet();
            scale.playTogether(ObjectAnimator.ofFloat(holder.itemView, View.SCALE_X, .5f, 1f),
                    ObjectAnimator.ofFloat(holder.itemView, View.SCALE_Y, .5f, 1f));
            scale.setDuration(300).start();
        }
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
