/*
 * Keeps the message, button label and listener from the constructor and applies them to the
 * layout's views only in onCreate, when the dialog is first shown. Back-key cancelling is left at
 * Dialog's default.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;

/**
 * One message and one button. The button dismisses the dialog, then calls the listener.
 */
public class TipsDialog extends Dialog {
    private final String msg;
    private final String buttonText;
    private final View.OnClickListener listener;

    public TipsDialog(Context context, String msg, String buttonText, View.OnClickListener listener) {
        super(context, R.style.myDialog);
        this.msg = msg;
        this.buttonText = buttonText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, which would otherwise find
        // nothing.
        setContentView(R.layout.dialog_tips);
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        TextView btn = (TextView) findViewById(R.id.btn_ok);
        btn.setText(buttonText);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener may be null; then the button only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
