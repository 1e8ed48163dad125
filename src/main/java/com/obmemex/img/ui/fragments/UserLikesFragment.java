/*
 * Shows the photos a user has liked as a paged, pull-to-refresh list, with a state view and a
 * retry button for empty or failed loads. bindEvenListener binds the views, builds the photo
 * adapter with two Glide requests, an image preloader and a recycling hook, and restores a saved
 * scroll position. onActivityCreated starts the first load only when the user set through setUser
 * has likes; otherwise it shows the state view. loadHttpData fetches one page at a time, replacing
 * the list by a diff for page 1 and appending for later pages. Refresh and load-more switch each
 * other off while in flight and share loadCount and mDatas.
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
import com.obmemex.img.data.model.User;
import com.obmemex.img.delegate.UserPhotoDelegate;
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
public class UserLikesFragment extends BaseFragment<UserPhotoDelegate>
        implements SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Number of rows ahead of the visible ones whose images the RecyclerViewPreloader starts
     * loading while scrolling.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;
    private DataManager mDataManager;
    /**
     * Set through setUser; if it is null or has no likes when the activity is created, no request
     * is made and the state view shows instead.
     */
    private User mUserData;
    private PhotoAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Bundle keys for the adapter index of the first visible row and the pixel top of its view,
     * written in onSaveInstanceState and read back in bindEvenListener.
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
    /**
     * Returned by ButterKnife.bind in bindEvenListener and released in onDestroyView, after which
     * the bound fields are null.
     */
    Unbinder unbinder;
    /**
     * Last page-1 list, used as the old side of the diff on the next refresh; starts empty, so the
     * first refresh is diffed against nothing.
     */
    private List<Photos> mDatas;
    /**
     * Page of the latest request: 1 on refresh, plus one per load-more, less one per failed
     * load-more. A refresh and then two load-mores request pages 1, 2 and 3.
     */
    private int loadCount = 1;

    /**
     * Puts a sort value in the arguments; the user to show is not among them and must be passed
     * separately through setUser.
     */
    public static UserLikesFragment newInstance() {
        UserLikesFragment fragment = new UserLikesFragment();
        Bundle args = new Bundle();
        args.putString("sort", "latest");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a page start under the class name; onPause ends the page with the same name so
        // the two calls pair up.
        TCAgent.onPageStart(getContext(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
        // The null check covers a pause after the views were unbound; stopping the spinner keeps
        // it from still spinning when the page comes back.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }


    /**
     * Call before onActivityCreated, which decides from this user whether to load at all;
     * loadHttpData reads its username for every request.
     */
    public void setUser(User user) {
        mUserData = user;
    }


    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        // Must come first, since every bound field used below is null until ButterKnife fills it
        // from the delegate's root view.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        mDataManager = new DataManager();
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mDatas = new ArrayList<>();
        // Tied to the application rather than the fragment; the same requests object clears images
        // from recycled rows below.
        final GlideRequests requests =
                GlideApp.with(PixelsApplication.getInstance());
        // Full images are center-cropped with a gray placeholder; thumbnails are cached as source
        // data, sized 320 px and cross-faded in.
        @SuppressWarnings("unchecked")
        GlideRequest<Drawable> fullRequest = requests
                .asDrawable()
                .centerCrop()
                .placeholder(new ColorDrawable(Color.GRAY));
        @SuppressWarnings("unchecked")
        GlideRequest<Drawable> thumbRequest = requests
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(320)
                .transition(DrawableTransitionOptions.withCrossFade());
        mAdapter = new PhotoAdapter(fullRequest, thumbRequest);
        // Hooks the adapter's load-more trigger to the recycler view so reaching the end of the
        // list calls onLoadMoreRequested.
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // As the list scrolls, starts loads for the next five items, using sizes that
        // ViewPreloadSizeProvider takes from views already laid out.
        RecyclerViewPreloader<Photos> preloader = new RecyclerViewPreloader<>(
                GlideApp.with(this),
                mAdapter,
                new ViewPreloadSizeProvider<Photos>(), PRELOAD_AHEAD_ITEMS);
        mRecyclerView.addOnScrollListener(preloader);
        // With no item view cache, rows scrolled off go straight to the recycle pool, so the
        // listener below runs for each of them and frees its image.
        mRecyclerView.setItemViewCacheSize(0);
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // The cast assumes the adapter only creates BaseViewHolder rows; a row without an
                // item_image view is skipped.
                AppCompatImageView imageView = ((BaseViewHolder) holder).getView(R.id.item_image);
                if (imageView != null) {
                    requests.clear(imageView);
                }
            }
        });
        if (savedInstanceState != null) {
            int firstVisibleItem = savedInstanceState.getInt(STATE_POSITION_INDEX);
            int offset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
            // For example index 12 and offset -40 put row 12 at the top, shifted 40 px above the
            // list edge, as it was when saved.
            mLayoutManager.scrollToPositionWithOffset(firstVisibleItem, offset);
        }
        // throttleFirst lets only the first click in each second through, so three quick taps
        // start one refresh; the stream ends when the view is destroyed.
        RxView
                .clicks(mRetryBtn)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // A null user sends no request, so the empty state stays.
                        if (mUserData == null) {
                            return;
                        }
                        // The list is made visible again before the refresh so its spinner can be
                        // seen.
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
            // topView.getTop() is negative when the first row is partly scrolled off; an empty
            // list has no child and saves an offset of 0.
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            View topView = mRecyclerView.getChildAt(0);
            int topViewOffset = (topView == null) ? 0 : topView.getTop();
            outState.putInt(STATE_POSITION_INDEX, firstVisibleItem);
            outState.putInt(STATE_POSITION_OFFSET, topViewOffset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A user with zero likes gets the state view without any request being sent.
        if (mUserData != null && mUserData.total_likes > 0) {
            startRefresh();
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mStateView.setVisibility(View.VISIBLE);
        }
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A null item is ignored; otherwise the photo is passed to PhotoFragment as an
                // extra through the base class's startFragment.
                Photos photo = mAdapter.getItem(position);
                if (photo == null) {
                    return;
                }
                Request request = new Request(PhotoFragment.class);
                request.putExtra(PhotoFragment.EXTRA_KEY, photo);
                startFragment(request);
            }
        });
    }

    /**
     * Unlike onRefresh, which the swipe layout calls while its spinner already shows, this path
     * turns the spinner on itself, then loads page 1 after a 50 ms delay posted on the layout.
     */
    private void startRefresh() {
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                loadHttpData(false);
            }
        }, 50);
    }

    /**
     * Picks the page from loadCount, asks the data manager for that page of the user's likes on
     * the io scheduler, and handles the result on the main thread.
     */
    private void loadHttpData(final boolean isLoadMore) {
        if (isLoadMore) {
            loadCount++;
        } else {
            loadCount = 1;
        }
        // page number this request was issued for
        final int finalLoadCount = loadCount;
        // The subscription lasts until DESTROY, which comes after DESTROY_VIEW has unbound the
        // views, so each callback checks the bound fields for null.
        mDataManager
                .userLikes(mUserData.username, loadCount)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<List<Photos>>() {
                    @Override
                    public void onSuccess(List<Photos> photos) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            int dataSize = photos.size();
                            // An empty first page shows the state view; its title is not set here
                            // and keeps whatever text it had.
                            if (!isLoadMore && dataSize <= 0) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                            } else if (finalLoadCount == 1) {
                                PhotosDiffCallback callback = new PhotosDiffCallback(mDatas, photos);
                                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(callback, true);
                                diffResult.dispatchUpdatesTo(mAdapter);
                                mDatas = photos;
                                mAdapter.setNewData(mDatas);
                            } else {
                                // A non-empty later page is appended; an empty one, for example
                                // page 4 after three full pages, tells the adapter the end was
                                // reached.
                                if (dataSize > 0) {
                                    mAdapter.addData(photos);
                                } else {
                                    mAdapter.loadMoreEnd(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            // A failed later page keeps the list; its footer asks the page again.
                            if (!isLoadMore) {
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                                mStateTitle.setText(e.getMessage());
                            }
                        }
                        // Undoes the increment so the next load-more asks for the same page: a
                        // failed page 3 leaves loadCount at 2, and the retry asks for 3 again.
                        if (isLoadMore) {
                            loadCount--;
                        }
                        // Runs for failed refreshes as well as failed load-mores.
                        if (mAdapter != null) {
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Hides the spinner and turns load-more back on, which onRefresh switched
                        // off.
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
        // Load-more stays off while the refresh is pending so a later page cannot be appended to a
        // list that is about to be reset to page 1.
        mAdapter.setEnableLoadMore(false);
        // The Handler is created on the main thread, so the load starts there 200 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(false);
            }
        }, 200);
    }

    @Override
    public void onLoadMoreRequested() {
        // Refresh is off during a load-more so a reset to page 1 cannot land mid-page; onSuccess or
        // onFailure turns it back on.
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
        // After this the bound fields are null; pending callbacks check for that, and a second
        // call would throw.
        unbinder.unbind();
    }

    @Override
    protected Class<UserPhotoDelegate> getDelegateClass() {
        return UserPhotoDelegate.class;
    }

}
