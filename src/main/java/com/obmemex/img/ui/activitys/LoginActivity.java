/*
 * Runs the sign-in screen: it springs the logo, the welcome texts and the buttons into place, then
 * opens the login or join page in a custom tab. When the browser redirects back, onNewIntent
 * trades the callback's code for an access token and stores it with Hawk. refreshProfile then
 * fetches the profile, stores it, reports the login to TCAgent and opens MainActivity. Both
 * requests run on the io scheduler, deliver on the main thread and end when the activity is
 * destroyed.
 */
package com.obmemex.img.ui.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.hawk.Hawk;
import com.obmemex.common.customtabs.CustomTabsHelper;
import com.obmemex.img.PixelsApplication;
import com.obmemex.img.R;
import com.obmemex.img.data.DataManager;
import com.obmemex.img.data.PixelsServiceFactory;
import com.obmemex.img.data.SubscriberCallBack;
import com.obmemex.img.data.model.AccessToken;
import com.obmemex.img.data.model.Me;
import com.obmemex.img.delegate.LoginDelegate;
import com.obmemex.img.logging.core.ExceptionLogger;
import com.obmemex.img.ui.BaseFrameActivity;
import com.obmemex.img.ui.anim.SpringAnimationType;
import com.obmemex.img.ui.anim.SpringyAnimator;
import com.obmemex.img.utils.LocaleUtils;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseFrameActivity<LoginDelegate> {

	@BindView(R.id.login_btn)
	AppCompatButton mLoginBtn;
	@BindView(R.id.join_btn)
	AppCompatButton mJoinBtn;
	@BindView(R.id.logo_img)
	AppCompatImageView mLogoImg;
	@BindView(R.id.text_welcome2)
	AppCompatTextView mTextWelcome2;
	@BindView(R.id.text_welcome0)
	AppCompatTextView mTextWelcome0;
	@BindView(R.id.login_progress)
	ProgressBar mLoginProgress;
	@BindView(R.id.login_close)
	AppCompatImageButton mLoginClose;

	/**
	 * Created in bindEvenListener and used by both requests, so onNewIntent depends on that setup
	 * having run.
	 */
	private DataManager mDataManager;
	private static final int DELAY = 100;

	private void setTranslate(View view, int delay) {
		// Each view starts one eighth of the screen height below its place and springs up to zero
		// offset; on a 1920-pixel-tall screen it starts 240 pixels lower.
		int height = getResources().getDisplayMetrics().heightPixels / 8;
		SpringyAnimator translate = new SpringyAnimator(SpringAnimationType.TRANSLATEY, 15, 5, height, 0);
		translate.setDelay(delay);
		translate.startSpring(view);
	}

	@Override
	protected void bindEvenListener(Bundle savedInstanceState) {
		supportUI();
		super.bindEvenListener(savedInstanceState);
		LocaleUtils.loadLocale(LoginActivity.this);
		// Must run before the setTranslate calls below, because the bound fields are null until it
		// does.
		ButterKnife.bind(this, viewDelegate.getRootView());
		mDataManager = new DataManager();
		// Delays grow by DELAY so the elements rise one after another, from 200 for the logo to
		// 600 for the join button.
		setTranslate(mLogoImg, DELAY * 2);
		setTranslate(mTextWelcome0, DELAY * 3);
		setTranslate(mTextWelcome2, DELAY * 4);
		setTranslate(mLoginBtn, DELAY * 5);
		setTranslate(mJoinBtn, DELAY * 6);
	}

	@OnClick({ R.id.login_close, R.id.login_btn, R.id.join_btn })
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.login_close:
			finishAfterTransition();
			break;
		case R.id.login_btn:
			openCustomTabs(PixelsApplication.getLoginUrl());
			break;
		case R.id.join_btn:
			openCustomTabs("https://unsplash.com/join");
			break;
		default:
			break;

		}
	}

	/**
	 * 登陆成功
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reacts only to a callback whose host is unsplash-auth-callback; any other intent, or one
		// without data, leaves the screen unchanged.
		if (intent != null && intent.getData() != null && !TextUtils.isEmpty(intent.getData().getAuthority()) && "unsplash-auth-callback".equals(intent.getData().getAuthority())) {
			mLoginProgress.setVisibility(View.VISIBLE);
			Map<String, Object> map = new HashMap<>();
			map.put("client_id", PixelsServiceFactory.getUnsplashAppID());
			map.put("client_secret", PixelsServiceFactory.getUnsplashSecret());
			// Under OAuth 2.0 authorization-code rules, this must match the redirect that was used
			// when the code was issued.
			map.put("redirect_uri", "garras://unsplash-auth-callback");
			map.put("code", intent.getData().getQueryParameter("code"));
			map.put("grant_type", "authorization_code");
			// bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so no
			// callback touches released views. subscribeOn keeps the network call off the main
			// thread, and observeOn brings results back to it for UI updates.
			mDataManager.oauth(map).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallBack<AccessToken>() {
				@Override
				public void onSuccess(AccessToken accessToken) {
					Hawk.put("IS_AUTHORIZED", true);
					Hawk.put("ACCESS_TOKEN", accessToken);
					Hawk.put("ACCESS_TOKEN_VALUE", accessToken.access_token);
					// The progress bar stays visible through this second request and is hidden
					// only in its onCompleted.
					refreshProfile();
				}

				@Override
				public void onFailure(Throwable e) {
					// On failure the spinner is hidden and a short message is anchored to the join
					// button; tapping login starts the flow again.
					mLoginProgress.setVisibility(View.GONE);
					Snackbar.make(mJoinBtn, getString(R.string.request_token_failed), Snackbar.LENGTH_SHORT).show();
				}

				@Override
				public void onCompleted() {

				}
			});
		}
	}

	/**
	 * 从服务器刷新UserProfile
	 */
	private void refreshProfile() {
		mDataManager.profile().compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SubscriberCallBack<Me>() {
			@Override
			public void onSuccess(Me me) {
				Hawk.put("ME_PROFILE", me);
				// Reports the sign-in to TCAgent as a registered account, keyed by the profile's
				// uid, with the username as its name.
				TCAgent.onLogin(me.uid, TDAccount.AccountType.REGISTERED, me.username);
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP reuses a MainActivity already on the back
				// stack and removes the activities above it, instead of stacking a new instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				supportFinishAfterTransition();
			}

			@Override
			public void onFailure(Throwable e) {

			}

			@Override
			public void onCompleted() {
				if (mLoginProgress != null) {
					mLoginProgress.setVisibility(View.GONE);
				}
			}
		});
	}

	private void openCustomTabs(String url) {
		ExceptionLogger.log(url);
		CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
		intentBuilder.setToolbarColor(Color.GRAY);
		intentBuilder.setSecondaryToolbarColor(Color.BLACK);
		intentBuilder.setShowTitle(true);
		intentBuilder.enableUrlBarHiding();
		CustomTabsIntent customTabsIntent = intentBuilder.build();
		// Restricts the intent to the package that CustomTabsHelper returns; if that value is
		// null, setPackage clears the restriction and any handler may open the page.
		String packageName = CustomTabsHelper.getPackageNameToUse(this);
		customTabsIntent.intent.setPackage(packageName);
		customTabsIntent.launchUrl(this, Uri.parse(url));
	}

	@Override
	protected Class<LoginDelegate> getDelegateClass() {
		return LoginDelegate.class;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume, so each visible period of this screen is recorded
		// under its class name.
		TCAgent.onPageEnd(this, getClass().getName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, getClass().getName());
	}
}
