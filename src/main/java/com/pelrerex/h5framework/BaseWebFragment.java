package com.pelrerex.h5framework;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelrerex.h5framework.interfs.IWebPage;
import com.pelrerex.h5framework.util.WebViewHelper;
import com.pelrerex.hrbrid.R;

/**
 * Fragment that hosts one H5 page. The layout must contain the WebView {@code web_view}; the URL
 * comes from the argument {@code extra_url}. The JavaScript bridge is the same as in
 * BaseWebActivity.
 */
public abstract class BaseWebFragment extends Fragment implements IWebPage {
    public static final String EXTRA_URL = "extra_url";
    protected Activity mActivity;
    protected String url;
    private WebView webView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    protected abstract int getFragmentLayout();

    /** Runs in onCreateView, after attach and before the page loads. */
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentLayout(), container, false);
        webView = root.findViewById(R.id.web_view);
        // A fragment has no splash flow, so the page is shown at once.
        View splash = root.findViewById(R.id.layout_splash);
        if (splash != null) {
            splash.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        url = args == null ? null : args.getString(EXTRA_URL);
        WebViewHelper.setup(webView, this);
        initData();
        webView.loadUrl(url);
        return root;
    }

    @Override
    public Context getContext() {
        return mActivity;
    }

    @Override
    public String getUrl() {
        String current = webView == null ? null : webView.getUrl();
        return current != null ? current : url;
    }

    @Override
    public void returnData2Js(String base64Json) {
        WebViewHelper.returnData2Js(webView, mActivity, base64Json);
    }
}
