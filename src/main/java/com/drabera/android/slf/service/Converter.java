/*
 * Each public method fetches one URI through read and maps it with a single Simple Persister. The
 * config document feeds three methods, each of which fetches it anew. Failures take two forms.
 * Week, details, rosters, teams and scorers throw IOException. Config, current week, point table
 * and news log the error and return null, -1 or false.
 */
package com.drabera.android.slf.service;

import com.drabera.android.slf.model.GameDetails;
import com.drabera.android.slf.model.GameRosters;
import com.drabera.android.slf.model.News;
import com.drabera.android.slf.model.PointTable;
import com.drabera.android.slf.model.SpecialWeekData;
import com.drabera.android.slf.model.Team;
import com.drabera.android.slf.model.TopScorers;
import com.drabera.android.slf.model.Week;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the service's documents (file: or http: URIs) into the model.
 */
public class Converter {

	private final Serializer xmlEngine = new Persister();

	/**
	 * Only the attributes and list the converter uses are mapped; strict = false lets the document
	 * carry more.
	 */
	@Root(name = "config", strict = false)
	static class RemoteConfig {
		@Attribute
		int weekCount;
		@Attribute(required = false)
		int customAd;
		@ElementList(entry = "special", inline = true, required = false)
		List<SpecialWeekData> specialWeeks;
	}

	@Root(name = "teams", strict = false)
	static class Teams {
		@ElementList(entry = "team", inline = true)
		List<Team> teams;
	}

	/**
	 * Wraps any parse failure in an IOException that names the URI, so callers see one exception
	 * type for both fetch and parse errors.
	 */
	private <T> T read(Class<T> type, URI uri) throws IOException {
		String content = Util.readFromUrl(uri, Settings.getConnectionCheckTimeout());
		try {
			return xmlEngine.read(type, content);
		} catch (Exception e) {
			throw new IOException("can't read " + uri, e);
		}
	}

	/**
	 * Returns null instead of throwing; each caller turns that into its own fallback.
	 */
	private RemoteConfig readRemoteConfig(URI uri) {
		try {
			return read(RemoteConfig.class, uri);
		} catch (IOException e) {
			Debug.e(null, e);
			return null;
		}
	}

	public Week makeWeekData(URI uri) throws IOException {
		return read(Week.class, uri);
	}

	public GameDetails makeGameDetails(URI uri) throws IOException {
		return read(GameDetails.class, uri);
	}

	public GameRosters makeGameRosters(URI uri) throws IOException {
		return read(GameRosters.class, uri);
	}

	public int makeCurrentWeek(URI uri) {
		try {
			// The body must be a whole number, with surrounding whitespace allowed; anything else,
			// or a failed fetch, gives -1.
			return Integer.parseInt(Util.readFromUrl(uri, Settings.getConnectionCheckTimeout()).trim());
		} catch (Exception e) {
			Debug.e(null, e);
			return -1;
		}
	}

	/**
	 * null means the config could not be read; an empty map means it was read but lists no special
	 * weeks.
	 */
	public Map<Integer, SpecialWeekData> makeSpecialWeeksData(URI uri) {
		RemoteConfig config = readRemoteConfig(uri);
		if (config == null) {
			return null;
		}
		Map<Integer, SpecialWeekData> specialWeeks = new HashMap<Integer, SpecialWeekData>();
		if (config.specialWeeks != null) {
			for (SpecialWeekData data : config.specialWeeks) {
				specialWeeks.put(data.getWeek(), data);
			}
		}
		return specialWeeks;
	}

	public int makeWeekCount(URI uri) {
		RemoteConfig config = readRemoteConfig(uri);
		return config == null ? -1 : config.weekCount;
	}

	public boolean makeCustomAdFlag(URI uri) {
		RemoteConfig config = readRemoteConfig(uri);
		// Only a customAd of exactly 1 turns the flag on; a missing attribute reads as 0.
		return config != null && config.customAd == 1;
	}

	public Map<String, Team> makeTeams(URI uri) throws IOException {
		Map<String, Team> teams = new HashMap<String, Team>();
		// Keyed by name, so a repeated name keeps the last team read.
		for (Team team : read(Teams.class, uri).teams) {
			teams.put(team.getName(), team);
		}
		return teams;
	}

	public PointTable makePointTable(URI uri) {
		try {
			return read(PointTable.class, uri);
		} catch (IOException e) {
			Debug.e(null, e);
			return null;
		}
	}

	public TopScorers makeTopScorers(URI uri) throws IOException {
		return read(TopScorers.class, uri);
	}

	public News makeNews(URI uri) {
		try {
			// Only checks that the URI can be read; the body is dropped and the returned News has
			// timestamp 0.
			Util.readFromUrl(uri, Settings.getConnectionCheckTimeout());
			return new News();
		} catch (IOException e) {
			Debug.e(null, e);
			return null;
		}
	}
}
