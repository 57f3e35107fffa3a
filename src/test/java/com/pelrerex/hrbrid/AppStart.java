/*
 * Drives the app's first-run flow end to end under Robolectric and asserts each hand-off between
 * screens. Before any activity is built, the backend started for the test is written into
 * WebUrlConfig.SERVER_HOST, so the app's requests reach it. The test follows the splash's request
 * to the country screen, confirms a country, and hands the result back to the splash. It then
 * waits for the web screen and checks the URL its WebView loaded.
 */
package com.pelrerex.hrbrid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrerex.backend.BackendServer;
import com.pelrerex.hrbrid.constant.WebUrlConfig;
import com.pelrerex.hrbrid.splash.SelectCountryActivity;
import com.pelrerex.hrbrid.splash.SplashActivity;
import com.pelrerex.hrbrid.util.SPUtils;
import com.pelrerex.hrbrid.util.UrlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host the way a new user meets it: the backend stand-in on 127.0.0.1, the
 * launcher intent from the manifest, the splash screen, the country screen, the update check and
 * the H5 page. Each screen reached is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Gives each test a fresh directory to use as the server's root, and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the server take any free port, which is read back through port().
        server = BackendServer.start(0, folder.getRoot());
        WebUrlConfig.SERVER_HOST = "http://127.0.0.1:" + server.port();
        PageDriver.reset();
    }

    @After
    public void stopBackend() {
        // Running in @After releases the port even when an assertion failed.
        server.stop();
    }

    @Test
    public void newUserReachesTheH5Page() {
        Application app = RuntimeEnvironment.getApplication();
        // Location and Bluetooth permissions are granted up front, so permission checks in the
        // flow pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        // The test starts from the manifest's launcher entry rather than a hand-built intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher", launch);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        screen(splash);
        // The splash starts the country screen for a result. Reusing that exact intent gives
        // SelectCountryActivity the same extras.
        ShadowActivity.IntentForResult select = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(SelectCountryActivity.class.getName(), select.intent.getComponent().getClassName());
        // That start also sits in the plain started-activity queue; draining it here keeps
        // awaitStarted from returning the country intent later.
        shadowOf(splash).getNextStartedActivity();

        SelectCountryActivity country = Robolectric.buildActivity(SelectCountryActivity.class, select.intent).setup().get();
        screen(country);
        ListView list = country.findViewById(R.id.list_view_country);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        country.findViewById(R.id.btn_confirm).performClick();
        // Idling runs work posted to the main looper, such as showing the confirm dialog, before
        // the dialog is looked up.
        idle();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.bt_right);
        System.out.println("Dialog: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText());
        confirm.performClick();
        // Confirming in the dialog both finishes the country screen and stores the confirmation
        // flag.
        assertTrue(country.isFinishing());
        assertTrue(SPUtils.get("key_is_confirm_country", false));

        // The splash gets the result only through receiveResult, which calls its onActivityResult
        // and moves it to the next step.
        shadowOf(splash).receiveResult(select.intent, Activity.RESULT_OK, null);
        screen(splash);
        // The web screen starts only after the update check answers, so this polls instead of
        // reading the queue once.
        Intent web = awaitStarted(splash);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        screen(page);
        // The URL is rebuilt with the same UrlUtil call after the country was saved, so the
        // countryCode it carries must match the stored one.
        String expected = "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(app);
        assertEquals(expected, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertTrue(expected.contains("countryCode=" + SPUtils.get("key_country_code", "")));
        System.out.println("Page loaded: " + expected);
    }

    private static void screen(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getSimpleName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The update check answers from a worker thread, so the main looper is idled until it has. */
    private static Intent awaitStarted(Activity activity) {
        // Waits at most 10 seconds. Each pass runs whatever the worker has posted to the main
        // looper, then checks for a started activity.
        long end = System.currentTimeMillis() + 10000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < end) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no screen started", next);
        return next;
    }
}
