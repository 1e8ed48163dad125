package com.obmemex.img.ui.widget.biv.indicator;

import android.view.View;

import com.obmemex.img.ui.widget.biv.view.BigImageView;

/**
 * 加载进度指示器接口, 用于自定义加载进度指示器
 */

public interface ProgressIndicator {
    /**
     * @param view 创建加载指示器时的上下文对象, 以及存放指示器的视图
     * @return Progress indicator view.
     */
    View getView(BigImageView view);

    /**
     * When progress changed
     *
     * @param progress Loading progress value
     */
    void onProgress(int progress);

    /**
     * On finish loading
     */
    void onFinish();

    /**
     * On Start loading
     */
    void onStart();
}
