/*
 * Byte levels for a message: request only (0) or needing a receiver (1).
 */
package com.pelrerex.hrbrid.constant;

public final class MsgLevel {
	public final static byte ONLY_REQUEST = 0;
	public final static byte NEED_RECEIVER = 1;
}
