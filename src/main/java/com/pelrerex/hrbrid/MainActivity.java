package com.pelrerex.hrbrid;

import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pelrerex.h5framework.BaseActivity;
import com.pelrerex.hrbrid.common.fragment.TabFragment;
import com.pelrerex.hrbrid.topic.TopicManager;
import com.pelrerex.hrbrid.topic.bean.rsp.JsResponsePacket;
import com.pelrerex.hrbrid.util.UrlUtil;

/**
 * Hosts one {@link TabFragment} that loads the app's H5 page. While the page blocks the UI
 * ({@link #disableTabOrBack}), the Back key is consumed and reported to the page, as in
 * {@link WebActivity}. Nothing in the app starts it; it is reached by an explicit intent.
 */
public class MainActivity extends BaseActivity {
    private TabFragment tabFragment;
    private boolean disableBackKey;

    @Override
    protected int getActivityLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initUI() {
        // After a re-creation the fragment manager has restored the fragment already.
        Fragment current = getFragmentManager().findFragmentById(R.id.fl_container);
        if (current instanceof TabFragment) {
            tabFragment = (TabFragment) current;
            return;
        }
        tabFragment = new TabFragment();
        Bundle args = new Bundle();
        args.putString("extra_url", "file:///android_asset/H5/code/dist/index.html?" + UrlUtil.getUrlCommParam(this));
        tabFragment.setArguments(args);
        getFragmentManager().beginTransaction().add(R.id.fl_container, tabFragment).commit();
    }

    /** Clears the Back-key block; the flag is ignored. */
    public void enableTabOrBack(int flag) {
        disableBackKey = false;
    }

    /** Sets the Back-key block; the parameters are ignored. */
    public void disableTabOrBack(int flag, float alpha, int returnHint) {
        disableBackKey = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && disableBackKey) {
            TopicManager topicManager = tabFragment == null ? null : tabFragment.getTopicManager();
            if (topicManager != null) {
                String topic = TopicManager.getNoticeTopic("/other/returnKeyClicked");
                topicManager.publish(JsResponsePacket.getJsPacket(topic, null));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
