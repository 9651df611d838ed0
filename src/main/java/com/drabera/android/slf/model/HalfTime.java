/*
 * An event that carries the half-time score. Both scores are required attributes, so a halftime
 * element without them fails to read.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "halftime", strict = false)
public class HalfTime extends Event {

	@Attribute
	private int homeScore;

	@Attribute
	private int awayScore;

	public int getHomeScore() {
		return homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}
}
