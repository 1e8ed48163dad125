/*
 * Supplies R.layout.fragment_search_user as the root layout id AppDelegate asks for.
 */
package com.obmemex.img.delegate;

import com.obmemex.common.view.AppDelegate;
import com.obmemex.img.R;

public class SearchUserDelegate extends AppDelegate {
    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_search_user;
    }
}
