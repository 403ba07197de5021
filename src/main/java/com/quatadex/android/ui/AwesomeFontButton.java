/*
 * A Button that takes its typeface from the FontAwesome helper as soon as it is built, whether it
 * is created in code or from a layout.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.quatadex.android.ui.font.FontAwesome;

public class AwesomeFontButton extends Button {
    public AwesomeFontButton(Context context) {
        super(context);
        init(context);
    }

    public AwesomeFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context){
        // This is skipped when isInEditMode is true, in the layout preview tools, so the font is
        // only loaded on a running device.
        if (!isInEditMode()) {
            FontAwesome.getInstance(context).apply(this);
        }
    }

}
