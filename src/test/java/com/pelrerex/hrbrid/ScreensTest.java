/*
 * Drives the country-selection screen and the app's crash handler under Robolectric. Each screen
 * test builds a fresh SelectCountryActivity through open(). It finds rows by their displayed text
 * with rowText and rowOf, clicks them with click, and drains the main looper with idle so toasts,
 * dialogs and saved preferences exist before the asserts. Choices are checked through SPUtils
 * keys, which the activity writes and the tests read back. The crash test swaps the process-wide
 * default uncaught-exception handler and restores it in a finally block, so later tests keep the
 * app's handler.
 */
package com.pelrerex.hrbrid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.splash.SelectCountryActivity;
import com.pelrerex.hrbrid.util.CrashHandler;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** J2: names in the phone's language, no location shows the failure text, no choice the tip; the pick is confirmed and saved. */
    @Test
    @Config(qualifiers = "ja")
    public void countryIsPickedConfirmedAndSaved() {
        SelectCountryActivity screen = open();
        assertEquals(screen.getString(R.string.position_fail), ((TextView) screen.findViewById(R.id.tv_current_country)).getText().toString());
        screen.findViewById(R.id.btn_confirm).performClick();
        // Idling runs the work the click posted; without it the toast checked next would not exist
        // yet.
        idle();
        assertEquals(screen.getString(R.string.select_country), ShadowToast.getTextOfLatestToast());

        ListView list = screen.findViewById(R.id.list_view_country);
        // The row is found by its Japanese label, which exists only because the ja qualifier on
        // this test localises the row names.
        click(list, rowOf(list, "日本"));
        screen.findViewById(R.id.btn_confirm).performClick();
        idle();
        // The confirmation is the latest dialog shown: its tv_msg names the chosen country and
        // bt_right accepts it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString().contains("日本"));
        confirm.findViewById(R.id.bt_right).performClick();
        // Accepting finishes the screen with RESULT_OK and persists both the country code and the
        // confirmed flag.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("JP", SPUtils.get("key_country_code", ""));
        assertTrue(SPUtils.get("key_is_confirm_country", false));
        // Saving 3 and reading it back with a default of 0 returns 3, so SPUtils' save and get
        // agree for byte values.
        SPUtils.save("key_byte", (byte) 3);
        assertEquals(Byte.valueOf((byte) 3), SPUtils.get("key_byte", (byte) 0));
    }

    /** J2 rule: every row's name is the name of the code it saves, in English, Japanese and Chinese. */
    @Test
    public void countryNamesBelongToTheirCodes() {
        // qualifiers and locales are parallel arrays: index l pairs a resource qualifier with the
        // Locale the JDK uses to name countries in that language.
        String[] qualifiers = {"en", "ja", "zh-rCN"};
        Locale[] locales = {Locale.ENGLISH, Locale.JAPANESE, Locale.SIMPLIFIED_CHINESE};
        for (int l = 0; l < qualifiers.length; l++) {
            // The qualifier is set before open(), so the newly built activity loads its row names
            // in that language.
            RuntimeEnvironment.setQualifiers(qualifiers[l]);
            ListView list = open().findViewById(R.id.list_view_country);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Clicking a row writes its code to key_country_code, which is read back so the
                // row text can be compared with the JDK's name for that code.
                click(list, i);
                String code = SPUtils.get("key_country_code", "");
                String name = rowText(list, i);
                // startsWith lets a row carry a name that begins the JDK display name; for example
                // a row reading 日本 passes when the JDK names JP 日本 in Japanese.
                assertTrue(qualifiers[l] + " " + code + " " + name, new Locale("", code).getDisplayCountry(locales[l]).startsWith(name));
            }
        }
    }

    /** J24: the started app writes an uncaught exception to a file under BASE_DIR/log, then hands it on. */
    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starting the app must already have made CrashHandler the default handler; its
        // previousHandler field is kept so it can be restored afterwards.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.UncaughtExceptionHandler previous = ReflectionHelpers.getField(CrashHandler.getInstance(), "previousHandler");
        List<Throwable> handedOn = Collections.synchronizedList(new ArrayList<>());
        File log = new File(BinatoneConfig.BASE_DIR, "log");
        // Emptying the log folder first makes the single-file count below depend only on this
        // crash.
        FileUtil.deleteAllFiles(log);
        RuntimeException crash = new IllegalStateException("crash-t4");
        try {
            // The recording lambda is installed before app.onCreate, so the handler set up there
            // hands the crash on to it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            app.onCreate();
            Thread thread = new Thread(() -> {
                throw crash;
            });
            thread.start();
            // The handler runs on the crashing thread before it ends, so after join returns its
            // file and hand-off are done; join waits at most ten seconds.
            thread.join(10000);
        } finally {
            // Restoring the earlier handler and re-running init puts CrashHandler back as default
            // with its original delegate for later tests.
            Thread.setDefaultUncaughtExceptionHandler(previous);
            CrashHandler.getInstance().init(app);
        }
        assertEquals(Collections.singletonList(crash), handedOn);
        File[] files = log.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("crash_"));
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).contains("IllegalStateException: crash-t4"));
    }

    /**
     * setup() takes the activity through its whole creation lifecycle, and idle() then runs
     * whatever it posted to the main looper.
     */
    private static SelectCountryActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        SelectCountryActivity screen = Robolectric.buildActivity(SelectCountryActivity.class,
                new Intent(app, SelectCountryActivity.class)).setup().get();
        idle();
        return screen;
    }

    private static String rowText(ListView list, int row) {
        // Builds a fresh row view from the adapter, so reading a row does not depend on which rows
        // the ListView has laid out.
        TextView name = list.getAdapter().getView(row, null, list).findViewById(R.id.tv_item_county);
        return name.getText().toString();
    }

    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list, i).equals(name)) {
                return i;
            }
        }
        // fail() throws, so the -1 after it is reached only to give the method a return value.
        fail("no row " + name);
        return -1;
    }

    private static void click(ListView list, int row) {
        // Passes a freshly built row view and the row index as both position and id, which fires
        // the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
