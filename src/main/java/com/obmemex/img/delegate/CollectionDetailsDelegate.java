/*
 * Supplies R.layout.fragment_collection_details as the root layout id AppDelegate asks for.
 */
package com.obmemex.img.delegate;

import com.obmemex.common.view.AppDelegate;
import com.obmemex.img.R;

public class CollectionDetailsDelegate extends AppDelegate {
    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_collection_details;
    }
}
