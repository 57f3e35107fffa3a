/*
 * Keeps a five-second alarm loop running that checks stored reminders and posts a notification for
 * each one that is due. onCreate registers AlarmReceiver for ACTION_TIMER_SERVICE and schedules
 * the first alarm. Each broadcast reads the messages from PushDao, notifies the due ones, pushes
 * their stored time forward a day and schedules the next alarm. When the store is empty the loop
 * clears timerServiceFlag and stops, and onStartCommand restarts it once messages exist again.
 * Binding makes the service foreground and unbinding ends that, while onDestroy unregisters the
 * receiver and cancels the pending alarm.
 */
package com.pelrerex.hrbrid;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pelrerex.hrbrid.common.bean.LocalMessage;
import com.pelrerex.hrbrid.db.PushDao;
import com.pelrerex.hrbrid.splash.SplashActivity;
import com.pelrerex.hrbrid.util.LogUtil;

import java.util.List;

public class AppService extends Service {
    private static final String TAG = AppService.class.getSimpleName();

    public static final String ACTION_TIMER_SERVICE = "action_timer_service";

    /**
     * 5000 ms between checks.
     */
    private static final short ALARM_INTERVAL = 1000 * 5;

    private final IBinder mBinder = new LocalBinder();
    private NotificationManager notifyManager;
    private AlarmManager alarmMgr;
    private PushDao pushDao;
    /**
     * Set whenever an alarm is scheduled from onCreate or onStartCommand; cleared only by the
     * receiver when no messages remain, which tells onStartCommand the loop must be restarted.
     */
    private boolean timerServiceFlag;
    private AlarmReceiver alarmReceiver;
    /**
     * One channel serves both the foreground notification and the reminders.
     */
    private String CHANNEL_ID = "com.medica.pelrerex.chanel_id";
    private String CHANNEL_NAME = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.log(TAG + " onCreate-------------");
        // Resolved here because onBind and notify both create the channel with this name, and both
        // run after onCreate.
        CHANNEL_NAME = getResources().getString(R.string.app_name);

        notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        pushDao = PushDao.getInstance(this);
        alarmReceiver = new AlarmReceiver();
        IntentFilter filter = new IntentFilter(ACTION_TIMER_SERVICE);
        // A receiver registered at runtime only hears alarms while the service exists, so
        // onDestroy must both unregister it and cancel the alarm.
        registerReceiver(alarmReceiver, filter);
        timerServiceFlag = true;
        startTimerService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<LocalMessage> list = pushDao.getMessage();
        LogUtil.log(TAG + " onStartCommand----------run:" + timerServiceFlag + ",size:" + list.size());
        // Restarts the loop only when it has stopped and there is something to check, leaving a
        // running loop alone.
        if (!timerServiceFlag && list.size() > 0) {
            timerServiceFlag = true;
            startTimerService();
        }
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(TAG + " onDestroy----------");
        unregisterReceiver(alarmReceiver);
        stopTimerService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Builds the notification that startForeground needs; tapping it opens WebActivity.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Intent nfIntent = new Intent(this, WebActivity.class); //点击通知后启动目标Activity
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent,
                        PendingIntent.FLAG_IMMUTABLE))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher)) //设置下拉列表中的图标(大图标)
                .setContentTitle(getString(R.string.app_name)) //设置下拉列表里的标题
                .setSmallIcon(R.drawable.ic_launcher) //设置状态栏内的小图标
                .setContentText(getString(R.string.waiting)) //设置上下文内容
                .setWhen(System.currentTimeMillis()); //设置该通知发生的时间
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 startForeground needs a notification on an existing channel.
            notifyManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        LogUtil.log(TAG + " onBind----------");
        // 100 is the foreground notification id; stopForeground(true) in onUnbind removes this
        // notification too.
        startForeground(100, notification);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.log(TAG + " onUnbind----------");
        stopForeground(true);
        return super.onUnbind(intent);
    }


    // receiver
    private class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!ACTION_TIMER_SERVICE.equals(intent.getAction())) {
                return;
            }
            List<LocalMessage> list = pushDao.getMessage();
            if (list.size() > 0) {
                boolean flag;
                for (LocalMessage msg : list) {
                    // nowTime is in seconds, matching the one-day step of 24 * 3600 added below.
                    int nowTime = (int) (System.currentTimeMillis() / 1000);
                    //提前5分钟提醒
                    flag = nowTime + 5 * 60 >= msg.getTimestamp();
                    LogUtil.log(TAG + " onReceive notify:" + flag
                    		+ ",curtime:"+nowTime + ",msgtime:"+msg.getTimestamp());
                    if (flag) {
                        AppService.this.notify(msg);
                        // Moving the stored time forward one day makes the reminder repeat daily
                        // and stops it firing again on the next tick; 1250 becomes 87650.
                        pushDao.updateMessage(msg.getId(), msg.getTimestamp() + 24 * 3600);
                    }
                }
                // Each alarm is one-shot, so the loop continues only by scheduling the next one
                // here.
                startTimerService();
            } else {
                // No alarm is scheduled on this path, so the loop ends until onStartCommand
                // restarts it.
                timerServiceFlag = false;
            }
        }
    }

    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }

    /**
     * Schedules the next timer broadcast
     */
    private void startTimerService() {
        long triggerAtTime = System.currentTimeMillis() + ALARM_INTERVAL;

        Intent intent = new Intent(ACTION_TIMER_SERVICE);
        intent.setPackage(getPackageName());
        // startTimerService and stopTimerService use the same request code and an equal intent, so
        // both resolve to the same PendingIntent; that is what lets cancel find the pending alarm.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // Uses the most exact alarm call the platform level offers; setExactAndAllowWhileIdle also
        // fires during idle mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pi);
        }
    }

    // cancel alarm
    private void stopTimerService() {
        LogUtil.log(TAG + " stopTimerService----------");
        Intent intent = new Intent(ACTION_TIMER_SERVICE);
        intent.setPackage(getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.cancel(pi);
    }


    private void notify(LocalMessage msg) {
        LogUtil.log(TAG + " notify----------msg:" + msg + "渠道名:"+CHANNEL_NAME);
        // Tapping a reminder opens SplashActivity.
        Intent intent = new Intent(this, SplashActivity.class); //点击通知后启动目标Activity
        intent.setPackage(getPackageName());
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Notification notification;
        // From Android 8.0 a notification must name an existing channel, so the channel is created
        // before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setShowBadge(false);
            notifyManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this)
                    .setChannelId(CHANNEL_ID)
                    .setContentTitle(msg.getTitle())
                    .setContentText(msg.getMessage())
                    .setWhen(System.currentTimeMillis()) //设置该通知发生的时间
                    .setAutoCancel(true) //设置这个标志当用户单击面板就可以让通知将自动取消
                    .setContentIntent(pIntent) //关联pendingIntent
                    .setSmallIcon(R.drawable.ic_launcher) //设置状态栏内的小图标
                    .build();
        } else {
            // The ongoing flag set here is wiped by the flags assignment below.
            notification = new NotificationCompat.Builder(this)
                    .setContentTitle(msg.getTitle())
                    .setContentText(msg.getMessage())
                    .setWhen(System.currentTimeMillis()) //设置该通知发生的时间
                    .setAutoCancel(true) //设置这个标志当用户单击面板就可以让通知将自动取消
                    .setContentIntent(pIntent) //关联pendingIntent
                    .setSmallIcon(R.drawable.ic_launcher) //设置状态栏内的小图标
                    .setOngoing(true)
                    .build();
        }
        // Assigning replaces every flag the builder set, leaving auto-cancel as the only one.
        notification.flags = Notification.FLAG_AUTO_CANCEL; //点击后自动清除
        // The message timestamp is the notification id, so messages with equal timestamps replace
        // each other, and each daily repeat gets a new id.
        notifyManager.notify(msg.getTimestamp(), notification); //id用来区分不同的通知
    }

}
