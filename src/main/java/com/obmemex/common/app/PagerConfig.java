/*
 * Supplies the touch and paging switches and the page transformer that GuardedViewPager reads on
 * demand.
 */
package com.obmemex.common.app;

import com.obmemex.common.transform.PageTransformer;

public interface PagerConfig {
    boolean isTouchEnabled();

    boolean isPagingEnabled();

    PageTransformer getTransformer();
}
