/*
 * Hosts a search screen with a toolbar text field and three result tabs, for photos, collections
 * and users. The initial key comes from the request extra under EXTRA_KEY and is passed to each
 * tab fragment when bindEvenListener builds the pager. The editor action puts new result fragments
 * for the typed key into three containers and hides the keyboard. A text watcher shows the clear
 * menu item only while the field holds non-blank text. Spring animations bring the field and tabs
 * in, and the keyboard opens only when the field starts blank.
 */
package com.obmemex.img.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.obmemex.img.delegate.SearchDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.anim.SpringAnimationType;
import com.obmemex.img.ui.anim.SpringyAnimator;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

@ViewId(id = R.style.Garras)
public class SearchFragment extends BaseFragment<SearchDelegate> implements TextView.OnEditorActionListener {
    public static final String EXTRA_KEY = "extra_key";
    /**
     * Base step, in milliseconds, for staggering the entry animations: the field starts after 200
     * ms and the tabs after 300 ms.
     */
    private static final int DELAY = 100;
    @BindView(R.id.search_editText)
    EditText mSearchEditText;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.search_tabs)
    TabLayout mSearchTabs;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    Unbinder unbinder;
    private MenuItem mActionClear;
    /**
     * The search text given on entry. It is null when the request lacks the extra, and it is
     * passed unchanged to every tab.
     */
    private String mSearchKey = null;

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getContext(), getClass().getName());
        // Keeps the keyboard hidden on return when a search is already typed.
        if (getActivity() != null && !TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getContext(), getClass().getName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSearchKey = getRequest().getExtra(EXTRA_KEY);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        // The clear action must be the menu's first item. It is shown here if the field already
        // has text, because the watcher only reacts to later edits.
        mActionClear = menu.getItem(0);
        if (!TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
            mActionClear.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_clear_text:
                // Emptying the field fires afterTextChanged, which hides this item again.
                mSearchEditText.setText(null);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    /**
     * Starts a Y-translation spring on view after delay milliseconds. It passes one eighth of the
     * screen height (240 px on a 1920 px tall screen) and 0 to the animator.
     */
    private void setTranslate(View view, int delay){
        SpringyAnimator springyAnimator = new SpringyAnimator(SpringAnimationType.TRANSLATEY, 15.0, 5.0, getResources().getDisplayMetrics().heightPixels / 8, 0.0f);
        springyAnimator.setDelay(delay);
        springyAnimator.startSpring(view);
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        // Without an activity there is no toolbar host, so setup stops before any binding happens.
        if (getActivity() == null) {
            return;
        }

        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        // Tabs follow the order in which they are added: photos, collections, users. Each gets its
        // title from a string resource and the same initial key.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        adapter.addFragment(SearchPhotoFragment.newInstance(mSearchKey), getString(R.string.search_photos));
        adapter.addFragment(SearchCollectionFragment.newInstance(mSearchKey), getString(R.string.search_collections));
        adapter.addFragment(SearchUserFragment.newInstance(mSearchKey), getString(R.string.search_users));
        mViewPager.setAdapter(adapter);
        // A limit of 2 keeps both neighbours of the current page alive, so all three tabs stay
        // created and none reloads when the user switches.
        mViewPager.setOffscreenPageLimit(2);
        mSearchTabs.setupWithViewPager(mViewPager);
        mSearchTabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        mSearchEditText.setOnEditorActionListener(this);
        mSearchEditText.setFocusable(true);
        mSearchEditText.requestFocus();
        // The watcher is added before the initial text is set, so it sees that text too. It skips
        // the menu item while mActionClear is still null.
        mSearchEditText.addTextChangedListener(textWatcher);
        if (!TextUtils.isEmpty(mSearchKey)) {
            mSearchEditText.setText(mSearchKey);
        }

        setTranslate(mSearchEditText, DELAY * 2);
        setTranslate(mSearchTabs, DELAY * 3);

        // The keyboard opens only if the field took focus and is blank, which means no initial key
        // was given.
        if (getActivity() != null && mSearchEditText.requestFocus() && TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

    }


    /**
     * Runs for any editor action. A non-blank key puts a new fragment for that key into each of
     * three containers, each in its own transaction committed even after state is saved. A blank
     * key only hides the keyboard. Returns true to consume the action, or false when detached.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (getActivity() == null) {
            return false;
        }
        final android.support.v4.app.FragmentTransaction photoFragmentTransaction = getChildFragmentManager().beginTransaction();

        final android.support.v4.app.FragmentTransaction collectionFragmentTransaction = getChildFragmentManager().beginTransaction();

        final android.support.v4.app.FragmentTransaction userFragmentTransaction = getChildFragmentManager().beginTransaction();
        final String key = v.getText().toString().trim();

        if (!TextUtils.isEmpty(key)) {
            photoFragmentTransaction.replace(R.id.search_photo_container, SearchPhotoFragment.newInstance(key))
                    .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();

            collectionFragmentTransaction.replace(R.id.search_collection_container, SearchCollectionFragment.newInstance(key))
                    .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();

            userFragmentTransaction.replace(R.id.search_user_container, SearchUserFragment.newInstance(key))
                    .setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commitAllowingStateLoss();
        }

        // 隐藏键盘
        final View view = getActivity().getCurrentFocus();
        if (view != null) {
            final InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return true;
    }


    /**
     * Keeps the clear item's visibility in step with the field. Text with any non-space character
     * shows it, while empty or blank text such as "  " hides it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mActionClear != null) {
                if (TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
                    mActionClear.setVisible(false);
                } else {
                    mActionClear.setVisible(true);
                }

            }

        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views with the view hierarchy.
        unbinder.unbind();
    }

    /**
     * Names the delegate whose root view bindEvenListener binds.
     */
    @Override
    protected Class<SearchDelegate> getDelegateClass() {
        return SearchDelegate.class;
    }

    /**
     * Holds the tab fragments and their titles in two parallel lists filled by addFragment.
     * getItem and getPageTitle read both at the same position, so entries must always be added as
     * a pair.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

}
