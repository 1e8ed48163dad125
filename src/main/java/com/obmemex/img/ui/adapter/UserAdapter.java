/*
 * Fills user rows with the display name, an @-prefixed username and an avatar. The avatar loads at
 * large size behind a small-size thumbnail, using the two Glide requests handed in by the caller.
 * The adapter also supplies one User per position to Glide's list preloader, passing the User
 * object itself as the model.
 */
package com.obmemex.img.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.obmemex.img.R;
import com.obmemex.img.adapter.BaseQuickAdapter;
import com.obmemex.img.adapter.BaseViewHolder;
import com.obmemex.img.data.glide.GlideRequest;
import com.obmemex.img.data.model.User;

import java.util.Collections;
import java.util.List;

public class UserAdapter extends BaseQuickAdapter<User, BaseViewHolder> implements ListPreloader.PreloadModelProvider<User> {
    private GlideRequest<Drawable> mFullRequest;
    private GlideRequest<Drawable> mThumbRequest;

    public UserAdapter(GlideRequest<Drawable> full, GlideRequest<Drawable> thumb) {
        super(R.layout.item_user);
        mFullRequest = full;
        mThumbRequest = thumb;
        openLoadAnimation(SCALEIN);
        // Animate items every time they are shown, not only the first time
        isFirstOnly(false);
    }

    @Override
    protected void convert(BaseViewHolder helper, User item) {
        ((AppCompatTextView) helper.getView(R.id.user_name)).setText(item.name);
        ((AppCompatTextView) helper.getView(R.id.user_des)).setText(String.valueOf("@" + item.username));
        AppCompatImageView iv = helper.getView(R.id.user_avatar);
        // Both sizes come from the user's profile_image. The small image shows first while the
        // large one loads.
        mFullRequest.load(item.profile_image.large).thumbnail(mThumbRequest.load(item.profile_image.small)).into(iv);

    }

    @NonNull
    @Override
    public List<User> getPreloadItems(int position) {
        return Collections.singletonList(getItem(position));
    }

    @Nullable
    @Override
    public RequestBuilder getPreloadRequestBuilder(User item) {
        return mFullRequest.thumbnail(mThumbRequest.load(item)).load(item);
    }
}
