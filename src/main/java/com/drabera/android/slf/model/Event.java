package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/** A game event: 1 goal, 2 yellow card, 3 red card, 4 substitution; 8 half time, 9 plain message. */
@Root(name = "event", strict = false)
public class Event {

	@Attribute
	private int type;

	// 2: home team, 3: away team
	@Attribute(required = false)
	private int teamType;

	@Attribute(required = false)
	private String player;

	@Attribute(required = false)
	private int minute;

	// name of the event's drawable
	@Attribute(name = "image", required = false)
	private String imageUrl;

	public int getType() {
		return type;
	}

	public int getTeamType() {
		return teamType;
	}

	public String getPlayer() {
		return player;
	}

	public int getMinute() {
		return minute;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
