/*
 * Robolectric tests that drive the hybrid page through PageDriver: the page subscribes to response
 * topics, sends request topics, and each test checks the answer's top-level status, its data
 * object and the side effects. The side effects checked are the static fields of the JPush stubs,
 * started intents, shown dialogs, requested permissions and files written under FileUtil's custom
 * directories. Requests either block for their answer through call, or return an id through
 * request; later, after the test has delivered an activity result, answer collects the reply.
 * Static state (JPush fields, GlobalInfo, BASE_DIR) lives on across tests in one JVM, so tests set
 * what they rely on.
 */
package com.pelrerex.hrbrid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.FileUtil;
import com.pelrerex.hrbrid.util.GlobalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.imageio.ImageIO;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushPermissionImageTest {
    /**
     * The Robolectric application; its shadow records started activities and granted permissions,
     * which the asserts below read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each page opens with external storage reported as mounted.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** J18: push/enable follows the system, setAlias needs userId and sid, the licence starts push and the badge reset. */
    @Test
    public void pushRequestsAndLicence() {
        // The stub's static fields outlive a test, so they are reset here; a badge of -1 marks
        // "never reset", which lets the final assert tell that the reopened page cleared it.
        JPushInterface.inited = false;
        JPushInterface.badge = -1;
        JPushInterface.alias = null;
        JCollectionAuth.auth = false;
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // Opening the page before the licence is agreed leaves the badge untouched.
        assertEquals(-1, JPushInterface.badge);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // push/enable reports the system flag as 0 or 1 in data.enable, read from
        // NotificationManager each time it is called.
        assertEquals(0, data(page.call("request/push/enable", null)).get("enable").getAsInt());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertEquals(1, data(page.call("request/push/enable", null)).get("enable").getAsInt());

        // With userId alone setAlias answers status -3 and sets no alias; both userId and sid are
        // needed.
        assertEquals(-3, page.call("request/push/setAlias", "{\"userId\":\"u7\"}").get("status").getAsInt());
        assertNull(JPushInterface.alias);
        assertEquals(0, page.call("request/push/setAlias", "{\"userId\":\"u7\",\"sid\":\"s7\"}").get("status").getAsInt());
        assertEquals("u7", JPushInterface.alias);
        // A successful setAlias also sets the tag set, here exactly {"en"}.
        assertEquals(Collections.singleton("en"), JPushInterface.tags);

        // request rather than call, since only the side effects of agreeLicence are checked.
        page.request("request/other/agreeLicence", null);
        assertTrue(JPushInterface.inited && JCollectionAuth.auth);
        // The agreement is stored in the application's preferences under agreeLicence, so later
        // page opens can see it.
        assertTrue(BinatoneApplication.getInstance().mSp.getBoolean("agreeLicence", false));
        // A page opened after the licence resets the badge to 0.
        PageDriver.open();
        assertEquals(0, JPushInterface.badge);
    }

    /** J18: a tapped push opens WebActivity on its type's route; an arrived push posts post/push/notice to the page. */
    @Test
    public void pushBroadcasts() {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        page.subscribe("post/push/notice");
        // Intents from push() carry the app's package, so only this app's receivers get them; the
        // received notice reaches the page as a post/push/notice message.
        app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 3));
        page.await("post/push/notice", null);

        // Each row is the push type, the route query expected right after the app URL, and the
        // URL's expected ending; type "2" also carries the report parameters before the hash
        // route.
        String[][] routes = {{"agree", "&route=FriendList", "#/FriendList"}, {"request", "&route=FriendRequest", "#/FriendRequest"},
                {"2", "&route=report", "&reportType=2&currentSide=0&canClick=0#/report"}};
        for (String[] route : routes) {
            app.sendBroadcast(push("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"" + route[0] + "\"}"));
            // Lets the receiver run, so the WebActivity start is recorded before it is read.
            page.idle();
            Intent web = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("extra_url");
            // The URL is the failure message, so a wrong route shows the URL that was built.
            assertTrue(url, url.startsWith(PageDriver.appUrl() + route[1]) && url.endsWith(route[2]));
        }
    }

    /** J19: without the permission requestLocationPermission shows the tips, confirm asks, and the result is the answer. */
    @Test
    public void locationPermissionIsAskedAndAnswered() {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // The id is kept because the answer only comes after the permission result is fed back
        // below.
        String id = page.request("request/system/requestLocationPermission", null);
        Dialog tips = ShadowDialog.getLatestDialog();
        // The tips dialog shows permission_desc_position1 in tv_content before the system is
        // asked.
        assertEquals(app.getString(R.string.permission_desc_position1), ((TextView) tips.findViewById(R.id.tv_content)).getText().toString());
        // btn_right is the confirm button; the permission request is made only after it is
        // clicked.
        tips.findViewById(R.id.btn_right).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        // Grants by calling the activity's callback with the recorded request code, as the system
        // would.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        JsonObject data = data(page.answer("request/system/requestLocationPermission", id));
        assertEquals("[\"" + Manifest.permission.ACCESS_FINE_LOCATION + "\"]", data.get("permissions").toString());
        // The answer echoes the permission list and the result codes; PERMISSION_GRANTED is 0,
        // hence [0].
        assertEquals("[0]", data.get("grantResults").toString());
    }

    /** J19: the simple system requests answer from the phone's state and open the settings screens. */
    @Test
    public void systemRequests() {
        // Granting these four makes every BLE and location result below 0.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // requestBlePermission answers three result codes, each 0 here.
        assertEquals("[0,0,0]", data(page.call("request/system/requestBlePermission", null)).get("grantResults").toString());
        // Results keep the order of the asked permissions: CAMERA was not granted (-1), fine
        // location was (0).
        assertEquals("[-1,0]", data(page.call("request/system/requestPermissionStatus",
                "{\"permissions\":[\"android.permission.CAMERA\",\"android.permission.ACCESS_FINE_LOCATION\"]}")).get("grantResults").toString());
        assertEquals(35, data(page.call("request/system/requestApiLevel", null)).get("apiLevel").getAsInt());
        ContentResolver resolver = app.getContentResolver();
        // The location status maps LOCATION_MODE_OFF to 1 and LOCATION_MODE_HIGH_ACCURACY to 3 in
        // data.enable.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertEquals(1, data(page.call("request/location/status", null)).get("enable").getAsInt());
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertEquals(3, data(page.call("request/location/status", null)).get("enable").getAsInt());
        // TIME_12_24 "24" gives mode 1 and "12" gives mode 0.
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "24");
        assertEquals(1, data(page.call("request/other/timeMode", null)).get("mode").getAsInt());
        Settings.System.putString(resolver, Settings.System.TIME_12_24, "12");
        assertEquals(0, data(page.call("request/other/timeMode", null)).get("mode").getAsInt());
        String uuid = data(page.call("request/other/getUUID", null)).get("UUID").getAsString();
        // The UUID is 32 hex digits with no dashes, and a second call returns the same value.
        assertTrue(uuid, uuid.matches("[0-9a-fA-F]{32}"));
        assertEquals(uuid, data(page.call("request/other/getUUID", null)).get("UUID").getAsString());
        // checkAppVersion answers 1 only while newVerCode exceeds curVerCode; the second setting
        // restores equality, which gives 0.
        GlobalInfo.appVerInfo.newVerCode = GlobalInfo.appVerInfo.curVerCode + 1;
        assertEquals(1, data(page.call("request/other/checkAppVersion", null)).get("status").getAsInt());
        GlobalInfo.appVerInfo.newVerCode = GlobalInfo.appVerInfo.curVerCode;
        assertEquals(0, data(page.call("request/other/checkAppVersion", null)).get("status").getAsInt());

        // The about-page request opens the general ACTION_SETTINGS screen, started from the
        // application context.
        assertEquals(0, page.call("request/other/openSystemSettingAboutPage", null).get("status").getAsInt());
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(0, page.call("request/other/openSystemBleSetting", null).get("status").getAsInt());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        page.request("request/other/appDetail", null);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, detail.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), detail.getData());
        // Registers a handler for ACTION_LOCATION_SOURCE_SETTINGS, so Robolectric's package
        // manager resolves that intent.
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "LocationSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), settings);
        page.request("request/other/locationSetting", null);
        // The location screen is started for a result from the activity, so it is read from the
        // activity shadow, not the application.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page.activity).getNextStartedActivityForResult().intent.getAction());
    }

    /** J20: imageRes/permission; get type 0 picks a picture and copies it under the root path type; -5 without data; no copy outside it. */
    @Test
    public void pickedPictureIsCopied() throws Exception {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // imageRes/permission for type 0 answers data.permission 1.
        assertEquals(1, data(page.call("request/imageRes/permission", "{\"type\":0}")).get("permission").getAsInt());
        // imageRes/get without a body answers status -5.
        assertEquals(-5, page.call("request/imageRes/get", null).get("status").getAsInt());
        File picked = picture();
        // Each case pairs a target path with the expected data.status: 1 when the copy lands under
        // the root path type's directory, 0 for a path that climbs out of it.
        String[][] cases = {{"head/me.png", "1"}, {"../../../outside.png", "0"}};
        for (String[] c : cases) {
            // rootPathType 1 resolves against FileUtil.getCustomDir(1), which the asserts after
            // the loop read.
            String id = page.request("request/imageRes/get", "{\"type\":0,\"rootPathType\":1,\"path\":\"" + c[0] + "\",\"editing\":0}");
            ShadowActivity.IntentForResult pick = shadowOf(page.activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals("image/*", pick.intent.getType());
            // Feeds the pick result back to the activity as a file URI pointing at the generated
            // picture.
            shadowOf(page.activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            JsonObject answer = page.answer("request/imageRes/get", id);
            // The outer status is 0 in both cases; only data.status tells copied from refused.
            assertEquals(0, answer.get("status").getAsInt());
            assertEquals(c[0], Integer.parseInt(c[1]), data(answer).get("status").getAsInt());
        }
        // The copy is byte-for-byte the picked file.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(FileUtil.getCustomDir(1), "head/me.png").toPath()));
        // The refused path leaves no file behind.
        assertFalse(new File(FileUtil.getCustomDir(1), "../../../outside.png").exists());
    }

    /** J20: get type 1 with editing 1 takes a photo through the app's FileProvider and crops it from that URI in ImageCropActivity, whose RESULT_OK gives the answer; with editing 0 the photo is copied to the path. */
    @Test
    public void takenPhotoIsCropped() throws Exception {
        // Granted so that the camera intent is started without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // BASE_DIR, fixed by the first test in this JVM, lies under the provider's external files root again.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(BinatoneConfig.BASE_DIR).getParent().getParent().getParent().getParent());
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        // editing 1 sends the photo through ImageCropActivity before the page is answered.
        String id = page.request("request/imageRes/get", "{\"type\":1,\"rootPathType\":2,\"path\":\"crop.jpg\",\"editing\":1}");
        ShadowActivity.IntentForResult take = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // The camera writes to EXTRA_OUTPUT, a content URI under the app's FileProvider authority.
        Uri photo = take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".fileprovider", photo.getAuthority());
        // Plays the camera by writing the 40x20 picture through that URI.
        try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
            Files.copy(picture().toPath(), out);
        }
        // The data intent is null because the photo is already at EXTRA_OUTPUT.
        shadowOf(page.activity).receiveResult(take.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop activity gets the very photo URI as its "uri" extra.
        assertEquals(photo, crop.intent.getParcelableExtra("uri"));
        File dest = new File(FileUtil.getCustomDir(2), "crop.jpg");
        // Deleting the target first means any file found after the confirm click was written by
        // the crop.
        dest.delete();
        ImageCropActivity cropper = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap square = BitmapFactory.decodeFile(dest.getPath());
        // A 40x20 picture crops to 20x20, a square with the shorter side.
        assertEquals("20x20", square.getWidth() + "x" + square.getHeight());
        // The cropper's own result intent is handed back to the page activity, which completes the
        // pending request.
        shadowOf(page.activity).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(1, data(page.answer("request/imageRes/get", id)).get("status").getAsInt());

        // editing 0 skips cropping: after the camera result the photo is copied straight to
        // photo.jpg.
        id = page.request("request/imageRes/get", "{\"type\":1,\"rootPathType\":2,\"path\":\"photo.jpg\",\"editing\":0}");
        take = shadowOf(page.activity).getNextStartedActivityForResult();
        try (OutputStream out = app.getContentResolver().openOutputStream(take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Files.copy(picture().toPath(), out);
        }
        shadowOf(page.activity).receiveResult(take.intent, Activity.RESULT_OK, null);
        assertEquals(1, data(page.answer("request/imageRes/get", id)).get("status").getAsInt());
        assertArrayEquals(Files.readAllBytes(picture().toPath()), Files.readAllBytes(new File(FileUtil.getCustomDir(2), "photo.jpg").toPath()));
    }

    /**
     * Rewrites cache/picked.png as a 40x20 RGB PNG whose pixels are all zero, the BufferedImage
     * default, and returns it.
     */
    private File picture() throws Exception {
        File file = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The package makes the broadcast explicit to this app.
     */
    private Intent push(String action) {
        return new Intent(action).setPackage(app.getPackageName());
    }

    /**
     * Answers hold the payload under "data" beside the top-level status.
     */
    private static JsonObject data(JsonObject answer) {
        return answer.getAsJsonObject("data");
    }
}
