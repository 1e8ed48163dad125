package com.obmemex.common.transform;

import android.view.View;

/**
 * Moves a page for its position: 0 is the shown page, -1 the page below, 1 one page to the right.
 */
public interface PageTransformer {
    void transformPage(View page, float position);
}
