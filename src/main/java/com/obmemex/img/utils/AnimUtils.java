/*
 * Holds animation helpers: a color matrix whose saturation can be animated as a float Property,
 * and a lazily cached fast-out-slow-in interpolator. SATURATION reads the value tracked in
 * ObservableColorMatrix, because ColorMatrix itself offers no saturation getter. It writes through
 * the overridden setter, which records the value and then rebuilds the matrix.
 */
package com.obmemex.img.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.os.Build;
import android.util.Property;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class AnimUtils
{
    private AnimUtils()
    {
    }


    public static class ObservableColorMatrix extends ColorMatrix
    {

        /**
         * 饱和度修改
         */
        public static final Property<ObservableColorMatrix, Float> SATURATION = new FloatProperty<ObservableColorMatrix>("saturation")
        {
            @Override
            public final void setValue(ObservableColorMatrix object, float value)
            {
                object.setSaturation(value);
            }

            @Override
            public final Float get(ObservableColorMatrix object)
            {
                return object.getSaturation();
            }
        };

        /**
         * Starts at 1, the identity saturation, matching a freshly constructed ColorMatrix.
         */
        private float saturation = 1f;

        private float getSaturation()
        {
            return saturation;
        }

        @Override
        public void setSaturation(float saturation)
        {
            this.saturation = saturation;
            super.setSaturation(saturation);
        }
    }

    abstract static class FloatProperty<T> extends Property<T, Float>
    {

        FloatProperty(String name)
        {
            super(Float.class, name);
        }

        /**
         * Unboxes the Float and hands it to setValue so subclasses work with a primitive.
         */
        @Override
        public final void set(T object, Float value)
        {
            setValue(object, value);
        }

        public abstract void setValue(T object, float value);

    }

    private static Interpolator fastOutSlowIn;

    /**
     * fast out slow in 差值器
     *
     * @param context 上下文
     * @return 插值器
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Interpolator getFastOutSlowInInterpolator(Context context)
    {
        // Loaded once from the first caller's context and reused on every later call.
        if (fastOutSlowIn == null)
        {
            fastOutSlowIn = AnimationUtils.loadInterpolator(context, android.R.interpolator.fast_out_slow_in);
        }
        return fastOutSlowIn;
    }
}
