/*
 * Web fragment that connects its page to app-wide helpers. initData casts the host to
 * MainActivity, gets a TopicManager for this fragment and registers the fragment with the shared
 * PageController. Later calls send received data to the TopicManager, new-page requests to
 * PageController and tab or back changes to MainActivity. The three fields stay null until
 * initData runs, so the delegating methods need it to run first.
 */
package com.pelrerex.hrbrid.common.fragment;

import android.webkit.WebView;

import com.pelrerex.h5framework.BaseWebFragment;
import com.pelrerex.hrbrid.MainActivity;
import com.pelrerex.hrbrid.R;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.util.PageController;

public class TabFragment  extends BaseWebFragment {

    private TopicManager topicManager;
    private PageController pageController;

    private   MainActivity mainActivity;

    /**
     * Returns null until initData has run.
     */
    public TopicManager getTopicManager(){
        return topicManager;
    }

    @Override
    protected int getFragmentLayout(){
        return R.layout.web;
    }

    @Override
    protected void initData(){
        // Throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity)mActivity;
        topicManager = TopicManager.getInstance(this);

        pageController = PageController.getInstance();
        pageController.addWebPage(this);
    }

    @Override
    public void dataReceived(String rec){
        topicManager.dataReceived(rec);
    }

    @Override
    public void closePage(){}

    @Override
    public void back(){}

    @Override
    public void agreeLicence(){}

    @Override
    public void back2sleepHelper(){}

    @Override
    public void openNewPage(String url){
        pageController.openNewPage(mActivity, url);
    }

    @Override
    public void enableTabOrBack(int flag){
        mainActivity.enableTabOrBack(flag);
    }

    @Override
    public void disableTabOrBack(int flag, float alpha, int returnHint){
        mainActivity.disableTabOrBack(flag, alpha, returnHint);
    }

    @Override
    public void receiveDataFromJS(String data){}

    @Override
    public void webViewSetting(WebView wv){}
}
