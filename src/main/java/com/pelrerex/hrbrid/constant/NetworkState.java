/*
 * Byte codes for connectivity: none, mobile data or Wi-Fi.
 */
package com.pelrerex.hrbrid.constant;

public class NetworkState {
	public final static byte DISCONNECT = 0;
	public final static byte MOBILE_DATA = 1;
	public final static byte WIFI = 2;
}
