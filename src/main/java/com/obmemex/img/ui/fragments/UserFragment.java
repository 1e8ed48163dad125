/*
 * Shows a user's profile and tabs for the user's photos, likes and collections. onCreate reads the
 * username from the request extras. bindEvenListener binds the views and requests the profile. On
 * success it fills in the name, location, link, bio and a circular avatar, springs them into view,
 * and builds a pager whose child fragments each receive the loaded User. On failure only the
 * progress spinner is hidden.
 */
package com.obmemex.img.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.glide.CircularBitmapImageViewTarget;
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.model.User;
import com.obmemex.img.delegate.UserDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.anim.SpringAnimationType;
import com.obmemex.img.ui.anim.SpringyAnimator;
import com.tendcloud.tenddata.TCAgent;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

@ViewId(id = R.style.Garras)
public class UserFragment extends BaseFragment<UserDelegate> {

  /**
   * Extra key under which the request carries the username that onCreate reads.
   */
  public static String EXTRA_USER_NAME_KEY = "extra_user_name_key";
  public static String EXTRA_NIKE_NAME_KEY = "extra_nike_name_key";

  @BindView(R.id.app_bar_layout) AppBarLayout mAppBarLayout;
  @BindView(R.id.user_avatar) AppCompatImageView mUserAvatar;
  @BindView(R.id.user_name) TextView mUserName;
  @BindView(R.id.user_location) TextView mUserLocation;
  @BindView(R.id.user_url) TextView mUserUrl;
  @BindView(R.id.user_bio) TextView mUserBio;
  @BindView(R.id.user_tabs) TabLayout mUserTabs;
  @BindView(R.id.user_progress) ProgressBar mUserProgress;
  @BindView(R.id.user_container) LinearLayout mUserContainer;
  @BindView(R.id.view_pager) ViewPager mViewPager;
  private DataManager mDataManager;
  private String mUserNameStr;
  private User mUserData;

  Unbinder unbinder;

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
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The profile request in bindEvenListener uses this name.
    mUserNameStr = getRequest().getExtra(EXTRA_USER_NAME_KEY);
    mDataManager = new DataManager();
  }

  private static final int DELAY=100;
  /**
   * Starts a vertical-translation spring on the view after delay ms; an eighth of the screen
   * height (240 px on a 1920 px-tall screen) and 0 are passed as its values.
   */
  private void setTranslate(View view,int delay) {
    SpringyAnimator sa =
        new SpringyAnimator(SpringAnimationType.TRANSLATEY, 15, 5,
            getResources().getDisplayMetrics().heightPixels/8, 0);

    sa.setDelay(delay);
    sa.startSpring(view);
  }

  @Override public void bindEvenListener(@Nullable Bundle savedInstanceState) {
    super.bindEvenListener(savedInstanceState);
    unbinder = ButterKnife.bind(this, viewDelegate.getRootView());

    if (getActivity() != null) {
      // The tabs and their fragments are built only after this profile request succeeds with a
      // non-null user while the views are bound.
      mDataManager.userProfile(mUserNameStr,512,512)
          .compose(bindUntilEvent(FragmentEvent.DESTROY))
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new SubscriberCallBack<User>() {
            @Override public void onSuccess(User user) {
              // A null mUserName means the views were unbound, so nothing is filled in.
              if (user != null && mUserName != null) {
                mUserData = user;
                mUserName.setText(mUserData.first_name);
                setTranslate(mUserName,200);
                // A missing location shows the unknown text instead.
                mUserLocation.setText((mUserData.location != null) ? mUserData.location : getString(R.string.unknown));
                // The link row appears only when the html link is non-empty, otherwise it is
                // removed from layout.
                if (!TextUtils.isEmpty(mUserData.links.html)) {
                  mUserUrl.setText(getString(R.string.links_html, mUserData.links.html));
                  mUserUrl.setVisibility(View.VISIBLE);
                  setTranslate(mUserUrl,300);
                } else {
                  mUserUrl.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(mUserData.bio)) {
                  mUserBio.setText(mUserData.bio);
                  setTranslate(mUserBio,400);
                  mUserBio.setVisibility(View.VISIBLE);
                } else {
                  mUserBio.setVisibility(View.GONE);
                }

                // The same default avatar is used while loading, on error, and when the image url
                // is null.
                GlideApp.with(getActivity())
                    .asBitmap()
                    .load(mUserData.profile_image.large)
                    .error(R.mipmap.bg_dark_avatar_male_big_normal)
                    .placeholder(R.mipmap.bg_dark_avatar_male_big_normal)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fallback(R.mipmap.bg_dark_avatar_male_big_normal)
                    .into(new CircularBitmapImageViewTarget(getActivity(), mUserAvatar));

                // Profile content replaces the spinner once data is in.
                mUserContainer.setVisibility(View.VISIBLE);
                mUserProgress.setVisibility(View.GONE);
                setTranslate(mUserAvatar,300);
                // Each tab fragment gets the user before it is added; UserCollectionFragment uses
                // its total_collections to decide whether to load.
                UserPhotoFragment photosFragment = UserPhotoFragment.newInstance();
                photosFragment.setUser(mUserData);

                UserLikesFragment likesFragment = UserLikesFragment.newInstance();
                likesFragment.setUser(mUserData);

                UserCollectionFragment collectionFragment = UserCollectionFragment.newInstance();
                collectionFragment.setUser(mUserData);

                PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
                int mDisplayedUserPhotosCount = mUserData.total_photos;

                // A user with no photos gets Likes first; total_photos 0 gives Likes, Photos,
                // Collection, and 7 gives Photos, Likes, Collection.
                if (mDisplayedUserPhotosCount <= 0) {
                  adapter.addFragment(likesFragment,
                      getString(R.string.likes, String.valueOf(mUserData.total_likes)));
                  adapter.addFragment(photosFragment,
                      getString(R.string.photos, String.valueOf(mDisplayedUserPhotosCount)));
                } else {
                  adapter.addFragment(photosFragment,
                      getString(R.string.photos, String.valueOf(mDisplayedUserPhotosCount)));
                  adapter.addFragment(likesFragment,
                      getString(R.string.likes, String.valueOf(mUserData.total_likes)));
                }

                adapter.addFragment(collectionFragment,
                      getString(R.string.collection, String.valueOf(mUserData.total_collections)));
                mViewPager.setAdapter(adapter);
                // With three pages and a limit of 2, every page stays within reach of the current
                // one, so all three are kept alive.
                mViewPager.setOffscreenPageLimit(2);
                mUserTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
                // Tab titles come from the adapter's getPageTitle.
                mUserTabs.setupWithViewPager(mViewPager);
                setTranslate(mUserTabs,400);
              }
            }

            @Override public void onFailure(Throwable throwable) {
              // The error was shown as a toast; the spinner stops.
              if (mUserProgress != null) {
                mUserProgress.setVisibility(View.GONE);
              }
            }

            @Override public void onCompleted() {

            }
          });
    }
  }

  @Override protected Class<UserDelegate> getDelegateClass() {
    return UserDelegate.class;
  }

  /**
   * Keeps fragments and titles in two lists of equal length, so one position indexes both; all
   * entries are added before the adapter is set on the pager.
   */
  class PagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> FRAGMENTS = new ArrayList<>();
    private final List<String> TITLES = new ArrayList<>();

    PagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override public int getCount() {
      return FRAGMENTS.size();
    }

    void addFragment(Fragment fragment, String title) {
      FRAGMENTS.add(fragment);
      TITLES.add(title);
    }

    @Override public Fragment getItem(int position) {
      return FRAGMENTS.get(position);
    }

    @Override public CharSequence getPageTitle(int position) {
      return TITLES.get(position);
    }
  }
}
