/*
 * Shows one photo collection: its title, optional description, tag chips that open a search, the
 * author with a relative publish time, and a paged list of photos. onCreate reads the collection
 * from the request. bindEvenListener binds the views and builds the header, adapter and image
 * loaders. onActivityCreated then starts the first load and wires item clicks to a photo screen.
 * The first load, pull-to-refresh and load-more all go through loadHttpData, which shares
 * loadCount, mDatas and the adapter with them, while the scroll position travels through the
 * instance-state bundle.
 */
package com.obmemex.img.ui.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.delegate.CollectionDetailsDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.adapter.PhotoAdapter;
import com.obmemex.img.ui.anim.SpringAnimationType;
import com.obmemex.img.ui.anim.SpringyAnimator;
import com.obmemex.img.utils.MeasUtils;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

import com.obmemex.img.logging.core.ExceptionLogger;

/**
 * 合集详情页
 */
@ViewId(id = R.style.Garras)
public class CollectionDetailsFragment extends BaseFragment<CollectionDetailsDelegate> implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener
{
    /**
     * How many items past the visible ones the Glide preloader set up in bindEvenListener fetches
     * images for.
     */
    private static final int PRELOAD_AHEAD_ITEMS = 5;
    /**
     * Key under which the Collection arrives in the request extras, read in onCreate; the tag
     * click below passes its search term under the same string literal.
     */
    public static final String EXTRA_KEY = "extra_key";
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.collection_description)
    AppCompatTextView mCollectionDescription;
    @BindView(R.id.user_collection)
    AppCompatTextView mUserCollection;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tag_layout)
    LinearLayout mTagLayout;
    @BindView(R.id.title_txt)
    AppCompatTextView mTitleTxt;
    /**
     * Returned by ButterKnife.bind in bindEvenListener; unbinding it in onDestroyView sets every
     * bound view field to null, which is why the request callbacks test mSwipeRefreshLayout before
     * touching views.
     */
    Unbinder unbinder;
    /**
     * Save current position index key.
     */
    private static final String STATE_POSITION_INDEX = "state_position_index";
    /**
     * Save current position offset key.
     */
    private static final String STATE_POSITION_OFFSET = "state_position_offset";
    /**
     * Milliseconds onLoadMoreRequested waits before asking for the next page.
     */
    private static final int DELAY = 100;
    /**
     * Page number sent to the server, starting at 1. Page 1 replaces the list and later pages
     * append. A load-more raises it and a refresh sets it back to 1.
     */
    private int loadCount = 1;
    /**
     * Not a bound view, so it stays set after unbinding; onSaveInstanceState reads the first
     * visible position from it.
     */
    private LinearLayoutManager mLayoutManager;
    /**
     * Set once in onCreate; its title, description, tags, user, published_at, id and curated flag
     * feed the header and both requests.
     */
    private Collection mCollection;
    private PhotoAdapter mAdapter;
    /**
     * List shown after the last page-1 load; the next refresh diffs the new page 1 against it. It
     * starts empty in bindEvenListener.
     */
    private List<Photos> mDatas;
    private DataManager mDataManager;

    @Override
    public void onResume()
    {
        super.onResume();
        // Pairs with onPageEnd in onPause, both keyed by this class name, so each visible period
        // is bracketed by a matching start and end call.
        TCAgent.onPageStart(getContext(), getClass().getName());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());

        // The views are null once unbound, so the spinner is only stopped and its animation
        // cleared while the layout is still bound.
        if (mSwipeRefreshLayout != null)
        {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Requests stay subscribed until DESTROY, which comes later, so their callbacks can still
        // run and will find these fields null.
        unbinder.unbind();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before bindEvenListener and loadHttpData, which both read mCollection.
        mCollection = getRequest().getExtra(EXTRA_KEY);
        mDataManager = new DataManager();
    }

    private void setTranslate(View view, int delay)
    {
        // Builds a Y-translation spring that takes an eighth of the display height as one of its
        // values (a 1920 px screen gives 240), waits the given delay in ms and starts it on the
        // view; the header uses delays of 200, 300 and 400 so its parts arrive one after another.
        SpringyAnimator springyAnimator = new SpringyAnimator(SpringAnimationType.TRANSLATEY, 15, 5, getResources().getDisplayMetrics().heightPixels / 8, 0);
        springyAnimator.setDelay(delay);
        springyAnimator.startSpring(view);
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState)
    {
        super.bindEvenListener(savedInstanceState);
        // Binding comes first because every step below reads the bound view fields.
        unbinder = ButterKnife.bind(this, this.viewDelegate.getRootView());
        if (getActivity() != null)
        {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
            // All setup below, including mAdapter, happens only when the activity and its action
            // bar exist, and onActivityCreated calls mAdapter, so it relies on this branch having
            // run.
            if (actionBar != null && upArrow != null)
            {
                // SRC_ATOP keeps the arrow's shape and replaces its colour with black.
                upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                actionBar.setHomeAsUpIndicator(upArrow);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                // Starting empty makes the first page-1 diff report every received photo as an
                // insertion.
                mDatas = new ArrayList<>();

                mTitleTxt.setText(mCollection.title);
                setTranslate(mTitleTxt, 200);
                // A null or empty description hides the view instead of leaving a blank line.
                if (!TextUtils.isEmpty(mCollection.description))
                {
                    mCollectionDescription.setText(mCollection.description);
                    mCollectionDescription.setVisibility(View.VISIBLE);
                    setTranslate(mCollectionDescription, 300);
                }
                else
                {
                    mCollectionDescription.setVisibility(View.GONE);
                }
                // Each tag becomes a centred text chip wrapped in its own LinearLayout, added in
                // list order to mTagLayout; an empty list adds nothing, but the layout still gets
                // its spring.
                final List<Collection.Tags> tags = mCollection.tags;
                for (int i = 0; i < tags.size(); i++)
                {
                    final Collection.Tags tag = tags.get(i);
                    LinearLayout mLinearLayout = new LinearLayout(getActivity());
                    mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    mLinearLayout.setGravity(Gravity.CENTER);
                    AppCompatTextView textView = new AppCompatTextView(getActivity());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Margins in dp converted to px: 0 left, 10 top, 15 right, 10 bottom, so chips
                    // are spaced on the right only.
                    layoutParams.setMargins(0,
                            MeasUtils.dpToPx(10, getActivity()),
                            MeasUtils.dpToPx(15, getActivity()),
                            MeasUtils.dpToPx(10, getActivity())
                    );
                    textView.setLayoutParams(layoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(
                            MeasUtils.dpToPx(23, getActivity()),
                            MeasUtils.dpToPx(15, getActivity()),
                            MeasUtils.dpToPx(23, getActivity()),
                            MeasUtils.dpToPx(15, getActivity())
                    );
                    textView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tag_round_background_black));
                    textView.setTextColor(Color.BLACK);
                    // Upper-cased with the default locale, so the shown text can differ from
                    // tag.title, which is still the value searched for.
                    textView.setText(tag.title.toUpperCase(Locale.getDefault()));
                    textView.setTextSize(14);
                    textView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The check runs at click time; a tag with an empty title shows a chip
                            // that does nothing.
                            if (!TextUtils.isEmpty(tag.title))
                            {
                                Request request = new Request(SearchFragment.class);
                                request.putExtra("extra_key", tag.title);
                                startFragment(request);
                            }
                        }
                    });
                    mLinearLayout.addView(textView);
                    mTagLayout.addView(mLinearLayout);
                }
                setTranslate(mTagLayout, 400);
                // If parsing fails, the error is only logged and the user line keeps its layout
                // text.
                // Z reads the zone offset once its colon is dropped: -05:00 becomes -0500.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                try
                {
                    // With "-05:00" the regex turns "2017-03-01T10:00:00-05:00" into
                    // "...10:00:00-0500", which Z accepts.
                    Date date = simpleDateFormat.parse(mCollection.published_at.replaceFirst(":(\\d\\d)$", "$1"));
                    // PrettyTime turns the parsed date into relative text such as "3 days ago",
                    // measured from now; the spring only runs when parsing succeeds.
                    mUserCollection.setText(String.valueOf(mCollection.user.name + "  Published at " + new PrettyTime().format(date)));
                    setTranslate(mUserCollection, 300);
                } catch (ParseException e)
                {
                    ExceptionLogger.log(e);
                }
                mSwipeRefreshLayout.setOnRefreshListener(this);

                // Requests tied to the application, not the fragment, so the recycler listener can
                // clear through this same instance.
                final GlideRequests glideRequests = GlideApp.with(PixelsApplication.getInstance());
                GlideRequest<Drawable> fullRequest = glideRequests
                        .asDrawable()
                        .centerCrop()
                        .placeholder(new ColorDrawable(Color.GRAY));

                //加载缩略图
                GlideRequest<Drawable> thumbnailRequest = glideRequests
                        .asDrawable()
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .override(320)
                        .transition(DrawableTransitionOptions.withCrossFade());
                mAdapter = new PhotoAdapter(fullRequest, thumbnailRequest);
                // Load-more is tied to mRecyclerView and triggers onLoadMoreRequested.
                mAdapter.setOnLoadMoreListener(this, mRecyclerView);

                mLayoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                ViewPreloadSizeProvider<Photos> sizeProvider =
                        new ViewPreloadSizeProvider<>();
                // Unlike the item requests, the preloader uses a fragment-scoped Glide and takes
                // its sizes from the item views as they are laid out.
                RecyclerViewPreloader<Photos> preloader =
                        new RecyclerViewPreloader<>(
                                GlideApp.with(this), mAdapter, sizeProvider, PRELOAD_AHEAD_ITEMS);
                mRecyclerView.addOnScrollListener(preloader);
                // With no off-screen cache, views leaving the screen go straight to recycling, so
                // the listener below runs for each and frees their images promptly.
                mRecyclerView.setItemViewCacheSize(0);
                mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener()
                {
                    @Override
                    public void onViewRecycled(RecyclerView.ViewHolder holder)
                    {
                        // Every holder from PhotoAdapter is treated as a BaseViewHolder; clearing
                        // item_image cancels its load so a reused row cannot show the previous
                        // photo.
                        BaseViewHolder photoViewHolder = (BaseViewHolder) holder;
                        AppCompatImageView target = photoViewHolder.getView(R.id.item_image);
                        if (target != null)
                        {
                            glideRequests.clear(target);
                        }
                    }
                });
                // Scrolls to the position and pixel offset saved in onSaveInstanceState; on a
                // first creation the bundle is null and the list starts at the top.
                if (savedInstanceState != null)
                {
                    int positionIndex = savedInstanceState.getInt(STATE_POSITION_INDEX);
                    int positionOffset = savedInstanceState.getInt(STATE_POSITION_OFFSET);
                    mLayoutManager.scrollToPositionWithOffset(positionIndex, positionOffset);

                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // mRecyclerView is null after onDestroyView, so the position is saved only while bound.
        if (mRecyclerView != null)
        {
            // The offset is the first child's top, negative when it is partly scrolled off (e.g.
            // -120 restores 120 px hidden); with no items the position is RecyclerView.NO_POSITION
            // and the offset 0.
            int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
            View itemView = mRecyclerView.getChildAt(0);
            int offset = (itemView == null) ? 0 : itemView.getTop();
            outState.putInt(STATE_POSITION_INDEX, firstVisibleItemPosition);
            outState.putInt(STATE_POSITION_OFFSET, offset);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Loads page 1 with the spinner showing; the click listener is set right after, on the
        // adapter built in bindEvenListener.
        startRefresh();
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position)
            {
                // getItem can return null for a position without data, in which case the click is
                // ignored.
                Photos photos = mAdapter.getItem(position);
                if (photos != null)
                {
                    Request request = new Request(PhotoFragment.class);
                    request.putExtra(PhotoFragment.EXTRA_KEY, photos);
                    startFragment(request);
                }
            }
        });
    }

    private void startRefresh()
    {
        // Posted on the view so the spinner is switched on after the layout is attached. It loads
        // page 1.
        mSwipeRefreshLayout.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                mSwipeRefreshLayout.setRefreshing(true);
                loadHttpData(false);
            }
        }, 50);
    }

    /**
     * A load-more raises the page first, a failed one lowers it again, and a refresh goes back to
     * page 1. The page is copied into a final so a later increment cannot change how this response
     * is handled. Curated collections use their own endpoint. The
     * subscription ends on fragment DESTROY, which comes after onDestroyView, so the callbacks
     * check for unbound views.
     */
    private void loadHttpData(boolean loadMore)
    {
        // E.g. after pages 1 to 3 loaded, loadCount is 3; a load-more asks for 4 and a failure
        // sets it back to 3, while a refresh asks for page 1.
        if (loadMore)
        {
            this.loadCount++;
        }
        else this.loadCount = 1;
        // The request runs on the io scheduler and its callbacks come back on the main thread,
        // where the views are touched.
        final int finalLoadCount = this.loadCount;
        (mCollection.curated
                ? mDataManager.curatedCollectionPhotos(mCollection.id, finalLoadCount)
                : mDataManager.collectionPhotos(mCollection.id, finalLoadCount))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<List<Photos>>()
                {
                    @Override
                    public void onSuccess(List<Photos> photos)
                    {
                        if (mSwipeRefreshLayout != null)
                        {
                            mSwipeRefreshLayout.setEnabled(true);
                            // Shown on any success, so the list becomes visible even if it had
                            // been hidden.
                            mRecyclerView.setVisibility(View.VISIBLE);
                            int size = photos.size();
                            // Page 1 diffs the old list against the new one (with move detection)
                            // and dispatches the changes to the adapter, then hands the new list
                            // to the adapter.
                            if (finalLoadCount == 1)
                            {
                                DiffUtil.DiffResult diffRet = DiffUtil.calculateDiff(new PhotosDiffCallback(mDatas, photos), true);
                                diffRet.dispatchUpdatesTo(mAdapter);
                                mDatas = photos;
                                mAdapter.setNewData(mDatas);
                            }
                            else
                            {
                                // A later page with photos is appended; an empty page marks the
                                // end of the list so load-more stops asking.
                                if (size > 0)
                                {
                                    mAdapter.addData(photos);
                                }
                                else
                                {
                                    mAdapter.loadMoreEnd(true);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e)
                    {
                        // While the views are bound, pull-to-refresh is on again and the message
                        // shows. Concatenation means a null message is shown as the text "null".
                        if (mSwipeRefreshLayout != null)
                        {
                            mSwipeRefreshLayout.setEnabled(true);
                            Toast.makeText(getActivity(), e.getMessage() + "", Toast.LENGTH_LONG).show();
                        }
                        // A failed later page is asked again on retry.
                        if (loadMore)
                        {
                            loadCount--;
                        }
                        if (mAdapter != null)
                        {
                            // Lets the adapter show its load-more failure state so the user can
                            // retry.
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onCompleted()
                    {
                        // Turns off the spinner from startRefresh or pull-to-refresh, then ends
                        // the load-more state and re-enables load-more, which onRefresh switched
                        // off.
                        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
                        {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (mAdapter != null)
                        {
                            mAdapter.loadMoreComplete();
                            mAdapter.setEnableLoadMore(true);
                        }
                    }
                });
    }

    @Override
    public void onRefresh()
    {
        // Switched off so a next-page request cannot start while page 1 is reloaded; it comes back
        // in onCompleted.
        mAdapter.setEnableLoadMore(false);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // After 200 ms, reloads from page 1.
                loadHttpData(false);
            }
        }, 200);
    }

    @Override
    public void onLoadMoreRequested()
    {
        // Blocks pull refresh while a later page loads. onSuccess or onFailure turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs after DELAY with pull-to-refresh disabled, asking for the page after
                // loadCount.
                loadHttpData(true);
            }
        }, DELAY);
    }

    @Override
    protected Class<CollectionDetailsDelegate> getDelegateClass()
    {
        // The delegate type given as BaseFragment's type argument.
        return CollectionDetailsDelegate.class;
    }
}
