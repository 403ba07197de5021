/*
 * Supplies the icon font's raw resource id to AbstractFont and keeps one lazily built instance in
 * a static field; only the Context from the first getInstance call is used.
 */
package com.quatadex.android.ui.font;

import android.content.Context;

import com.quatadex.android.R;

/**
 * Font Awesome icon font
 */
public class FontAwesome extends AbstractFont {

    private static FontAwesome mInstance;

    private FontAwesome(Context ctx) {
        super(ctx);
    }

    public static FontAwesome getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new FontAwesome(ctx);
        }
        return mInstance;
    }

    @Override
    int getFontResourceId() {
        return R.raw.quatadex_font_awesome;
    }
}
