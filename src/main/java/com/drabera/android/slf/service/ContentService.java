/*
 * Lazily created singleton that fetches league data over HTTP, caches it and serves it to the rest
 * of the app. Every URL builder first calls refreshHostsIfNeeded, so any fetch can start with a
 * lookup on the router service, which names the data host and the other hosts. Week data, game
 * details and rosters go through getObjectFromCache, which checks an in-memory map, then a file
 * under cacheBase, then downloads, and converts the file by calling a named Converter method
 * through reflection. Other data sits in fields, with a timestamp or a null check deciding when to
 * fetch again. The refresh methods poll check endpoints whose comma-separated replies say what to
 * refetch and carry new polling intervals.
 */
package com.drabera.android.slf.service;

import com.drabera.android.config.Configuration;
import com.drabera.android.es.R;
import com.drabera.android.exception.SlfException;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.model.Game;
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

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Servis catiisi.
 */
public class ContentService {

	/**
	 * Created by getInstance and dropped by resetInstance.
	 */
	private static ContentService instance;
	/**
	 * Marker value inside a refresh reply; extractAdditionalInfo reads the three flags that follow
	 * it.
	 */
	private static final int PIGGY_BACK_DELIMITER = 111;
	private String videosBasePath = "";
	// Time To Live
	private int serviceIpTtlHours;
	/**
	 * Hours before the fetched link list is stale; a timestamp of 0 is always stale.
	 */
	private int youtubeLinksTtlInHours;
	/**
	 * Null until the first registry read succeeds; getBaseUrl and getHost build on it.
	 */
	private String hostname;
	/**
	 * These four hosts are set only when the registry reply has a third to sixth token, so each
	 * may stay null.
	 */
	private String apnsServiceHost;
	private String adServiceHost;
	private String imagesBaseUrl;
	private String newsBaseUrl;
	private String applicationVersion;
	private String clientId;
	private String ligId;
	/**
	 * Router URL with the lig_id query, read by refreshHostsIfNeeded.
	 */
	private URI serviceRegistry;
	/**
	 * Local directory prefix; getObjectFromCache appends each cache key to it to get the file
	 * path.
	 */
	private String cacheBase;
	private String season;
	private long currentWeekTimestamp;
	private Converter converter;
	private Map<String, Team> teams;
	/**
	 * Both intervals start from Settings and are overwritten by the second value of a refresh
	 * reply.
	 */
	private long weekDataRefreshIntervalSeconds;
	private long pointTableRefreshIntervalSeconds;
	/**
	 * -1 means unknown, which makes getCurrentWeek fetch.
	 */
	private int currentWeek;
	private PointTable cachedPointTable;
	private News cachedNews;
	private int weekCount;
	private long weekCountTimestamp;
	private int interstitialAdType;
	/**
	 * Parsed from the fifth token of the interstitials setting.
	 */
	private int[] interstitialPlacements;
	/**
	 * Milliseconds; the server sends seconds and setInterstitialConfig multiplies by 1000.
	 */
	private int interstitialInterval = 60 * 1000;
	private boolean interstitialIntervalResetAtStartup;
	private boolean customAdEnabled;
	/**
	 * Null until loadLigConfig succeeds; once set, loadLigConfig does nothing.
	 */
	private int[] interstitialConfig;
	/**
	 * Once set, loadGeneralConfig does nothing.
	 */
	private Configuration configuration;
	private long customAdFlagTimestamp;
	// on/off - is news ticker enabled
	private boolean newsOn;
	private boolean useSystemLocale = false;
	private Locale currentLocale;
	private Locale systemLocale;
	private int selectedWeekNo;
	private int selectedGameId;
	private String selectedSeason;
	private long specialWeeksDataTimestamp;
	/**
	 * Keyed by week number; replaced only when a fetch returns a non-null map.
	 */
	private Map<Integer, SpecialWeekData> specialWeeksData;
	private TopScorers topScorers;
	private long boardMessagesTimestamp;
	private List<String> boardMessages;
	private String initialNewsGuid;
	/**
	 * Keys are relative paths such as /data/lig/season/7. Forced fetches replace entries, and
	 * nothing in this class removes them.
	 */
	private Map<String, Object> cache;
	private long hostnameTimestamp;
	/**
	 * Starts with built-in defaults, which stay in use until a remote list arrives.
	 */
	private List<String> youtubeLinks;
	private long youtubeStringTimestamp;

	/**
	 * Each step runs in one try block, and any exception is only logged, so fields after the
	 * failing step keep Java defaults (null, 0, false).
	 */
	private ContentService() {
		try {
			ligId = Settings.getLigId();
			season = Settings.getSeason();
			weekDataRefreshIntervalSeconds = Settings
					.getWeekDataRefreshIntervalSeconds();
			pointTableRefreshIntervalSeconds = Settings
					.getPointTableRefreshIntervalSeconds();
			serviceIpTtlHours = Settings.getServiceIpTtlHours();
			youtubeLinksTtlInHours = Settings.getYoutubeLinksTtlHours();
			applicationVersion = Util.getPackageVersionName();
			clientId = Util.getClientId();
			weekCount = Settings.getWeekCount();
			specialWeeksData = new HashMap<Integer, SpecialWeekData>();
			customAdEnabled = false;
			// -1 forces the first getCurrentWeek call to fetch.
			currentWeek = -1;
			selectedWeekNo = -1;
			converter = new Converter();
			serviceRegistry = new URI(Settings.getRouterServiceUrl()
					+ "?lig_id=" + Settings.getLigId());
			cacheBase = Util.getHomeDirectory() + "/" + "app_cache/";
			cache = new HashMap<String, Object>();
			serviceIpTtlHours = Settings.getServiceIpTtlHours();
			// Zero timestamps make every staleness check true on first use, because now minus 0
			// exceeds any TTL.
			currentWeekTimestamp = 0;
			weekCountTimestamp = 0;
			specialWeeksDataTimestamp = 0;
			customAdFlagTimestamp = 0;
			boardMessagesTimestamp = 0;
			hostnameTimestamp = 0;
			youtubeStringTimestamp = 0;
			youtubeLinks = new ArrayList<String>(2);
			youtubeLinks.add("http://m.youtube.com/#/results?search_type=videos&search_sort=video_date_uploaded&suggested_categories=17,22&q=[QUERY_STRING]");
			youtubeLinks.add("&uploaded=w");

			// Restores the messages that loadBoardMessages saved on an earlier run.
			boardMessages = Util.unmarshalList(new File(Util
					.getHomeDirectory(), "board.messages.xml"));

			currentLocale = Util.getPrefLocale("locale.preference");
			useSystemLocale = Util.getPrefBool("use.system.locale");
			systemLocale = SlfApplication.getTheBaseContext().getResources()
					.getConfiguration().locale;

			Debug.d("cache base is " + cacheBase);
			Debug.d("lig id : " + ligId);

		} catch (Exception e) {
			Debug.d(null, e);
		}
	}

	/**
	 * The next getInstance builds a fresh object that reads Settings again; references already
	 * handed out keep the old one.
	 */
	public static void resetInstance() {
		instance = null;
	}

	/**
	 * Not synchronized; the first call creates the instance.
	 */
	public static ContentService getInstance() {
		if (instance == null) {
			instance = new ContentService();
		}

		return instance;
	}

	public long getPointTableRefreshIntervalSeconds() {
		return pointTableRefreshIntervalSeconds;
	}

	public long getWeekDataRefreshIntervalSeconds() {
		return weekDataRefreshIntervalSeconds;
	}

	/**
	 * Top scorers and rosters share the week data interval, so an interval sent in a refresh reply
	 * applies to all three.
	 */
	public long getTopScorersRefreshIntervalSeconds() {
		return weekDataRefreshIntervalSeconds;

	}

	public long getGameRostersRefreshIntervalSeconds() {
		return weekDataRefreshIntervalSeconds;

	}

	/**
	 * Makes the next loadBoardMessages fetch, because a timestamp of 0 is always stale.
	 */
	public void resetBoardMessagesTimer() {
		boardMessagesTimestamp = 0;
	}

	private boolean isHostnameOld() {
		Debug.d("hostname timestamp is " + hostnameTimestamp);
		// Example: a TTL of 24 gives 86,400,000 ms, so a hostname fetched 25 hours ago counts as
		// stale.
		return (System.currentTimeMillis() - hostnameTimestamp) > (serviceIpTtlHours * 3600 * 1000L);
	}

	private boolean isYoutubeStringTimestampOld() {
		Debug.d("youtube links timestamp is " + youtubeStringTimestamp);
		return (System.currentTimeMillis() - youtubeStringTimestamp) > (youtubeLinksTtlInHours * 3600 * 1000L);
	}

	/**
	 * Returns false only when the registry read fails; the old hosts and timestamp then stay, and
	 * the URL getters ignore the result.
	 */
	public boolean refreshHostsIfNeeded() {
		if (hostname == null || isHostnameOld()) {
			String resp;
			try {
				resp = Util.readFromUrl(serviceRegistry, Settings
						.getConnectionCheckTimeout());
				Debug.d("RESPONSE STRING " + resp);
			} catch (Exception e) {
				Debug.d("\n*********************\nFailed to get hostname from "
						+ serviceRegistry + " exception:" + e
						+ "\n*************************\n");

				return false;
			}

			// Strips line breaks so the last token does not carry a trailing newline.
			resp = resp.replaceAll("\n", "");

			// The expected reply is host,ttlHours,apns,ad,images,news, and the last four are
			// optional. Example: "h1,24,h2,h3" sets the host h1, a TTL of 24 h, the apns host h2
			// and the ad host h3, and leaves the images and news hosts as they were. With fewer
			// than two tokens, or a non-numeric TTL, an unchecked exception escapes after hostname
			// has been replaced.
			StringTokenizer st = new StringTokenizer(resp, ",");
			hostname = st.nextToken();
			Debug.d("new host is " + hostname);
			int serviceIpTtlHoursNew = Integer.parseInt(st.nextToken());
			if (serviceIpTtlHoursNew != serviceIpTtlHours) {
				serviceIpTtlHours = serviceIpTtlHoursNew;
			}
			if (st.hasMoreTokens()) {
				apnsServiceHost = st.nextToken();
				Debug.d("new apns host is " + apnsServiceHost);
			}
			if (st.hasMoreTokens()) {
				adServiceHost = st.nextToken();
				Debug.d("new ad service host is " + adServiceHost);
			}
			if (st.hasMoreTokens()) {
				imagesBaseUrl = st.nextToken();
				Debug.d("new images host is " + imagesBaseUrl);
			}
			if (st.hasMoreTokens()) {
				newsBaseUrl = st.nextToken();
				Debug.d("new news host is " + newsBaseUrl);
			}
			// Stamped only after the whole reply parses, so a parse failure leaves the host stale.
			hostnameTimestamp = System.currentTimeMillis();
			Debug.d("hostname timestamp is " + hostnameTimestamp);
		}
		return true;
	}

	/**
	 * On failure the previous list and timestamp stay, so the next call tries again.
	 */
	public List<String> retrieveYoutubeLinks() {
		if (isYoutubeStringTimestampOld()) {
			List<String> youtubeLinksNew = null;
			try {

				final URI uri = new URI(getBaseUrl() + "/youtube_links2.jsp?id="
						+ clientId + "&os=android&lig_id=" + ligId);
				Debug.d("youtube links is " + uri.toString());

				youtubeLinksNew = Util.unmarshalList(uri,
						Settings.getConnectionCheckTimeout());
			} catch (Exception e) {
				Debug.d(null, e);
			}
			if (youtubeLinksNew != null) {
				youtubeLinks = youtubeLinksNew;
				youtubeStringTimestamp = System.currentTimeMillis();
				Debug.d("New youtube links:\n");
				int index = 0;
				for (String l : youtubeLinks) {
					Debug.d("link #" + index + " : " + l);
					index++;
				}

			} else {
				Debug.d("Can't get youtube links, will use defaults");
			}
		}

		return youtubeLinks;
	}

	public String getNewsBaseUrl() {
		refreshHostsIfNeeded();
		String base = "http://" + (newsBaseUrl != null ? newsBaseUrl : "");
		Debug.d("news base url is " + base);
		return base;
	}

	public String getImagesBaseUrl() {
		refreshHostsIfNeeded();
		String base = "http://" + (imagesBaseUrl != null ? imagesBaseUrl : "");
		Debug.d("images base url is " + base);
		return base;
	}

	private String getBaseUrl() {
		refreshHostsIfNeeded();
		String base = "http://" + hostname + "/" + "leagues";
		Debug.d("base url is " + base);
		return base;
	}

	private String getHost() {
		refreshHostsIfNeeded();
		return "http://" + hostname;
	}

	public String getApnsBaseUrl() {
		refreshHostsIfNeeded();
		String base = "http://" + apnsServiceHost;
		Debug.d("apns base url is " + base);
		return base;
	}

	private String getAdServiceBaseUrl() {
		refreshHostsIfNeeded();
		String base = "http://" + adServiceHost;
		Debug.d("ad base url is " + base);
		return base;
	}

	/**
	 * Example: type 2 at 320x50 gives "...?ol=<orig>&l=<lig>&a=2&w=320&h=50&f=<family>&v=<code>".
	 * With an en_US locale, "&lng=en&cty=US" follows; an empty language or country is left out.
	 */
	public String getAdServiceUrl(int adType, int width, int height) {
		String f = SlfApplication.getAppContext().getResources()
				.getString(R.string.family);
		String base = getAdServiceBaseUrl() + "?" + "ol=" + Settings.getOriginalLigId()
				+ "&l=" + ligId + "&a=" + adType + "&w=" + width + "&h="
				+ height + "&f=" + f + "&v=" +  Util.getPackageVersionCode();

		Locale locale = SlfApplication.getTheBaseContext().getResources()
				.getConfiguration().locale;
		if (locale != null) {
			if (locale.getLanguage() != null)
				if (locale.getLanguage().length() > 0)
					base += "&lng=" + locale.getLanguage();
			if (locale.getCountry() != null)
				if (locale.getCountry().length() > 0)
					base += "&cty=" + locale.getCountry();
		}

		return base;
	}

	public Week getWeekData(int no) throws IOException {
		return getWeekData(no, false);
	}

	/**
	 * The key /data/lig/season/no names both the cache file and the remote path. Number and season
	 * are set even on a cached object.
	 */
	public Week getWeekData(int no, boolean forceFetch) throws IOException {
		String uri = "/data/" + ligId + "/" + season + "/" + no;
		Debug.d("uri:" + uri);
		final Week week = (Week) getObjectFromCache(uri, "makeWeekData",
				forceFetch);
		if (week != null) {
			week.setNo(no);
			week.setSeason(season);
		}
		// Only special weeks are re-sorted and linked, in place, on the object that stays cached.
		if (week != null && Util.isSpecialWeek(no)) {
			// Live games (isOn) come first, then games with a null status, then the rest. Live or
			// null-status pairs sort by earliest datetime, with undated last; ended pairs sort by
			// latest datetime, with undated first. Example: live A 20:00, null-status B 18:00,
			// ended C 16:00 and ended D 19:00 sort as A, B, D, C.
			Collections.sort(week.getGames(), new Comparator<Game>() {
				@Override
				public int compare(Game left, Game right) {
					if ((left.isOn() && right.isOn())
							|| (left.getStatus() == null && right.getStatus() == null)) {
						if (left.getDatetime() == null)
							return right.getDatetime() == null ? 0 : 1;
						if (right.getDatetime() == null)
							return -1;
						return left.getDatetime().compareTo(right.getDatetime());
					} else if (left.ended() && right.ended() ) {
						if( left.getDatetime() == null )
							return right.getDatetime() == null ? 0 : -1; 
						if( right.getDatetime() == null)
							return 1;
						
						return  left.getDatetime().compareTo(right.getDatetime())*-1;
					}else if (left.isOn())
						return -1;
					else if (right.isOn())
						return 1;
					else if (left.getStatus() == null)
						return -1;
					else if (right.getStatus() == null)
						return 1;
					return 0;
				}
			});

			// Each game gets its first-leg game from Util.find1stLegOf.
			for (Game game : week.getGames()) {
				game.setFirstLegGame(Util.find1stLegOf(game));
			}

		}
		return week;
	}

	public GameDetails getGameDetails(String id, int weekNo, int gameId)
			throws IOException {
		return getGameDetails(id, weekNo, gameId, false);
	}

	public GameDetails getGameDetails(String id, int weekNo, int gameId,
			boolean forceFetch) throws IOException {
		// Example: week 5, game 42 gives /data/lig/season/w5/42; rosters use w5/k42.
		String uri = "/data/" + ligId + "/" + season + "/" + 'w' + weekNo + '/'
				+ gameId;
		Debug.d("uri:" + uri);
		return (GameDetails) getObjectFromCache(uri, "makeGameDetails",
				forceFetch);
	}

	public GameRosters getGameRosters(String id, int weekNo, int gameId)
			throws IOException {
		return getGameRosters(id, weekNo, gameId, false);
	}

	public GameRosters getGameRosters(String id, int weekNo, int gameId,
			boolean forceFetch) throws IOException {
		String uri = "/data/" + ligId + "/" + season + "/" + 'w' + weekNo + '/'
				+ 'k' + gameId;

		Debug.d("uri:" + uri);
		return (GameRosters) getObjectFromCache(uri, "makeGameRosters",
				forceFetch);
	}

	/**
	 * Three levels: the memory map, then the file, then a download. forceFetch skips the first two
	 * and overwrites the file. A download IOException propagates and leaves memory and disk as
	 * they were.
	 */
	private Object getObjectFromCache(String uri, String converterMethodName,
			boolean forceFetch) throws IOException {
		Debug.d("object key :" + uri);

		if (forceFetch == false) {
			Object o = cache.get(uri);
			if (o != null) {
				Debug.d("cached object for key : " + uri
						+ " is in the object cache, using it");
				return o;
			} else {
				Debug.d("object for key : " + uri
						+ " is not in the object cache");
			}
		} else {
			Debug.d("forceFetch is true, skipped in-memory cache check");
		}
		String cacheFilePathStr = cacheBase + uri;
		Debug.d("cacheFilePath:" + cacheFilePathStr);

		File cacheFile = new File(cacheFilePathStr);
		boolean inCache = cacheFile.exists();
		Debug.d("cacheFilePath:" + cacheFilePathStr + " is "
				+ (inCache ? " in cache" : " not in cache"));
		URI cacheURI;

		if (inCache == false || forceFetch) {
			final String remoteUrlStr = getBaseUrl() + uri;
			final URI remoteUri = makeURI(remoteUrlStr);
			Debug.d("remoteUrlStr:" + remoteUrlStr);
			Debug.d("download contents from " + remoteUrlStr);
			final String contents = Util.readFromUrl(remoteUri, Settings
					.getConnectionCheckTimeout());
			Debug.d("contents downloaded from " + remoteUrlStr);
			File cFile = new File(cacheFilePathStr);
			// Keys contain subdirectories, so the parent directories must exist before the write.
			cFile.getParentFile().mkdirs();
			Util.writeToFile(cFile, contents);
			Debug.d(cacheFilePathStr);

			cacheURI = makeURI("file://" + cacheFilePathStr);
		} else {
			cacheURI = makeURI("file://" + cacheFilePathStr);

		}

		// Parsing always reads the file, even right after a download, so memory and disk hold the
		// same content.
		Object o = convert(converterMethodName, cacheURI);
		// A null result is not cached, so the next call converts the file again.
		if (o != null) {
			cache.put(uri, o);
		}
		Debug.d("cached object for key : " + uri
				+ " is cached in object cache");

		return o;
	}

	/**
	 * May load remote config and fetch the current week number before fetching its data.
	 */
	public Week getCurrentWeekData() throws IOException {
		return getWeekData(getCurrentWeek());
	}

	public Week getSelectedWeekData() throws IOException {
		return getWeekData(selectedWeekNo);
	}

	public void setSelectedWeekNo(int selectedWeekNo) {
		this.selectedWeekNo = selectedWeekNo;
	}

	public int getSelectedWeekNo() {
		return selectedWeekNo;
	}

	public void setSelectedGameId(final int selectedGameId) {
		this.selectedGameId = selectedGameId;
	}

	public Game getSelectedGame() throws IOException {
		return getSelectedWeekData().getGameById(selectedGameId);
	}

	public String getSeason() {
		return season;
	}
	

	/**
	 * 0 when nothing is cached; refreshPT sends this value in its check URL.
	 */
	public int getPointTableVersion() {
		if (cachedPointTable != null)
			return cachedPointTable.getVersion();
		return 0;
	}

	public PointTable getPointTable() {
		return getPointTable(false);
	}

	/**
	 * Stores whatever the converter returns; a null means the next call fetches again.
	 */
	public PointTable getPointTable(boolean forceFetch) {

		if (cachedPointTable != null && forceFetch == false) {
			return cachedPointTable;
		}
		final String currSeason = getCurrentSeason();
		final URI uri = makeURI(getBaseUrl() + "/data/" + ligId + "/" + currSeason + "/puandurumu");
		cachedPointTable = converter.makePointTable(uri);
		return cachedPointTable;
	}

	/**
	 * The reply is "flag,seconds". For example, "1,30" refetches and sets a 30 s interval, "-1,0"
	 * also refetches, and "0,30" does nothing. A malformed reply throws an unchecked exception
	 * that is not caught here.
	 */
	public boolean refreshPT() {
		Debug.d("refreshPointTable called");

		final String urlStr = getBaseUrl() + "/check/" + ligId + "/" + season
				+ "/" + "pt" + "/" + getPointTableVersion();
		URI uri = this.makeURI(urlStr);
		Debug.d("check for update from " + urlStr);

		String response = null;
		try {
			response = Util.readFromUrl(uri, Settings
					.getConnectionCheckTimeout());
		} catch (IOException e) {
			Debug.e(null, e);
			return false;
		}

		Debug.d("refresh PT response :" + response);
		String[] s = response.split(",");
		int refreshNeeded = Integer.parseInt(s[0]);
		long weekDataRefreshSeconds = Integer.parseInt(s[1]);
		if (weekDataRefreshSeconds != pointTableRefreshIntervalSeconds) {
			pointTableRefreshIntervalSeconds = weekDataRefreshSeconds;
		}
		Debug.d("pt refresh needed? " + refreshNeeded);

		if (refreshNeeded == 1) {
			Debug.d("Pt New data, Client version:" + getPointTableVersion());
			getPointTable(true);
			return true;
		} else if (refreshNeeded == -1) {
			Debug.d("Pt New data, Server:-1(Final), Client:"
					+ getPointTableVersion() + ", Get Latest and stop polling!!");
			getPointTable(true);
			return true;
		} else {
			Debug.d("No New data, Client version:" + getPointTableVersion());
			return false;
		}
	}

	/**
	 * May fetch the table when none is cached.
	 */
	public boolean isPTFinal() {
		PointTable pt = getPointTable();
		if (pt == null)
			return false;
		else{
			return pt.isFinal();
		}
	}

	public int getTopScorersTableVersion() {
		if (topScorers != null)
			return topScorers.getVersion();
		return 0;
	}

	public TopScorers getTopScorers() throws IOException {
		return getTopScorers(false);
	}

	/**
	 * Cached until forceFetch; refresh calls it with true when the top scorers flag is set.
	 */
	public TopScorers getTopScorers(boolean forceFetch) throws IOException {
		if (topScorers != null && forceFetch == false)
			return topScorers;

		String url = getBaseUrl() + "/topscorers/" + ligId + "/" + season
				+ "/";
		URI uri = makeURI(url);
		topScorers = converter.makeTopScorers(uri);
		return topScorers;
	}

	/**
	 * May fetch when no table is cached.
	 */
	boolean isTSFinal(String ligId) throws IOException {
		TopScorers ts = getTopScorers();
		if (ts == null) {
			return false;
		}
		return ts.isFinal();
	}

	/**
	 * 0 with no news cached, so any positive timestamp from the server triggers a first fetch.
	 */
	public long getNewsTimestamp(){
		if( cachedNews != null )
			return cachedNews.getTimestamp();
		else return 0l;
	}	
	
	public void setNewsTimestamp(long timestamp){
		if( cachedNews != null )
			cachedNews.setTimestamp(timestamp);
	}
	
	public News getNews() {
		return getNews( false );
	}
	
	public News getNews( boolean forceFetch ) {
		if (cachedNews != null && forceFetch == false )
			return cachedNews;
		URI uri = makeURI( getNewsBaseUrl() + "/news.html?ol=" + Settings.getOriginalLigId());
		cachedNews = converter.makeNews( uri );
		return cachedNews;
	}	
	
	/**
	 * Compares the reply's first token with the cached timestamp. Example: cached 100 and reply
	 * "150" refetch and stamp 150, while reply "100" returns false.
	 */
	public boolean refreshNews() {
		Debug.d("refreshNews called");

		final String urlStr = getNewsBaseUrl() + "/" + Settings.getOriginalLigId() + ".timestamp";
		URI uri = this.makeURI(urlStr);
		Debug.d("check for update from " + urlStr);

		String response = null;
		try {
			response = Util.readFromUrl(uri, Settings
					.getConnectionCheckTimeout());
		} catch (IOException e) {
			Debug.e(null, e);
			return false;
		}

		Debug.d("refresh News response :" + response);
		String[] s = response.split(",");
		long timestamp = Long.parseLong(s[0]);
		
		boolean refreshNeeded = (timestamp > getNewsTimestamp()) ? true : false;
		Debug.d("news refresh needed? " + refreshNeeded);

		if (refreshNeeded) {
			Debug.d("News New data, Client timestamp:" + getNewsTimestamp() + ", new timestamp = " + timestamp );
			// Fetch first, then stamp, so the new timestamp lands on the new News object.
			getNews(true);
			setNewsTimestamp(timestamp);
			return true;
		} else {
			Debug.d("No New News data, Client version:" + getNewsTimestamp());
			return false;
		}
	}


	/**
	 * Sends the versions held to the server, with -2 for anything not held. Example: week 7 at
	 * version 3, no top scorers and gameId -1 give
	 * ".../check/_<ver>/_<client>/<lig>/<season>/7/3/-2". refreshType 1 handles week data, game
	 * details and minutes, 2 handles rosters, 3 handles top scorers, and any other value only
	 * parses the reply.
	 */
	public boolean refresh(Week week, int weekNo, Game game, int gameId,
			int refreshType) {
		Debug.d("refresh called");

		try {
			int weekVersion = -2, gameDetailsVersion = -2, gameRostersVersion = -2;
			if (week != null) {
				// When a week is given, its own number overrides the weekNo argument.
				weekNo = week.getNo();
				weekVersion = week.getVersion();
			}

			if (game != null) {
				gameId = game.getId();
				gameDetailsVersion = game.getGameDetailsVersion();
				gameRostersVersion = game.getGameRostersVersion();
			}

			int ts_version = -2;

			if (topScorers != null)
				ts_version = topScorers.getVersion();

			String urlStr = getBaseUrl() + "/check/" + "_" + applicationVersion
					+ "/" + "_" + clientId + "/" + ligId + "/" + season + "/"
					+ weekNo + "/" + weekVersion + "/" + ts_version;

			// The game segment is added only for a real game id.
			if (gameId != -1)
				urlStr += "/" + gameId + "/" + gameDetailsVersion + "/"
						+ gameRostersVersion;
			Debug.d("refresh url: " + urlStr);
			
			URI uri = makeURI(urlStr);
			Debug.d("check for update from " + urlStr);

			String response = null;
			try {
				response = Util.readFromUrl(uri, Settings
						.getConnectionCheckTimeout());
			} catch (IOException e) {
				Debug.e(null, e);
				return false;
			}

			Debug.d("Refresh check response " + response);
			// The reply is "flag,seconds,minute values...,111,tsFlag,gdFlag,grFlag".
			String[] s = response.split(",");

			int refreshNeeded = Integer.parseInt(s[0]);
			// The second value becomes the shared week data interval.
			long weekDataRefreshSeconds = Integer.parseInt(s[1]);
			if (weekDataRefreshSeconds != weekDataRefreshIntervalSeconds) {
				weekDataRefreshIntervalSeconds = weekDataRefreshSeconds;
			}

			// One-element arrays serve as out-parameters; all stay 0 when the reply has no
			// delimiter.
			int ts_refreshNeeded[] = new int[1], gd_refreshNeeded[] = new int[1], gr_refreshNeeded[] = new int[1], minuteStart[] = new int[1];
			extractAdditionalInfo(s, minuteStart, ts_refreshNeeded,
					gd_refreshNeeded, gr_refreshNeeded);

			Debug.d("refresh needed? " + refreshNeeded);
			Debug.d("top scorers refresh needed? " + ts_refreshNeeded[0]);
			boolean dataRefreshed = false;
			switch (refreshType) {
			case 1: // periodic week data / game details refresh
				if (refreshNeeded == 1 || refreshNeeded == -1) {
					dataRefreshed = true;
					// week is replaced with the fresh instance, so the game lookup below uses new
					// data.
					week = getWeekData(weekNo, true);
					Debug.d("Week data is refreshed to version "
							+ week.getVersion());
					if (refreshNeeded == -1)
						Debug.d("New data, Server:-1(Final), Client:"
								+ week.getVersion()
								+ ", Get Latest and will stop polling!! (this would stop it)");
				}
				if (gd_refreshNeeded[0] == 1 || gd_refreshNeeded[0] == -1) {
					dataRefreshed = true;
					// When game is null, week must be non-null here; only IOException is caught.
					if (game == null)
						game = week.getGameById(gameId);
					game.getGameDetails(true);
					Debug
							.d("Game " + game.getId()
									+ " details is refreshed to version "
									+ game.getGameDetailsVersion());
					if (gd_refreshNeeded[0] == -1)
						Debug
								.d("Game details new data, Server:-1(Final), Client:"
										+ game.getGameDetailsVersion()
										+ ", Get Latest and will stop polling!! (we won't stop actually)");
				}
				// The condition reduces to refreshNeeded == 0, so minutes are applied only when
				// the week was not refetched and values sit between index 2 and the delimiter.
				// Example: "0,30,12,45,111,0,0,0" gives minuteStart 4 and passes ["12","45"].
				if (!(refreshNeeded != 0 || refreshNeeded == -1)
						&& minuteStart[0] > 2) {

					week.updateMinutes(Arrays.asList(s).subList(2,
							minuteStart[0]));
				}
				break;
			case 2: // game rosters refresh
				if (gr_refreshNeeded[0] == 1 || gr_refreshNeeded[0] == -1) {
					dataRefreshed = true;
					if (game == null)
						game = week.getGameById(gameId);

					game.getGameRosters(true);
					Debug
							.d("Game " + game.getId()
									+ " rosters is refreshed to version "
									+ game.getGameRostersVersion());
					if (gr_refreshNeeded[0] == -1) {
						Debug
								.d("Game rosters new data, Server:-1(Final), Client:"
										+ game.getGameRostersVersion()
										+ ", Get Latest and will stop polling!! (we won't stop actually)");
					}
				}
				break;
			case 3: // top scorers refresh
				if (ts_refreshNeeded[0] == 1 || ts_refreshNeeded[0] == -1) {
					dataRefreshed = true;
					getTopScorers(true);
					Debug.d("Top scorers is refreshed to version "
							+ topScorers.getVersion());
					if (ts_refreshNeeded[0] == -1)
						Debug
								.d("Top scorers new data, Server:-1(Final), Client:"
										+ topScorers.getVersion()
										+ ", Get Latest and will stop polling!! (we won't stop actually)");

				}

				break;
			default:
				break;
			}

			// True when any fetch ran; the branches below only log.
			if (dataRefreshed) {
				return true;
			} else {
				if (week != null)
					Debug.d("No New data, Client weekdata version:"
							+ week.getVersion());
				if (topScorers != null)
					Debug.d("No New data, Client topscorers version:"
							+ topScorers.getVersion());

				if (game != null) {
					if (refreshType == 1) {
						Debug
								.d("No New data, game("
										+ game.getId()
										+ ") details version:"
										+ game.getGameDetailsVersion());
					}
					if (refreshType == 2) {
						Debug
								.d("No New data, game("
										+ game.getId()
										+ ") rosters version:"
										+ game.getGameRostersVersion());
					}
				}
				return false;
			}

		} catch (IOException e) {
			Debug.e(null, e);
			return false;
		}

	}

	// the three values after the delimiter are the top scorers, game details
	// and game rosters refresh flags; pos receives the delimiter index
	private void extractAdditionalInfo(String[] s, int[] pos,
			int[] ts_refreshNeeded, int[] gd_refreshNeeded,
			int[] gr_refreshNeeded) {
		// Every token up to the delimiter is parsed as an int, so a non-numeric token throws
		// NumberFormatException, which refresh does not catch.
		boolean found = false;
		int position = -1;
		for (String e : s) {
			position++;
			if (Integer.parseInt(e) == PIGGY_BACK_DELIMITER) {
				found = true;
				break;
			}
		}

		// Needs three tokens after the delimiter; with fewer, an index exception is thrown.
		if (found) {
			ts_refreshNeeded[0] = Integer.parseInt(s[position + 1]);
			gd_refreshNeeded[0] = Integer.parseInt(s[position + 2]);
			gr_refreshNeeded[0] = Integer.parseInt(s[position + 3]);
			pos[0] = position;
			return;
		}
	}

	public boolean isBoardMessagesTimestampOld() {
		long oldness = System.currentTimeMillis() - boardMessagesTimestamp;
		Debug.d(oldness / 1000 + " saniye oldu");
		// 15 minutes, i.e. 900,000 ms.
		return oldness > (15 * 60) * 1000;
	}

	public List<String> getBoardMessages() {
		return this.boardMessages;
	}

	/**
	 * The caller must pass an array of at least one element; it is written only on a successful
	 * fetch. Messages are saved to disk before the comparison, and the comparison runs against the
	 * previous list before that list is replaced.
	 */
	public List<String> loadBoardMessages(boolean[] isThereNews) {
		if (boardMessages == null || isBoardMessagesTimestampOld()) {
			String url = getBaseUrl() + "/messages/" + ligId + "/"
					+ Settings.getLocale().getLanguage();
			Debug.d("messages url : " + url);
			List<String> newBoardMessages = null;
			try {
				newBoardMessages = Util.unmarshalList(makeURI(url),
						Settings.getConnectionCheckTimeout());
				Util.marshalList(
						newBoardMessages, new File(Util
								.getHomeDirectory(), "board.messages.xml"));

				isThereNews[0] = isThereNews(newBoardMessages);
				boardMessages = newBoardMessages;
				boardMessagesTimestamp = System.currentTimeMillis();
			} catch (Exception e) {
				Debug.d(null, e);
			}
		}

		return boardMessages;
	}

	/**
	 * False when either list is null, so the first list ever loaded does not count as news.
	 * Example: old [a,b] and new [b,c] give true because c is new; new [a] gives false.
	 */
	public boolean isThereNews(List<String> newMessages) {
		if (newMessages == null)
			return false;
		
		if( boardMessages == null )
			return false;
		
		if (newMessages.size() > boardMessages.size())
			return true;
		for (String m : newMessages) {
			if (!boardHasMessage(m)) {
				return true;
			}
		}
		return false;
	}

	private boolean boardHasMessage(String m) {
		return boardMessages.contains(m);

	}

	/**
	 * Looks up a public method with that name taking one URI; a wrong name or an error inside the
	 * method comes out as an unchecked SlfException.
	 */
	private Object convert(String methodName, URI uri) {
		try {
			return converter.getClass().getMethod(methodName,
					new Class[] { URI.class }).invoke(converter,
					new Object[] { uri });
		} catch (Exception e) {
			throw new SlfException(e);
		}
	}

	public String getVideosBasePath() {
		return videosBasePath;
	}

	/**
	 * Loads the remote config first. After 60 minutes, or while unknown, it fetches again; a -1
	 * result is stored but leaves the timestamp alone, so the next call retries.
	 */
	public int getCurrentWeek() {
		if (currentWeek == -1 || isCurrentWeekTimestampOld()) {
			loadConfig();

			URI uri = makeURI(getBaseUrl() + "/currentweek/" + ligId);
			currentWeek = converter.makeCurrentWeek(uri);
			if (currentWeek != -1)
				currentWeekTimestamp = System.currentTimeMillis();
		}
		return currentWeek;

	}

	private boolean isSpecialWeeksDataTimestampOld() {
		Debug.d("special weeks data timestamp is " + specialWeeksDataTimestamp);
		// 10 minutes.
		return (System.currentTimeMillis() - specialWeeksDataTimestamp) > (10 * 60) * 1000;
	}

	public Map<Integer, SpecialWeekData> getSpecialWeeksData() {
		if (isSpecialWeeksDataTimestampOld()) {
			URI uri = makeURI(getBaseUrl() + "/remote-config/" + ligId);
			Map<Integer, SpecialWeekData> newSpecialWeeksData = converter
					.makeSpecialWeeksData(uri);
			if (newSpecialWeeksData != null) {
				specialWeeksData = newSpecialWeeksData;
			}
			// Stamped even when the fetch returns null, so a failed fetch keeps the old map for
			// another 10 minutes.
			specialWeeksDataTimestamp = System.currentTimeMillis();
		}
		return specialWeeksData;

	}

	public boolean isWeekCountTimestampOld() {
		Debug.d("current weekcount timestamp is " + weekCountTimestamp);
		// 12 hours
		return (System.currentTimeMillis() - weekCountTimestamp) > (12 * 3600) * 1000;
	}

	/**
	 * Starts from Settings; a -1 result keeps the previous count, and the timestamp advances
	 * either way.
	 */
	public int getWeekCount(String season) {
		if (isWeekCountTimestampOld()) {
			URI uri = makeURI(getBaseUrl() + "/remote-config/" + this.ligId);
			int newWeekCount = converter.makeWeekCount(uri);
			if (newWeekCount != -1) {
				this.weekCount = newWeekCount;
			}
			weekCountTimestamp = System.currentTimeMillis();
		}
		return weekCount;
	}

	public boolean isCustomAdFlagTimestampOld() {
		Debug.d("custom ad flag timestamp is " + customAdFlagTimestamp);
		// 12 hours
		return (System.currentTimeMillis() - customAdFlagTimestamp) > (12 * 3600) * 1000;
	}

	public boolean isCustomAdEnabled() {
		if (isCustomAdFlagTimestampOld()) {
			URI uri = makeURI(getBaseUrl() + "/remote-config/" + ligId);
			// Takes the converter's result as is, and the timestamp always advances.
			customAdEnabled = converter.makeCustomAdFlag(uri);
			customAdFlagTimestamp = System.currentTimeMillis();
		}
		return customAdEnabled;
	}

	public String getCurrentSeason() {
		return season;

	}

	boolean isCurrentWeekTimestampOld() {
		Debug.d("current week timestamp is " + currentWeekTimestamp);
		// 60 minutes
		return (System.currentTimeMillis() - currentWeekTimestamp) > (60) * 60 * 1000;
	}

	/**
	 * Fetched once; a null result is fetched again on the next call.
	 */
	public Map<String, Team> getTeams() throws IOException {
		if (teams == null) {
			URI uri = makeURI(getBaseUrl() + "/" + ligId + "/takimlar.xml");
			teams = converter.makeTeams(uri);

		}
		return teams;
	}

	public Team getTeam(String id) throws IOException {
		return getTeams().get(id);
	}

	/**
	 * Turns the checked URISyntaxException into an unchecked SlfException.
	 */
	public URI makeURI(String url) {
		try {
			return new URI(url);
		} catch (URISyntaxException e) {
			throw new SlfException(e);
		}
	}

	public void registerToken(String token) {
		this.processToken(token, false);
	}

	public void unregisterToken(String token) {
		this.processToken(token, true);
	}

	/**
	 * ur is 1 to unregister and 0 to register. Any reply but exactly "ok" is logged as a failure;
	 * every exception is logged and swallowed.
	 */
	public void processToken(String token, boolean unregister) {
		String url = null;
		try {
			// The one-argument URLEncoder.encode uses the platform default charset.
			url = getApnsBaseUrl() + "/apns/signup.jsp?" + "t="
					+ URLEncoder.encode(token) + "&l=" + ligId
					+ "&ur=" + (unregister ? 1 : 0);
			if (!"ok".equals(Util.readFromUrl(makeURI(url), Settings
					.getConnectionCheckTimeout())))
				Debug.d("Token " + token + " was not sent successfully, url:"
						+ url);
			else {
				Debug.d("Token " + token + " sent successfully, url:" + url);
			}
		} catch (Exception e) {
			Debug.e("Token " + token + " was not sent, url:" + url, e);
		}

	}

	public boolean useSystemLocale() {
		return useSystemLocale;
	}

	public void setUseSystemLocale(boolean useSystemLocale) {
		this.useSystemLocale = useSystemLocale;
	}

	public Locale getCurrentLocale() {
		return currentLocale;
	}

	public void setCurrentLocale(Locale currentLocale) {
		this.currentLocale = currentLocale;
	}

	public Locale getSystemLocale() {
		return Locale.getDefault();
	}

	public void setSystemLocale(Locale systemLocale) {
		this.systemLocale = systemLocale;
	}

	public int[] getInterstitialConfig() {
		return interstitialConfig;
	}

	public void setInterstitialConfig(int[] interstitialConfig) {
		this.interstitialConfig = interstitialConfig;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public String getInitialNewsGuid() {
		return initialNewsGuid;
	}

	public void setInitialNewsGuid(String initialNewsGuid) {
		this.initialNewsGuid = initialNewsGuid;
	}

	/**
	 * General config runs first, so the lig config's interstitials setting, read second, overrides
	 * the same fields.
	 */
	public void loadConfig() {
		loadGeneralConfig();
		loadLigConfig();
	}

	/**
	 * Only IOException is caught; configuration then stays null, so the next call tries again.
	 */
	public void loadGeneralConfig() {
		try {
			if (configuration == null) {
				final String content = Util.readFromUrl(makeURI(getHost() + "/leagues_config.properties"),
						Settings.getConnectionCheckTimeout());
				Properties properties = new Properties();
				properties.load(new StringReader(content));
				configuration = new Configuration();
				configuration.setCurrentSeason(properties
						.getProperty("current_season"));

				setInterstitialConfig(properties.getProperty("interstitials"));
			}

		} catch (IOException e) {
			Debug.e(null, e);
		}

	}

	/**
	 * The format is "type,news,reset,intervalSeconds,p1|p2|...". Example: "2,1,0,90,3|x|7" gives
	 * type 2, newsOn true, reset false, an interval of 90,000 ms and placements [3,0,7]. Missing
	 * trailing tokens leave their fields unchanged.
	 */
	private void setInterstitialConfig(String adConfig) {
		
		if (adConfig == null)
			return;
		String[] tokens = adConfig.split(",");
		if (tokens.length > 0)
			this.interstitialAdType = toInt(tokens[0], interstitialAdType);
		if (tokens.length > 1)
			this.newsOn = "1".equals(tokens[1]);
		if (tokens.length > 2)
			this.interstitialIntervalResetAtStartup = "1"
					.equals(tokens[2]);
		if (tokens.length > 3)
			// interstitial interval/waittime comes in seconds from the server
			// side
			this.interstitialInterval = 1000 * toInt(tokens[3], interstitialInterval / 1000);
		if (tokens.length > 4) {
			String sInterstitialPlacements = tokens[4];
			if (sInterstitialPlacements != null) {
				// split takes a regex, so the pipe is escaped to match it literally.
				String[] tokens2 = sInterstitialPlacements.split("\\|");
				interstitialPlacements = new int[tokens2.length];
				int p = 0;
				for (String placement : tokens2) {
					int ip = toInt(placement, 0);
					interstitialPlacements[p] = ip;
					p++;
				}
			}
		}
	}
	
	
	/**
	 * A null string also throws NumberFormatException in Integer.valueOf, so it yields the default
	 * too.
	 */
	private int toInt( String str, int defaultValue  ){
		try {
			return Integer.valueOf( str );
		}catch  ( NumberFormatException e ){
			return defaultValue;
		}
	}
	
	public int getInterstitialAdType() {
		return interstitialAdType;
	}

	public boolean isNewsOn() {
		return newsOn;
	}

	public boolean isInterstitialIntervalResetAtStartup() {
		return interstitialIntervalResetAtStartup;
	}

	public int getInterstitialInterval() {
		return interstitialInterval;
	}

	public int[] getInterstitialPlacements() {
		return interstitialPlacements;
	}

    /**
     * The "config" property is a comma list, and non-numeric entries become 0, e.g. "5,a,7" gives
     * [5,0,7]. Without that property the split throws an unchecked exception that is not caught.
     */
    public void loadLigConfig() {
		try {
			if (interstitialConfig == null) {
				final String content = Util.readFromUrl(makeURI(getBaseUrl() + "/" + ligId + "/interstitial_config_android.properties"),
						Settings.getConnectionCheckTimeout());
				final Properties props = new Properties();
				props.load(new StringReader(content));
				String[] strings = props.getProperty("config").split(",");
				int[] ints = new int[strings.length];
				int counter = -1;
				for (String s : strings) {
					counter++;
					try {
						ints[counter] = Integer.parseInt(s);
					} catch( NumberFormatException e ){
						ints[counter] = 0;
					}
				}
				interstitialConfig = ints;
				setInterstitialConfig(props.getProperty("interstitials"));
			}
		} catch (IOException e) {
			Debug.e(null, e);
		}
	}

}
