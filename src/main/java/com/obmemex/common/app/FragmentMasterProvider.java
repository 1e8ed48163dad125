/*
 * Gives access to a FragmentMaster for callers that hold only this interface.
 */
package com.obmemex.common.app;

public interface FragmentMasterProvider {
    FragmentMaster getFragmentMaster();
}
