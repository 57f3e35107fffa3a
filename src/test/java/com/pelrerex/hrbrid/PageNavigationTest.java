/*
 * Robolectric tests of page navigation and UI topics: jumpToPage and the URLs it builds,
 * updateApp, openThirdUrl, back and exitApp, blockUI holding the back key, pressing back twice to
 * exit on a main page, hiding the splash, soft keyboard posts, the no-network dialog and the
 * bridge inside MainActivity's tab fragment. Pages are opened with PageDriver. Activities a page
 * starts are taken from the shadow's queue of started intents and built by started(), so a test
 * holds a chain of WebActivity instances whose finishing state shows which pages closed. Packets
 * to those later pages go through PageBridgeTest.send, since PageDriver wraps only its own
 * activity.
 */
package com.pelrerex.hrbrid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.pelrerex.hrbrid.common.activity.UpgradeActivity;
import com.pelrerex.hrbrid.common.fragment.TabFragment;
import com.pelrerex.hrbrid.common.views.TipsDialog;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.AppUtil;
import com.pelrerex.hrbrid.util.UrlUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.pelrerex.hrbrid.PageBridgeTest.backKey;
import static com.pelrerex.hrbrid.PageBridgeTest.count;
import static com.pelrerex.hrbrid.PageBridgeTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PageNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the payload fragment for PageBridgeTest.send, including its leading comma, with
     * type, url, router and query placed as given.
     */
    private static String jump(int type, String url, String router, String query) {
        return ",\"data\":{\"type\":" + type + ",\"url\":\"" + url + "\",\"router\":\"" + router + "\",\"query\":\"" + query + "\"}";
    }

    private static WebActivity started(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started page can be
        // taken only once and in order. The intent is then built into a set-up WebActivity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WebActivity.class, next).setup().get();
    }

    @Test // J6 + PageController: jumpToPage opens pages, reopening an open URL closes the pages above it, type 2 opens outside
    public void jumpToPageOpensAndReopensPages() {
        PageDriver page = PageDriver.open();
        page.subscribe("response/*");
        String id = page.send("publish", "request/page/jumpToPage", "{\"type\":0,\"url\":\"/dist/index.html\",\"router\":\"/home\",\"query\":\"a=1\"}");
        assertEquals(0, page.answer("request/page/jumpToPage", id).get("status").getAsInt());
        WebActivity a = started(page.activity);
        // For type 0, the new page's URL is getPageUrl for the same arguments plus "&browsHeight="
        // and the height from AppUtil.getBrowsHeight.
        assertEquals(UrlUtil.getPageUrl(app, (byte) 0, "/dist/index.html", "/home", "a=1") + "&browsHeight="
                + AppUtil.getBrowsHeight(page.activity), a.getUrl());
        // For type 1, the given URL is used as is, with "&browsHeight=" appended directly.
        send(a.getWebView(), "publish", "request/page/jumpToPage", "j1", 0, jump(1, "http://127.0.0.1/b", "", ""));
        WebActivity b = started(a);
        assertTrue(b.getUrl().startsWith("http://127.0.0.1/b&browsHeight="));
        send(b.getWebView(), "publish", "request/page/jumpToPage", "j2", 0, jump(1, "http://127.0.0.1/c", "/r", "q=1"));
        WebActivity c = started(b);
        // Type 2 starts no WebActivity. It sends an ACTION_VIEW intent whose data is
        // url#router?query.
        send(c.getWebView(), "publish", "request/page/jumpToPage", "j3", 0, jump(2, "https://127.0.0.1/out", "/r", "q=1"));
        Intent view = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/out#/r?q=1", view.getDataString());
        // Jumping again to the URL that a already shows starts nothing. Instead it finishes c and
        // b, the pages above a, and leaves a and the first page open.
        send(c.getWebView(), "publish", "request/page/jumpToPage", "j4", 0, jump(0, "/dist/index.html", "/home", "a=1"));
        assertNull(shadowOf(c).getNextStartedActivity());
        assertTrue(c.isFinishing() && b.isFinishing());
        assertFalse(a.isFinishing() || page.activity.isFinishing());
        // exitApp sent from a finishes a and the first page too.
        send(a.getWebView(), "publish", "request/other/exitApp", "j5", 0, "");
        assertTrue(a.isFinishing() && page.activity.isFinishing());
    }

    @Test // rule: UrlUtil.getPageUrl for type 0 (asset, unzipped copy, "/" router), and any other type
    public void pageUrlPerType() throws Exception {
        String common = UrlUtil.getUrlCommParam(app);
        // When DIR_H5 exists, type 0 points at the unzipped copy, with the common parameters and
        // then the query after "#router?".
        new File(BinatoneConfig.DIR_H5).mkdirs();
        assertEquals("file:///" + BinatoneConfig.UN_ZIP_NAME + "/H5/code/i.html#/r?" + common + "&a=1",
                UrlUtil.getPageUrl(app, (byte) 0, "/i.html", "/r", "a=1"));
        try (Stream<Path> files = Files.walk(Paths.get(BinatoneConfig.DIR_H5))) {
            // The tree is deleted in reverse path order so files go before their folders, because
            // File.delete fails on a non-empty folder.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
        // Without the unzipped copy, the asset path is used. With router "/" and a null query, the
        // URL has no "#" part and ends with the common parameters.
        assertEquals("file:///android_asset/H5/code/i.html?" + common, UrlUtil.getPageUrl(app, (byte) 0, "/i.html", "/", null));
        // Type 3 yields an empty string.
        assertEquals("", UrlUtil.getPageUrl(app, (byte) 3, "http://127.0.0.1/i", "/r", "a=1"));
    }

    @Test // J6: updateApp starts UpgradeActivity, openThirdUrl views outside, back goes back then closes, exitApp closes all
    public void updateThirdUrlBackAndExit() {
        PageDriver page = PageDriver.open();
        // updateApp starts UpgradeActivity and openThirdUrl starts ACTION_VIEW. Each check takes
        // its intent from the queue, so the order of these requests matters.
        page.request("request/page/updateApp", null);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(page.activity).getNextStartedActivity().getComponent().getClassName());
        page.request("request/system/openThirdUrl", "{\"url\":\"https://127.0.0.1/third\"}");
        Intent view = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://127.0.0.1/third", view.getDataString());
        page.request("request/page/jumpToPage", "{\"type\":1,\"url\":\"http://127.0.0.1/a\"}");
        WebActivity a = started(page.activity);
        // While the WebView can go back, back calls goBack once and the page stays. Once it
        // cannot, back finishes only this page.
        shadowOf(a.getWebView()).setCanGoBack(true);
        send(a.getWebView(), "publish", "request/page/back", "b1", 0, "");
        assertEquals(1, shadowOf(a.getWebView()).getGoBackInvocations());
        assertFalse(a.isFinishing());
        shadowOf(a.getWebView()).setCanGoBack(false);
        send(a.getWebView(), "publish", "request/page/back", "b2", 0, "");
        assertTrue(a.isFinishing());
        assertFalse(page.activity.isFinishing());
        // exitApp from the second page finishes the first one as well.
        send(a.getWebView(), "publish", "request/other/exitApp", "e1", 0, "");
        assertTrue(page.activity.isFinishing());
    }

    @Test // J6: blockUI makes back post returnKeyClicked and stay; unblockUI lets back close the page
    public void blockUIHoldsTheBackKey() {
        PageDriver page = PageDriver.open();
        page.subscribe("ack/*");
        page.subscribe("post/*");
        // A duration of 0 is used, and the ack with status 0 is awaited before pressing back.
        String block = page.send("publish", "post/other/blockUI", "{\"color\":0,\"alpha\":0.5,\"duration\":0}");
        assertEquals(0, page.await("ack/other/blockUI", block).get("status").getAsInt());
        // While blocked, back only posts returnKeyClicked. After unblockUI, back finishes the
        // activity, and the count stays at 1.
        backKey(page.activity);
        assertFalse(page.activity.isFinishing());
        assertEquals(1, count("post/other/returnKeyClicked", null));
        page.await("ack/other/unblockUI", page.send("publish", "post/other/unblockUI", "{}"));
        backKey(page.activity);
        assertTrue(page.activity.isFinishing());
        assertEquals(1, count("post/other/returnKeyClicked", null));
    }

    @Test // J6: on a main URL the first back shows once_more_exit_app, a second within 3 s closes all pages
    public void backTwiceOnMainPageExits() {
        // The page opens with router /home/main, and setMainUrl registers "home". From then on,
        // the back key asks for confirmation instead of going back.
        PageDriver page = PageDriver.open(UrlUtil.getPageUrl(app, (byte) 0, "/dist/index.html", "/home/main", null));
        page.subscribe("response/*");
        assertEquals(0, page.call("request/other/setMainUrl", "{\"urls\":[\"home\"]}").get("status").getAsInt());
        backKey(page.activity);
        assertEquals(app.getString(R.string.once_more_exit_app), ShadowToast.getTextOfLatestToast());
        // Moving the looper clock 3.1 s forward passes the 3 s window, so the next back shows the
        // toast again (2 toasts) and does not close the page. The third back comes right after and
        // closes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        backKey(page.activity);
        assertFalse(page.activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        backKey(page.activity);
        assertTrue(page.activity.isFinishing());
    }

    @Test // J6: post/page/startShowH5 is acked and hides the splash 2 s later; the page listens once however often it resumes
    public void startShowH5HidesTheSplash() {
        PageDriver page = PageDriver.open();
        // Pausing and resuming must not add a second receiver for action_finish_splash.
        page.controller.pause().resume();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("action_finish_splash")).size());
        page.subscribe("ack/*");
        page.await("ack/page/startShowH5", page.send("publish", "post/page/startShowH5", null));
        View splash = page.activity.findViewById(R.id.layout_splash);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // idleFor moves the main looper clock forward so the delayed hide runs. The splash is
        // still visible right after the ack and is gone after 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, page.activity.getWebView().getVisibility());
    }

    @Test // J6: the soft keyboard opening and closing over the page are posted as status 1 then 0
    public void softKeyboardNoticesArePosted() {
        PageDriver page = PageDriver.open();
        page.subscribe("post/*");
        // Halving the shadow display height and dispatching a global layout is reported as status
        // 1. Restoring the height and dispatching again is reported as 0, which gives the list
        // "[1, 0]".
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = page.activity.getWindow().getDecorView().getHeight();
        display.setHeight(height / 2);
        page.activity.getWebView().getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(height);
        page.activity.getWebView().getViewTreeObserver().dispatchOnGlobalLayout();
        page.idle();
        assertEquals("[1, 0]", PageDriver.received().stream().filter(p -> p.get("topic").getAsString().equals("post/other/softKeyboardStateChanged"))
                .map(p -> p.getAsJsonObject("data").get("status").getAsInt()).collect(Collectors.toList()).toString());
    }

    @Test // J6: a page opened without network shows the TipsDialog whose button closes the page
    public void noNetworkDialogClosesThePage() {
        // The network is removed before the page opens so the dialog appears during setup.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PageDriver page = PageDriver.open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TipsDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(page.activity.isFinishing());
    }

    @Test // J23: MainActivity's TabFragment hands packets to TopicManager; blockUI blocks back until unblockUI
    public void tabPageBridgesAndBlocksBack() {
        // MainActivity is not opened through PageDriver, so reset is called here to clear the
        // singletons and recorded scripts. The WebView is found inside the TabFragment, and
        // packets are sent with PageBridgeTest.send.
        PageDriver.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabFragment tab = (TabFragment) main.getFragmentManager().findFragmentById(R.id.fl_container);
        WebView web = tab.getView().findViewById(R.id.web_view);
        send(web, "subscribe", "response/*", "s1", 0, "");
        send(web, "subscribe", "ack/*", "s2", 0, "");
        send(web, "subscribe", "post/*", "s3", 0, "");
        send(web, "publish", "request/data/getCache", "t1", 0, ",\"data\":{\"data\":[\"k\"]}");
        assertEquals(1, count("response/data/getCache", "t1"));
        send(web, "publish", "post/other/blockUI", "t2", 0, ",\"data\":{}");
        assertEquals(1, count("ack/other/blockUI", "t2"));
        // While blockUI is in effect, back on MainActivity only posts returnKeyClicked. After
        // unblockUI, back finishes MainActivity.
        backKey(main);
        assertFalse(main.isFinishing());
        assertEquals(1, count("post/other/returnKeyClicked", null));
        send(web, "publish", "post/other/unblockUI", "t3", 0, ",\"data\":{}");
        backKey(main);
        assertTrue(main.isFinishing());
    }
}
