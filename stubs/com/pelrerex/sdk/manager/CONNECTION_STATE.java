// Stand-in for the sleep-device SDK: connection states.
package com.pelrerex.sdk.manager;

public enum CONNECTION_STATE {
    CONNECTED(0), CONNECTING(1), DISCONNECT(2);

    private final int value;

    CONNECTION_STATE(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
