/*
 * A text view whose default look comes from the theme's textFieldStyle attribute.
 */
package com.obmemex.img.ui.font;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obmemex.img.R;

public class TextField extends AppCompatTextView {
    /**
     * This is the only constructor, so every instance is built with an AttributeSet, as layout
     * inflation does.
     */
    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.textFieldStyle);
    }
}
