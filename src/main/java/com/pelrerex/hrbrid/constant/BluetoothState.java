/*
 * Byte codes for Bluetooth being disabled (0) or enabled (1).
 */
package com.pelrerex.hrbrid.constant;

public class BluetoothState {
	public final static byte DISABLE = 0;
	public final static byte ENABLE = 1;
}
