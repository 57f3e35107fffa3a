/*
 * Keeps a stack of the open web pages so a url is shown only once: opening a url that a stacked
 * page already shows closes every page above it instead of starting a new activity. Pages enter
 * through addWebPage and leave through removeWebPage, and closeAllPage empties the stack from the
 * top.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.hrbrid.WebActivity;

import java.util.Stack;

public class PageController {
    private Stack<IWebPage> webPageStack = new Stack<IWebPage>();
    private static PageController instance;
    private static final byte[] mLock = new byte[0];


    private PageController() {
    }

    /**
     * Double-checked locking on a private lock object creates one controller on first use.
     */
    public static PageController getInstance() {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new PageController();
                }
            }
        }
        return instance;
    }

    public void addWebPage(IWebPage webPage) {
        // No duplicate check; the same page can be stacked twice.
        webPageStack.add(webPage);
    }

    public void openNewPage(Context mContext, String url) {
        IWebPage historyWebPage = getHistoryWebPage(url);
        if (historyWebPage == null) {
            // A new WebActivity receives the url under the extra_url key.
            Intent iWeb = new Intent(mContext, WebActivity.class);
            iWeb.putExtra("extra_url", url);
            mContext.startActivity(iWeb);
        } else {
            openHistoryWebPage(historyWebPage);
        }
    }

    public void removeWebPage(IWebPage webPage) {
        if (webPage != null)
            webPageStack.remove(webPage);
    }

    public void closeAllPage() {
        // Pops top first, so pages close newest to oldest and the stack ends empty.
        while (webPageStack.size() > 0) {
            IWebPage webPage = webPageStack.pop();
            webPage.closePage();
        }

    }

    private IWebPage getHistoryWebPage(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Stack iteration runs from the bottom, so with two pages on the same url the oldest
            // one is chosen; an empty url never matches.
            for (IWebPage page : webPageStack) {
                String webPageUrl = page.getUrl();
                if (url.equals(webPageUrl)) {
                    return page;
                }
            }
        }
        return null;
    }

    //出栈直到目标页面，并关闭其上方的所有页面
    private void openHistoryWebPage(IWebPage iWebPage) {
        if (!webPageStack.isEmpty() && iWebPage != null) {
            IWebPage curPage;
            while (true) {
                // The target stays open and goes back on the stack. For example, with stack
                // [A, B, C], reopening A closes C and B.
                curPage = webPageStack.pop();
                if (curPage != iWebPage) {
                    curPage.closePage();
                } else {
                    webPageStack.push(curPage);
                    break;
                }
            }
        }
    }
}
