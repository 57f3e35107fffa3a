package com.pelrerex.hrbrid.common.views;

/**
 * Click callbacks of the two buttons of a {@link CommonDialog}. The dialog does not dismiss itself,
 * so each callback decides whether to close it.
 */
public interface UnifiedButtonListender {
    void leftButton(CommonDialog dialog);

    void rightButton(CommonDialog dialog);
}
