/*
 * Shows a contributors dialog built from an inflated layout, whose developer row opens a web page
 * in an app that handles ACTION_VIEW. onCreateDialog inflates the view and binds it through
 * ButterKnife, which wires the row's click to onViewClicked. onDestroyView releases that binding,
 * so the two must run in that order.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.obmemex.common.annotation.ViewId;
import com.obmemex.img.R;
import com.trello.rxlifecycle2.components.support.RxDialogFragment;

@ViewId(id = R.style.Garras)
public class BoardContributorsDialog extends RxDialogFragment {
    /**
     * Handle returned by ButterKnife.bind. It is set in onCreateDialog and released once in
     * onDestroyView; a second unbind would throw.
     */
    Unbinder unbinder;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_board_contributors, null, false);
        unbinder = ButterKnife.bind(this, view);
        return getActivity() == null ? new AlertDialog.Builder(getActivity())
                .setTitle(R.string.contributors)
                .setView(view)
                .setNegativeButton(R.string.closed, null).create() :
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle(R.string.contributors)
                        .setView(view)
                        .setNegativeButton(R.string.closed, null).create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The matching _ViewBinding constructor attaches this to a debounced click listener on the
     * developer row.
     */
    @OnClick(R.id.developer_layout)
    public void onViewClicked() {
        Uri uri = Uri.parse("https://developer.example");
        // Implicit VIEW intent, so the system chooses which installed app opens the page.
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
