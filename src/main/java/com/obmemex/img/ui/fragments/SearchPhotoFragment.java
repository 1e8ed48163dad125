/*
 * Shows search results for one query as a scrolling list of photos, loaded page by page. The query
 * arrives through the arguments bundle. bindEvenListener binds the views and builds the adapter,
 * image requests and preloader, and onActivityCreated starts the first load. Pull-to-refresh, the
 * retry button and the adapter's load-more footer all go through loadHttpData, which tracks the
 * current page in loadCount and either replaces the list (page 1) or appends to it. Scroll
 * position is saved and restored across recreation, and the view fields become null at
 * onDestroyView, so late network callbacks check them first.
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
import com.obmemex.img.data.model.Search;
import com.obmemex.img.delegate.SearchPhotoDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.PhotoAdapter;
import com.jakewharton.rxbinding2.view.RxView;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@ViewId(id = R.style.Garras)
public class SearchPhotoFragment extends BaseFragment<SearchPhotoDelegate>
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Number of items beyond the visible ones whose images the preloader fetches ahead in the
     * scroll direction.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;

    /**
     * Bundle keys for the first visible adapter position and its top offset in pixels, written in
     * onSaveInstanceState and read back in bindEvenListener.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    private static final String STATE_POSITION_OFFSET = "state_position_offset";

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

    private DataManager mDataManager;
    private PhotoAdapter mAdapter;
    /**
     * Holds the list last shown as page 1; it is the old side of the diff when page 1 is loaded
     * again.
     */
    private List<Photos> mDatas;

    /**
     * Page number of the last request: 1 after a refresh, raised by one for each load-more and
     * lowered again if that load fails, so pages are asked in order 1, 2, 3 with no gap.
     */
    private int loadCount = 1;

    /**
     * Set in bindEvenListener and released in onDestroyView, which sets the bound view fields to
     * null.
     */
    Unbinder unbinder;

    private LinearLayoutManager mLayoutManager;
    /**
     * Search text from the arguments; when it is null or empty, no request is made at all.
     */
    private String mQuery;

    /**
     * @return A new instance of fragment SearchPhotoFragment.
     */
    public static SearchPhotoFragment newInstance(String query) {
        // The query is stored under the key "query", which onCreate reads back, and fragment
        // arguments survive the fragment being recreated.
        SearchPhotoFragment fragment = new SearchPhotoFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getContext(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
        // Stops the spinner so a pending refresh does not keep it running while the page is
        // paused; the field is null when the views are not bound.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mQuery = getArguments().getString("query", null);
        }

    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);

        allowSwipeBack(false);

        // Fills the @BindView fields from the delegate's root view; every use of those views below
        // depends on this running first.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());

        mDataManager = new DataManager();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);

        mDatas = new ArrayList<>();

        // The item image builders are made from these application-scoped requests, and the
        // recycler listener clears loads through the same object.
        final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());

        // Main image request: center-cropped and gray until the image arrives.
        GlideRequest<Drawable> requestBuilder = glideRequests.asDrawable().centerCrop()
                .placeholder(new ColorDrawable(Color.GRAY));


        // Thumbnail request that caches the source data on disk and cross-fades in; the adapter
        // receives both builders.
        GlideRequest<Drawable> thumbRequest = glideRequests.asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transition(DrawableTransitionOptions.withCrossFade());

        mAdapter = new PhotoAdapter(requestBuilder, thumbRequest);
        // Registers this fragment as the load-more listener, so reaching the end of the list calls
        // onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        ViewPreloadSizeProvider sizeProvider = new ViewPreloadSizeProvider<>();
        // The adapter also serves as the preload model provider, and preload sizes are taken from
        // item views once they are measured.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);
        mRecyclerView.addOnScrollListener(preloader);

        // With no offscreen cache, views that leave the screen go straight to the recycled pool,
        // so the listener below runs for each one and frees its image.
        mRecyclerView.setItemViewCacheSize(0);

        // Release image loads of recycled item views
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                AppCompatImageView imgMain = ((BaseViewHolder) holder).getView(R.id.item_image);
                if (imgMain != null) {
                    glideRequests.clear(imgMain);
                }
            }
        });

        // Restores the position saved in onSaveInstanceState; for example, item 7 whose top sat
        // 120 px above the list is put back at position 7 with offset -120.
        if (savedInstanceState != null) {
            final int position = savedInstanceState.getInt(STATE_POSITION_INDEX);
            final int offset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
            mLayoutManager.scrollToPositionWithOffset(position, offset);
        }

        // A retry tap shows the list again in place of the error view and reloads page 1.
        // throttleFirst passes only the first tap in any one second, and the subscription ends
        // when the views are destroyed.
        RxView.clicks(mRetryBtn)
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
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
        if (mRecyclerView != null) {
            // On an empty list this is RecyclerView.NO_POSITION, which is -1.
            int position = mLayoutManager.findFirstVisibleItemPosition();

            int offset = 0;

            // Child 0 is the topmost laid-out item, and its top is the offset from the list's top
            // edge, negative when it is partly scrolled off.
            View view = mRecyclerView.getChildAt(0);

            if (view != null) {
                offset = view.getTop();
            }
            outState.putInt(STATE_POSITION_INDEX, position);
            outState.putInt(STATE_POSITION_OFFSET, offset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load runs only here, after the views are bound. Item taps then open
        // PhotoFragment with the tapped photo as an extra, and a null item is ignored.
        startRefresh();

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View v, int position) {
                Photos photos = mAdapter.getItem(position);
                if (photos != null) {
                    Request request = new Request(PhotoFragment.class);
                    request.putExtra(PhotoFragment.EXTRA_KEY, photos);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Shows the spinner and loads page 1 after 50 ms, posted through the refresh layout so it runs
     * on the UI thread; without a query it does nothing.
     */
    private void startRefresh() {
        if (!TextUtils.isEmpty(mQuery)) {
            mSwipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(true);
                    loadHttpData(false);
                }
            }, 50);
        }
    }

    /**
     * A load-more request asks for the next page, and any other request resets to page 1.
     */
    private void loadHttpData(final boolean isLoadMore) {
        if (!TextUtils.isEmpty(mQuery)) {
            if (isLoadMore) {
                loadCount++;
            } else {
                loadCount = 1;
            }
            // The page number is copied for the callbacks, because loadCount can change before the
            // response arrives.
            final int finalLoadCount = loadCount;
            // Runs on the IO scheduler and delivers on the main thread. It is cut off only at
            // fragment destroy, which comes after the views are unbound, so the callbacks check
            // the view fields for null.
            mDataManager.searchPhotos(mQuery, loadCount)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallBack<Search<List<Photos>>>() {
                        @Override
                        public void onSuccess(Search<List<Photos>> search) {
                            if (mSwipeRefreshLayout != null) {
                                // Turns pull-to-refresh back on after onLoadMoreRequested turned
                                // it off.
                                mSwipeRefreshLayout.setEnabled(true);

                                List<Photos> results = search.getData();
                                if (results != null) {

                                    int size = results.size();
                                    // An empty first page hides the list and shows the state view
                                    // in its place.
                                    if (!isLoadMore && size <= 0) {
                                        mSwipeRefreshLayout.setVisibility(View.GONE);
                                        mStateView.setVisibility(View.VISIBLE);
                                    }
                                    // Page 1 replaces the list: DiffUtil, with move detection,
                                    // dispatches the changes from the old list, and then the
                                    // adapter takes the new list. Later pages are appended, and an
                                    // empty later page ends load-more.
                                    if (finalLoadCount == 1) {
                                        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new PhotosDiffCallback(mDatas, results), true);
                                        result.dispatchUpdatesTo(mAdapter);
                                        mDatas = results;
                                        mAdapter.setNewData(mDatas);
                                    } else {
                                        if (size > 0) {
                                            mAdapter.addData(results);
                                        } else {
                                            mAdapter.loadMoreEnd(true);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // An error on refresh hides the list and shows the message with the
                            // retry button. An error on load-more keeps the list, with the failed
                            // footer that asks the same page again. The views are null once unbound.
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setEnabled(true);
                                if (!isLoadMore) {
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    mStateView.setVisibility(View.VISIBLE);

                                    mStateTitle.setText(e.getMessage());
                                }
                            }
                            // For example, if page 3 fails, loadCount drops back to 2, so the next
                            // load-more asks for page 3 again.
                            if (isLoadMore) {
                                loadCount--;
                            }

                            if (mAdapter != null) {
                                mAdapter.loadMoreFail();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // Stops the spinner, marks the load-more footer as done, and turns
                            // load-more back on after onRefresh turned it off.
                            if (mSwipeRefreshLayout != null) {
                                if (mSwipeRefreshLayout.isRefreshing()) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }

                            if (mAdapter != null) {
                                mAdapter.loadMoreComplete();
                                mAdapter.setEnableLoadMore(true);
                            }
                        }
                    });
        }
    }


    @Override
    public void onRefresh() {
        // Without a query there is nothing to load, so the spinner started by the swipe is simply
        // stopped.
        if (TextUtils.isEmpty(mQuery)) {
            if (mSwipeRefreshLayout != null) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        } else {
            // Load-more is switched off during the refresh and switched back on in onCompleted;
            // the reload itself runs 200 ms later.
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
            // Pull-to-refresh stays off while the next page loads. onSuccess or onFailure turns it
            // back on.
            mSwipeRefreshLayout.setEnabled(false);
            // The next page is fetched 100 ms later.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              loadHttpData(true);
                                          }
                                      },
                    100);
        }
    }


    @Override
    protected Class<SearchPhotoDelegate> getDelegateClass() {
        return SearchPhotoDelegate.class;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null through the binding's unbind; a second call on the
        // same binding throws.
        unbinder.unbind();
    }
}
