/*
 * Presents the changelog as a bottom sheet with a single OK action, and records the current
 * version code in Hawk storage when the sheet is set up. setupDialog inflates the content, binds
 * the title, message and buttons, and fills in the text. It then registers a one-shot layout
 * listener that sizes and positions the sheet once its parent has been measured. onDestroyView
 * later releases the bindings.
 */
package com.obmemex.img.ui.fragments.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.orhanobut.hawk.Hawk;
import com.obmemex.img.BuildConfig;
import com.obmemex.img.R;

public class ChangelogBottomSheetDialog extends BottomSheetDialogFragment {

    private View mContentView;
    @BindView(R.id.title)
    AppCompatTextView mTitle;
    @BindView(R.id.message)
    AppCompatTextView mMessage;
    @BindView(R.id.cancel)
    AppCompatButton mCancel;
    /**
     * Kept as a field so removeGlobalLayoutListener can remove this same instance after its first
     * run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mListener;
    Unbinder unbinder;

    @OnClick(R.id.ok)
    public void onViewClicked() {
        // Allowing state loss avoids the IllegalStateException that a plain dismiss raises after
        // the host's state has been saved.
        dismissAllowingStateLoss();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        mContentView = View.inflate(getContext(), R.layout.changelog_dialog_content, null);
        dialog.setContentView(mContentView);
        unbinder = ButterKnife.bind(this, mContentView);

        // Store the version code under the WHATS_NEW_VERSION key
        Hawk.put("WHATS_NEW_VERSION", BuildConfig.VERSION_CODE);

        // Only the OK action is offered; the layout's cancel button stays hidden.
        mCancel.setVisibility(View.GONE);
        mTitle.setText(R.string.changelog);
        mMessage.setText(getString(R.string.changelog_detail));

        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // This runs after layout, when mContentView has a measured height and its parent
                // is the sheet container that BottomSheetBehavior is attached to.
                BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) mContentView.getParent());
                // A peek height equal to the content height makes the collapsed sheet show all of
                // it. For example, content measured at 600px peeks at 600px.
                mBehavior.setPeekHeight(mContentView.getMeasuredHeight());
                ((CoordinatorLayout.LayoutParams) ((View) mContentView.getParent()).getLayoutParams())
                        .gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // Removing the listener here makes this sizing happen once, not on every later
                // layout pass.
                removeGlobalLayoutListener();
            }
        };

        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void removeGlobalLayoutListener() {
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
