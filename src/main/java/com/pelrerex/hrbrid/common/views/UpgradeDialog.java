/*
 * Builds the update prompt from the globally held version info at onCreate time: a title from the
 * new version name, scrollable release notes, and three buttons that share one click handler. Back
 * key and outside touches do not close it, so a button is the way out. For the forced update type
 * the ignore and close buttons are hidden, which leaves upgrade as the only choice. The listener
 * may be set any time before a click; without one, clicks still close the dialog.
 */
package com.pelrerex.hrbrid.common.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.common.bean.VersionInfo;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.GlobalInfo;

/**
 * App-update prompt showing the new version name and release notes of
 * {@link GlobalInfo#appVerInfo}. It cannot be cancelled, so it always ends in one of the three
 * callbacks. A forced update shows only the upgrade button.
 */
public class UpgradeDialog extends Dialog implements View.OnClickListener {

    /** What the user chose; each button dismisses the dialog first. */
    public interface OperationListener {
        void onUpgrade();

        void onIgnor();

        void onClose();
    }

    private OperationListener listener;
    private View btnUpgrade, btnIgnore, btnClose;

    public UpgradeDialog(Context context) {
        super(context, R.style.myDialog);
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upgrade);
        // Together with the next line this makes the buttons the only way to close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Read at onCreate, so GlobalInfo.appVerInfo must be set and non-null before the dialog is
        // first shown.
        VersionInfo info = GlobalInfo.appVerInfo;
        ((TextView) findViewById(R.id.tv_title)).setText(
                getContext().getString(R.string.upgrade_title, info.newVerName == null ? "" : info.newVerName));
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        tvMsg.setText(info.updateInfo);
        // Lets long release notes scroll inside the TextView.
        tvMsg.setMovementMethod(new ScrollingMovementMethod());
        // Kept in fields so that onClick can tell the buttons apart by identity.
        btnUpgrade = findViewById(R.id.btn_upgrade);
        btnIgnore = findViewById(R.id.btn_ignore);
        btnClose = findViewById(R.id.btn_close);
        btnUpgrade.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        if (info.updateType == BinatoneConfig.UPDATE_TYPE_FORCE) {
            btnIgnore.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismisses before the null check, so the dialog closes even when no listener was set.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v == btnUpgrade) {
            listener.onUpgrade();
        } else if (v == btnIgnore) {
            listener.onIgnor();
        } else if (v == btnClose) {
            listener.onClose();
        }
    }
}
