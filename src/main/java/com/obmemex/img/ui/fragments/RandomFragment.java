/*
 * Shows a scrolling list of random photos with pull-to-refresh, paged loading and a retry view for
 * empty or failed loads. Views are bound in bindEvenListener, and the first load starts in
 * onActivityCreated. Refresh, load-more and retry all go through loadHttpData. It fetches off the
 * UI thread and hands each batch to setData, which either replaces the list through a diff or
 * appends to it. Once onDestroyView unbinds, the view fields are null, so callbacks that arrive
 * late check them first.
 */
package com.obmemex.img.ui.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fragment for the random photo feed, using HomeDelegate for its view and acting as both refresh
 * and load-more listener.
 */
@ViewId(id = R.style.Garras)
public class RandomFragment extends BaseFragment<HomeDelegate> implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {


    private DataManager mDataManager;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.state_view)
    LinearLayout mStateView;
    @BindView(R.id.retry_btn)
    AppCompatButton mRetryBtn;
    @BindView(R.id.state_title)
    AppCompatTextView mStateTitle;
    /**
     * Starts at 1 and grows by one on each load-more request.
     */
    private int loadCount = 1;

    /**
     * Set in bindEvenListener and released in onDestroyView; after unbind every bound view field
     * is null.
     */
    Unbinder unbinder;

    /**
     * Bundle keys for the first visible item and its pixel offset, so scroll position survives
     * recreation.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    private static final String STATE_POSITION_OFFSET = "state_position_offset";

    /**
     * How many items past the visible ones the Glide preloader fetches.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;

    private PhotoAdapter mAdapter;
    /**
     * Holds the last refreshed batch, which serves as the old list when diffing the next refresh.
     */
    private List<Photos> mDatas;

    private LinearLayoutManager mLayoutManager;

    public static RandomFragment newInstance(@Nullable final String extra) {
        RandomFragment fragment = new RandomFragment();
        // The argument is stored under the key "extra" and may be null.
        fragment.setArguments(Bundler.start().put("extra", extra).end());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is keyed by class name, and onPause ends the same page.
        TCAgent.onPageStart(getContext(), this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), this.getClass().getName());
        // Null once the views are unbound; a spinner left running would show again on resume.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    protected Class<HomeDelegate> getDelegateClass() {
        return HomeDelegate.class;
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        allowSwipeBack(false);
        // Must run before any bound field is touched below.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());

        mDataManager = new DataManager();

        mSwipeRefreshLayout.setOnRefreshListener(this);

        mDatas = new ArrayList<>();

        final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
        // The full request center-crops over a gray placeholder. The thumbnail request caches
        // source data on disk and cross-fades in. Both go to the adapter.
        GlideRequest<Drawable> fullRequest = glideRequests.asDrawable().centerCrop().placeholder(new ColorDrawable(Color.GRAY));
        GlideRequest<Drawable> thumbRequest = glideRequests.asDrawable().diskCacheStrategy(DiskCacheStrategy.DATA).transition(DrawableTransitionOptions.withCrossFade());
        mAdapter = new PhotoAdapter(fullRequest, thumbRequest);
        mAdapter.setOnLoadMoreListener(RandomFragment.this, mRecyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        ViewPreloadSizeProvider preloadSizeProvider = new ViewPreloadSizeProvider<>();
        // The adapter is passed as the model provider, so as the list scrolls Glide loads images
        // for the next five items.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, preloadSizeProvider, PRELOAD_AHEAD_ITEMS);
        mRecyclerView.addOnScrollListener(preloader);

        // With no view cache, off-screen items go straight to the recycled pool, so onViewRecycled
        // below runs for each one and frees its image.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // release the image load of the recycled item
                AppCompatImageView view = ((BaseViewHolder) holder).getView(R.id.item_image);
                if (view != null) {
                    glideRequests.clear(view);
                }
            }
        });


        // Clicks are dropped for one second after each accepted click, and the subscription ends
        // when the view is destroyed.
        RxView.clicks(mRetryBtn)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Switches from the state view back to the list before reloading.
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mStateView.setVisibility(View.GONE);
                        startRefresh();
                    }
                });

        // A missing key reads as 0, which restores to the top.
        if (savedInstanceState != null) {
            final int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
            final int top = savedInstanceState.getInt(STATE_POSITION_OFFSET);
            mLayoutManager.scrollToPositionWithOffset(index, top);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null after unbind, so nothing is saved then.
        if (mRecyclerView != null) {
            // Returns -1 when no item is on screen.
            int index = mLayoutManager.findFirstVisibleItemPosition();
            View topView = mRecyclerView.getChildAt(0);
            // Negative when the first item is partly scrolled off. Example: 40 px into item 3
            // saves index 3 and top -40, and the restore puts item 3 at -40.
            int top = (topView == null) ? 0 : topView.getTop();
            outState.putInt(STATE_POSITION_INDEX, index);
            outState.putInt(STATE_POSITION_OFFSET, top);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load here, after the views were bound in bindEvenListener.
        startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Photos photos = mAdapter.getItem(position);
                if (photos != null) {
                    // Opens PhotoFragment with the tapped photo as its extra.
                    Request request = new Request(PhotoFragment.class);
                    request.putExtra(PhotoFragment.EXTRA_KEY, photos);
                    startFragment(request);
                }
            }
        });
    }

    private void startRefresh() {
        if (mSwipeRefreshLayout != null) {
            // Posted on the swipe layout, so the spinner starts and the load begins on the UI
            // thread 50 ms later.
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadHttpData(false);
                }
            }, 50);
        }
    }

    private void loadHttpData(final boolean isLoadMore) {
        if (isLoadMore) {
            loadCount += 1;
        }
        // The request lives until the fragment is destroyed. It runs on the io scheduler, and the
        // callbacks run on the main thread.
        mDataManager.randomPhotos(0, null, null, null)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<List<Photos>>() {
                    @Override
                    public void onSuccess(List<Photos> photos) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            int size = photos.size();
                            // An empty first page hides the list and shows the state view. An
                            // empty extra page changes nothing here.
                            if (!isLoadMore && size <= 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                            }
                            // A refresh replaces the list and a load-more appends to it.
                            setData(isLoadMore ? false : true, photos);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // The views are null once unbound. Pull-to-refresh is on again.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            // Shows the state view with the exception message as its title.
                            mStateView.setVisibility(View.VISIBLE);
                            mStateTitle.setText(e.getMessage());
                        }
                        if (isLoadMore) {
                            if (mAdapter != null) {
                                mAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Stops the spinner and turns load-more back on after onRefresh turned it
                        // off.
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
     * Takes a null batch as 0 items.
     */
    private void setData(boolean isRefresh, List<Photos> datas) {
        int mCount = datas == null ? 0 : datas.size();
        if (isRefresh) {
            // Diffs the previous batch against the new one with move detection and sends the
            // changes to the adapter. The adapter then gets the new list.
            DiffUtil.calculateDiff(new PhotosDiffCallback(mDatas, datas), true).dispatchUpdatesTo(mAdapter);
            // Kept so the next refresh diffs against this batch.
            mDatas = datas;
            mAdapter.setNewData(datas);
        } else if (mCount > 0) {
            mAdapter.addData(datas);
        }
        // Fewer items than a full page means no more pages, and an empty batch counts as one of
        // these. Otherwise the adapter may ask for the next page.
        if (mCount < PixelsApplication.DEFAULT_PER_PAGE) {
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Stops paging while a pull-to-refresh runs; onCompleted turns it back on.
        mAdapter.setEnableLoadMore(false);
        // The handler uses the UI thread's looper, so the load starts there 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(false);
            }
        }, 200);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is off while a page loads; onSuccess or onFailure turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        // The next page is requested 100 ms later on the UI thread.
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
        // Nulls the bound views. A second call would throw, so this must run once per view.
        unbinder.unbind();
    }
}
