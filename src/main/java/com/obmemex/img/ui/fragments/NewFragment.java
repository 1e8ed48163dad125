/*
 * Shows a paged list of photos in a RecyclerView with pull-to-refresh, load-more on scroll, Glide
 * image preloading, and a state view for empty or failed results. Every load goes through
 * loadHttpData. It builds the page, per_page and order_by options, fetches through DataManager on
 * an IO thread and hands the result back on the main thread to setData. setData either diffs and
 * replaces the list or appends a page. loadCount and mOrderBy are the shared request state: a
 * refresh resets the page to 1, a load-more advances it, and a local "refresh" broadcast can
 * change the order and reload. Views exist only between bindEvenListener and onDestroyView, so
 * callbacks check for null views before using them.
 */
package com.obmemex.img.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.obmemex.common.annotation.ViewId;
import com.obmemex.common.app.Request;
import com.obmemex.img.PixelsApplication;
import com.obmemex.img.R;
import com.obmemex.img.adapter.BaseQuickAdapter;
import com.obmemex.img.adapter.BaseViewHolder;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.diff.PhotosDiffCallback;
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.glide.GlideRequest;
import com.obmemex.img.data.glide.GlideRequests;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.delegate.HomeDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.PhotoAdapter;
import com.obmemex.img.utils.Bundler;
import com.jakewharton.rxbinding2.view.RxView;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * SwipeRefreshLayout calls onRefresh when the user pulls, and the adapter calls
 * onLoadMoreRequested when the list nears its end; both lead to loadHttpData.
 */
@ViewId(id = R.style.Garras)
public class NewFragment extends BaseFragment<HomeDelegate> implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Number of rows past the visible ones whose images RecyclerViewPreloader fetches during
     * scrolling.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;
    /**
     * Bundle keys for the first visible row and its pixel offset, written in onSaveInstanceState
     * and read back in bindEvenListener.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    private static final String STATE_POSITION_OFFSET = "state_position_offset";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.retry_btn)
    AppCompatButton mRetryBtn;
    @BindView(R.id.state_title)
    AppCompatTextView mStateTitle;
    @BindView(R.id.state_view)
    LinearLayout mStateView;
    /**
     * Set in bindEvenListener; unbinding in onDestroyView nulls every bound view above, which is
     * why callbacks check mSwipeRefreshLayout for null.
     */
    Unbinder unbinder;
    private DataManager mDataManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;

    /**
     * The list as of the last refresh. setData uses it as the old side of the diff and then
     * replaces it with the new page, while load-more pages reach the adapter through addData.
     */
    private List<Photos> mDatas;
    /**
     * Sent as order_by on every request; only RefreshBroadcastReceiver changes it, and it keeps
     * its value across refreshes.
     */
    private String mOrderBy = "latest";
    /**
     * Page number of the last request; reset to 1 on refresh, incremented before each load-more
     * and decremented when that load-more fails, so a retry asks the same page.
     */
    private int loadCount = 1;
    private PhotoAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Stores the possibly null extra in the arguments under the key "extra".
     */
    public static NewFragment newInstance(@Nullable String extra) {
        NewFragment fragment = new NewFragment();
        fragment.setArguments(Bundler.start()
                .put("extra", extra)
                .end());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start here and the page end in onPause use the same class name, so the two
        // calls pair up for each visible period.
        TCAgent.onPageStart(getContext(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
        // Views are null once unbound, so the indicator is stopped and its animation cleared only
        // while they exist.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        allowSwipeBack(false);
        // Binding must come first, because every view field used below stays null until this call
        // fills it from the delegate's root view.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        // Without an attached activity nothing below is set up, which leaves mAdapter,
        // mDataManager and the receiver null.
        if (getActivity() != null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
            // Registered here and unregistered in onDestroyView, so the receiver lives as long as
            // the view.
            mLocalBroadcastManager.registerReceiver(mRefreshBroadcastReceiver, new IntentFilter("refresh"));
            mDataManager = new DataManager();
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mDatas = new ArrayList<>();
            // Both requests come from the application-wide Glide instance; only the preloader
            // below is tied to this fragment.
            final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
            GlideRequest<Drawable> fullRequest = glideRequests.asDrawable().centerCrop().placeholder(new ColorDrawable(Color.GRAY));
            GlideRequest<Drawable> thumbRequest = glideRequests
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transition(DrawableTransitionOptions.withCrossFade());
            // The adapter gets the gray-placeholder full request and the cross-fade thumbnail
            // request.
            mAdapter = new PhotoAdapter(fullRequest, thumbRequest);
            // Passing the RecyclerView lets the adapter call onLoadMoreRequested as the user
            // scrolls near the last row.
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            //设置View缓存大小
            mRecyclerView.setItemViewCacheSize(10);
            mRecyclerView.setDrawingCacheEnabled(true);
            mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            //绑定Adapter
            mRecyclerView.setAdapter(mAdapter);

            // The size provider takes its size from the item views, so the preloader asks for
            // images at the size the rows display.
            ViewPreloadSizeProvider sizeProvider = new ViewPreloadSizeProvider<>();
            RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);
            mRecyclerView.addOnScrollListener(preloader);
            mRecyclerView.setItemViewCacheSize(0);
            // Clearing the Glide request when a row is recycled cancels any load still pending for
            // it. The cast assumes that every holder the adapter creates is a BaseViewHolder.
            mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    AppCompatImageView imageView = ((BaseViewHolder) holder).getView(R.id.item_image);
                    if (imageView != null) {
                        glideRequests.clear(imageView);
                    }
                }
            });

            // Clicks are tied to the view lifecycle and throttled: after one click, further clicks
            // within one second are dropped, so a quick double tap starts a single refresh.
            RxView.clicks(mRetryBtn)
                    .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object object) throws Exception {
                            // Retry swaps the state view back for the list before it reloads page
                            // 1.
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            mStateView.setVisibility(View.GONE);
                            startRefresh();
                        }
                    });

            // Restores the saved row and offset so the list reopens at the same scroll point.
            if (savedInstanceState != null) {
                int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
                int offset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
                mLayoutManager.scrollToPositionWithOffset(index, offset);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mRecyclerView is null once the views are unbound. In that case nothing is saved, and a
        // later restore reads 0 for both keys, which is the top of the list.
        if (mRecyclerView != null) {
            // Saves the first visible row and how far its top sits from the list's top edge. A row
            // scrolled partly out gives a negative offset, e.g. row 4 moved up 30 px saves 4 and
            // -30.
            int index = mLayoutManager.findFirstVisibleItemPosition();
            View v = mRecyclerView.getChildAt(0);
            // With no child laid out, the offset falls back to 0.
            int offset = (v == null) ? 0 : v.getTop();
            outState.putInt(STATE_POSITION_INDEX, index);
            outState.putInt(STATE_POSITION_OFFSET, offset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here. mAdapter is set only in bindEvenListener, so that method
        // must have run with an attached activity before this point.
        startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final Photos item = mAdapter.getItem(position);
                // A null item is skipped, so a click that does not resolve to a photo opens
                // nothing.
                if (item != null) {
                    // The tapped photo goes to PhotoFragment as an extra under
                    // PhotoFragment.EXTRA_KEY.
                    Request request = new Request(PhotoFragment.class);
                    request.putExtra(PhotoFragment.EXTRA_KEY, item);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Used for the first load, for retry and for order changes; it does nothing while the views
     * are unbound.
     */
    private void startRefresh() {
        if (mSwipeRefreshLayout != null) {
            // Posting through the view's queue runs the body 50 ms later on the main thread, where
            // it switches the indicator on just before page 1 is requested.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 开始下拉刷新功能并请求数据
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadHttpData(false);
                }
            }, 50L);
        }
    }

    /**
     * 加载数据
     *
     * @param isLoadMore 是否加载更多
     */
    private void loadHttpData(boolean isLoadMore) {
        // The page number changes before the request is built, e.g. after pages 1 and 2 a
        // load-more asks for page 3 while a refresh asks for page 1.
        if (isLoadMore) {
            loadCount++;
        } else {
            loadCount = 1;
        }
        Map<String, Object> options = new HashMap<>();
        options.put("page", loadCount);
        options.put("per_page", PixelsApplication.DEFAULT_PER_PAGE);
        options.put("order_by", mOrderBy);
        // The subscription ends when the fragment is destroyed. The request runs on an IO thread
        // and delivers its result on the main thread, where the views can be touched.
        mDataManager.photos(options).compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<List<Photos>>() {
                    @Override
                    public void onSuccess(List<Photos> photos) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            int size = photos.size();
                            // Only an empty first page shows the state view; an empty load-more
                            // page leaves the list as it is, and setData then ends loading.
                            if (!isLoadMore && size <= 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                            }
                            // Passes true for a refresh and false for a load-more, so the list is
                            // either replaced or extended.
                            setData(isLoadMore ? false : true, photos);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // The views are null once unbound. Pull-to-refresh is on again.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            mStateView.setVisibility(View.VISIBLE);
                            mStateTitle.setText(e.getMessage());
                        }
                        if (isLoadMore) {
                            loadCount--;
                        }
                        // loadMoreFail is called only when a load-more fails; a failed refresh
                        // leaves the load-more footer as it was.
                        if (isLoadMore && mAdapter != null) {
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Stops the indicator started by startRefresh or by a user pull, and turns
                        // load-more back on after onRefresh switched it off.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (mAdapter != null) {
                            mAdapter.setEnableLoadMore(true);
                        }
                    }
                });
    }

    /**
     * @param isRefresh 是否下拉刷新
     * @param data      请求的数据
     */
    private void setData(boolean isRefresh, List<Photos> data) {
        // A null list counts as size 0.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // The diff between the old and new lists is dispatched to the adapter so that changed
            // rows update in place; mDatas then holds the new list as the old side of the next
            // diff.
            DiffUtil.Callback diffCallback = new PhotosDiffCallback(mDatas, data);
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, true);
            diffResult.dispatchUpdatesTo(mAdapter);
            mDatas = data;
            mAdapter.setNewData(mDatas);
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // A page shorter than DEFAULT_PER_PAGE is treated as the last one. For example, if that
        // value were 20, a page of 12 would end loading, while a page of 20 would let load-more
        // continue.
        if (size < PixelsApplication.DEFAULT_PER_PAGE) {
            // the end
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more stays off until onCompleted turns it back on, so no later page is requested
        // while the refresh is pending.
        mAdapter.setEnableLoadMore(false);
        // The Handler is created on the calling main thread, so the request starts 200 ms later on
        // that thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(false);
            }
        }, 200);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off during load-more, and success or failure turns it back on. The
        // request starts 100 ms later.
        mSwipeRefreshLayout.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(true);
            }
        }, 100);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this call every bound view is null, and the receiver is unregistered so that
        // broadcasts no longer reach this view's callbacks.
        unbinder.unbind();
        if (mRefreshBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mRefreshBroadcastReceiver);
        }
    }

    @Override
    protected Class<HomeDelegate> getDelegateClass() {
        // The delegate type whose root view bindEvenListener binds the views from.
        return HomeDelegate.class;
    }

    /**
     * An inner class, so it reads and writes the fragment's mOrderBy and calls startRefresh
     * directly.
     */
    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for index 1 with a flag that differs from the current order, ignoring
            // case. A missing index reads as -1 and is ignored; a missing flag means "latest".
            if ("refresh".equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                int index = intent.getIntExtra("index", -1);
                // The null check skips a broadcast that arrives while the views are unbound.
                if (mSwipeRefreshLayout != null && index == 1 && !mOrderBy.equalsIgnoreCase(flag)) {
                    mOrderBy = flag == null ? "latest" : flag;
                    startRefresh();
                }
            }
        }
    }
}
