/*
 * Builds a dialog whose title, message and button texts are fixed at construction and bound in
 * onCreate, which Dialog runs when it is first shown. Each button passes the dialog itself to the
 * listener, which decides whether to dismiss, so a null listener leaves both buttons without
 * effect. Cancelling by Back or an outside touch is left to whoever builds the dialog.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;

/**
 * Dialog with a title, a message and two buttons. The buttons hand the dialog to the listener and
 * do not dismiss it themselves. Built by {@link DialogUtil}.
 */
public class CommonDialog extends Dialog {
    private final String title, content, leftText, rightText;
    private final UnifiedButtonListender listener;

    public CommonDialog(Context context, String title, String content, String leftText,
                        String rightText, UnifiedButtonListender listener) {
        // R.style.myDialog supplies the window theme the layout is drawn in.
        super(context, R.style.myDialog);
        this.title = title;
        this.content = content;
        this.leftText = leftText;
        this.rightText = rightText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // The window's attributes are a copy, and only setAttributes applies the change. A
        // dimAmount of 0.4 darkens what is behind the dialog partly, on a scale from 0 (none) to 1
        // (fully dark).
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.dimAmount = 0.4f;
        getWindow().setAttributes(lay);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // An empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) findViewById(R.id.tv_content)).setText(content);
        TextView btnLeft = (TextView) findViewById(R.id.btn_left);
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnLeft.setText(leftText);
        btnRight.setText(rightText);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click does nothing and the dialog stays open.
                if (listener != null) {
                    listener.leftButton(CommonDialog.this);
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.rightButton(CommonDialog.this);
                }
            }
        });
    }
}
