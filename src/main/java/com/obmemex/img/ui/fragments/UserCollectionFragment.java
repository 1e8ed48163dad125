/*
 * Shows a user's collections in a paged pull-to-refresh list, leaving out collections with no
 * photos, and opens a details screen when one is tapped. bindEvenListener binds the views and sets
 * up the adapter, Glide requests, preloader and retry button. onActivityCreated starts the first
 * load only when the user passed to setUser has collections. Refresh, retry and load-more all end
 * in loadHttpData, which tracks the page in loadCount, diffs page 1 into the list and appends
 * later pages. While a refresh is pending load-more is off, and while a load-more is pending
 * pull-to-refresh is off; the callbacks turn both back on.
 */
package com.obmemex.img.ui.fragments;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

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
import com.obmemex.img.data.diff.CollectionDiffCallback;
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.glide.GlideRequest;
import com.obmemex.img.data.glide.GlideRequests;
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.data.model.User;
import com.obmemex.img.delegate.UserPhotoDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.CollectionAdapter;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@ViewId(id = R.style.Garras)
public class UserCollectionFragment extends BaseFragment<UserPhotoDelegate> implements
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
  /**
   * Bundle keys for the scroll position that onSaveInstanceState writes and bindEvenListener reads
   * back.
   */
  private static final String STATE_POSITION_INDEX = "state_position_index";
  private static final String STATE_POSITION_OFFSET = "state_position_offset";
  /**
   * How many items past the visible ones the Glide preloader fetches images for while scrolling.
   */
  private static final int PRELOAD_AHEAD_ITEMS = 5;
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.retry_btn) AppCompatButton mRetryBtn;
  @BindView(R.id.state_view) LinearLayout mStateView;
  @BindView(R.id.state_title) AppCompatTextView mStateTitle;

  private CollectionAdapter mAdapter;
  private DataManager mDataManager;
  private User mUserData;
  private LinearLayoutManager mLayoutManager;
  /**
   * Page number of the last request. A refresh resets it to 1 and each load-more raises it by 1,
   * which a failed load-more takes back.
   */
  private int loadCount=1;
  /**
   * Collections of the latest page that have at least one photo, rebuilt on each successful
   * response.
   */
  private List<Collection> tempDatas=new ArrayList<>();
  /**
   * List last handed to the adapter by a page-1 load; the next page-1 result is diffed against it.
   */
  private List<Collection> mDatas;

  /**
   * Takes no arguments; the user reaches the fragment only through setUser.
   */
  public static UserCollectionFragment newInstance() {
    return new UserCollectionFragment();
  }

  /**
   * Must be called before loading starts, because loadHttpData reads the username from this user;
   * onActivityCreated and the retry button skip loading when it is null.
   */
  public void setUser(User data) {
    this.mUserData = data;
  }

  Unbinder unbinder;

  /**
   * Unbinding sets the bound view fields to null, which is why the request callbacks check
   * mSwipeRefreshLayout before using views.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @Override public void onResume() {
    super.onResume();
    TCAgent.onPageStart(getContext(), getClass().getName());
  }

  @Override public void onPause() {
    super.onPause();
    TCAgent.onPageEnd(getContext(), getClass().getName());
    // Views may already be unbound here, so the spinner is stopped only when the layout still
    // exists.
    if (mSwipeRefreshLayout != null) {
      mSwipeRefreshLayout.setRefreshing(false);
      mSwipeRefreshLayout.destroyDrawingCache();
      mSwipeRefreshLayout.clearAnimation();
    }
  }

  @Override public void bindEvenListener(@Nullable Bundle savedInstanceState) {
    super.bindEvenListener(savedInstanceState);
    allowSwipeBack(false);
    // Binding comes first because every later step uses the bound views.
    unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
    //request manager
    mDataManager = new DataManager();
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mDatas=new ArrayList<>();
    //adapter
    GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
    // Main image request: center-cropped with a gray placeholder while loading.
    GlideRequest<Drawable> glideRequest =
        glideRequests.asDrawable().centerCrop().placeholder(new ColorDrawable(Color.GRAY));

    // Thumbnail request that keeps the fetched source data in the disk cache and cross-fades in.
    GlideRequest<Drawable> glideThumbnailRequest =
        glideRequests.asDrawable().diskCacheStrategy(DiskCacheStrategy.DATA).transition(withCrossFade());

    mAdapter = new CollectionAdapter(glideRequest, glideThumbnailRequest);

    // Registers this fragment as the load-more listener, so reaching the list's end calls
    // onLoadMoreRequested.
    mAdapter.setOnLoadMoreListener(this, mRecyclerView);
    //layout manager
    mLayoutManager = new LinearLayoutManager(getActivity());
    //set adapter
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(mAdapter);
    //preload
    ViewPreloadSizeProvider sizeProvider = new ViewPreloadSizeProvider<>();

    // Uses a Glide instance bound to this fragment and looks PRELOAD_AHEAD_ITEMS items ahead as
    // the list scrolls.
    RecyclerViewPreloader preloader =
        new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);

    mRecyclerView.addOnScrollListener(preloader);

    // With no view cache, holders that leave the screen go straight to the recycled pool, so
    // onViewRecycled runs for them and their images are cleared.
    mRecyclerView.setItemViewCacheSize(0);
    mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
      @Override public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A holder without item_image gives null and is skipped.
        AppCompatImageView itemThumb = ((BaseViewHolder) holder).getView(R.id.item_image);
        if (itemThumb != null) {
          glideRequests.clear(itemThumb);
        }
      }
    });

    // Restores the position written in onSaveInstanceState; the layout manager applies it on its
    // next layout.
    if (savedInstanceState != null) {
      int index = savedInstanceState.getInt(STATE_POSITION_INDEX);
      int offset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
      mLayoutManager.scrollToPositionWithOffset(index, offset);
    }
    // After each accepted click, further clicks within one second are dropped; the subscription
    // ends when the view is destroyed.
    com.jakewharton.rxbinding2.view.RxView.clicks(mRetryBtn)
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(o -> {
          // A null user sends no request, so the empty state stays.
          if (mUserData == null) {
            return;
          }
          // Brings the list back in place of the state view before the new load.
          mSwipeRefreshLayout.setVisibility(View.VISIBLE);
          mStateView.setVisibility(View.GONE);
          startRefresh();
        });
  }

  @Override public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    if (mRecyclerView != null) {
      // Saves the first visible position and the top pixel offset of the first child; an item 12
      // scrolled 40 px up gives index 12 and offset -40. With no child the offset is 0.
      int index = mLayoutManager.findFirstVisibleItemPosition();
      View view = mRecyclerView.getChildAt(0);
      int offset = view == null ? 0 : view.getTop();
      outState.putInt(STATE_POSITION_INDEX, index);
      outState.putInt(STATE_POSITION_OFFSET, offset);
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Loading starts only when the user has a collection. Otherwise the state view is shown at once.
    if (mUserData != null && mUserData.total_collections > 0) {
      startRefresh();
    } else {
      mSwipeRefreshLayout.setVisibility(View.GONE);
      mStateView.setVisibility(View.VISIBLE);
    }

    // A tap opens CollectionDetailsFragment with the collection under "extra_key"; a null item
    // does nothing.
    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Collection data = mAdapter.getItem(position);
        if (data != null) {
          Request request = new Request(CollectionDetailsFragment.class);
          request.putExtra("extra_key", data);
          startFragment(request);
        }
      }
    });
  }

  /**
   * Posts to the layout's queue so that setting the spinner and loading page 1 both run 20 ms
   * later on the main thread.
   */
  private void startRefresh() {
    mSwipeRefreshLayout.postDelayed(new Runnable() {
      @Override public void run() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadHttpData(false);
      }
    }, 20);
  }

  /**
   * Sets the page, then asks for it on an IO thread and handles the result on the main thread; the
   * subscription is dropped when the fragment is destroyed. Example: with pages 1 and 2 loaded, a
   * load-more asks page 3, and a failure sets loadCount back to 2.
   */
  private void loadHttpData(boolean loadMore) {
    if (loadMore) {
      loadCount++;
    } else {
      loadCount = 1;
    }
    // Holds the page of this request for the callback, since loadCount may change before the
    // response arrives.
    final int finalLoadCount = loadCount;
    mDataManager.userCollections(mUserData.username, loadCount)
        .compose(bindUntilEvent(FragmentEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SubscriberCallBack<List<Collection>>() {
          @Override public void onSuccess(List<Collection> collections) {
            if (mSwipeRefreshLayout != null) {
              // Turns pull-to-refresh back on after onLoadMoreRequested turned it off.
              mSwipeRefreshLayout.setEnabled(true);
              // A new list each time keeps the list stored in mDatas by page 1 from being refilled
              // by later pages.
              tempDatas = new ArrayList<>();
              int len = collections.size();
              for (int i = 0; i < len; i++) {
                Collection data = collections.get(i);
                if (data.total_photos > 0) {
                  tempDatas.add(data);
                }
              }
              int count=tempDatas.size();
              // A first page with nothing left after filtering shows the state view; three
              // collections that all have total_photos 0 give count 0.
              if (!loadMore && count <= 0) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mStateView.setVisibility(View.VISIBLE);
              } else {
                // Page 1 comes only from a refresh, because load-more always raises loadCount to 2
                // or more.
                if(finalLoadCount==1){
                  //如果是加载的第一页数据，用DiffUtil比较
                  DiffUtil.DiffResult diffResult =
                      DiffUtil.calculateDiff(new CollectionDiffCallback(mDatas,tempDatas), true);
                  diffResult.dispatchUpdatesTo(mAdapter);
                  mDatas=tempDatas;
                  mAdapter.setNewData(mDatas);
                }else {
                  // A later page with items is appended; one with no items left ends load-more for
                  // the list.
                  if(count>0){
                    mAdapter.addData(tempDatas);
                  }else{
                    mAdapter.loadMoreEnd(true);
                  }
                }
              }
            }
          }

          @Override public void onFailure(Throwable throwable) {
            // The views are null once unbound. A failed later page keeps the list; its footer asks
            // the page again.
            if (mSwipeRefreshLayout != null) {
              mSwipeRefreshLayout.setEnabled(true);
              // Only a failed first page replaces the list with the state view and the error
              // message.
              if (!loadMore) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mStateView.setVisibility(View.VISIBLE);
                mStateTitle.setText(throwable.getMessage());
              }
            }
            // Takes back the increment so the next load-more asks the same page again; a failed
            // page 3 sets loadCount to 2 and the retry asks for page 3.
            if (loadMore) {
              loadCount--;
            }
            if (mAdapter != null) {
              mAdapter.loadMoreFail();
            }
          }

          // Stops the spinner and turns load-more back on, undoing what onRefresh turned off.
          @Override public void onCompleted() {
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

  @Override public void onRefresh() {
    // Load-more is off during a refresh so no page is appended while page 1 is reloaded; the load
    // then runs 200 ms later on the calling thread's looper.
    mAdapter.setEnableLoadMore(false);
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        loadHttpData(false);
      }
    }, 200);
  }

  @Override public void onLoadMoreRequested() {
    // Pull-to-refresh is off during a load-more so a refresh cannot reset loadCount mid-request;
    // both onSuccess and onFailure turn it back on.
    mSwipeRefreshLayout.setEnabled(false);
    new Handler().postDelayed(new Runnable() {
      @Override public void run() {
        loadHttpData(true);
      }
    }, 100);
  }

  @Override protected Class<UserPhotoDelegate> getDelegateClass() {
    return UserPhotoDelegate.class;
  }
}
