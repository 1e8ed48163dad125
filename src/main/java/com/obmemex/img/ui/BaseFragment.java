/*
 * Base fragment for presenter pages. A tap on a list's top either jumps to the first item or
 * starts a press-twice-to-exit gesture. It also shows one short Snackbar at a time for messages.
 * scrollToTop reads the first visible position from the RecyclerView's layout manager and hands
 * off to backToFinish, which keeps mBackPressed between calls and uses showSnackbar for its hint.
 * The fragment turns on its options menu so the toolbar home button closes it, and it can format
 * the device's build fields as text.
 */
package com.obmemex.img.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obmemex.img.logging.core.ExceptionLogger;

import com.obmemex.common.presenter.PresenterFragment;
import com.obmemex.common.view.PageView;
import com.obmemex.img.R;

public abstract class BaseFragment<T extends PageView> extends PresenterFragment<T> {

    /**
     * Window in milliseconds within which a second call to backToFinish exits.
     */
    private static final int TIME_INTERVAL = 2000; // 两次连续按下返回键的间隔必须为 2s
    /**
     * Time of the last hint press in milliseconds; it starts at 0, so the first call always takes
     * the hint branch.
     */
    private long mBackPressed;
    /**
     * Last Snackbar shown, kept so that a new message can dismiss it first.
     */
    private Snackbar snackbar;

    /**
     * 滚动到顶部
     */
    public void scrollToTop(RecyclerView mRecyclerView) {
        ExceptionLogger.debug("=====scrollToTop：" + mRecyclerView);
        // A null list is ignored. A layout manager of neither type leaves the position at 0, which
        // leads to backToFinish.
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            ExceptionLogger.debug("=====LayoutManager：" + manager);
            int firstItemPosition = 0;
            if (manager instanceof LinearLayoutManager) {
                firstItemPosition = getFirstVisibleItemPosition((LinearLayoutManager) manager);
            } else if (manager instanceof StaggeredGridLayoutManager) {
                firstItemPosition = getFirstVisibleItemPosition((StaggeredGridLayoutManager) manager);
            }
            ExceptionLogger.debug("=====firstVisibleItemPosition：" + firstItemPosition);
            // Beyond item 3 the list jumps to the top: a first visible position of 10 scrolls to
            // 0, while 2 counts as already at the top and starts the exit gesture.
            if (firstItemPosition > 3) {
                mRecyclerView.scrollToPosition(0);
            } else {
                backToFinish(mRecyclerView);
            }
        }
    }

    private int getFirstVisibleItemPosition(LinearLayoutManager manager) {
        return manager.findFirstVisibleItemPosition();
    }

    private int getFirstVisibleItemPosition(StaggeredGridLayoutManager manager) {
        // Passing null lets the manager allocate the array; index 0 is the first span's first
        // visible item.
        return manager.findFirstVisibleItemPositions(null)[0];
    }

    /**
     * 双击返回退出
     */
    public void backToFinish(View view) {
        // Example: a hint at t=10000 sets mBackPressed; a call at 11500 gives 12000 > 11500 and
        // exits, while one at 12500 shows the hint again.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            // The exit runs 80 ms later on the view's queue; it closes the fragment, then the
            // activity if one is attached, then kills the app's own process.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.finish();
                    if (getActivity() != null){
                        getActivity().supportFinishAfterTransition();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 80);
        } else {
            showSnackbar(view, getString(R.string.back_exit));
            mBackPressed = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives onOptionsItemSelected for the home button.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 显示提示信息
     */
    public void showSnackbar(View view, String message) {
        // Nothing is shown when the fragment is detached or finishing, the view is null, or the
        // message is null or empty.
        if (getActivity() != null && !isFinishing() && view != null && !TextUtils.isEmpty(message)) {
            // Dismissing the old one keeps a single Snackbar on screen.
            if (snackbar != null && snackbar.isShown()){
                snackbar.dismiss();
            }
            snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.text_tertiary_dark));
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * 获取设备信息
     */
    public String getDeviceInfo() {
        // One "Label：value" line per Build field, with a newline before the first.
        return "\nBrand：" + Build.BRAND + "\n"
                + "Manufacturer：" + Build.MANUFACTURER + "\n"
                + "Product：" + Build.PRODUCT + "\n"
                + "Board：" + Build.BOARD + "\n"
                + "Bootloader：" + Build.BOOTLOADER + "\n"
                + "CPU_abi：" + Build.CPU_ABI + "\n"
                + "CPU_abi2：" + Build.CPU_ABI2 + "\n"
                + "DEVICE：" + Build.DEVICE + "\n"
                + "Display：" + Build.DISPLAY + "\n"
                + "Fingerprint：" + Build.FINGERPRINT + "\n"
                + "Hardware：" + Build.HARDWARE + "\n"
                + "Host：" + Build.HOST + "\n"
                + "ID：" + Build.ID + "\n" + "Model：" + Build.MODEL + "\n"
                + "Time：" + Build.TIME + "\n"
                + "Type：" + Build.TYPE + "\n"
                + "User：" + Build.USER + "\n"
                + "CodeName：" + Build.VERSION.CODENAME + "\n"
                + "Incremental：" + Build.VERSION.INCREMENTAL + "\n"
                + "Release：" + Build.VERSION.RELEASE + "\n"
                + "SDK：" + Build.VERSION.SDK_INT + "\n";
    }

}
