/*
 * A modal two-button confirmation dialog. Callers store the title, the message, the button labels
 * and the click listeners through the setters, and onCreate applies them when the dialog is first
 * built. The fields are read only in onCreate, so the setters must be called before show(). Either
 * button dismisses the dialog first and then runs its optional listener.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;

public class YesNoDialog extends Dialog {
    /**
     * A resource id of 0 means unset. A zero titleRes hides the title, and a zero msgRes makes
     * onCreate show the plain msg string instead.
     */
    private int titleRes, msgRes, yesRes=R.string.confirm, noRes=R.string.cancel;
    private String msg;
    private TextView tvTitle, tvMsg, btnYes, btnNo;
    private View.OnClickListener onYesBtnClickListener;
    private View.OnClickListener onNoBtnClickListener;

    public YesNoDialog(Context context) {
        super(context, R.style.myDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_yesno);
        // The back key and touches outside the dialog do not close it, so the user has to pick one
        // of the two buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        lay.dimAmount = 0.4f;
        getWindow().setAttributes(lay);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        if (titleRes == 0) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(titleRes);
        }
        String info;
        if(msgRes==0) {//未设置msgRes时使用msg
            info = msg;
        }else {
            info = getContext().getString(msgRes);
        }
        tvMsg.setText(info);
        // bt_left is the confirm button and bt_right is the cancel button.
        btnYes = (TextView) findViewById(R.id.bt_left);
        btnNo = (TextView) findViewById(R.id.bt_right);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so a listener that opens
                // another dialog does so after this one is gone.
                dismiss();
                if (onNoBtnClickListener != null) {
                    onNoBtnClickListener.onClick(v);
                }
            }
        });
        btnYes.setText(yesRes);
        btnNo.setText(noRes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onYesBtnClickListener != null) {
                    onYesBtnClickListener.onClick(v);
                }
            }
        });
    }

    public void setInfo(int titleRes, int msgRes) {
        this.titleRes = titleRes;
        this.msgRes = msgRes;
    }

    /**
     * Leaves msgRes unchanged. If a non-zero msgRes was set earlier, onCreate still shows that
     * resource rather than msg.
     */
    public void setInfo(int titleRes, String msg) {
        this.titleRes = titleRes;
        this.msg = msg;
    }

    public void setBtnLabel(int yesRes, int noRes) {
        this.yesRes = yesRes;
        this.noRes = noRes;
    }

    public void setOnYesBtnClickListener(View.OnClickListener listener) {
        this.onYesBtnClickListener = listener;
    }

    public void setOnNoBtnClickListener(View.OnClickListener listener) {
        this.onNoBtnClickListener = listener;
    }

}
