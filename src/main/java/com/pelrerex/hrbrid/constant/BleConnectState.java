/*
 * Byte codes for a Bluetooth link state: connected, connecting, disconnected.
 */
package com.pelrerex.hrbrid.constant;

public class BleConnectState {
	public final static byte CONNECTED = 0;
	public final static byte CONNECTING = 1;
	public final static byte DISCONNECT = 2;
}
