/*
 * Hosts the main screen: a toolbar with the user's avatar, a bottom navigation bar and four child
 * tab fragments that share one container, with one of them shown at a time. bindEvenListener binds
 * the views, sets up the toolbar, creates the child fragments and registers this class as the
 * bar's listener. onMenuItemSelect then hides the previous tab and shows the chosen one through
 * switchFragment, and optionsMenuStatus sets which sort menu is visible for the selected index.
 * Sort choices from the options menu go out as local "refresh" broadcasts that carry a sort flag
 * and the selected tab index. On each start a signed-in user's profile is fetched, stored and
 * drawn into the avatar, whose click then opens a full-screen account popup.
 */
package com.obmemex.img.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obmemex.common.annotation.ViewId;
import com.obmemex.common.app.Request;
import com.obmemex.common.customtabs.CustomTabsHelper;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.glide.GlideApp;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.delegate.NavigationDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.activitys.LoginActivity;
import com.obmemex.img.ui.activitys.SettingActivity;
import com.obmemex.img.ui.anim.SpringAnimationType;
import com.obmemex.img.ui.anim.SpringyAnimator;
import com.obmemex.img.ui.widget.CircleImageView;
import com.obmemex.img.utils.CalendarUtils;
import com.obmemex.img.utils.UserUtils;
import com.jakewharton.rxbinding2.view.RxView;
import com.orhanobut.hawk.Hawk;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.util.concurrent.TimeUnit;

import com.obmemex.img.logging.core.ExceptionLogger;

@ViewId(id = R.style.Garras)
public class NavigationFragment extends BaseFragment<NavigationDelegate> implements BottomNavigation.OnMenuItemSelectionListener {

    @BindView(R.id.user_avatar)
    CircleImageView mUserAvatar;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bottom_navigation)
    BottomNavigation mBottomNavigation;
    /**
     * The options menu captured on the first onCreateOptionsMenu call; it stays null until then,
     * which is why optionsMenuStatus checks it.
     */
    private Menu mMenu;
    /**
     * Set in bindEvenListener and released in onDestroyView; it clears the three bound view
     * fields.
     */
    Unbinder unbinder;
    /**
     * Child tabs indexed by bottom-bar position: 0 collection, 1 new, 2 featured, 3 random.
     */
    private RxFragment mRxFragments[];
    /**
     * Bottom-bar position of the child currently shown; switchFragment hides this one before
     * showing the next.
     */
    private int lastShowFragment = 0;
    private static final int DELAY = 100;
    private FragmentManager mFragmentManager;
    /**
     * Window within which a second back press exits, compared against mBackPressed.
     */
    private final static int TIME_INTERVAL = 2000; // # milliseconds, desired time passed between two back presses.
    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 means the first
     * press never exits.
     */
    private long mBackPressed;
    /**
     * Stays null if no activity was attached in onCreate; every sort action checks it before
     * broadcasting.
     */
    private LocalBroadcastManager mBroadcastManager;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views so the hidden fragment does not hold the destroyed view tree.
        unbinder.unbind();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            // Sort broadcasts are sent through this manager, so they stay inside the app process.
            mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_photo, menu
        );
        // Only the first menu is kept; later inflations reuse the stored reference.
        if (mMenu == null) {
            mMenu = menu;
        }
        // Applies visibility at once, since a tab may already be selected before the menu exists.
        optionsMenuStatus();
    }

    private void optionsMenuStatus() {
        // Either may still be null before binding or before the menu is created; nothing is
        // changed then.
        if (mMenu != null && mBottomNavigation != null) {
            switch (mBottomNavigation.getSelectedIndex()) {
                // Collection tab shows the collection sort and hides the photo sort.
                case 0: {
                    mMenu.findItem(R.id.action_photo_sort).setVisible(false);
                    mMenu.findItem(R.id.action_collection_sort).setVisible(true);
                    break;
                }
                case 1:
                // The new and featured tabs share the photo sort items.
                case 2: {
                    mMenu.findItem(R.id.action_photo_sort).setVisible(true);
                    mMenu.findItem(R.id.action_collection_sort).setVisible(false);
                    break;
                }
                // The random tab shows no sort item.
                case 3:{
                    mMenu.findItem(R.id.action_photo_sort).setVisible(false);
                    mMenu.findItem(R.id.action_collection_sort).setVisible(false);
                    break;
                }
                default:break;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu click, including search, settings and about, is handled in
        // onNavigationItemChanged.
        return onNavigationItemChanged(item);
    }

    /**
     * Hides the old tab, adds the new one to the container on its first use only, then shows it;
     * e.g. the first switch from 0 to 2 hides collection, adds and shows featured, and a later
     * switch back to 2 just shows it again.
     */
    private void switchFragment(int lastIndex, int index) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.hide(mRxFragments[lastIndex]);
        if (!mRxFragments[index].isAdded()) {
            transaction.add(R.id.container, mRxFragments[index]);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, at the cost of that change not being restored.
        transaction.show(mRxFragments[index]).commitAllowingStateLoss();
    }

    /**
     * Only the collection tab is added eagerly; the other three are added lazily by
     * switchFragment, and lastShowFragment is reset to 0 to match.
     */
    private void setupFragments() {
        lastShowFragment = 0;
        CollectionFragment mCollectionFragment = new CollectionFragment();
        mRxFragments = new RxFragment[]{mCollectionFragment, new NewFragment(), new FeaturedFragment(), new RandomFragment()};
        // Needs mFragmentManager, so it must run after getChildFragmentManager is stored.
        mFragmentManager.beginTransaction().add(R.id.container, mCollectionFragment)
                .show(mCollectionFragment).commitAllowingStateLoss();
    }

    private boolean onNavigationItemChanged(MenuItem item){
        boolean consumed;
        // Read once so every sort broadcast names the tab that was visible when the item was
        // picked.
        final int selectedIndex = mBottomNavigation.getSelectedIndex();
        switch (item.getItemId()) {
            case R.id.action_search: {
                startFragment(new Request(SearchFragment.class));
                consumed = true;
                break;
            }
            // Each sort item sends the same "refresh" action and differs only in the "flag" extra;
            // the "index" extra lets listeners in other tabs ignore it.
            case R.id.sort_latest:{
                if (mBroadcastManager != null) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("flag", "latest");
                    intent.putExtra("index", selectedIndex);
                    mBroadcastManager.sendBroadcast(intent);
                }
                // The item counts as handled even when no broadcast manager exists.
                consumed = true;
                break;
            }
            case R.id.sort_oldest:{
                if (mBroadcastManager != null) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("flag", "oldest");
                    intent.putExtra("index", selectedIndex);
                    mBroadcastManager.sendBroadcast(intent);
                }
                consumed = true;
                break;
            }
            case R.id.sort_popular:{
                if (mBroadcastManager != null) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("flag", "popular");
                    intent.putExtra("index", selectedIndex);
                    mBroadcastManager.sendBroadcast(intent);
                }
                consumed = true;
                break;
            }
            case R.id.sort_all:{
                if (mBroadcastManager != null) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("flag", "all");
                    intent.putExtra("index", selectedIndex);
                    mBroadcastManager.sendBroadcast(intent);
                }
                consumed = true;
                break;
            }
            case R.id.sort_curated:{
                if (mBroadcastManager != null) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("flag", "curated");
                    intent.putExtra("index", selectedIndex);
                    mBroadcastManager.sendBroadcast(intent);
                }
                consumed = true;
                break;
            }
            case R.id.sort_featured:{
                if (mBroadcastManager != null) {
                    Intent intent = new Intent("refresh");
                    intent.putExtra("flag", "featured");
                    intent.putExtra("index", selectedIndex);
                    mBroadcastManager.sendBroadcast(intent);
                }
                consumed = true;
                break;
            }
            case R.id.action_feedback: {
                // Builds an email share with the device details as body and lets the user pick the
                // mail app from a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Contact US");
                intent.putExtra(Intent.EXTRA_TEXT, getDeviceInfo());
                startActivity(Intent.createChooser(intent, "Select email"));
                consumed = true;
                break;
            }
            case R.id.action_setting: {
                startActivity(new Intent(getActivity(), SettingActivity.class));
                consumed = true;
                break;
            }
            case R.id.action_about: {
                startFragment(new Request(AboutFragment.class));
                consumed = true;
                break;
            }
            default: {
                // Unknown items fall through to the default handling, which decides the return
                // value.
                consumed = super.onOptionsItemSelected(item);
                break;
            }
        }

        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Exits only if the last hint was shown less than TIME_INTERVAL ago; e.g. hint at 10000 ms
        // and press at 11500 ms gives 12000 > 11500, so it exits, while a press at 12500 ms shows
        // the hint again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            // The short delay lets the UI finish its current frame before the screen and process
            // are ended.
            mBottomNavigation.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NavigationFragment.this.finish();
                    if (getActivity() != null) {
                        getActivity().supportFinishAfterTransition();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 80);
        } else {
            // First press, or one outside the window, only warns and records the time.
            showSnackbar(mBottomNavigation, getString(R.string.back_exit));
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refetches the profile on every start for signed-in users, so name and avatar changes
        // appear after returning to this screen.
        if (UserUtils.isAuthorized()) {
            refreshProfile();
        }
    }

    /**
     * Springs the view along Y, with a distance of one eighth of the display height (240 px on a
     * 1920 px tall screen) and a start delay in ms used to stagger several views.
     */
    private void setTranslate(View view, int delay) {
        SpringyAnimator animator = new SpringyAnimator(SpringAnimationType.TRANSLATEY,
                15, 5,
                getResources().getDisplayMetrics().heightPixels / 8,
                0);
        animator.setDelay(delay);
        animator.startSpring(view);
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        //关闭滑动返回
        allowSwipeBack(false);

        // Binding comes first because every step below reads the bound toolbar, avatar and bottom
        // bar.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());

        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
            }
            mToolbar.setTitle("");

            setTranslate(mToolbar, 200);

            // For signed-in users the avatar is drawn from the stored profile; the click handler
            // is attached later in refreshProfile after a fetch succeeds.
            if (UserUtils.isAuthorized()) {
                Me mUser = UserUtils.getMeProfile();
                if (mUser != null) {
                    setupUserAvatar(mUserAvatar, mUser.profile_image);
                } else {
                    setupUserAvatar(mUserAvatar, null);
                }
            } else {
                // Signed-out users get a login shortcut on the avatar; throttleFirst drops
                // repeated taps within one second, and the subscription ends when the view is
                // destroyed.
                RxView.clicks(mUserAvatar)
                        .compose(this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(new Consumer<Object>() {
                            @SuppressLint("InflateParams")
                            @Override
                            public void accept(Object o) throws Exception {
                                startActivity(new Intent(NavigationFragment.this.getActivity(), LoginActivity.class));
                            }
                        });
            }
            setTranslate(mUserAvatar, 200);
            // Child fragment manager, so the tabs live and die with this fragment rather than the
            // activity.
            mFragmentManager = getChildFragmentManager();
            setupFragments();
            // Registered after setupFragments so selection callbacks always find mRxFragments
            // filled.
            mBottomNavigation.setOnMenuItemClickListener(this);
            setTranslate(mBottomNavigation, 300);
        }
    }

    /**
     * Fetches the profile on an IO thread and handles it on the main thread; the request is
     * dropped when the fragment is destroyed, and nothing runs without an activity or a bound
     * avatar.
     */
    private void refreshProfile() {
        if (getActivity() == null) {
            return;
        }
        if (mUserAvatar != null) {
            new DataManager().profile().compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SubscriberCallBack<Me>() {
                        @Override
                        public void onSuccess(final Me me) {
                            // The fetched profile is saved under "ME_PROFILE" before the avatar is
                            // redrawn, which needs the view still bound.
                            Hawk.put("ME_PROFILE", me);
                            // The view may have been unbound while the request was in flight.
                            if (mUserAvatar == null) {
                                return;
                            }
                            setupUserAvatar(mUserAvatar, me.profile_image);
                            // Tap handler for the signed-in avatar, throttled to one tap per
                            // second and ended with the view.
                            RxView.clicks(mUserAvatar)
                                    .compose(NavigationFragment.this.bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                                    .throttleFirst(1, TimeUnit.SECONDS)
                                    .subscribe(new Consumer<Object>() {
                                        @SuppressLint("InflateParams")
                                        @Override
                                        public void accept(Object o) throws Exception {
                                            // Re-checks sign-in at tap time, since logout from the
                                            // popup can happen after this handler was attached;
                                            // otherwise the tap opens login.
                                            if (UserUtils.isAuthorized() && (UserUtils.getMeProfile() != null)) {
                                                LayoutInflater mLayoutInflater = (LayoutInflater) NavigationFragment.this.getActivity()
                                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                if (mLayoutInflater == null) {
                                                    return;
                                                }
                                                //返回PopupWindow是这个布局中的xml
                                                View mLayout = mLayoutInflater.inflate(R.layout.popup_user, null);
                                                AppCompatButton mProfileButton = mLayout.findViewById(R.id.profile_btn);
                                                AppCompatButton mManagerButton = mLayout.findViewById(R.id.manager_btn);
                                                AppCompatButton mChangePassButton = mLayout.findViewById(R.id.change_pass_btn);
                                                AppCompatButton mModifyAvatarButton = mLayout.findViewById(R.id.modify_avatar_btn);
                                                AppCompatButton mLogoutButton = mLayout.findViewById(R.id.logout_btn);

                                                AppCompatTextView mUserName = mLayout.findViewById(R.id.user_name);
                                                mUserName.setText(me.name);

                                                final CircleImageView mCircleImageView = mLayout.findViewById(R.id.user_avatar);
                                                setupUserAvatar(mCircleImageView, me.profile_image);
                                                // Popup items spring in one after another, 100 ms
                                                // apart from 200 to 800 ms.
                                                setTranslate(mCircleImageView, 200);
                                                setTranslate(mUserName, 300);
                                                setTranslate(mProfileButton, 400);
                                                setTranslate(mModifyAvatarButton, 500);
                                                setTranslate(mManagerButton, 600);
                                                setTranslate(mChangePassButton, 700);
                                                setTranslate(mLogoutButton, 800);

                                                mLayout.setFocusable(true);
                                                mLayout.setFocusableInTouchMode(true);

                                                // Full-screen popup; being focusable and not
                                                // outside-touchable keeps input on it until a button
                                                // dismisses it.
                                                final PopupWindow mPopup = new PopupWindow(mLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                                mPopup.setFocusable(true);
                                                mPopup.setOutsideTouchable(false);

                                                mProfileButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Each button dismisses the popup before navigating,
                                                        // so it is not left over the new screen.
                                                        if (mPopup.isShowing()) {
                                                            mPopup.dismiss();
                                                        }
                                                        // Opens the user page with the username and display
                                                        // name taken from the fetched profile.
                                                        Request request = new Request(UserFragment.class);
                                                        request.putExtra(UserFragment.EXTRA_USER_NAME_KEY, me.username);
                                                        request.putExtra(UserFragment.EXTRA_NIKE_NAME_KEY, me.name);
                                                        startFragment(request);
                                                    }
                                                });

                                                mManagerButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (mPopup.isShowing()) {
                                                            mPopup.dismiss();
                                                        }
                                                        startFragment(new Request(EditProfileFragment.class));
                                                    }
                                                });

                                                mChangePassButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (mPopup.isShowing()) {
                                                            mPopup.dismiss();
                                                        }
                                                        openCustomTabs("https://unsplash.com/account/password");
                                                    }
                                                });

                                                mModifyAvatarButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Asks for confirmation first; only the OK choice
                                                        // dismisses the popup and opens the account page in
                                                        // a custom tab.
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(getString(R.string.modify_avatar))
                                                                .setMessage(getString(R.string.modify_avatar_msg))
                                                                .setNeutralButton(getString(R.string.cancel), null)
                                                                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        if (mPopup.isShowing()) {
                                                                            mPopup.dismiss();
                                                                        }
                                                                        openCustomTabs("https://unsplash.com/account");
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                });

                                                // Tapping the popup's avatar offers the same
                                                // confirmation and account page as the modify-avatar
                                                // button.
                                                mCircleImageView.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        new AlertDialog.Builder(getActivity())
                                                                .setTitle(getString(R.string.modify_avatar))
                                                                .setMessage(getString(R.string.modify_avatar_msg))
                                                                .setNeutralButton(getString(R.string.cancel), null)
                                                                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        if (mPopup.isShowing()) {
                                                                            mPopup.dismiss();
                                                                        }
                                                                        openCustomTabs("https://unsplash.com/account");
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                });

                                                mLogoutButton.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (mPopup.isShowing()) {
                                                            mPopup.dismiss();
                                                        }

                                                        // Resets the toolbar avatar to the default image
                                                        // before clearing the signed-in state.
                                                        mUserAvatar.setImageResource(R.mipmap.bg_dark_avatar_male_big_normal);
                                                        UserUtils.logout();
                                                        showSnackbar(mBottomNavigation, getString(R.string.logout_success));
                                                    }
                                                });

                                                // Anchored to the avatar only to find its window;
                                                // Gravity.CENTER with zero offsets centres the popup
                                                // there.
                                                mPopup.showAtLocation(mUserAvatar, Gravity.CENTER, 0, 0);
                                            } else {
                                                startActivity(new Intent(NavigationFragment.this.getActivity(), LoginActivity.class));
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void onFailure(Throwable e) {

                        }

                        @Override
                        public void onCompleted() {

                        }
                    });
        }
    }

    /**
     * 打开链接
     *
     * @param url
     */
    private void openCustomTabs(String url) {
        // Does nothing without an attached activity, since both the package lookup and the launch
        // need it.
        if (getActivity() != null) {
            ExceptionLogger.log(url);
            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            intentBuilder.setToolbarColor(Color.GRAY);
            intentBuilder.setSecondaryToolbarColor(Color.BLACK);
            intentBuilder.setShowTitle(true);
            intentBuilder.enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            // 检查支持Custom Tabs的浏览器的包名
            String packageName = CustomTabsHelper.getPackageNameToUse(getActivity());
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
        }
    }

    /**
     * A non-zero festival flag of 2 or 1 overrides the user's photo with a fixed image; otherwise
     * a null profile image gives the default avatar and a present one is loaded by Glide.
     */
    private void setupUserAvatar(AppCompatImageView mCircleImageView, Me.ProfileImage mProfileImage) {
        int holiday = CalendarUtils.festivalFlag();
        if (2 == holiday) {
            mCircleImageView.setImageResource(R.mipmap.new_year_round);
        } else if (1 == holiday) {
            mCircleImageView.setImageResource(R.mipmap.new_year_dog2);
        } else if (mProfileImage == null) {
            mCircleImageView.setImageResource(R.mipmap.bg_dark_avatar_male_big_normal);
        } else {
            // Loads the large image as a bitmap, showing the default avatar while loading, on
            // error and for a null URL, and caches both source and result on disk.
            GlideApp.with(getActivity())
                    .asBitmap()
                    .load(mProfileImage.large)
                    .error(R.mipmap.bg_dark_avatar_male_big_normal)
                    .placeholder(R.mipmap.bg_dark_avatar_male_big_normal)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fallback(R.mipmap.bg_dark_avatar_male_big_normal)
                    .into(mCircleImageView);
        }

    }

    @Override
    protected Class<NavigationDelegate> getDelegateClass() {
        // Supplies the delegate type this fragment's base class works with.
        return NavigationDelegate.class;
    }

    @Override
    public void onMenuItemSelect(@IdRes int id, int position, boolean fromUser) {
        // optionsMenuStatus reads getSelectedIndex, so the bar is brought to position first.
        if (mBottomNavigation.getSelectedIndex() != position) {
            mBottomNavigation.setSelectedIndex(position, false);
        }
        optionsMenuStatus();
        // Switches only when the position changed, then records it so the next switch hides the
        // right child; e.g. going from 0 to 3 hides collection and shows random.
        if (lastShowFragment != position) {
            switchFragment(lastShowFragment, position);
            lastShowFragment = position;
        }
    }

    @Override
    public void onMenuItemReselect(@IdRes int id, int position, boolean fromUser) {
        // Reselecting the current tab only refreshes the menu; no fragment transaction runs.
        optionsMenuStatus();
    }
}
