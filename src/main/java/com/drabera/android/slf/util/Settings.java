/*
 * Holds app settings as static state, loaded from the asset settings/global_settings.xml into one
 * Properties object, with accessors that read either those properties or Android resources.
 * initSettings picks the league id (the override if set, else the resource value), then copies
 * league-suffixed keys such as week_count_<lig> and apptimezone_<lig> to unsuffixed keys and
 * parses point_table_colors_<lig> into a nested Properties. These derived keys are resolved only
 * at load time, so changing the league needs setOverwriteLigId followed by initSettings. The
 * numeric getters parse on every call.
 */
package com.drabera.android.slf.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

public class Settings {
	/**
	 * Mixes String values with one Properties value under pointTableColors, so that key must be
	 * read with get, not getProperty.
	 */
	private static Properties settings;
	private static String overwriteLigId;
	static {
		initSettings();
	}

	public static void initSettings(){
		try {
            // A new object on each call discards earlier values, including any set through
            // setLigId.
            settings = new Properties();
            Context context = SlfApplication.getAppContext();
            AssetManager assetManager = context.getAssets();
            settings.loadFromXML(assetManager.open("settings/global_settings.xml"));
            // The override persists across reloads until setOverwriteLigId is called again.
            if (overwriteLigId != null) {
                settings.put("lig_id", overwriteLigId);
            } else {
                settings.put("lig_id", getOriginalLigId());
            }
            // For example, lig_id "de" reads week_count_de; if that key is absent, put receives
            // null and Properties, being a Hashtable, throws NullPointerException, which the
            // IOException handler does not catch.
            settings.put("week_count", settings.getProperty("week_count_" + getLigId()));
			settings.put("apptimezone", settings.getProperty("apptimezone_" + getLigId()));
			// Each of these lines stores the value already loaded back under the same key, leaving
			// the mapping unchanged.
			settings.put("globalAppNames_tr", settings.getProperty("globalAppNames_tr"));
			settings.put("globalAppNames_tr2", settings.getProperty("globalAppNames_tr2"));
			settings.put("globalAppNames_de", settings.getProperty("globalAppNames_de"));
			settings.put("globalAppNames_nl", settings.getProperty("globalAppNames_nl"));
			settings.put("globalAppNames_es", settings.getProperty("globalAppNames_es"));
			settings.put("globalAppNames_it", settings.getProperty("globalAppNames_it"));
			settings.put("globalAppNames_uk", settings.getProperty("globalAppNames_uk"));
			settings.put("globalAppNames_fr", settings.getProperty("globalAppNames_fr"));
			// The value is a comma-separated list of key=value pairs, parsed by buildProperties.
			Properties pointTableColors = buildProperties(settings.getProperty("point_table_colors_" + getLigId()));
			settings.put("pointTableColors", pointTableColors);
        } catch (IOException e) {
            // On a read failure, settings stays the empty object created above, so later getters
            // find no keys.
            Debug.e(null, e);
        }
    }
    public static String getSelectedAppName(){
        // Passes the value as a format pattern, so a '%' in an app name would be read as a format
        // specifier.
        return String.format(settings.getProperty("globalAppNames_"+getLigId()));
    }
    public static String getAppName(String ligId){
        return settings.getProperty("globalAppNames_" + ligId);
    }
    public static void setOverwriteLigId(String ligId){
		overwriteLigId = ligId;
    }
	/**
	 * Example: "1=red,,2=blue" gives {1=red, 2=blue}, skipping the empty item; in "a=b=c" only "b"
	 * is kept; an item with no '=' throws ArrayIndexOutOfBoundsException; null input throws
	 * NullPointerException.
	 */
	public static Properties buildProperties(String pairs){
		Properties result = new Properties();
		String[] ligs = pairs.split(",");
		for (String lig: ligs){
			if (lig.length()==0){
				continue;
			}
			String[] keyValue = lig.split("=");
			result.put(keyValue[0], keyValue[1]);
		}
		return result;
	}
    /**
     * Changes only lig_id; week_count, apptimezone and pointTableColors keep the previous league's
     * values until initSettings runs.
     */
    public static void setLigId(String ligId){
        settings.setProperty("lig_id", ligId);
    }
	public static int getServiceIpTtlHours(){
        // Integer.parseInt throws NumberFormatException if the key is missing or not a whole
        // number; the other numeric getters behave the same way.
        return Integer.parseInt(settings.getProperty("service_ip_ttl_hours"));
	}
	public static int getYoutubeLinksTtlHours(){
        return Integer.parseInt(settings.getProperty("youtube_links_ttl_hours"));
	}
	public static long getPointTableRefreshIntervalSeconds(){
		return Long.parseLong(settings.getProperty("pointtable_refresh_interval_seconds"));
	}
	public static long getWeekDataRefreshIntervalSeconds(){
		return Long.parseLong(settings.getProperty("weekdata_refresh_interval_seconds"));
	}
    public static int getConnectionCheckTimeout(){
		return Integer.parseInt(settings.getProperty("connection_check_timeout_seconds"));
    }
	public static String getRouterServiceUrl(){
		return settings.getProperty("router_service_url");
	}
    public static String getSeason(){
        return SlfApplication.getAppContext().getResources().getString(R.string.season);
    }
    public static String getLigId(){
        return settings.getProperty("lig_id"); 
    }
    public static boolean isNewsOn(){
        return SlfApplication.getAppContext().getResources().getBoolean(R.bool.news);
    }
    public static String getOriginalLigId(){
        return SlfApplication.getAppContext().getResources().getString(R.string.lig_id);
    }
    public static String getAdMobInterstitialId(){
        return SlfApplication.getAppContext().getResources().getString(R.string.adMobInterstitialIdTest);
    }
    public static String getDfpInterstitialId(){
        return SlfApplication.getAppContext().getResources().getString(R.string.dfpInterstitialId);
    }
    public static String getDfpBannerId(){
        return SlfApplication.getAppContext().getResources().getString(R.string.dfpBannerId);
    }
    public static String getDfpSplashId(){
        return SlfApplication.getAppContext().getResources().getString(R.string.dfpSplashId);
    }
    public static Locale getLocale(){
        return SlfApplication.getAppContext().getResources().getConfiguration().locale;
    }
	public static String getGCMSenderId(){
		return SlfApplication.getAppContext().getResources().getString(R.string.gcmSenderId);
	}
	public static Properties getPointTableColors(){
		// The cast matches the nested Properties stored by initSettings; the result is null if
		// loading stopped before that step.
		return (Properties)settings.get("pointTableColors");
	}
	public static String getAppName(){
		return SlfApplication.getAppContext().getResources().getString(R.string.full_app_name);
	}
	public static int getWeekCount(){
		return Integer.parseInt(settings.getProperty("week_count"));
	}
	public static String getAppTimeZoneID(){
		// Uses the stored value as a format pattern, like getSelectedAppName.
		return String.format(settings.getProperty("apptimezone"));
	}
	public static String getGameTimezone(){
		return settings.getProperty("game_timezone");
	}
	public static int getPointTableResetIndex(){
		return Integer.parseInt(settings.getProperty("point_table_reset_index"));
	}
	public static String[] getLigNamesInOrder(){
		// The order comes from the resource array, not from the properties file.
		return SlfApplication.getAppContext().getResources().getStringArray(R.array.globalLeagueSelectionIds);
	}
	public static String getDateFormat(){
		return SlfApplication.getAppContext().getResources().getString(R.string.date_format);
	}
	public static String getShortDateFormat(){
		return SlfApplication.getAppContext().getResources().getString(R.string.short_date_format);
	}
	public static String getShortDayAndTimeFormat(){
		return SlfApplication.getAppContext().getResources().getString(R.string.short_day_and_time_format);
	}
	public static String getHourOnlyFormat(){
		return SlfApplication.getAppContext().getResources().getString(R.string.hour_only_format);
	}
}
