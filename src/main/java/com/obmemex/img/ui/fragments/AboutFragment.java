/*
 * Shows the about screen. After the delegate's root view exists, bindEvenListener binds the
 * buttons through Butter Knife and fills in the version label. Each button tap then reaches
 * onViewClicked, which opens a link, an email chooser, a dialog or the donate flow. The bound
 * views stay in fields until onDestroyView unbinds them. onResume and onPause bracket the visible
 * time with TCAgent page events under the class name, and several taps log a TCAgent event first.
 */
package com.obmemex.img.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.obmemex.img.delegate.AboutDelegate;
import com.obmemex.img.ui.BaseFragment;
import com.obmemex.img.ui.activitys.DonateActivity;
import com.obmemex.img.ui.fragments.dialog.BoardContributorsDialog;
import com.obmemex.img.ui.fragments.dialog.LicensesDialog;
import com.obmemex.img.ui.fragments.dialog.UnsplashStatsDialog;
import com.obmemex.img.utils.AlipayDonate;
import com.tendcloud.tenddata.TCAgent;

@ViewId(id = R.style.Garras)
public class AboutFragment extends BaseFragment<AboutDelegate> {

    /**
     * Fixed targets for goToURL and goToEmail, each used by one or two cases in onViewClicked.
     */
    private static final String PGYER = "https://www.pgyer.com/garras";
    private static final String ISSUES = "https://github.com/example-user/garras/issues";
    private static final String GITHUB_URL = "https://github.com/example-user/garras";
    private static final String HOMEPAGE_URL = "https://github.com/example-user";
    private static final String EMAIL = "developer@mail.example";

    @BindView(R.id.unsplash_btn)
    AppCompatButton mUnsplashBtn;
    @BindView(R.id.version_btn)
    AppCompatButton mVersionBtn;
    @BindView(R.id.contact_btn)
    AppCompatButton mContactBtn;
    @BindView(R.id.rate_btn)
    AppCompatButton mRateBtn;
    @BindView(R.id.donate_btn)
    AppCompatButton mDonateBtn;
    @BindView(R.id.bug_btn)
    AppCompatButton mBugBtn;
    @BindView(R.id.open_source_btn)
    AppCompatButton mOpenSourceBtn;
    @BindView(R.id.contributors_btn)
    AppCompatButton mContributorsBtn;
    @BindView(R.id.github_btn)
    AppCompatImageButton mGithubBtn;
    @BindView(R.id.url_btn)
    AppCompatImageButton mUrlBtn;
    @BindView(R.id.email_btn)
    AppCompatImageButton mEmailBtn;
    /**
     * Set by bindEvenListener and consumed by onDestroyView to release the bindings.
     */
    Unbinder unbinder;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @Override
    public void onResume() {
        super.onResume();
        // The page name is the runtime class name, so the onPageEnd call in onPause uses the same
        // string and closes this page.
        TCAgent.onPageStart(getActivity(), getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getName());
    }

    @Override
    public void bindEvenListener(@Nullable Bundle savedInstanceState) {
        super.bindEvenListener(savedInstanceState);
        // Runs after super so the delegate's root view is available. Butter Knife's generated
        // AboutFragment_ViewBinding fills the @BindView fields and wires the click listeners, and
        // every field access below depends on it.
        unbinder = ButterKnife.bind(this, viewDelegate.getRootView());
        // The version resource is formatted with a fixed version string.
        mVersionBtn.setText(getString(R.string.version, "1.2.0.0110"));
    }

    /**
     * The binding class gives each listed id a debounced click listener, and every tap arrives
     * here with the tapped view. unsplash_stats_btn has a click but no field.
     */
    @OnClick({R.id.unsplash_btn, R.id.version_btn, R.id.contact_btn, R.id.unsplash_stats_btn, R.id.rate_btn, R.id.donate_btn, R.id.bug_btn, R.id.open_source_btn, R.id.contributors_btn, R.id.github_btn, R.id.url_btn, R.id.email_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.contributors_btn:
                BoardContributorsDialog boardContributorsDialog = new BoardContributorsDialog();
                boardContributorsDialog.show(getChildFragmentManager(), BoardContributorsDialog.class.getName());
                break;
            case R.id.unsplash_btn:
                goToURL("https://unsplash.com/?utm_source=garras&utm_medium=referral&utm_campaign=api-credit");
                break;
            case R.id.unsplash_stats_btn:
                UnsplashStatsDialog unsplashStatsDialog = new UnsplashStatsDialog();
                unsplashStatsDialog.show(getChildFragmentManager(), UnsplashStatsDialog.class.getName());
                break;
            case R.id.version_btn:
                goToURL(PGYER);
                break;
            case R.id.rate_btn:
                // Cases that log to TCAgent record the event before leaving the screen.
                TCAgent.onEvent(getActivity(), getString(R.string.rate));
                goToURL("market://details?id=com.obmemex.img");
                break;
            case R.id.contact_btn:
                TCAgent.onEvent(getActivity(), getString(R.string.contact_us));
                goToEmail("Contact US");
                break;
            case R.id.donate_btn:
                TCAgent.onEvent(getActivity(), getString(R.string.donate));
                // Uses the Alipay client when AlipayDonate reports it installed; otherwise the
                // in-app DonateActivity handles the donation.
                if (AlipayDonate.hasInstalledAlipayClient(getActivity())) {
                    AlipayDonate.startAlipayClient(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), DonateActivity.class));
                }
                break;
            case R.id.bug_btn:
                TCAgent.onEvent(getActivity(), getString(R.string.bug));
                goToURL(ISSUES);
                break;
            case R.id.open_source_btn:
                TCAgent.onEvent(getActivity(), getString(R.string.open_source));

                LicensesDialog licensesDialog = new LicensesDialog();
                licensesDialog.show(getChildFragmentManager(), LicensesDialog.class.getName());
                break;
            case R.id.github_btn:
                // These two cases log fixed event names instead of string resources.
                TCAgent.onEvent(getActivity(), "Github");
                goToURL(GITHUB_URL);
                break;
            case R.id.url_btn:
                goToURL(HOMEPAGE_URL);
                break;
            case R.id.email_btn:
                TCAgent.onEvent(getActivity(), "Email");
                goToEmail("Email");
                break;
        }
    }

    /**
     * Opens any URI with ACTION_VIEW, so the system picks the handler for both http and market
     * schemes.
     */
    private void goToURL(String url) {
        Uri uri = Uri.parse(url);
        // A device without an app for the link, such as an app store for market: links, says so.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.no_app_for_link, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends an ACTION_SEND message to the fixed address with the given subject and getDeviceInfo()
     * as the body. The message/rfc822 type targets email-style apps, and the chooser lets the user
     * pick one each time.
     */
    private void goToEmail(String subject) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("message/rfc822");
        it.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL});
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.putExtra(Intent.EXTRA_TEXT, getDeviceInfo());
        startActivity(Intent.createChooser(it, "Select email"));
    }

    @Override
    protected Class<AboutDelegate> getDelegateClass() {
        // Names the delegate type whose root view bindEvenListener binds against.
        return AboutDelegate.class;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the fields and click listeners set at bind time. A second call throws
        // IllegalStateException from the binding.
        unbinder.unbind();
    }
}
