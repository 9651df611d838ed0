/*
 * Maps a rosters document: a version and two lists of player names, each wrapped in its own home
 * or away element with one player entry per name.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "rosters", strict = false)
public class GameRosters {

	@Attribute
	private int version;

	/**
	 * Not inline and required by default, so both wrapper elements must be present for the read to
	 * succeed.
	 */
	@ElementList(name = "home", entry = "player")
	private List<String> home;

	@ElementList(name = "away", entry = "player")
	private List<String> away;

	public int getVersion() {
		return version;
	}

	public List<String> getHome() {
		return home;
	}

	public List<String> getAway() {
		return away;
	}
}
