/*
 * Shows a vertical, paged list of photo collections and opens a collection's detail page when a
 * row is tapped. onActivityCreated starts the first load through startRefresh, and loadHttpData
 * picks an endpoint from mCollectionType and a page from loadCount. Its callback filters the page
 * and hands it to setData, which either diffs it against mDatas or appends it to the adapter.
 * Swipe-to-refresh, the adapter's load-more hook, the retry button and a local "refresh" broadcast
 * that switches mCollectionType all lead back to loadHttpData. onActivityCreated uses mAdapter,
 * which only bindEvenListener creates.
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
import android.text.TextUtils;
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
import com.obmemex.img.data.diff.CollectionDiffCallback;
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.glide.GlideRequest;
import com.obmemex.img.data.glide.GlideRequests;
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.delegate.HomeDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.CollectionAdapter;
import com.obmemex.img.utils.Bundler;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

@ViewId(id = R.style.Garras)
public class CollectionFragment extends BaseFragment<HomeDelegate> implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Bundle keys for the first visible position and its top pixel offset. onSaveInstanceState
     * writes them and bindEvenListener reads them to restore the scroll.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    private static final String STATE_POSITION_OFFSET = "state_position_offset";
    /**
     * Number of rows ahead of the visible ones whose images Glide's RecyclerViewPreloader starts
     * fetching while the list scrolls.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;

    private DataManager mDataManager;
    /**
     * List the next refresh is diffed against. Only a refresh replaces it, with that refresh's
     * filtered page, so load-more pages reach the adapter but never this list.
     */
    private List<Collection> mDatas;
    /**
     * Holds the last page's collections that have at least one photo; its size decides the empty state and it
     * is passed to setData.
     */
    private List<Collection> tempDatas;
    private LinearLayoutManager mLayoutManager;
    private LocalBroadcastManager mLocalBroadcastManager;
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;
    /**
     * Chooses the endpoint in loadHttpData. It starts as "featured" and only
     * RefreshBroadcastReceiver changes it.
     */
    private String mCollectionType = "featured";
    /**
     * Page number sent with each request. A refresh sets it to 1 and it goes up by one before every
     * load-more request, and back down when that request fails, so a retry asks the same page.
     */
    private int loadCount = 1;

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
     * unbind() in onDestroyView sets the bound view fields to null, which is why the delayed
     * runnables and network callbacks check mSwipeRefreshLayout for null before touching views.
     */
    Unbinder unbinder;
    private CollectionAdapter mAdapter;

    public CollectionFragment() {
        this.tempDatas = new ArrayList<>();
    }

    /**
     * Puts the nullable extra into the arguments under the key "extra".
     */
    public static CollectionFragment newInstance(@Nullable String extra) {
        CollectionFragment fragment = new CollectionFragment();
        fragment.setArguments(Bundler.start().put("extra", extra).end());
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), this.getClass().getName());
        // Stops any running refresh spinner when the page leaves the foreground, while the views
        // are bound.
        if(mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), this.getClass().getName());
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // The receiver is only created when an activity was present in bindEvenListener, so it may
        // be null here.
        if (mRefreshBroadcastReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mRefreshBroadcastReceiver);
        }
    }

    @Override public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        allowSwipeBack(false);
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        if(getActivity() != null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
            // Listens for the local action "refresh", which RefreshBroadcastReceiver uses to
            // switch the collection type.
            mLocalBroadcastManager.registerReceiver(mRefreshBroadcastReceiver, new IntentFilter("refresh"));
            // init data manager
            this.mDataManager = new DataManager();
            // enable swipe refresh layout
            mSwipeRefreshLayout.setOnRefreshListener(this);
            // init data
            this.mDatas = new ArrayList<>();

            // Both builders are tied to the application instance, not to this fragment. The first
            // center-crops with a gray placeholder; the second caches fetched source data on disk
            // and cross-fades when the image appears. They are passed to CollectionAdapter in that
            // order.
            GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
            GlideRequest<Drawable> requestBuilder = glideRequests.asDrawable().centerCrop().placeholder(new ColorDrawable(Color.GRAY));
            GlideRequest<Drawable> thumbnailRequest = glideRequests
                    .asDrawable()
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .transition(DrawableTransitionOptions.withCrossFade());
            mAdapter = new CollectionAdapter(requestBuilder, thumbnailRequest);
            // Registers this fragment so the adapter calls onLoadMoreRequested when the list nears
            // its end.
            mAdapter.setOnLoadMoreListener(this, mRecyclerView);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mAdapter);
            ViewPreloadSizeProvider preloadSizeProvider = new ViewPreloadSizeProvider();
            RecyclerViewPreloader preloader = new RecyclerViewPreloader(GlideApp.with(this), mAdapter, preloadSizeProvider, PRELOAD_AHEAD_ITEMS);
            mRecyclerView.addOnScrollListener(preloader);
            // With no item view cache, a row leaving the screen goes straight to the recycled
            // pool, so onViewRecycled runs right away and clears the Glide request on its
            // item_image. The reused row then starts with no old image.
            mRecyclerView.setItemViewCacheSize(0);
            mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {

                @Override
                public void onViewRecycled(RecyclerView.ViewHolder holder) {
                    AppCompatImageView view = ((BaseViewHolder) holder).getView(R.id.item_image);
                    if (view != null) {
                        glideRequests.clear(view);
                    }
                }

            });
            // handle retry swipe refresh page Action
            com.jakewharton.rxbinding2.view.RxView.clicks(mRetryBtn)
                    .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // Retry hides the state view, shows the list again and reloads page 1.
                            // throttleFirst drops taps within a second of the last handled tap,
                            // and the subscription ends at DESTROY_VIEW.
                            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                            mStateView.setVisibility(View.GONE);
                            startRefresh();

                        }
            });
            // Restores the scroll saved in onSaveInstanceState: for example, index 12 with top -40
            // puts item 12 at the top with 40 pixels hidden above the list.
            if (savedInstanceState != null) {
                int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
                int top = savedInstanceState.getInt(STATE_POSITION_OFFSET);
                mLayoutManager.scrollToPositionWithOffset(index, top);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mRecyclerView is null once the view is unbound, and then nothing is saved.
        // findFirstVisibleItemPosition can give -1 when the list has no rows, and the first
        // child's top can be negative when it is partly scrolled off.
        if (mRecyclerView != null) {
            int index = mLayoutManager.findFirstVisibleItemPosition();
            View v = mRecyclerView.getChildAt(0);
            int top = (v == null) ? 0 : (v.getTop());
            outState.putInt(STATE_POSITION_INDEX, index);
            outState.putInt(STATE_POSITION_OFFSET, top);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first load. Each tap passes the tapped Collection to
        // CollectionDetailsFragment under "extra_key", and a null item is ignored.
        startRefresh();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Collection collection = mAdapter.getItem(position);
                if(collection != null) {
                    Request request = new Request(CollectionDetailsFragment.class);
                    request.putExtra("extra_key", collection);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Shows the spinner, then loads page 1 after 50 ms posted on the view. The null check is
     * repeated inside because the view may be unbound before the runnable runs.
     */
    private void startRefresh() {
        if (mSwipeRefreshLayout == null) return;
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadHttpData(false);
                }
            }
        }, 50);
    }

    private void loadHttpData(boolean loadMore) {

        // For example, after pages 1 and 2 a load-more asks for page 3; if that fails, onFailure
        // sets loadCount back to 2. Any refresh starts again from 1.
        if (loadMore) {
            loadCount ++;
        } else loadCount = 1;
        Flowable<Response<List<Collection>>> request;
        // "all" and any unknown type both fall back to the general collections list. The page size
        // of 30 must match the 30 in setData that detects the last page from the received count.
        if(!TextUtils.equals("all", mCollectionType)) {
            if(TextUtils.equals("curated", mCollectionType)) {
                request = mDataManager.curatedCollections(loadCount, PixelsApplication.DEFAULT_PER_PAGE);
            } else if(TextUtils.equals("featured", mCollectionType)) {
                request = mDataManager.featuredCollections(loadCount, PixelsApplication.DEFAULT_PER_PAGE);
            } else {
                request = mDataManager.collections(loadCount, PixelsApplication.DEFAULT_PER_PAGE);
            }
        } else {
            request = mDataManager.collections(loadCount, PixelsApplication.DEFAULT_PER_PAGE);
        }

        // The request is disposed when the fragment is destroyed, runs on the io scheduler and
        // delivers results on the main thread. A view destroyed earlier is handled by the null
        // checks.
        request.compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<List<Collection>>() {
                    @Override
                    public void onSuccess(List<Collection> collections) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            int size = collections.size();
                            // Each response starts a new list, so a load-more adds only its own page.
                            tempDatas = new ArrayList<>();
                            // Collections whose total_photos is 0 are dropped from the page.
                            for (int i = 0; i < size; i++) {
                                Collection collection = collections.get(i);
                                if(collection.total_photos > 0) {
                                    tempDatas.add(collection);
                                }
                            }

                            size = tempDatas.size();
                            // The empty state is shown only for a refresh whose filtered page is
                            // empty, even if the server sent collections that all had no photos.
                            // An empty load-more page keeps the list visible.
                            if (!loadMore && size <= 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                            }

                            // The unfiltered count is passed so the end-of-list check counts what
                            // the server sent, not what was kept.
                            setData(!loadMore, tempDatas, collections.size());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // The error message is shown for both refresh and load-more failures, while
                        // the views are bound, and pull-to-refresh is on again. Only a load-more
                        // failure is reported to the adapter.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            mStateView.setVisibility(View.VISIBLE);
                            mStateTitle.setText(e.getMessage());
                        }
                        if(loadMore) {
                            // Undoes the increment made for this page, so the next load-more asks
                            // for the same page again.
                            loadCount--;
                            if (mAdapter != null) {
                                mAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Clears the spinner and turns load-more back on after onRefresh turned it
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
     * On refresh the diff is computed from the fields mDatas and tempDatas, with move detection
     * on. loadHttpData passes that same tempDatas list as datas, so the diff and setNewData see
     * the same items. A load-more appends only a non-empty page.
     */
    private void setData(boolean isRefresh, List<Collection> datas, int receivedCount) {
        final int size = datas == null ? 0 : datas.size();
        if (isRefresh) {
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CollectionDiffCallback(this.mDatas, this.tempDatas), true);
            diffResult.dispatchUpdatesTo(mAdapter);

            this.mDatas = this.tempDatas;
            mAdapter.setNewData(datas);
        } else {
            if (size > 0) {
                mAdapter.addData(datas);
            }
        }

        // Fewer than a full page of 30 received items is taken as the end, so load-more stops. A
        // full page lets the next page be requested, even when some of it was dropped.
        if (receivedCount < PixelsApplication.DEFAULT_PER_PAGE) {
            //disabled loadmore
            mAdapter.loadMoreEnd(isRefresh);
        } else {
            mAdapter.loadMoreComplete();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off so no page is appended while page 1 is being reloaded.
        // onCompleted turns it back on. The Handler posts to the calling thread's looper, and the
        // load starts after 200 ms.
        mAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(false);
            }
        },200);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled while a page loads. onSuccess or onFailure enables it again.
        mSwipeRefreshLayout.setEnabled(false);
        // Posts the load-more request 100 ms later on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(true);
            }
        }, 100);
    }

    @Override
    protected Class<HomeDelegate> getDelegateClass() {
        return HomeDelegate.class;
    }

    /**
     * Receives the local "refresh" action registered in bindEvenListener and switches the
     * collection type.
     */
    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if("refresh".equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                int index = intent.getIntExtra("index", -1);
                // Reacts only when index is 0 and the flag differs from the current type, compared
                // ignoring case. A missing "index" gives -1 and is ignored. A null flag never
                // equals the type, so "all" becomes the new type and loads the general collections
                // list.
                if(mSwipeRefreshLayout != null && index == 0 && !mCollectionType.equalsIgnoreCase(flag)) {
                    // Example: with type "featured", flag "curated" and index 0 set the type to
                    // "curated" and reload page 1 from the curated endpoint. Flag "FEATURED"
                    // matches when case is ignored and does nothing. Flag "CURATED" is stored as
                    // is, and because loadHttpData compares case-sensitively it then loads the
                    // general list.
                    mCollectionType = flag == null ? "all" : flag;
                    startRefresh();
                }

            }
        }
    }
}
