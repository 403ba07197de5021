/*
 * A list row showing a user's name and avatar. It shows the default avatar first, then asks the
 * shared image loader for the user's picture if there is both a URL and a loader. Because rows are
 * reused, onImageLoaded applies a bitmap only when its URL still matches the current user's, so a
 * late image for an earlier user is dropped.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.ui.util.AsyncImageLoader;

public class UserListAdapterRow extends LinearLayout implements AsyncImageLoader.Callback {

    TextView userName;
    ImageView avatar;
    User user;
    AsyncImageLoader imageLoader;

    public UserListAdapterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        avatar = (ImageView) findViewById(R.id.quatadex_user_avatar);
        userName = (TextView) findViewById(R.id.quatadex_user_name);

    }

    public void setUser(User user) {
        this.user = user;
        userName.setText(user.getName());
        // The default avatar is reset on every bind, so a recycled row never keeps the previous
        // user's picture while the new one loads.
        avatar.setImageResource(R.drawable.quatadex_avatar);

        // imageLoader is set by the adapter after inflation; without it, only the default avatar
        // is shown.
        if (user.getAvatarUrl() != null && imageLoader != null) {
            imageLoader.loadImage(user.getAvatarUrl(), this);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String imageUrl) {
        // A null bitmap leaves the default avatar in place.
        if (bitmap != null && user.getAvatarUrl().equals(imageUrl)) {
            avatar.setImageBitmap(bitmap);
        }
    }
}
