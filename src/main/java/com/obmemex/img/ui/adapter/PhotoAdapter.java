/*
 * Feeds photo cards to a list. For each Photos item, convert loads the regular image at a width
 * chosen from the network state, with the thumb URL as a thumbnail. It then sets a minimum height
 * from the photo's aspect ratio, runs a grey-to-color fade and tints the card with a lightened
 * version of the photo's color. The same two caller-supplied Glide requests serve every row and
 * the preloader.
 */
package com.obmemex.img.ui.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.obmemex.common.utils.NetworkUtils;
import com.obmemex.img.PixelsApplication;
import com.obmemex.img.R;
import com.obmemex.img.adapter.BaseQuickAdapter;
import com.obmemex.img.adapter.BaseViewHolder;
import com.obmemex.img.data.glide.GlideRequest;
import com.obmemex.img.data.model.Photos;
import com.obmemex.img.utils.AnimUtils;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PhotoAdapter extends BaseQuickAdapter<Photos, BaseViewHolder> implements ListPreloader.PreloadModelProvider<Photos> {
    private GlideRequest<Drawable> mFullRequest;
    private GlideRequest<Drawable> mThumbRequest;
    /**
     * Taken from the application's resources once. Its widthPixels is used as the row width.
     */
    private DisplayMetrics displaymetrics;

    public PhotoAdapter(GlideRequest<Drawable> full, GlideRequest<Drawable> thumb) {
        super(R.layout.item_home);
        mFullRequest = full;
        mThumbRequest = thumb;
        openLoadAnimation(SCALEIN);
        // Animate items every time they are shown, not only the first time
        isFirstOnly(false);
        displaymetrics = PixelsApplication.getInstance().getResources().getDisplayMetrics();
    }

    @Override
    protected void convert(BaseViewHolder helper, Photos item) {
        CardView cardView = helper.getView(R.id.photos_item_id);
        AppCompatImageView iv = helper.getView(R.id.item_image);
        mFullRequest.load(getRegularSizeUrl(item.urls, iv.getContext())).thumbnail(mThumbRequest.load(item.urls.thumb)).into(iv);
        // For a 3000x1500 photo on a 1080-pixel-wide screen the ratio is 2 and the minimum height
        // is 540. Through float division and the int cast, zero height yields 0 and zero width
        // yields Integer.MAX_VALUE.
        iv.setMinimumHeight((int) (displaymetrics.widthPixels / ((float) item.width / (float) item.height)));
        startSaturationAnimation(iv.getContext(), iv);
        cardView.setCardBackgroundColor(computeCardBackgroundColor(item.color));
    }

    private String getRegularSizeUrl(Photos.Urls urls, Context context) {
        int w;
        // Width is 1080 when either Wi-Fi or mobile is reported, otherwise 960. The context passed
        // in is the image view's.
        if (NetworkUtils.isWifi(context) || NetworkUtils.isMobile(context)) {
            w = 1080;
        } else {
            w = 960;
        }
        // For width 960 the result is urls.regular followed by ?q=75&fm=jpg&w=960&fit=max.
        return urls.regular + "?q=75&fm=jpg&w=" + w + "&fit=max";
    }

    private int computeCardBackgroundColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            // Accepts only six hex digits with an optional leading #. Null, empty or any other
            // form gives fully transparent, so the card shows no tint.
            if (Pattern.compile("^#[a-fA-F0-9]{6}").matcher(color).matches() || Pattern.compile("^[a-fA-F0-9]{6}").matcher(color).matches()) {
                color = Pattern.compile("^[a-fA-F0-9]{6}").matcher(color).matches() ? ("#" + color) : color;

                int baseColor = Color.parseColor(color);

                int redBase = (baseColor & 0xff0000) >> 16;
                int greenBase = (baseColor & 0xff00) >> 8;
                int blueBase = (baseColor & 0xff);

                // Each channel keeps 30% of its distance from white. #FF0000 becomes 255,
                // 0+255*0.7=178 and 178, so the result is rgb(255, 178, 178).
                int red = (int) (redBase + (255 - redBase) * 0.7);
                int green = (int) (greenBase + (255 - greenBase) * 0.7);
                int blue = (int) (blueBase + (255 - blueBase) * 0.7);
                return Color.rgb(red, green, blue);
            } else {
                return Color.argb(0, 0, 0, 0);
            }
        } else {
            return Color.argb(0, 0, 0, 0);
        }
    }

    private void startSaturationAnimation(final Context context, final AppCompatImageView target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Transient state is held until onAnimationEnd clears it together with the filter.
            target.setHasTransientState(true);
            final AnimUtils.ObservableColorMatrix matrix = new AnimUtils.ObservableColorMatrix();
            final ObjectAnimator saturation = ObjectAnimator.ofFloat(
                    matrix, AnimUtils.ObservableColorMatrix.SATURATION, 0f, 1f);
            saturation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Rebuilt every frame, since the filter takes a copy of the matrix and would
                    // not follow later changes.
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    target.setColorFilter(filter);
                }
            });
            saturation.setDuration(2000L);
            // Saturation rises from 0 to 1 over 2000 ms on a fast-out-slow-in curve.
            saturation.setInterpolator(AnimUtils.getFastOutSlowInInterpolator(context));
            saturation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    target.clearColorFilter();
                    target.setHasTransientState(false);
                }
            });
            saturation.start();
        }
    }

    @NonNull
    @Override
    public List<Photos> getPreloadItems(int position) {
        // One preload item per position.
        return Collections.singletonList(getItem(position));
    }

    @Nullable
    @Override
    public RequestBuilder getPreloadRequestBuilder(Photos item) {
        // Hands the Photos object to Glide as the model for both requests, whereas convert hands
        // it URL strings.
        return mFullRequest.thumbnail(mThumbRequest.load(item)).load(item);
    }
}
