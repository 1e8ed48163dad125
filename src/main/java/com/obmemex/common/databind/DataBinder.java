/*
 * Empty generic type that ties a PageView type to a data type D.
 */
package com.obmemex.common.databind;

import com.obmemex.common.view.PageView;

public interface DataBinder<T extends PageView, D> {
}
