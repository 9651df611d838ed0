/*
 * Maps a game's details document: a version number and a single list mixing events, half-time
 * markers and messages.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "details", strict = false)
public class GameDetails {

	@Attribute
	private int version;

	/**
	 * The union maps each element name to its class, so event, halftime and message entries all
	 * land in one list typed as Event. Each is optional, so the list can be null when none appear.
	 */
	@ElementListUnion({
			@ElementList(entry = "event", type = Event.class, inline = true, required = false),
			@ElementList(entry = "halftime", type = HalfTime.class, inline = true, required = false),
			@ElementList(entry = "message", type = PlainMessage.class, inline = true, required = false) })
	private List<Event> events;

	public int getVersion() {
		return version;
	}

	public List<Event> getEvents() {
		return events;
	}
}
