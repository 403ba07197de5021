/*
 * Binds the bold Montserrat raw resource to AbstractFont; getInstance builds one shared instance
 * on the first call and returns it after that, ignoring later Context arguments.
 */
package com.quatadex.android.ui.font;

import android.content.Context;

import com.quatadex.android.R;

/**
 * Model of Mont Serrat font for every screen in the SDK
 */
public class FontMontserrat extends AbstractFont {

    private static FontMontserrat mInstance;

    /**
     * Unlike getInstance, this public constructor copies the font file again on each call.
     */
    public FontMontserrat(Context ctx) {
        super(ctx);
    }

    public static FontMontserrat getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new FontMontserrat(ctx);
        }
        return mInstance;
    }

    @Override
    int getFontResourceId() {
        return R.raw.quatadex_font_montserrat_bold;
    }

}
