/*
 * Shows the collections that match one search query in a pull-to-refresh list that loads further
 * pages as it is scrolled to its end. The query comes from the fragment arguments. startRefresh,
 * onRefresh, onLoadMoreRequested and the retry button all lead into loadHttpData, which asks
 * DataManager for the page numbered by loadCount and handles the result on the main thread. A
 * first page is diffed against mDatas and replaces the list, and later pages are appended. An
 * empty or failed first page swaps the list for the state view. Views are bound in
 * bindEvenListener and nulled in onDestroyView, so the callbacks that can outlive them check for
 * null first.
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
import com.obmemex.common.app.Request;
import com.obmemex.common.annotation.ViewId;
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
import com.obmemex.img.data.model.Search;
import com.obmemex.img.delegate.SearchCollectionDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.CollectionAdapter;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Listens for pull-to-refresh and for the adapter's load-more request. Both run loadHttpData after
 * a short delay and differ only in whether the page counter resets to 1 or advances.
 */
@ViewId(id = R.style.Garras)
public class SearchCollectionFragment extends BaseFragment<SearchCollectionDelegate> implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Bundle keys for the first visible adapter position and the first child's top pixel offset.
     * onSaveInstanceState writes them and bindEvenListener reads them back.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    private static final String STATE_POSITION_OFFSET = "state_position_offset";
    /**
     * Number of items beyond the visible ones whose images the Glide preloader starts fetching
     * while the list scrolls.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.retry_btn)
    AppCompatButton mRetryBtn;
    @BindView(R.id.state_view)
    LinearLayout mStateView;
    @BindView(R.id.state_title)
    AppCompatTextView mStateTitle;
    /**
     * Set by ButterKnife.bind in bindEvenListener and used once in onDestroyView. A second unbind
     * would throw.
     */
    Unbinder unbinder;

    private DataManager mDataManager;
    private CollectionAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private String mQuery;
    /**
     * The list last handed to the adapter as a first page. The next first page is diffed against
     * it, and it is replaced only when a first page arrives.
     */
    private List<Collection> mDatas;
    /**
     * Request counter passed to searchCollections. A refresh sets it to 1 and load-more increments
     * it. A value of 1 makes onSuccess replace the list instead of appending to it.
     */
    private int loadCount = 1;

    /**
     * Stores the search text under the "query" argument, which onCreate reads back. A null or
     * empty query is kept as is, and every load is then skipped.
     */
    public static SearchCollectionFragment newInstance(String query) {
        SearchCollectionFragment searchCollectionFragment = new SearchCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        searchCollectionFragment.setArguments(bundle);
        return searchCollectionFragment;
    }

    /**
     * Pairs with onPause to mark the span during which this page is shown, reported to TCAgent
     * under the class name.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getContext(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
        // The views may already be unbound here. Stopping the spinner clears one left running by a
        // request that is still in flight.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mQuery stays null, and startRefresh, onRefresh, onLoadMoreRequested
        // and loadHttpData then send no request.
        if (getArguments() != null) {
            mQuery = getArguments().getString("query", null);
        }
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        allowSwipeBack(false);
        // Binding must happen before any of the setup below, since every step touches a bound
        // view.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        mDataManager = new DataManager();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);

        mDatas = new ArrayList<>();
        // A single request manager, built on the application, serves both image requests and the
        // clearing of recycled rows.
        final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
        // The grey placeholder fills the cropped image slot until it loads. The second request
        // caches the fetched source data on disk and cross-fades in.
        final GlideRequest<Drawable> fullRequest = glideRequests
                .asDrawable()
                .centerCrop()
                .placeholder(new ColorDrawable(Color.GRAY));

        final GlideRequest<Drawable> thumbRequest = glideRequests
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transition(DrawableTransitionOptions.withCrossFade());

        mAdapter = new CollectionAdapter(fullRequest, thumbRequest);
        // Load-more is tied to this RecyclerView, so the adapter can call onLoadMoreRequested as
        // the list nears its end.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The preloader reads image sizes from sizeProvider and fetches images for
        // PRELOAD_AHEAD_ITEMS items ahead in the scroll direction. It gets them through the
        // adapter, which therefore has to act as the preload model provider.
        final ViewPreloadSizeProvider sizeProvider = new ViewPreloadSizeProvider<>();
        RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);
        mRecyclerView.addOnScrollListener(preloader);
        // With no cache of off-screen views, a row that scrolls away is recycled at once and
        // reaches the listener below.
        mRecyclerView.setItemViewCacheSize(0);
        // Clears the Glide load on a recycled row's image, so a late result does not land in the
        // reused view. Every holder is assumed to be a BaseViewHolder.
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                AppCompatImageView imageView = ((BaseViewHolder) holder).getView(R.id.item_image);
                if (imageView != null) {
                    glideRequests.clear(imageView);
                }
            }
        });

        // Restores the position saved by onSaveInstanceState. The layout manager applies it on its
        // next layout pass.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
            int offset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
            mLayoutManager.scrollToPositionWithOffset(index, offset);
        }

        // retry_btn click listener
        com.jakewharton.rxbinding2.view.RxView.clicks(mRetryBtn).compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mStateView.setVisibility(View.GONE);
                        startRefresh();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // mRecyclerView is null after onDestroyView. The offset is the first child's top edge and
        // is negative when the child is partly scrolled off, for example -40 for a row with 40 px
        // hidden above. With an empty list the index is RecyclerView.NO_POSITION and the offset is
        // 0.
        if (mRecyclerView != null) {
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            int offset = mRecyclerView.getChildAt(0) == null ? 0 : mRecyclerView.getChildAt(0).getTop();
            outState.putInt(STATE_POSITION_INDEX, firstVisibleItem);
            outState.putInt(STATE_POSITION_OFFSET, offset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load and then wires item clicks. A tapped collection opens
        // CollectionDetailsFragment with that collection under "extra_key", and a null item is
        // ignored.
        startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Collection collection = mAdapter.getItem(position);
                if (collection != null) {
                    Request request = new Request(CollectionDetailsFragment.class);
                    request.putExtra("extra_key", collection);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Does nothing for an empty query. Otherwise, 50 ms later, a runnable posted on the refresh
     * layout shows the spinner, empties the adapter and requests page 1.
     */
    private void startRefresh() {
        if (!TextUtils.isEmpty(mQuery)) {
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    mAdapter.getData().clear();
                    mAdapter.notifyDataSetChanged();
                    loadHttpData(false);
                }
            }, 50);
        }
    }

    /**
     * loadMore bumps the counter before the request, and a failure takes it back; a refresh sets
     * it back to 1. The subscription ends at DESTROY and results arrive on the main thread.
     */
    private void loadHttpData(boolean loadMore) {
        if (TextUtils.isEmpty(mQuery)) {
            return;
        }
        // For example, after pages 1 and 2 a load-more sends 3, and a refresh sends 1 again.
        if (loadMore) {
            loadCount++;
        } else loadCount = 1;

        // The counter is copied because later calls can change loadCount before this response
        // arrives, and onSuccess must test the page this request asked for.
        final int finalLoadCount = loadCount;
        mDataManager.searchCollections(mQuery, loadCount)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<Search<List<Collection>>>() {
                    @Override
                    public void onSuccess(Search<List<Collection>> search) {
                        // The view is null once onDestroyView has unbound it. The subscription
                        // lasts until DESTROY, so a result can arrive after that and is then
                        // dropped.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            List<Collection> data = search.getData();
                            if (data != null) {
                                // Collections with no photos are dropped, as on the other collection lists.
                                List<Collection> withPhotos = new ArrayList<>();
                                for (Collection collection : data) if (collection.total_photos > 0) withPhotos.add(collection);
                                data = withPhotos;
                                int size = data.size();
                                // Only the filtered count matters here, so a first page whose
                                // collections all lack photos also shows the state view.
                                if (!loadMore && size <= 0) {
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    mStateView.setVisibility(View.VISIBLE);
                                }
                                // Only a refresh request sends page 1. DiffUtil, with move
                                // detection on, animates the changes from mDatas before setNewData
                                // gives the adapter the new list.
                                if (finalLoadCount == 1) {
                                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new CollectionDiffCallback(mDatas,
                                            data), true);
                                    diffResult.dispatchUpdatesTo(mAdapter);
                                    mDatas = data;
                                    mAdapter.setNewData(mDatas);
                                } else {
                                    // An empty later page ends load-more. This includes a page
                                    // whose collections were all filtered out for having no
                                    // photos.
                                    if (size > 0) {
                                        mAdapter.addData(data);
                                    } else {
                                        mAdapter.loadMoreEnd(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failure of the first request replaces the list with the state view
                        // showing the error message. A failed later request keeps the list, with
                        // the failed footer that asks the same page again. The views are null once
                        // unbound.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            if (!loadMore) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                                mStateTitle.setText(t.getMessage());
                            }
                        }
                        // Taking the counter back makes the next load-more ask for the same page.
                        // For example, a failed page 3 leaves loadCount at 2, so the retry sends 3
                        // again.
                        if (loadMore) {
                            loadCount--;
                        }
                        if (mAdapter != null) {
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Stops the spinner and turns load-more back on, which onRefresh turned
                        // off for the length of a refresh.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (mAdapter != null) {
                            mAdapter.loadMoreComplete();
                            mAdapter.setEnableLoadMore(true);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // With no query there is nothing to load, so the spinner the user pulled is stopped at
        // once. Otherwise load-more is paused and page 1 is requested 200 ms later through a
        // Handler on the calling thread's looper.
        if (TextUtils.isEmpty(mQuery)) {
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mAdapter.setEnableLoadMore(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHttpData(false);
                }
            }, 200);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        if (!TextUtils.isEmpty(mQuery)) {
            // Pull-to-refresh stays off while the next request loads. onSuccess or onFailure turns
            // it back on.
            mSwipeRefreshLayout.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHttpData(true);
                }
            }, 100);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, which the null checks in onPause,
        // onSaveInstanceState and the request callbacks depend on. mAdapter and mLayoutManager are
        // kept.
        unbinder.unbind();
    }

    /**
     * Names the delegate whose root view bindEvenListener binds against.
     */
    @Override
    protected Class<SearchCollectionDelegate> getDelegateClass() {
        return SearchCollectionDelegate.class;
    }
}
