/*
 * Byte codes for where a URL points: local, remote inside or remote outside.
 */
package com.pelrerex.hrbrid.constant;

public class UrlType {
	public final static byte LOCAL = 0;
	public final static byte REMOTE_INSIDE = 1;
	public final static byte REMOTE_OUTSIDE = 2;
}
