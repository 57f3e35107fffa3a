package com.pelrerex.h5framework;

import android.app.Activity;
import android.webkit.WebView;

import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.h5framework.util.WebViewHelper;
import com.pelrerex.hrbrid.R;

/**
 * Activity that hosts one H5 page. The layout must contain the WebView {@code web_view}; the URL
 * comes from the intent extra {@code extra_url}. The JavaScript bridge is set up by
 * {@link WebViewHelper#setup(WebView, IWebPage)}.
 */
public abstract class BaseWebActivity extends BaseActivity implements IWebPage {
    public static final String EXTRA_URL = "extra_url";
    protected String url;
    private WebView webView;

    @Override
    protected void findView() {
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void initUI() {
        WebViewHelper.setup(webView, this);
        webView.loadUrl(url);
    }

    @Override
    protected void initListener() {
    }

    public WebView getWebView() {
        return webView;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getUrl() {
        String current = webView == null ? null : webView.getUrl();
        return current != null ? current : url;
    }

    @Override
    public void returnData2Js(String base64Json) {
        WebViewHelper.returnData2Js(webView, this, base64Json);
    }
}
