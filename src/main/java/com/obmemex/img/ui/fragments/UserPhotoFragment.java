/*
 * Shows one user's photos as a paged list, with pull-to-refresh, load-more paging, Glide image
 * preloading, and a state view for the empty and error cases. bindEvenListener binds the views and
 * sets up the adapter, the image requests, the preloader and the retry button. onActivityCreated
 * starts the first load only if setUser has already supplied a user with photos. Every load goes
 * through loadHttpData, which keeps the page number in loadCount. A first page is diffed against
 * mDatas and replaces the list, and later pages are appended. A refresh turns load-more off until
 * it completes, and a load-more turns pull-to-refresh off until its result arrives.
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
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

@ViewId(id = R.style.Garras)
public class UserPhotoFragment extends BaseFragment<UserPhotoDelegate> implements SwipeRefreshLayout.OnRefreshListener,BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Bundle keys for the first visible adapter position and the pixel offset of the top child;
     * onSaveInstanceState writes them and bindEvenListener reads them back.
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

    private PhotoAdapter mAdapter ;
    private LinearLayoutManager mLayoutManager;
    private DataManager mDataManager;
    private User mUserData;

    /**
     * The last first-page result, used as the old list for DiffUtil on the next refresh; pages
     * added by load-more are not put into it.
     */
    private List<Photos> mDatas;

    /**
     * How many items beyond the visible ones have their images requested ahead of time by the
     * RecyclerViewPreloader.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;
    /**
     * Page number sent with the next request. It is reset to 1 by a refresh, increased by one
     * on each load-more and decreased again when that load-more fails.
     */
    private int loadCount = 1 ;

    Unbinder unbinder;

    /**
     * No user is passed here, so setUser must be called before onActivityCreated or only the state
     * view is shown.
     */
    public static UserPhotoFragment newInstance() {
        UserPhotoFragment fragment = new UserPhotoFragment();
        Bundle args = new Bundle();
        args.putString("sort","latest");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getContext(),getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(),getClass().getName());
        // The bound views are set to null by unbind in onDestroyView, so they are checked first;
        // stopping the spinner here keeps it from staying on after the fragment returns.
        if (mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    /**
     * Must run before onActivityCreated, which decides whether to load at all, and before any
     * refresh, load-more or retry, since loadHttpData reads username from this user.
     */
    public void setUser(User mUserData) {
        this.mUserData = mUserData;
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        // The returned Unbinder is kept so onDestroyView can null the bound view fields again.
        unbinder = ButterKnife.bind(this,viewDelegate.getRootView());
        mDataManager = new DataManager();

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mDatas = new ArrayList<>();
        // Built on the application instance; the same object clears image loads in the recycler
        // listener below.
        final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());

        // Full-size request with centre crop and a grey placeholder; the thumbnail request is
        // limited to 320 px, caches source data on disk and cross-fades in; both go to
        // PhotoAdapter.
        GlideRequest<Drawable> requestbuilder = glideRequests.asDrawable()
                .centerCrop()
                .placeholder(new ColorDrawable(Color.GRAY));

        GlideRequest<Drawable> thumbnailRequest = glideRequests
                .asDrawable()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(320)
                .transition(withCrossFade());
        mAdapter = new PhotoAdapter(requestbuilder,thumbnailRequest);
        mAdapter.setOnLoadMoreListener(this, mRecyclerView);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        ViewPreloadSizeProvider<Photos> sizeProvider = new ViewPreloadSizeProvider<>();

        // Uses fragment-scoped requests and takes target sizes from the item views, preloading
        // PRELOAD_AHEAD_ITEMS images past the visible range as the list scrolls.
        RecyclerViewPreloader<Photos> preloader = new RecyclerViewPreloader(GlideApp.with(this),mAdapter,sizeProvider,PRELOAD_AHEAD_ITEMS);
        mRecyclerView.addOnScrollListener(preloader);
        // With no item view cache, views scrolled off screen go straight to the recycled pool, so
        // onViewRecycled below runs for them and their pending loads are cleared.
        mRecyclerView.setItemViewCacheSize(0);

        // Cancel the image load of an item once its view is recycled
        mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Assumes every holder the adapter creates is a BaseViewHolder.
                AppCompatImageView iv = ((BaseViewHolder)holder).getView(R.id.item_image);
                if (null != iv){
                    glideRequests.clear(iv);
                }
            }
        });

        if (savedInstanceState != null){
            int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
            int offset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
            mLayoutManager.scrollToPositionWithOffset(index,offset);
        }

        // Repeated taps within one second are dropped, and the subscription ends when the view is
        // destroyed.
        com.jakewharton.rxbinding2.view.RxView.clicks(mRetryBtn).compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // A null user sends no request, so the empty state stays.
                        if (mUserData == null) {
                            return;
                        }
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mStateView.setVisibility(View.GONE);
                        startRefresh();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mRecyclerView != null){
            // The index is -1 when no row is laid out, and top is then 0; a first row scrolled 40
            // px above the list gives an offset of -40.
            int index  = mLayoutManager.findFirstVisibleItemPosition();
            View v = mRecyclerView.getChildAt(0);
            int top = v == null ? 0 : v.getTop();
            outState.putInt(STATE_POSITION_INDEX, index);
            outState.putInt(STATE_POSITION_OFFSET, top);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A user with total_photos of 0, or no user at all, gets the state view and no request is
        // made.
        if(mUserData != null && mUserData.total_photos > 0){
            startRefresh();
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mStateView.setVisibility(View.VISIBLE);
        }

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opening an item passes the whole Photos object to PhotoFragment under its
                // EXTRA_KEY.
                final Photos item = UserPhotoFragment.this.mAdapter.getItem(position);
                if(item != null){
                    Request request = new Request(PhotoFragment.class);
                    request.putExtra(PhotoFragment.EXTRA_KEY,item);
                    startFragment(request);
                }
            }
        });
    }

    private void startRefresh(){
        // Posted on the refresh layout with a 50 ms delay; the spinner is shown first, then page 1
        // is requested.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                loadHttpData(false);
            }
        },50);
    }

    private void loadHttpData(final boolean isLoadMore){
        // For example, after pages 1 and 2 a load-more asks for page 3, and if it fails onFailure
        // sets the count back to 2 so the next attempt asks for page 3 again.
        if(isLoadMore) loadCount++ ;
        else loadCount = 1;
        // Copied so the callback sees the page number of this request even if loadCount changes
        // before the response arrives.
        final int finalLoadCount = loadCount;
        // The request is dropped at DESTROY, runs on the io scheduler and delivers its callbacks
        // on the main thread.
        mDataManager.userPhotos(mUserData.username,loadCount)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<List<Photos>>() {
                    @Override
                    public void onSuccess(List<Photos> data) {
                        // The request can outlive the view, which is destroyed before the
                        // fragment, so the null views are checked before use.
                        if (mSwipeRefreshLayout != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            int count = data.size();
                            // A refresh always has finalLoadCount 1, so the three branches cover
                            // an empty refresh, a refresh with data, and a load-more.
                            if(!isLoadMore && count <= 0){
                                mSwipeRefreshLayout.setVisibility(View.GONE);
                                mStateView.setVisibility(View.VISIBLE);
                            }else if(finalLoadCount == 1){
                                // Move detection is on; after the diff is dispatched, the
                                // adapter's list is replaced by the new page.
                                DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PhotosDiffCallback(mDatas,data),true);
                                diffResult.dispatchUpdatesTo(mAdapter);
                                mDatas = data;
                                mAdapter.setNewData(mDatas);
                            }else {
                                if(count > 0){
                                    // An empty later page tells the adapter there is nothing more
                                    // to load, and the list stays as it is.
                                    mAdapter.addData(data);
                                } else {
                                    mAdapter.loadMoreEnd(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // On any failure the state view shows the error message and
                        // pull-to-refresh is on again; the list's visibility is not changed here.
                        if (mStateView != null) {
                            mSwipeRefreshLayout.setEnabled(true);
                            mStateView.setVisibility(View.VISIBLE);
                            mStateTitle.setText(e.getMessage());
                        }
                        // Only a failed load-more rolls the page back; a failed refresh leaves it
                        // at 1.
                        if (isLoadMore) loadCount--;
                        if (mAdapter != null)
                            mAdapter.loadMoreFail();
                    }

                    @Override
                    public void onCompleted() {
                        // Clears the spinner from a refresh and re-enables load-more, which
                        // onRefresh turned off.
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
        // Load-more stays off while the refresh runs, so the two never request pages at the same
        // time.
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
        // Pull-to-refresh is off during load-more; onSuccess or onFailure turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        // Requests the next page after a 100 ms delay on a new Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadHttpData(true);
            }
        },100);
    }

    @Override
    protected Class<UserPhotoDelegate> getDelegateClass() {
        return UserPhotoDelegate.class;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound view fields to null, which is why the callbacks check them; a second
        // unbind throws.
        unbinder.unbind();
    }
}
