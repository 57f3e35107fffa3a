/*
 * Robolectric tests of the app and H5 update flows, run against a local BackendServer started on a
 * temporary folder from which each test's package files are served. Each test writes its packages
 * into that folder or points GlobalInfo.appVerInfo.fileUrl at a URL. It then drives SplashActivity
 * or UpgradeActivity and checks the dialogs, started intents, stored preferences and files on
 * disk. setUp and tearDown share the server, the application and the cache directories between the
 * tests. Work the activities post to the main looper runs only through until, which runs one
 * queued task per check, or through idle, which drains it at once.
 */
package com.pelrerex.hrbrid;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrerex.backend.BackendServer;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.views.ScoreBar;
import com.pelrerex.hrbrid.common.views.UpgradeDialog;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.constant.WebUrlConfig;
import com.pelrerex.hrbrid.splash.SplashActivity;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;
import com.pelrerex.hrbrid.util.SPUtils;
import com.pelrerex.hrbrid.util.UrlUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Holds the files the server hands out; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.port() reads it back so SERVER_HOST
        // names this run's server.
        server = BackendServer.start(0, folder.getRoot());
        // SERVER_HOST is static, so each test resets it here before the app builds any request
        // from it.
        WebUrlConfig.SERVER_HOST = "http://127.0.0.1:" + server.port();
        PageDriver.reset();
        app = RuntimeEnvironment.getApplication();
        // Four levels above BASE_DIR becomes the external public storage root, so BASE_DIR and the
        // directories derived from it lie under the storage Robolectric reports.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(BinatoneConfig.BASE_DIR).getParent().getParent().getParent().getParent());
        // Granted before any activity starts, so checkSelfPermission calls answer granted for
        // these four permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        SPUtils.save("key_country_code", "US");
        SPUtils.save("key_is_confirm_country", true);
        // Emptied first so no package or unzipped copy from an earlier run is found in the cache.
        FileUtil.deleteAllFiles(new File(BinatoneConfig.CACHE_ROOT_DIR));
    }

    @After
    public void tearDown() {
        server.stop();
        // These directories lie outside the TemporaryFolder, so the rule does not remove them and
        // they are cleared here.
        FileUtil.deleteAllFiles(new File(BinatoneConfig.CACHE_ROOT_DIR));
        FileUtil.deleteAllFiles(new File(BinatoneConfig.APP_DIR));
    }

    /** J3 (and J2's later start): a newer forced app gives UpgradeDialog with the server's notes and only upgrade, the mobile-data warning, a download with progress and the installer. */
    @Test
    public void newerAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        // A fixed seed gives the same 20000 bytes each run, compared byte for byte with what the
        // installer URI serves.
        byte[] apk = new byte[20000];
        new Random(7).nextBytes(apk);
        Files.write(new File(folder.getRoot(), "app-10008.apk").toPath(), apk);
        // The JSON beside the package carries the updateType and the notes text that the dialog
        // must show.
        Files.write(new File(folder.getRoot(), "app-10008.json").toPath(), "{\"updateType\":2,\"updateInfo\":\"Fixes the sleep report\"}".getBytes());
        SplashActivity splash = launch();
        // Nothing is started yet: the splash waits on the offer instead of opening the page.
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
        Dialog offer = until(UpdateTest::upgradeDialog);
        assertTrue(((TextView) offer.findViewById(R.id.tv_title)).getText().toString().contains("1.0.8"));
        assertEquals("Fixes the sleep report", ((TextView) offer.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, offer.findViewById(R.id.btn_ignore).getVisibility());
        assertEquals(View.GONE, offer.findViewById(R.id.btn_close).getVisibility());
        offer.findViewById(R.id.btn_upgrade).performClick();
        idle();
        // idle has run the click's work, so the latest dialog is the mobile-data warning.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.mobile_data_msg), ((TextView) warning.findViewById(R.id.tv_content)).getText().toString());
        warning.findViewById(R.id.btn_right).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        List<Runnable> download = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the download can run on its own thread
        // while this thread applies its progress posts one by one.
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        UpgradeActivity upgrading = Robolectric.buildActivity(UpgradeActivity.class, next).setup().get();
        ScoreBar bar = upgrading.findViewById(R.id.cv_progress);
        Set<Integer> progress = new HashSet<>();
        // The first collected task is the download queued during setup(); join waits at most ten
        // seconds for it.
        Thread worker = new Thread(download.get(0));
        worker.start();
        worker.join(10000);
        // Each check reads ScoreBar's private progress before looking for the installer intent, so
        // values set between looper tasks are recorded.
        Intent install = until(() -> {
            progress.add(ReflectionHelpers.getField(bar, "progress"));
            return shadowOf(upgrading).getNextStartedActivity();
        });
        // A value strictly between 0 and 100 shows progress was reported during the download and
        // not only at its end.
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 0 && p < 100));
        assertEquals(100, (int) ReflectionHelpers.getField(bar, "progress"));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".fileprovider", and the path ends in the served
        // file name.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/app-10008.apk"));
        // Reading through the content resolver goes through the provider's openFile, so this
        // checks the stored file itself.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertTrue(upgrading.isFinishing());
    }

    /** J3 rule: ignore stores the version, which is not offered again while a newer one is; close goes on to the page. */
    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        // Only a package of 100 zero bytes and no JSON is served for this version.
        Files.write(new File(folder.getRoot(), "app-10007.apk").toPath(), new byte[100]);
        SplashActivity first = launch();
        until(UpdateTest::upgradeDialog).findViewById(R.id.btn_ignore).performClick();
        // The ignored version is kept as the float 10007 under "old_ignor_app_version"; the delta
        // of 0 demands an exact match.
        assertEquals(10007f, BinatoneApplication.getInstance().mSp.getFloat("old_ignor_app_version", 0), 0);
        assertEquals(PageDriver.appUrl(), until(() -> shadowOf(first).getNextStartedActivity()).getStringExtra("extra_url"));

        SplashActivity second = launch();
        assertEquals(WebActivity.class.getName(), until(() -> shadowOf(second).getNextStartedActivity()).getComponent().getClassName());
        // ShadowDialog keeps every dialog shown during the test, so a count of 1 means the second
        // launch showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpgradeDialog).count());

        // A higher version than the ignored one is offered again, and close then leads to the
        // page.
        Files.write(new File(folder.getRoot(), "app-10008.apk").toPath(), new byte[100]);
        SplashActivity third = launch();
        until(UpdateTest::upgradeDialog).findViewById(R.id.btn_close).performClick();
        assertEquals(WebActivity.class.getName(), until(() -> shadowOf(third).getNextStartedActivity()).getComponent().getClassName());
    }

    /** J3: a failed download shows retry and next time; retry downloads again, next time opens the page. */
    @Test
    public void failedDownloadOffersRetryAndNextTime() throws Exception {
        // No app-10007.apk was written for this test, so the first download fails and the activity
        // shows retry and next time.
        GlobalInfo.appVerInfo.fileUrl = WebUrlConfig.SERVER_HOST + "/files/app-10007.apk";
        UpgradeActivity upgrading = Robolectric.buildActivity(UpgradeActivity.class, new Intent(app, UpgradeActivity.class)).setup().get();
        Button retry = upgrading.findViewById(R.id.btn_ok);
        Button later = upgrading.findViewById(R.id.btn_next_time);
        until(() -> later.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.retry), retry.getText().toString());
        // Nothing is expected to listen on port 1, so the retry fails as well.
        GlobalInfo.appVerInfo.fileUrl = "http://127.0.0.1:1/app-10007.apk";
        retry.performClick();
        // Checked before any looper task runs: starting a retry hides next time at once.
        assertEquals(View.GONE, later.getVisibility());
        until(() -> later.getVisibility() == View.VISIBLE);
        later.performClick();
        Intent web = shadowOf(upgrading).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(PageDriver.appUrl(), web.getStringExtra("extra_url"));
    }

    /** J3: a package sent without a length (chunked) is downloaded whole and handed to the installer. */
    @Test
    public void packageWithoutLengthIsInstalled() throws Exception {
        byte[] apk = new byte[3000];
        new Random(3).nextBytes(apk);
        // A JDK HttpServer on a free port stands in for a server that sends no Content-Length.
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", ex -> {
            // A length of 0 makes the JDK server use chunked transfer encoding, so the client
            // learns the size only at the stream's end.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(apk);
            // Closing the exchange ends the chunked stream; without it the download would not
            // finish.
            ex.close();
        });
        chunked.start();
        try {
            GlobalInfo.appVerInfo.fileUrl = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/app-10007.apk";
            UpgradeActivity upgrading = Robolectric.buildActivity(UpgradeActivity.class, new Intent(app, UpgradeActivity.class)).setup().get();
            Intent install = until(() -> shadowOf(upgrading).getNextStartedActivity());
            try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
                assertArrayEquals(apk, in.readAllBytes());
            }
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            chunked.stop(0);
        }
    }

    /** J4: a newer H5 zip is downloaded and unzipped, and the page opens from the unzipped copy. */
    @Test
    public void newerH5ZipIsUnzippedAndOpened() throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "H5-2.zip")))) {
            zip.putNextEntry(new ZipEntry("H5/config"));
            zip.write("{\"version\":2}".getBytes());
            zip.putNextEntry(new ZipEntry("H5/code/dist/index.html"));
            zip.write("<p>v2</p>".getBytes());
        }
        SplashActivity splash = launch();
        Intent web = until(() -> shadowOf(splash).getNextStartedActivity());
        // The expected URL is the unzipped index.html plus "?" and the common query parameters
        // from UrlUtil.
        String url = "file://" + BinatoneConfig.UN_ZIP_NAME + "/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(app);
        assertEquals(url, web.getStringExtra("extra_url"));
        // Reading the file from disk shows the zip was unpacked under UN_ZIP_NAME, not only that
        // the URL was built.
        assertEquals("<p>v2</p>", new String(Files.readAllBytes(new File(BinatoneConfig.UN_ZIP_NAME, "H5/code/dist/index.html").toPath())));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    private SplashActivity launch() {
        // The package manager's launch intent starts the splash as the launcher would; setup()
        // runs it through resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /**
     * Gives null unless the latest dialog is a showing UpgradeDialog, so until keeps polling until
     * the offer is on screen.
     */
    private static Dialog upgradeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof UpgradeDialog && d.isShowing() ? d : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks one by one until the value is there (not null, not false), at most ten seconds. */
    static <T> T until(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // For example, a supplier that gives null, then FALSE, then an Intent returns the Intent
        // on the third check, with a looper task or a 5 ms sleep between checks.
        while (System.currentTimeMillis() < end) {
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            // When the looper is idle, sleeping gives background threads time to post; otherwise
            // exactly one task runs, so the value is checked between tasks.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Reached after ten seconds without a value; the test fails here instead of hanging.
        throw new AssertionError("timed out");
    }
}
