/*
 * Watches every global layout of a view tree and turns a change in the visible window frame into
 * open or close callbacks for the registered listeners. The constructor registers the helper with
 * the view's tree observer at once, so a listener added later only hears transitions from later
 * layouts. The opened flag makes each callback fire once per transition instead of on every layout
 * pass.
 */
package com.pelrerex.hrbrid.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the soft keyboard opening and closing over a view, judged from how much of the window's
 * height the visible frame loses (more than a quarter means the keyboard is up).
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View rootView;
    private boolean opened;

    public SoftKeyboardStateHelper(View rootView) {
        this.rootView = rootView;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int height = rootView.getRootView().getHeight();
        // The keyboard height is the root view's height minus the visible frame's bottom. For
        // example, a 2000 px root with the visible bottom at 1200 gives 800, which is above 2000/4
        // = 500, so the keyboard counts as opened.
        int keyboardHeight = height - visible.bottom;
        // height > 0 keeps an unmeasured root from being reported as opened.
        if (!opened && height > 0 && keyboardHeight > height / 4) {
            opened = true;
            for (SoftKeyboardStateListener l : listeners) {
                l.onSoftKeyboardOpened(keyboardHeight);
            }
        } else if (opened && keyboardHeight <= height / 4) {
            opened = false;
            for (SoftKeyboardStateListener l : listeners) {
                l.onSoftKeyboardClosed();
            }
        }
    }
}
