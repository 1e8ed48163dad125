/*
 * Shows a paged list of users matching a search query passed in through the fragment arguments.
 * Once the host activity exists, a first load starts; pull-to-refresh, the retry button and the
 * adapter's load-more callback all go through loadHttpData. loadHttpData keeps a page counter and
 * either replaces or appends the adapter's rows. While a reload runs, load-more is switched off,
 * and while a page is being added, pull-to-refresh is switched off; the network callbacks switch
 * them back on. The first visible row and its pixel offset are saved and restored across
 * recreation.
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
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.glide.GlideRequest;
import com.obmemex.img.data.glide.GlideRequests;
import com.obmemex.img.data.model.Search;
import com.obmemex.img.data.model.User;
import com.obmemex.img.delegate.SearchUserDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.UserAdapter;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

@ViewId(id = R.style.Garras)
public class SearchUserFragment
        extends BaseFragment<SearchUserDelegate>
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Number of rows beyond those on screen whose images the Glide preloader fetches ahead of
     * scrolling.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;
    /**
     * Bundle key for the adapter position of the first visible row.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    /**
     * Bundle key for that row's top edge in pixels, relative to the list.
     */
    private static final String STATE_POSITION_OFFSET = "state_position_offset";
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by ButterKnife.bind in bindEvenListener and released in onDestroyView, which also sets
     * the bound view fields back to null.
     */
    Unbinder unbinder;
    @BindView(R.id.retry_btn)
    AppCompatButton mRetryBtn;
    @BindView(R.id.state_view)
    LinearLayout mStateView;
    @BindView(R.id.state_title)
    AppCompatTextView mStateTitle;
    private UserAdapter mAdapter;
    private DataManager mDataManager;
    private LinearLayoutManager mLayoutManager;
    /**
     * Page number of the most recent request: reset to 1 on every reload and raised by one for
     * each load-more.
     */
    private int loadCount = 1;
    /**
     * When null or empty, startRefresh, loadHttpData, onRefresh and onLoadMoreRequested do
     * nothing, so the list stays empty.
     */
    private String mQuery;

    /**
     * The query is stored under "query", the same key onCreate reads back.
     */
    public static SearchUserFragment newInstance(String query) {
        SearchUserFragment fragment = new SearchUserFragment();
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
        // The views are null before binding and after unbind, so the refresh spinner is stopped
        // only when the layout is bound.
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
        // Fills the annotated view fields from the delegate's root view; every later step in this
        // method uses those fields.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        mDataManager = new DataManager();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setRefreshing(false);
        // These requests are tied to the application rather than to this fragment; the recycle
        // listener below uses them to clear avatar images.
        final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
        GlideRequest<Drawable> requestBuilder = glideRequests.asDrawable().centerCrop()
                .placeholder(new ColorDrawable(Color.GRAY));
        // Thumbnails keep the fetched source data in the disk cache and cross-fade in when they
        // arrive.
        GlideRequest<Drawable> thumbBuilder = glideRequests.asDrawable().diskCacheStrategy(DiskCacheStrategy.DATA)
                .transition(DrawableTransitionOptions.withCrossFade());
        mAdapter = new UserAdapter(requestBuilder, thumbBuilder);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        ViewPreloadSizeProvider sizeProvider = new ViewPreloadSizeProvider<>();
        // This preloader follows the fragment's lifecycle and gets the models to preload from the
        // adapter.
        RecyclerViewPreloader preloader = new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);
        mRecyclerView.addOnScrollListener(preloader);
        // With no cache of detached views, a row leaving the screen goes straight to the recycled
        // pool, so the listener below clears its image right away.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Assumes every holder is a BaseViewHolder. Rows without user_avatar give null and
                // are skipped.
                AppCompatImageView imageView = ((BaseViewHolder) holder).getView(R.id.user_avatar);
                if (imageView != null) {
                    glideRequests.clear(imageView);
                }
            }
        });
        // Scrolls back to the saved row and offset; for example, index 12 with top -40 puts row 12
        // with 40 px hidden above the list's top edge.
        if (savedInstanceState != null) {
            int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
            int top = savedInstanceState.getInt(STATE_POSITION_OFFSET);
            mLayoutManager.scrollToPositionWithOffset(index, top);
        }
        // Takes one tap per second at most, and the subscription ends when the view is destroyed;
        // a tap hides the error view and reloads the first page.
        com.jakewharton.rxbinding2.view.RxView.clicks(mRetryBtn)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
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
            // Saves the first visible position and the top of the first laid-out child; with no
            // children the offset is saved as 0.
            int index = mLayoutManager.findFirstVisibleItemPosition();
            View v = mRecyclerView.getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            outState.putInt(STATE_POSITION_INDEX, index);
            outState.putInt(STATE_POSITION_OFFSET, top);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load and the row click handler are set up here, after bindEvenListener has
        // created the adapter and the views.
        startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tapped user opens UserFragment with the user's username and display name; a
                // null item is ignored.
                User user = mAdapter.getItem(position);
                if (user != null) {
                    Request request = new Request(UserFragment.class);
                    request.putExtra(UserFragment.EXTRA_USER_NAME_KEY, user.username);
                    request.putExtra(UserFragment.EXTRA_NIKE_NAME_KEY, user.name);
                    startFragment(request);
                }
            }
        });
    }

    /**
     * Clears the current rows and loads page 1 after a 50 ms delay posted on the refresh layout,
     * showing the spinner meanwhile.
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
     * loadMore true asks for the next page and false for page 1 again. For example, a reload, then
     * two load-mores, request pages 1, 2 and 3; another reload goes back to 1.
     */
    private void loadHttpData(final boolean loadMore) {
        if (!TextUtils.isEmpty(mQuery)) {
            if (loadMore) {
                loadCount++;
            } else {
                // a refresh always starts again from the first page
                loadCount = 1;
            }
            // Copied so the callback compares against the page this request asked for, even if a
            // later request has since changed loadCount.
            final int finalLoadCount = loadCount;
            // Runs the request on the IO scheduler and handles the result on the main thread; the
            // subscription is dropped when the fragment is destroyed.
            mDataManager.searchUsers(mQuery, loadCount)
                    .compose(bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallBack<Search<List<User>>>() {
                        @Override
                        public void onSuccess(com.obmemex.img.data.model.Search<java.util.List<com.obmemex.img.data.model.User>> data) {
                            // A response can arrive after the views are unbound, and then there is
                            // nothing to update.
                            if (mSwipeRefreshLayout == null) {
                                return;
                            }
                            // Switches pull-to-refresh back on after onLoadMoreRequested switched
                            // it off.
                            mSwipeRefreshLayout.setEnabled(true);
                            List<User> users = data.getData();
                            if (users != null) {
                                int size = users.size();
                                // An empty first page replaces the list with the state view;
                                // mStateTitle keeps whatever text it already had.
                                if (!loadMore && size <= 0) {
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    mStateView.setVisibility(View.VISIBLE);
                                }
                                // Page 1 replaces all rows; later pages append, and an empty later
                                // page ends load-more.
                                if (finalLoadCount == 1) {
                                    mAdapter.setNewData(users);
                                } else {
                                    if (size > 0) {
                                        mAdapter.addData(users);
                                    } else {
                                        mAdapter.loadMoreEnd(true);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            // Shows the error view with the exception's message and marks any
                            // pending load-more as failed.
                            if (mSwipeRefreshLayout != null) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                                mStateTitle.setText(e.getMessage());
                            }
                            if (mAdapter != null) {
                                mAdapter.loadMoreFail();
                            }
                        }

                        @Override
                        public void onCompleted() {
                            // Stops the spinner, finishes the load-more state, and turns load-more
                            // back on after onRefresh turned it off.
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
    }

    @Override
    public void onRefresh() {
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
        // After this, the bound view fields are null, which is why the network callbacks check
        // mSwipeRefreshLayout.
        unbinder.unbind();
    }

    @Override
    protected Class<SearchUserDelegate> getDelegateClass() {
        return SearchUserDelegate.class;
    }

}
