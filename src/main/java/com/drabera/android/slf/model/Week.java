/*
 * Maps one week of games and links each game back to it after reading. Its number and season are
 * not in the XML and must be set by the caller. getGameById finds a game by id, and updateMinutes
 * copies live minutes onto the games in order.
 */
package com.drabera.android.slf.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import java.util.List;

@Root(name = "week", strict = false)
public class Week {

	@Attribute
	private int version;

	@Attribute(name = "final", required = false)
	private boolean isFinal;

	@ElementList(entry = "game", inline = true, required = false)
	private List<Game> games;

	/**
	 * Not mapped from XML; callers must set it, since Game uses it to fetch details and rosters.
	 */
	private int no;

	private String season;

	/**
	 * Runs after the list is read, so each game knows its week before any details are fetched.
	 */
	@Commit
	private void commit() {
		if (games != null) {
			for (Game game : games) {
				game.setWeek(this);
			}
		}
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public void setSeason(String season) {
		this.season = season;
	}

	public int getVersion() {
		return version;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public List<Game> getGames() {
		return games;
	}

	/**
	 * Linear search; returns null when there are no games or none matches.
	 */
	public Game getGameById(int id) {
		if (games != null) {
			for (Game game : games) {
				if (game.getId() == id) {
					return game;
				}
			}
		}
		return null;
	}

	// the minutes of the check answer, one for each live game in the order of the week
	public void updateMinutes(List<String> minutes) {
		int i = 0;
		if (games != null) {
			for (Game game : games) {
				// Only live games take a minute, in week order. With games A (on), B (not on) and
				// C (on) and minutes ["12","40"], A gets 12 and C gets 40. Extra minutes are
				// ignored, and a non-number throws NumberFormatException.
				if (game.isOn() && i < minutes.size()) {
					game.setMinute(Integer.parseInt(minutes.get(i++)));
				}
			}
		}
	}
}
