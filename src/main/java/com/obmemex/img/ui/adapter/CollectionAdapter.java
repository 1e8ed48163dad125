/*
 * Feeds collection cards to a list. convert fills the title and photo count, then loads the cover
 * photo at a network-dependent width with a thumbnail in front. It also sizes the image to the
 * cover's aspect ratio, fades it from grey to full color and tints the card from the cover's
 * color. Both Glide requests come from the caller and are reused for every row and for preloading
 * through the PreloadModelProvider methods.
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
import android.support.v7.widget.AppCompatTextView;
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
import com.obmemex.img.data.model.Collection;
import com.obmemex.img.utils.AnimUtils;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class CollectionAdapter extends BaseQuickAdapter<Collection, BaseViewHolder> implements ListPreloader.PreloadModelProvider<Collection> {
    private GlideRequest<Drawable> mFullRequest;
    private GlideRequest<Drawable> mThumbRequest;
    /**
     * Read once at construction. Its widthPixels serves as the row width in every height
     * calculation.
     */
    private DisplayMetrics displaymetrics;

    public CollectionAdapter(GlideRequest<Drawable> full, GlideRequest<Drawable> thumb) {
        super(R.layout.item_collection);
        mFullRequest = full;
        mThumbRequest = thumb;
        openLoadAnimation(SCALEIN);
        // Animate items every time they are shown, not only the first time
        isFirstOnly(false);
        displaymetrics = PixelsApplication.getInstance().getResources().getDisplayMetrics();
    }

    @Override
    protected void convert(BaseViewHolder helper, Collection item) {
        CardView cardView = helper.getView(R.id.item_layout);
        AppCompatTextView titleTv = helper.getView(R.id.title_txt);
        AppCompatTextView countTv = helper.getView(R.id.count_txt);
        titleTv.setText(String.valueOf(item.title));
        // The count goes through the photos string resource, with total_photos as its argument.
        countTv.setText(countTv.getContext().getString(R.string.photos, String.valueOf(item.total_photos)));
        AppCompatImageView iv = helper.getView(R.id.item_image);
        Collection.CoverPhoto coverPhoto = item.cover_photo;
        mFullRequest.load(getRegularSizeUrl(coverPhoto.urls.regular)).thumbnail(mThumbRequest.load(coverPhoto.urls.thumb)).into(iv);
        // Height is screen width divided by width/height. A 4000x2000 cover on a 1080-pixel screen
        // gives a ratio of 2 and a height of 540. A height of 0 makes the ratio infinite and the
        // result 0, while a width of 0 makes the result Integer.MAX_VALUE after the cast.
        iv.setMinimumHeight((int) (displaymetrics.widthPixels / ((float) coverPhoto.width / (float) coverPhoto.height)));
        startSaturationAnimation(iv.getContext(), iv);
        cardView.setCardBackgroundColor(computeCardBackgroundColor(coverPhoto.color));
    }

    private String getRegularSizeUrl(String regular) {
        int w;
        // Either Wi-Fi or mobile data gives width 1080. Only when neither is reported does it fall
        // to 960.
        if (NetworkUtils.isWifi(PixelsApplication.getInstance()) || NetworkUtils.isMobile(PixelsApplication.getInstance())) {
            w = 1080;
        } else {
            w = 960;
        }
        // For width 1080 the result is regular followed by ?q=75&fm=jpg&w=1080&fit=max.
        return regular + "?q=75&fm=jpg&w=" + w + "&fit=max";
    }

    private int computeCardBackgroundColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            // Only exactly six hex digits, with or without a leading #, are accepted. Three- or
            // eight-digit forms, any other text, null and empty strings all fall through to fully
            // transparent.
            if (Pattern.compile("^#[a-fA-F0-9]{6}").matcher(color).matches() || Pattern.compile("^[a-fA-F0-9]{6}").matcher(color).matches()) {
                // Bare digits get a # so Color.parseColor can read them.
                color = Pattern.compile("^[a-fA-F0-9]{6}").matcher(color).matches() ? ("#" + color) : color;

                int baseColor = Color.parseColor(color);

                int redBase = (baseColor & 0xff0000) >> 16;
                int greenBase = (baseColor & 0xff00) >> 8;
                int blueBase = (baseColor & 0xff);

                // Each channel moves 70% of the way toward 255, which lightens the cover color.
                // For #336699: 51+204*0.7=193, 102+153*0.7=209 and 153+102*0.7=224 after
                // truncation, so the result is rgb(193, 209, 224) at full alpha.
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
        // Before Lollipop nothing animates and the image shows unfiltered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Marks the view as having transient state for the 2000 ms animation. The end listener
            // below clears it again.
            target.setHasTransientState(true);
            final AnimUtils.ObservableColorMatrix matrix = new AnimUtils.ObservableColorMatrix();
            final ObjectAnimator saturation = ObjectAnimator.ofFloat(
                    matrix, AnimUtils.ObservableColorMatrix.SATURATION, 0f, 1f);
            saturation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // A new filter is built each frame because the filter copies the matrix values
                    // when it is created and would not follow later changes.
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    target.setColorFilter(filter);
                }
            });
            saturation.setDuration(2000L);
            saturation.setInterpolator(AnimUtils.getFastOutSlowInInterpolator(context));
            saturation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removing the filter at the end leaves the image in plain full color rather
                    // than under a saturation-1 matrix.
                    target.clearColorFilter();
                    target.setHasTransientState(false);
                }
            });
            saturation.start();
        }
    }

    @NonNull
    @Override
    public List<Collection> getPreloadItems(int position) {
        // Preloads exactly one item per adapter position.
        return Collections.singletonList(getItem(position));
    }

    @Nullable
    @Override
    public RequestBuilder getPreloadRequestBuilder(Collection item) {
        // Passes the Collection object itself as the model for both the full and thumbnail loads,
        // whereas convert loads URL strings.
        return mFullRequest.thumbnail(mThumbRequest.load(item)).load(item);
    }
}
