/*
 * Answers the four LoadMoreView hooks with one fixed footer layout, quick_view_load_more, and the
 * IDs of its loading, load-failed and load-ended child views.
 */
package com.obmemex.img.adapter.loadmore;

import com.obmemex.img.R;

public final class SimpleLoadMoreView extends LoadMoreView {
    @Override 
    public final int getLayoutId() {
        return R.layout.quick_view_load_more;
    }

    @Override 
    protected final int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override 
    protected final int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override 
    protected final int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
