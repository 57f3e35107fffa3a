/*
 * Exercises the page bridge for music playback, system volume and local reminders under
 * Robolectric. Each test opens a page through PageDriver, sends request topics with JSON bodies,
 * and reads the replies and the pushed post events that PageDriver records. Singleton state in
 * MusicPlayerService and PushDao is cleared before every test. Reminders are checked through the
 * shadow AlarmManager and NotificationManager that AppService uses.
 */
package com.pelrerex.hrbrid;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.db.PushDao;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.MusicPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Seconds since the epoch, the unit of reminder timestamps (a day is added as 24 * 3600).
     */
    private final int now = (int) (System.currentTimeMillis() / 1000);

    /**
     * The singletons are nulled so each test builds fresh ones against this test's application
     * instead of reusing one from an earlier test.
     */
    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(MusicPlayerService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PushDao.class, "instance", null);
    }

    private static PageDriver open() {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        page.subscribe("post/*");
        return page;
    }

    /**
     * Scans every message received so far and keeps the last one whose topic matches exactly. It
     * fails if none arrived, and returns only that message's data object.
     */
    private static JsonObject last(String topic) {
        JsonObject last = null;
        for (JsonObject p : PageDriver.received()) {
            last = topic.equals(p.get("topic").getAsString()) ? p : last;
        }
        assertNotNull(topic, last);
        return last.getAsJsonObject("data");
    }

    /**
     * State values as this test uses them: 0 after play, 1 after pause, 2 after stop.
     */
    private static void assertChanged(int state, int id) {
        JsonObject changed = last("post/audioPlay/changed");
        assertEquals(state, changed.get("state").getAsInt());
        assertEquals(id, changed.get("id").getAsInt());
        assertEquals("L1", changed.get("audioListID").getAsString());
    }

    /** J15: the page's music list is played, paused, switched and stopped (focus given up), played again after a release, and the system volume followed; next and previous before a list do nothing. */
    @Test
    public void musicPlaysAndVolumeIsFollowed() throws Exception {
        // Each path gets a one-byte file and is registered with ShadowMediaPlayer as 60000 ms of
        // media, so the shadow player can prepare it.
        String[] paths = {FileUtil.getCustomDirStr(1) + "music/1", FileUtil.getCustomDirStr(1) + "music/2"};
        for (String path : paths) {
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), new byte[]{1});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        PageDriver page = open();
        // Before any list is set, playNext and playPrevious still answer with status 0.
        assertEquals(0, page.call("request/audioPlay/playNext", "{}").get("status").getAsInt());
        assertEquals(0, page.call("request/audioPlay/playPrevious", "{}").get("status").getAsInt());
        String list = "{\"data\":[{\"id\":1,\"url\":\"music/a.mp3\",\"rootPathType\":1},{\"id\":2,\"url\":\"music/b.mp3\",\"rootPathType\":1}],"
                + "\"audioListID\":\"L1\",\"volume\":50,\"currentID\":1,\"mode\":\"1\"}";
        // The list sets current id 1 and mode "1". With that mode the player is looping, as
        // asserted below; mode 0 turns looping off.
        page.call("request/audioPlay/updateAudioPlayEnvironment", list);
        assertEquals(0, page.call("request/audioPlay/play", list).get("status").getAsInt());
        assertChanged(0, 1);
        MediaPlayer player = ReflectionHelpers.getField(MusicPlayerService.getsInstance(app), "mMediaPlayer");
        assertEquals(DataSource.toDataSource(paths[0]), shadowOf(player).getDataSource());
        assertTrue(player.isLooping());
        page.call("request/audioPlay/mode", "{\"mode\":0}");
        assertFalse(player.isLooping());
        page.call("request/audioPlay/setVolume", "{\"volume\":30}");
        // A volume of 30 out of 100 reaches the player as 0.3.
        assertEquals(0.3f, shadowOf(player).getLeftVolume(), 0.001f);

        page.call("request/audioPlay/pause", "{}");
        assertChanged(1, 1);
        // While paused, info still reports the current id 1 with state 1.
        JsonObject info = page.call("request/audioPlay/info", "{}").getAsJsonObject("data");
        assertEquals(1, info.get("state").getAsInt());
        assertEquals(1, info.get("id").getAsInt());
        // Next moves from id 1 to id 2 and switches the data source to the second path; previous
        // goes back to id 1.
        page.call("request/audioPlay/playNext", "{}");
        assertChanged(0, 2);
        assertEquals(DataSource.toDataSource(paths[1]), shadowOf(player).getDataSource());
        page.call("request/audioPlay/playPrevious", "{}");
        assertChanged(0, 1);
        page.call("request/audioPlay/stop", "{}");
        assertChanged(2, 1);
        // Stopping leaves the player in STOPPED and gives up audio focus, which the shadow
        // AudioManager records as an abandoned listener.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        AudioManager focus = ReflectionHelpers.getField(MusicPlayerService.getsInstance(app), "am");
        assertNotNull(shadowOf(focus).getLastAbandonedAudioFocusListener());
        // After release, play with the same list builds a new player on the first entry, looping
        // again.
        MusicPlayerService.getsInstance(app).release();
        assertEquals(0, page.call("request/audioPlay/play", list).get("status").getAsInt());
        MediaPlayer again = ReflectionHelpers.getField(MusicPlayerService.getsInstance(app), "mMediaPlayer");
        assertEquals(DataSource.toDataSource(paths[0]), shadowOf(again).getDataSource());
        assertTrue(again.isLooping());

        AudioManager audio = page.activity.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        // Six and nine stream steps read as 40 and 60, so each step is worth 100/15 here: 6 * 100
        // / 15 = 40 and 9 * 100 / 15 = 60.
        assertEquals(40, page.call("request/system/getVolume", "{}").getAsJsonObject("data").get("volume").getAsInt());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        // The change event is expected only after the settings URI is notified and the looper is
        // idled.
        app.getContentResolver().notifyChange(Settings.System.getUriFor("volume_music_speaker"), null);
        page.idle();
        assertEquals(60, last("post/system/volumeChanged").get("volume").getAsInt());
    }

    /** J17: addLocal stores the reminder and starts AppService, which notifies and moves it a day on; removeAllLocal ends it; bound, it is in the foreground on its channel. */
    @Test
    public void localReminderNotifiesAndMovesADayOn() {
        PageDriver page = open();
        // Two minutes ahead.
        int at = now + 120;
        assertEquals(0, page.call("request/push/addLocal", "{\"title\":\"Bedtime\",\"message\":\"Time to sleep\",\"action\":\"a\",\"timestamp\":" + at + "}")
                .get("status").getAsInt());
        // addLocal hands the reminder to AppService by starting it.
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf(service.get().getSystemService(AlarmManager.class));
        // Firing the pending alarm shows one notification for a reminder two minutes ahead. It
        // also moves the stored time exactly one day on and schedules another alarm.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        page.idle();
        List<Notification> shown = shadowOf(service.get().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bedtime", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(at + 24 * 3600, PushDao.getInstance(app).getMessage().get(0).getTimestamp());
        assertNotNull(alarms.peekNextScheduledAlarm());

        // removeAllLocal empties the store and stops AppService. The alarm is gone only once the
        // service is destroyed.
        assertEquals(0, page.call("request/push/removeAllLocal", "{}").get("status").getAsInt());
        assertTrue(PushDao.getInstance(app).getMessage().isEmpty());
        assertEquals(AppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(alarms.peekNextScheduledAlarm());

        // When bound, the service runs in the foreground, and its notification's channel is
        // registered with the NotificationManager.
        AppService bound = Robolectric.buildService(AppService.class).create().bind().get();
        String channel = shadowOf(bound).getLastForegroundNotification().getChannelId();
        assertNotNull(bound.getSystemService(NotificationManager.class).getNotificationChannel(channel));
    }

    /** Rules: PushDao keeps one reminder; AppService leaves one not yet due, stops polling when none is left, restarts on start. */
    @Test
    public void oneReminderKeptAndPolledWhileStored() {
        // The later addMessage replaces the first, so only "second" (due in an hour) remains.
        PushDao dao = PushDao.getInstance(app);
        dao.addMessage("a", "first", null, now + 7200);
        dao.addMessage("b", "second", null, now + 3600);
        assertEquals(1, dao.getMessage().size());
        assertEquals("second", dao.getMessage().get(0).getMessage());

        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        ShadowAlarmManager alarms = shadowOf(service.get().getSystemService(AlarmManager.class));
        // A reminder an hour away is neither shown nor moved when the alarm fires.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get().getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(now + 3600, dao.getMessage().get(0).getTimestamp());

        // With the store empty, the next firing schedules no new alarm; a new start command after
        // adding one schedules polling again.
        dao.clearMessage();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
        dao.addMessage("c", "third", null, now + 60);
        service.startCommand(0, 2);
        assertNotNull(alarms.peekNextScheduledAlarm());
    }
}
