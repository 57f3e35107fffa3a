package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;

/**
 * Progress spinner with an optional message. An empty message hides the text.
 */
public class LoadingDialog extends Dialog {
    private final TextView tvMsg;

    public LoadingDialog(Context context) {
        super(context, R.style.myDialog);
        // The content is set here so setMessage works before the first show().
        setContentView(R.layout.dialog_loading);
        tvMsg = (TextView) findViewById(R.id.tv_loading_msg);
    }

    public void setMessage(String msg) {
        tvMsg.setText(msg);
        tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
    }
}
