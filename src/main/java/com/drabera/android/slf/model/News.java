/*
 * Carries only a timestamp, which stays 0 until it is set.
 */
package com.drabera.android.slf.model;

public class News {

	private long timestamp;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
