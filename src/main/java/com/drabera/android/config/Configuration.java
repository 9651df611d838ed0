/*
 * Holds the current season as a plain mutable string, with no checks on what is set.
 */
package com.drabera.android.config;

public class Configuration {

	private String currentSeason;

	public String getCurrentSeason() {
		return currentSeason;
	}

	public void setCurrentSeason(String currentSeason) {
		this.currentSeason = currentSeason;
	}
}
