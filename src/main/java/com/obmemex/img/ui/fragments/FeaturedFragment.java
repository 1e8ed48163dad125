/*
 * Shows a paged, pull-to-refresh list of curated photos, and a tap on a photo opens its detail
 * screen. bindEvenListener binds the views and builds the adapter, the Glide requests and the
 * preloader. onActivityCreated then starts the first load, which goes through loadHttpData to
 * DataManager.curated and comes back into setData. Refresh, load-more, the retry button and a
 * local "refresh" broadcast that changes the sort order all feed loadHttpData, which uses
 * loadCount and mOrderBy as its request state. The list position is saved in onSaveInstanceState
 * and restored on the next bind, and onDestroyView unbinds the views and the receiver.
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

@ViewId(id = R.style.Garras)
public class FeaturedFragment extends BaseFragment<HomeDelegate> implements SwipeRefreshLayout.OnRefreshListener
    , BaseQuickAdapter.RequestLoadMoreListener {
  @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout mSwipeRefreshLayout;
  @BindView(R.id.retry_btn) AppCompatButton mRetryBtn;
  @BindView(R.id.state_view) LinearLayout mStateView;
  @BindView(R.id.state_title) AppCompatTextView mStateTitle;
  /**
   * Shows the photos and drives load-more; it is created in bindEvenListener only when an activity
   * is attached.
   */
  private PhotoAdapter mAdapter;
  private DataManager mDataManager;
  /**
   * Holds the list from the last refresh. setData diffs the next refresh against it and then
   * replaces it, while load-more pages go only to the adapter.
   */
  private List<Photos> mDatas;
  private LinearLayoutManager mLayoutManager;
  private LocalBroadcastManager mLocalBroadcastManager;
  private RefreshBroadcastReceiver mRefreshBroadcastReceiver;
  Unbinder unbinder;
  /**
   * Bundle keys for the adapter position of the first visible row and for that row's top offset in
   * pixels.
   */
  private static final String STATE_POSITION_INDEX = "state_position_index";
  private static final String STATE_POSITION_OFFSET = "state_position_offset";
  private static final int PRELOAD_AHEAD_ITEMS = 5;

  /* 排序方式，默认最新 */
  private String mOrderBy = "latest";
  /**
   * This is the page number sent with each request. A refresh sets it to 1 and a load-more raises it;
   * a failed load-more lowers it again, so a retry asks the same page.
   */
  private int loadCount = 1;

  public static FeaturedFragment newInstance(@Nullable String data) {
    FeaturedFragment fragment = new FeaturedFragment();
    fragment.setArguments(
        Bundler.start().put("extra", data).end()
    );
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with onPageEnd in onPause; both calls are keyed by the class name.
    TCAgent.onPageStart(getContext(), this.getClass().getName());
  }

  @Override
  public void onPause() {
    super.onPause();
    TCAgent.onPageEnd(getContext(), this.getClass().getName());

    // The views are null after onDestroyView unbinds them; here any running spinner is stopped
    // while the page is paused.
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

    unbinder = ButterKnife.bind(this, viewDelegate.getRootView());

    // Without an activity nothing below runs, so the adapter, data manager and receiver stay
    // unset.
    if (getActivity() != null) {
      mLocalBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
      mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
      mLocalBroadcastManager.registerReceiver(mRefreshBroadcastReceiver, new IntentFilter("refresh"));

      mDataManager = new DataManager();

      mSwipeRefreshLayout.setOnRefreshListener(this);
      mDatas = new ArrayList<>();

      // The full request center-crops over a gray placeholder; the thumbnail request caches the
      // source data on disk and cross-fades in.
      final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
      GlideRequest<Drawable> fullRequest = glideRequests.asDrawable()
          .centerCrop()
          .placeholder(new ColorDrawable(Color.GRAY));
      GlideRequest<Drawable> thumbRequest = glideRequests.asDrawable().diskCacheStrategy(DiskCacheStrategy.DATA).transition(DrawableTransitionOptions.withCrossFade());

      mAdapter = new PhotoAdapter(fullRequest, thumbRequest);
      mAdapter.setOnLoadMoreListener(this, mRecyclerView);

      mLayoutManager = new LinearLayoutManager(getActivity());
      mRecyclerView.setLayoutManager(mLayoutManager);
      mRecyclerView.setAdapter(mAdapter);

      ViewPreloadSizeProvider<Photos> sizeProvider = new ViewPreloadSizeProvider<>();
      // As the list scrolls, the preloader requests images for the next PRELOAD_AHEAD_ITEMS rows,
      // at sizes read from the bound views.
      RecyclerViewPreloader<Photos> preloader = new RecyclerViewPreloader<>(GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);
      mRecyclerView.addOnScrollListener(preloader);
      // With no off-screen view cache, rows go straight to recycling, and the listener then clears
      // the Glide load on each recycled row's item_image view.
      mRecyclerView.setItemViewCacheSize(0);
      mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
          AppCompatImageView imageView = ((BaseViewHolder) holder).getView(R.id.item_image);
          if (imageView != null) {
            glideRequests.clear(imageView);
          }
        }
      });

      // The click stream ends when the view is destroyed, and throttleFirst keeps only the first
      // tap in each one-second window, so rapid taps start a single refresh.
      RxView.clicks(mRetryBtn)
          .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
          .throttleFirst(1, TimeUnit.SECONDS)
          .subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
              mSwipeRefreshLayout.setVisibility(View.VISIBLE);
              mStateView.setVisibility(View.GONE);
              onRefresh();
            }
          });

      // Restores the position saved by onSaveInstanceState: a saved index of 4 with an offset of
      // -120 scrolls row 4 to 120 pixels above the top edge.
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

    if (mRecyclerView != null) {
      // The offset is the top of the first attached child, which is negative when that row is
      // partly scrolled off; if no child exists, 0 is saved.
      int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
      View itemView = mRecyclerView.getChildAt(0);
      int offset = itemView == null ? 0 : itemView.getTop();
      outState.putInt(STATE_POSITION_INDEX, firstVisiblePosition);
      outState.putInt(STATE_POSITION_OFFSET, offset);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The first load starts here, after bindEvenListener has set up the adapter. A tap maps to the
    // photo at that position; a null item opens nothing.
    startRefresh();

    mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        Photos mPhotos = mAdapter.getItem(position);
        if (mPhotos != null) {
          Request request = new Request(PhotoFragment.class);
          request.putExtra(PhotoFragment.EXTRA_KEY, mPhotos);
          startFragment(request);
        }
      }
    });
  }

  private void startRefresh() {
    if (mSwipeRefreshLayout != null) {
      // Posting on the layout with a 50 ms delay turns on the spinner and loads page 1 after the
      // current message; nothing is posted when the views are unbound.
      mSwipeRefreshLayout.postDelayed(new Runnable() {
        @Override
        public void run() {
          mSwipeRefreshLayout.setRefreshing(true);
          loadHttpData(false);
        }
      }, 50);
    }
  }

  private void loadHttpData(final boolean loadMore) {
    // A refresh goes back to page 1. Only load-more advances it.
    if (loadMore) loadCount++;
    else loadCount = 1;

    // Page is loadCount, the page size is DEFAULT_PER_PAGE and order_by is the current sort, so a
    // load-more after pages 1 and 2 asks for page 3.
    Map<String, Object> params = new HashMap<>();
    params.put("page", loadCount);
    params.put("per_page", PixelsApplication.DEFAULT_PER_PAGE);
    params.put("order_by", mOrderBy);

    // The call runs on an IO thread and delivers on the main thread. It is dropped only when the
    // fragment itself is destroyed, not its view, so callbacks can arrive after unbind and must
    // check the views for null.
    mDataManager.curated(params)
        .compose(bindUntilEvent(FragmentEvent.DESTROY))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SubscriberCallBack<List<Photos>>() {

          @Override
          public void onSuccess(List<Photos> datas) {
            if (mSwipeRefreshLayout != null) {
              mSwipeRefreshLayout.setEnabled(true);

              int result = datas.size();
              // Only an empty refresh swaps the list for the state view; an empty load-more just
              // ends paging in setData.
              if (!loadMore && result <= 0) {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                mStateView.setVisibility(View.VISIBLE);
              }

              setData(!loadMore, datas);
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
            // For example, a failed request for page 3 puts loadCount back to 2 before the adapter
            // is told of the failure.
            if (loadMore) loadCount--;
            if (loadMore && mAdapter != null) mAdapter.loadMoreFail();
          }

          @Override
          public void onCompleted() {
            // Stops the spinner if it is showing and turns load-more back on after onRefresh
            // turned it off.
            if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
              mSwipeRefreshLayout.setRefreshing(false);
            }
            if (mAdapter != null) mAdapter.setEnableLoadMore(true);
          }
        });
  }

  @Override
  protected Class<HomeDelegate> getDelegateClass() {
    return HomeDelegate.class;
  }

  private void setData(boolean isRefresh, List<Photos> data) {
    // A null list counts as size 0. On refresh, DiffUtil compares the old and new lists with move
    // detection and dispatches the changes before the old list is replaced. An empty load-more
    // page adds nothing.
    final int size = data == null ? 0 : data.size();
    if (isRefresh) {
      DiffUtil.calculateDiff(new PhotosDiffCallback(mDatas, data), true).dispatchUpdatesTo(mAdapter);
      mDatas = data;
      mAdapter.setNewData(data);
    } else if (size > 0) {
      mAdapter.addData(data);
    }

    // A page shorter than DEFAULT_PER_PAGE, including an empty one, ends load-more; a full page
    // leaves room for another request.
    if (size < PixelsApplication.DEFAULT_PER_PAGE) {
      mAdapter.loadMoreEnd(isRefresh);
    } else {
      mAdapter.loadMoreComplete();
    }
  }

  @Override
  public void onRefresh() {
    // Load-more is turned off so it cannot start while the refresh runs. The 200 ms delayed post
    // then loads page 1, and onCompleted turns load-more back on.
    mAdapter.setEnableLoadMore(false);
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        loadHttpData(false);
      }
    }, 200);
  }

  @Override
  public void onLoadMoreRequested() {
    // Pull-to-refresh is off while a page is appended. onSuccess or onFailure turns it back on.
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
    // Unbinding nulls the view fields that the network callbacks check. The receiver is removed so
    // a late broadcast cannot restart loading.
    unbinder.unbind();
    if (mRefreshBroadcastReceiver != null) {
      mLocalBroadcastManager.unregisterReceiver(mRefreshBroadcastReceiver);
    }
  }

  /**
   * The receiver acts only when the "index" extra is 2 and the "flag" order differs from the
   * current one. A missing index reads as -1 and is ignored; a missing flag means "latest".
   */
  private class RefreshBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // For example, while mOrderBy is "latest", a flag of "LATEST" is ignored because the
      // comparison ignores case. Any other non-null flag replaces the order, and startRefresh
      // reloads from page 1.
      String action = intent.getAction();
      if ("refresh".equals(action)) {
        String orderBy = intent.getStringExtra("flag");
        int position = intent.getIntExtra("index", -1);
        if (mSwipeRefreshLayout != null && position == 2) {
          if (!mOrderBy.equalsIgnoreCase(orderBy)) {
            mOrderBy = orderBy == null ? "latest" : orderBy;
            startRefresh();
          }
        }
      }
    }
  }
}
