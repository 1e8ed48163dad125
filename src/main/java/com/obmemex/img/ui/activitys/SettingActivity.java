/*
 * Settings screen that binds its toolbar and content frame, sets the toolbar as the action bar and
 * places a SettingFragment in the content frame. It also reports page start and end to TCAgent on
 * resume and pause.
 */
package com.obmemex.img.ui.activitys;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmemex.img.R;
import com.obmemex.img.delegate.SettingDelegate;
import com.obmemex.img.ui.BaseFrameActivity;
import com.obmemex.img.ui.fragments.SettingFragment;
import com.obmemex.img.utils.LocaleUtils;
import com.tendcloud.tenddata.TCAgent;

public class SettingActivity extends BaseFrameActivity<SettingDelegate> {

	@BindView(R.id.toolbar)
	Toolbar mToolbar;
    @BindView(R.id.pref_content)
    FrameLayout mPrefContent;
	@Override
	protected Class<SettingDelegate> getDelegateClass() {
		return SettingDelegate.class;
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page span begun in onResume, keyed by the same class name so the two calls pair
        // up.
        TCAgent.onPageEnd(this, this.getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, this.getClass().getName());
    }


    @Override
	protected void bindEvenListener(Bundle savedInstanceState) {
		supportUI();
		super.bindEvenListener(savedInstanceState);
		LocaleUtils.loadLocale(this);
		// Must come before setSupportActionBar, since this call fills mToolbar from the delegate's
		// root view.
		ButterKnife.bind(this, viewDelegate.getRootView());
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			// Shows the home icon without an up arrow and clears the title.
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setTitle(null);
		}
		// Uses the platform fragment manager. Each call adds a fresh fragment in place of whatever
		// the frame holds, and the state-loss commit does not throw if state was already saved.
		getFragmentManager().beginTransaction().replace(R.id.pref_content, new SettingFragment()).commitAllowingStateLoss();
	}
}
