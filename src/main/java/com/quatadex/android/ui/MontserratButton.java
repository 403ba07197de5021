/*
 * A Button that takes its typeface from the FontMontserrat helper as soon as it is built, whether
 * it is created in code or from a layout.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quatadex.android.ui.font.FontMontserrat;

public class MontserratButton extends Button {
    public MontserratButton(Context context) {
        super(context);
        init(context);
    }

    public MontserratButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context){
        // This is skipped when isInEditMode is true, in the layout preview tools, so the font is
        // only loaded on a running device.
        if (!isInEditMode()) {
            FontMontserrat.getInstance(context).apply(this);
        }
    }
}
