package com.pelrerex.hrbrid.common.views;

import android.app.Activity;
import android.widget.Toast;

import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.common.bean.DialogBean;
import com.pelrerex.hrbrid.constant.NetworkState;
import com.pelrerex.hrbrid.util.NetUtils;

/**
 * Shows the app's common dialogs. Every dialog is created and shown on the UI thread through
 * {@link Activity#runOnUiThread}, so callers on other threads (e.g. TopicManager) may use it.
 */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** Answer of the mobile-data warning. */
    public interface LiuliangOperation {
        void onConfirm();

        void onCancel();
    }

    /**
     * Listener whose buttons dismiss the dialog by default; subclasses add their action after
     * calling super.
     */
    public static abstract class AlertDialogListener implements UnifiedButtonListender {
        @Override
        public void leftButton(CommonDialog dialog) {
            dialog.dismiss();
        }

        @Override
        public void rightButton(CommonDialog dialog) {
            dialog.dismiss();
        }

        public abstract void onConfirm();
    }

    /**
     * Shows a two-button dialog built from the bean. The buttons call the listener and leave the
     * dismissing to it.
     *
     * @param cancelable whether the back key and outside touches close the dialog (without a
     *                   callback)
     */
    public static void showUnifiedDialog(final Activity activity, final DialogBean bean,
                                         final UnifiedButtonListender listener, final boolean cancelable) {
        show(activity, new Runnable() {
            @Override
            public void run() {
                CommonDialog dialog = new CommonDialog(activity, bean.getTitle(), bean.getContent(),
                        bean.getBtnLeftName(), bean.getBtnRightName(), listener);
                dialog.setCancelable(cancelable);
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.show();
            }
        });
    }

    /** Shows a transient tip; a duration above 2 s gives a long toast. */
    public static void showTips(final Activity activity, final String msg, final int durationMs) {
        show(activity, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * On mobile data, asks whether to go on (confirm calls {@code op.onConfirm()}, cancel calls
     * {@code op.onCancel()}); on any other network state calls {@code op.onConfirm()} at once.
     */
    public static void showLiuLiangDialogIfNeed(final Activity activity, final LiuliangOperation op) {
        if (NetUtils.getNetworkState(activity) != NetworkState.MOBILE_DATA) {
            op.onConfirm();
            return;
        }
        showSaveAndNetDialog(activity, activity.getString(R.string.mobile_data_title),
                activity.getString(R.string.mobile_data_msg), activity.getString(R.string.cancel),
                activity.getString(R.string.mobile_data_continue), new AlertDialogListener() {
                    @Override
                    public void leftButton(CommonDialog dialog) {
                        super.leftButton(dialog);
                        op.onCancel();
                    }

                    @Override
                    public void rightButton(CommonDialog dialog) {
                        super.rightButton(dialog);
                        op.onConfirm();
                    }

                    @Override
                    public void onConfirm() {
                    }
                });
    }

    /**
     * Shows a two-button dialog (e.g. a permission explanation) that only its buttons close; the
     * left button calls {@code l.leftButton}, the right one {@code l.rightButton}.
     */
    public static void showSaveAndNetDialog(final Activity activity, final String title, final String content,
                                            final String leftText, final String rightText,
                                            final AlertDialogListener l) {
        show(activity, new Runnable() {
            @Override
            public void run() {
                CommonDialog dialog = new CommonDialog(activity, title, content, leftText, rightText, l);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    /** Runs the dialog code on the UI thread unless the activity is gone or finishing. */
    private static void show(final Activity activity, final Runnable r) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    r.run();
                }
            }
        });
    }
}
