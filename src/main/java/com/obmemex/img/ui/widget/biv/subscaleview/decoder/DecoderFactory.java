/*
 * Supplies decoders of type T via make(), which may fail with reflective-construction exceptions.
 */
package com.obmemex.img.ui.widget.biv.subscaleview.decoder;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
