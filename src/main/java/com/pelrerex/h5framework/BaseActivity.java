package com.pelrerex.h5framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base screen: sets the layout from getActivityLayout() and then runs findView(), initData(),
 * initUI() and initListener(), in that order, inside onCreate.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected Activity mActivity;
    protected String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getActivityLayout());
        findView();
        initData();
        initUI();
        initListener();
    }

    protected abstract int getActivityLayout();

    /** Finds the views of the layout. */
    protected void findView() {
    }

    /** Reads the screen's data (intent extras and the like). */
    protected void initData() {
    }

    /** Sets up the views with the data. */
    protected void initUI() {
    }

    /** Registers listeners. */
    protected void initListener() {
    }

    public Context getContext() {
        return this;
    }

    /** Starts the activity; the caller finishes or animates itself. */
    protected void startActivity4I(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
    }
}
