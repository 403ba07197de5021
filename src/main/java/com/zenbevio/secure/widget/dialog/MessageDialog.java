/*
 * Builds and shows at once a BaseDialog with a message line and up to two buttons, left above
 * right. It returns the dialog so the caller can dismiss it later. No title is set.
 */
package com.zenbevio.secure.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with up to two buttons; a button without text is left out.
 */
class MessageDialog {

    static BaseDialog show(Context context, String msg, View.OnClickListener leftListener, String leftText,
                           View.OnClickListener rightListener, String rightText) {
        BaseDialog dialog = new BaseDialog(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(msg);
        content.addView(message);
        addButton(content, leftText, leftListener);
        addButton(content, rightText, rightListener);
        dialog.view(content);
        dialog.show();
        return dialog;
    }

    private static void addButton(LinearLayout content, String text, View.OnClickListener listener) {
        // Only a null text leaves a button out; an empty string still adds a button with no label.
        if (text != null) {
            Button button = new Button(content.getContext());
            button.setText(text);
            button.setOnClickListener(listener);
            content.addView(button);
        }
    }
}
