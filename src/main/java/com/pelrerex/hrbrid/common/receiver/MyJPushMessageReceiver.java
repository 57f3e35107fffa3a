/*
 * Receives JPush callbacks as a JPushMessageService. Every override first calls the superclass
 * method, so the library's own handling still runs. It then writes one LogUtil line made of TAG,
 * the callback name and its arguments. The class keeps no state and starts no pages.
 */
package com.pelrerex.hrbrid.common.receiver;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageService;

import com.pelrerex.hrbrid.util.LogUtil;

public class MyJPushMessageReceiver extends JPushMessageService {
    /**
     * Sets these lines apart from the JPush1R lines written by JpushReceiver.
     */
    private static final String TAG = "JPush2R";
    /**
     * Android creates services through a public no-argument constructor, so this one must stay.
     */
    public MyJPushMessageReceiver() {
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        super.onMessage(context, customMessage);
        // Objects are logged by string concatenation, so their toString decides the text, and a
        // null prints as null.
        LogUtil.log(TAG + " onMessage:" + customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        // Opening a notification is only logged here; this class launches no page.
        super.onNotifyMessageOpened(context, notificationMessage);
        LogUtil.log(TAG + " onNotifyMessageOpened:" + notificationMessage);

    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageArrived(context, notificationMessage);
        LogUtil.log(TAG + " onNotifyMessageArrived:" + notificationMessage);
    }

    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageUnShow(context, notificationMessage);
        LogUtil.log(TAG + " onNotifyMessageUnShow:" + notificationMessage);
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        super.onNotifyMessageDismiss(context, notificationMessage);
        LogUtil.log(TAG + " onNotifyMessageDismiss:" + notificationMessage);
    }

    @Override
    public void onRegister(Context context, String s) {
        // Logs the string passed on registration unchanged.
        super.onRegister(context, s);
        LogUtil.log(TAG + " onRegister:" + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        // The flag is logged as given and is not stored.
        super.onConnected(context, b);
        LogUtil.log(TAG + " onConnected:" + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        super.onCommandResult(context, cmdMessage);
        LogUtil.log(TAG + " onCommandResult:" + cmdMessage);
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // The Intent is logged through its toString, which shows a summary rather than the values
        // of its extras.
        super.onMultiActionClicked(context, intent);
        LogUtil.log(TAG + " onMultiActionClicked:" + intent);

    }

    /**
     * This and the three operation-result callbacks after it log the JPushMessage as received.
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
        LogUtil.log(TAG + " onTagOperatorResult:" + jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
        LogUtil.log(TAG + " onCheckTagOperatorResult:" + jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
        LogUtil.log(TAG + " onAliasOperatorResult:" + jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
        LogUtil.log(TAG + " onMobileNumberOperatorResult:" + jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean b, int i) {
        // Both values are logged raw, so b=false and i=1 give JPush2R
        // onNotificationSettingsCheck:false,i:1.
        super.onNotificationSettingsCheck(context, b, i);
        LogUtil.log(TAG + " onNotificationSettingsCheck:" + b + ",i:" + i);
    }

    @Override
    public void onInAppMessageClick(Context context, NotificationMessage notificationMessage) {
        // In-app message clicks are logged like notification clicks and open nothing here.
        super.onInAppMessageClick(context, notificationMessage);
        LogUtil.log(TAG + " onInAppMessageClick:" + notificationMessage);
    }

    @Override
    public void onPullInAppResult(Context context, JPushMessage jPushMessage) {
        // The pull result is only logged; nothing is read from it.
        super.onPullInAppResult(context, jPushMessage);
        LogUtil.log(TAG + " onPullInAppResult:" + jPushMessage);
    }
}
