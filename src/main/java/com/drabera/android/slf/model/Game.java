/*
 * Maps one game element from XML and adds what parsing can't give. After reading, commit turns the
 * date string into a local Date. The owning week sets itself on each game. Details and rosters are
 * fetched through the content service on demand and kept on the game. Status strings drive isOn,
 * ended and the winner checks.
 */
package com.drabera.android.slf.model;

import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Util;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

import java.io.IOException;
import java.util.Date;

@Root(name = "game", strict = false)
public class Game {

	@Attribute
	private int id;

	// null: not started, MB / 2Y: playing, DA: half time, MS: full time, MT: postponed
	@Attribute(required = false)
	private String status;

	@Attribute(required = false)
	private int minute;

	@Attribute(name = "datetime", required = false)
	private String time;

	@Attribute(required = false)
	private String bets;

	@Element(name = "home")
	private Team homeTeam;

	@Element(name = "away")
	private Team awayTeam;

	/**
	 * Not mapped from XML; commit sets it from time.
	 */
	private Date datetime;
	/**
	 * Set by Week.commit. It must be set before getGameDetails or getGameRosters, which read its
	 * number.
	 */
	private Week week;
	private Game firstLegGame;
	/**
	 * The details from the last fetch; getGameDetailsVersion reads them.
	 */
	private GameDetails gameDetails;
	private GameRosters gameRosters;

	/**
	 * Runs after Simple has filled the attributes. A missing datetime leaves datetime null, and an
	 * exception from parsing the time propagates out of the read.
	 */
	@Commit
	private void commit() throws Exception {
		if (time != null) {
			datetime = Util.adjustToLocalTime(Util.getGameTimeFormat().parse(time));
		}
	}

	public int getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public Date getDatetime() {
		return datetime;
	}

	public String[] getBets() {
		// A comma-separated string gives one entry per part, e.g. "1.5,3,2" gives three; null
		// stays null.
		return bets == null ? null : bets.split(",");
	}

	public Team getHomeTeam() {
		return homeTeam;
	}

	public Team getAwayTeam() {
		return awayTeam;
	}

	public Week getWeek() {
		return week;
	}

	public void setWeek(Week week) {
		this.week = week;
	}

	public Game getFirstLegGame() {
		return firstLegGame;
	}

	public void setFirstLegGame(Game firstLegGame) {
		this.firstLegGame = firstLegGame;
	}

	/**
	 * Half time (DA) counts as on, along with MB and 2Y.
	 */
	public boolean isOn() {
		return "MB".equals(status) || "DA".equals(status) || "2Y".equals(status);
	}

	public boolean ended() {
		return "MS".equals(status);
	}

	/**
	 * Scores are Integer and may be missing, so both must be present before they are compared.
	 */
	public boolean hasScore() {
		return homeTeam.getScore() != null && awayTeam.getScore() != null;
	}

	/**
	 * A draw, or a game that has not ended, gives false for both winner checks.
	 */
	public boolean isWinnerH() {
		return ended() && hasScore() && homeTeam.getScore() > awayTeam.getScore();
	}

	public boolean isWinnerA() {
		return ended() && hasScore() && awayTeam.getScore() > homeTeam.getScore();
	}

	public GameDetails getGameDetails() throws IOException {
		return getGameDetails(false);
	}

	public GameDetails getGameDetails(boolean forceFetch) throws IOException {
		// Each call goes to the service and replaces the stored details with what it returns,
		// whatever forceFetch is. The id is passed both as a string and as a number.
		gameDetails = ContentService.getInstance().getGameDetails(String.valueOf(id), week.getNo(), id, forceFetch);
		return gameDetails;
	}

	public GameRosters getGameRosters() throws IOException {
		return getGameRosters(false);
	}

	public GameRosters getGameRosters(boolean forceFetch) throws IOException {
		gameRosters = ContentService.getInstance().getGameRosters(String.valueOf(id), week.getNo(), id, forceFetch);
		return gameRosters;
	}

	// -1 while the details have not been loaded
	public int getGameDetailsVersion() {
		return gameDetails == null ? -1 : gameDetails.getVersion();
	}

	/**
	 * Like the details version: -1 until rosters have been loaded.
	 */
	public int getGameRostersVersion() {
		return gameRosters == null ? -1 : gameRosters.getVersion();
	}
}
