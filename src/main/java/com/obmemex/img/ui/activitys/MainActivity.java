/*
 * Main screen activity that, while binding its events, loads the saved locale, hooks a logging
 * listener into the fragment stack and opens the navigation fragment as the first request. It may
 * also inflate an extra view and show a changelog sheet. The lifecycle listener only writes
 * fragment resume, activate, deactivate and pause events to ExceptionLogger.
 */
package com.obmemex.img.ui.activitys;

import com.obmemex.img.logging.core.ExceptionLogger;

import android.os.Bundle;
import android.view.ViewStub;

import com.orhanobut.hawk.Hawk;
import com.obmemex.common.app.FragmentMaster;
import com.obmemex.common.app.Listener;
import com.obmemex.common.app.Request;
import com.obmemex.img.BuildConfig;
import com.obmemex.img.R;
import com.obmemex.img.delegate.MainDelegate;
import com.obmemex.img.ui.BaseFrameActivity;
import com.obmemex.img.ui.fragments.NavigationFragment;
import com.obmemex.img.ui.fragments.dialog.ChangelogBottomSheetDialog;
import com.obmemex.img.utils.CalendarUtils;
import com.obmemex.img.utils.LocaleUtils;

public class MainActivity extends BaseFrameActivity<MainDelegate> {
	/**
	 * Tags are padded to the same width so the fragment names line up in the log.
	 */
	private FragmentMaster.LifecycleCallbacks mLifecycleCallbacks = new FragmentMaster.LifecycleCallbacksAdapter() {
		@Override
		public void onFragmentResumed(Listener fragment) {
			ExceptionLogger.log("[ Main onFragmentResumed]     " + fragment.toString());
		}

		@Override
		public void onFragmentActivated(Listener fragment) {
			ExceptionLogger.log("[ Main onFragmentActivated]  " + fragment.toString());
		}

		@Override
		public void onFragmentDeactivated(Listener fragment) {
			ExceptionLogger.log("[ Main onFragmentDeactivated]" + fragment.toString());
		}

		@Override
		public void onFragmentPaused(Listener fragment) {
			ExceptionLogger.log("[ Main onFragmentPaused]     " + fragment.toString());
		}
	};

	@Override
	protected void bindEvenListener(Bundle savedInstanceState) {
		supportUI();
		super.bindEvenListener(savedInstanceState);
		LocaleUtils.loadLocale(this);
		FragmentMaster fragmentMaster = getFragmentMaster();
		// The add happens under the list's own monitor, so it is serialized with any other code
		// that locks the same list.
		synchronized (fragmentMaster.lifecycleCallbacks) {
			fragmentMaster.lifecycleCallbacks.add(mLifecycleCallbacks);
		}
		fragmentMaster.startRequest(new Request(NavigationFragment.class));
		// The stub is inflated only when festivalFlag returns 2. findViewById gives null when the
		// layout has no such stub.
		if (2 == CalendarUtils.festivalFlag()) {
			ViewStub viewStub = findViewById(R.id.view_stub);
			if (viewStub != null)
				viewStub.inflate();
		}

		// Show the changelog when the stored version differs from this build's
		if (Hawk.get("WHATS_NEW_VERSION", -1) != BuildConfig.VERSION_CODE) {
			// With no stored value the default of -1 never equals a valid version code, so a fresh
			// install also sees the sheet. This method only reads the key.
			ChangelogBottomSheetDialog changelogBottomSheetDialog = new ChangelogBottomSheetDialog();
			changelogBottomSheetDialog.show(getSupportFragmentManager(),
					"ChangelogBottomSheetDialog");
		}
	}

	@Override
	protected Class<MainDelegate> getDelegateClass() {
		return MainDelegate.class;
	}
}
