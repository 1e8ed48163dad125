/*
 * Shows an open-source licenses dialog in which each listed library row opens that project's page
 * in a Custom Tab; the dialog then closes. onCreateDialog inflates and binds the layout so that
 * all ten row ids feed one click handler. That handler maps the clicked id to a URL and passes it
 * to openCustomTabs, which builds and launches the tab only while the fragment is attached.
 * onDestroyView releases the binding.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.common.customtabs.CustomTabsHelper;
import com.obmemex.img.R;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

@ViewId(id = R.style.Garras)
public class LicensesDialog extends RxDialogFragment {
    /**
     * ButterKnife handle; it must be unbound exactly once, in onDestroyView.
     */
    Unbinder unbinder;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_licenses, null, false);
        unbinder = ButterKnife.bind(this, view);
        return getActivity() == null ? new AlertDialog.Builder(getActivity())
                .setTitle(R.string.open_source)
                .setView(view)
                .setNegativeButton(R.string.closed, null).create() :
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.open_source)
                        .setView(view)
                        .setNegativeButton(R.string.closed, null).create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One method serves all ten rows; ButterKnife passes the tapped view, so its id picks the
     * target page.
     */
    @OnClick({R.id.okhttp_layout, R.id.retrofit_layout, R.id.rxbinding_layout, R.id.rxlifecycle_layout,
            R.id.easypermissions_layout, R.id.hawk_layout, R.id.customactivityoncrash_layout,
            R.id.butterknife_layout, R.id.glide_layout, R.id.bottomnavigation_layout})
    public void onViewClicked(View view) {
        // Each case maps one row id to its project page. An id outside these cases opens nothing.
        switch (view.getId()) {
            case R.id.okhttp_layout:
                openCustomTabs("https://github.com/square/okhttp");
                break;
            case R.id.retrofit_layout:
                openCustomTabs("https://github.com/square/retrofit");
                break;
            case R.id.rxbinding_layout:
                openCustomTabs("https://github.com/JakeWharton/RxBinding");
                break;
            case R.id.rxlifecycle_layout:
                openCustomTabs("https://github.com/trello/RxLifecycle");
                break;
            case R.id.easypermissions_layout:
                openCustomTabs("https://github.com/googlesamples/easypermissions");
                break;
            case R.id.hawk_layout:
                openCustomTabs("https://github.com/orhanobut/hawk");
                break;
            case R.id.customactivityoncrash_layout:
                openCustomTabs("https://github.com/Ereza/CustomActivityOnCrash");
                break;
            case R.id.butterknife_layout:
                openCustomTabs("https://github.com/JakeWharton/butterknife");
                break;
            case R.id.glide_layout:
                openCustomTabs("https://github.com/bumptech/glide");
                break;
            case R.id.bottomnavigation_layout:
                openCustomTabs("https://github.com/sephiroth74/Material-BottomNavigation");
                break;
        }
    }

    private void openCustomTabs(String url) {
        // getActivity() is null once the fragment is detached. In that case the tap is ignored and
        // the dialog stays open.
        if (getActivity() != null) {
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setToolbarColor(Color.WHITE);
            builder.setSecondaryToolbarColor(Color.BLACK);
            // Adds the browser's default share action to the tab's menu.
            builder.addDefaultShareMenuItem();
            builder.setShowTitle(true);
            // The URL bar collapses as the page scrolls.
            builder.enableUrlBarHiding();
            CustomTabsIntent customTabsIntent = builder.build();
            // Picks which installed browser package serves the tab; a null package would leave the
            // choice to the system.
            String packageName = CustomTabsHelper.getPackageNameToUse(getActivity());
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
            // Closes the dialog after the tab launches. State loss is allowed because the host
            // goes to the background as the tab opens.
            dismissAllowingStateLoss();
        }
    }
}
