/*
 * Shows one football game's details: score, date and time, live status, team logos, a table of
 * match events, and an overlay listing one team's games across the season. onActivityCreated binds
 * the views, then handleGameDetailsData stores the game, takes its GameDetails and calls
 * renderAllUI to fill every widget. While the fragment is resumed, a Timer polls ContentService.
 * If nothing changed, only the status label is updated. If the data changed, the game is reloaded
 * from the selected week and fully re-rendered on the UI thread. Tapping a logo opens the history
 * overlay, which is filled from a per-week scan of games involving that team.
 */
package com.drabera.android.slf.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.asynctask.GetTeamHistoryDataTask;
import com.drabera.android.slf.handler.GameDetailsDataUIHandler;
import com.drabera.android.slf.model.Event;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.model.GameDetails;
import com.drabera.android.slf.model.HalfTime;
import com.drabera.android.slf.model.PlainMessage;
import com.drabera.android.slf.model.SpecialWeekData;
import com.drabera.android.slf.model.Week;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements GameDetailsDataUIHandler. handleGameDetailsData takes either a game or an exception,
 * so a load's success and its failure arrive through the same entry point.
 */
public class GameDetailsFragment extends Fragment implements GameDetailsDataUIHandler
{
/**
 * Every view field is looked up from the activity in initializeUIElements. A layout may hold the
 * single txtScore label or the separate home and away score labels, and renderAllUI fills
 * whichever one is present.
 */
private TextView txtScore1stLeg, txtAwayScore1stLeg, txtHomeScore1stLeg, txtScore, txtAwayScore, txtHomeScore, txtHomeTeamName, txtAwayTeamName, txtGameDate, txtGameTime, txtGameDay, txtGameStatus, txtWeekName;
private LinearLayout gameDetailTopInfoContainer; 
private ImageButton homeTeamImageView;
private ImageButton awayTeamImageView;
/**
 * When true, the event table lists every event. When false, it lists only type 1 and half-time
 * (type 8) events. The value is persisted under the preference key "game.details".
 */
private boolean showDetayFlag;
private TableLayout detailTable, detailTableOnlyGoals;
/**
 * Null until getGame loads it from ContentService. The timer thread replaces it when new data
 * arrives, so UI code reads whatever was stored last.
 */
private Game game;
/**
 * Taken from game.getGameDetails() in handleGameDetailsData. renderTable reads its events.
 */
private GameDetails gameDetails;
private Button btnToggleDetail;
private ContentService cs;

private RelativeLayout rlayoutTeamHistoryView;
private TextView txtHistoryTitle1, txtHistoryTitle2;
private TableLayout tblFirstHalfHistory, tblSecondHalfHistory;
/**
 * One handler is shared by every history row. Each row carries its Game as the view tag.
 */
private GameHistoryClickHandler historyClickHandler = new GameHistoryClickHandler(this);

/**
 * The games the history tables are built from. The first half of the list goes to the first table
 * and the rest to the second.
 */
private List<Game> allGameListForHistoryTables;

private LinearLayout linearDFPHolder;
private PublisherAdView dfpBanner;

/**
 * Name of the team whose history is shown. History rows draw this team's name in the winner color.
 */
private String coloredTeamIdForHistory;

/**
 * Created in openHistoryView. updateProgressDialog and handleTeamHistoryData use it, so the
 * overlay must have been opened first.
 */
private ProgressDialog progressBar;

/**
 * Created lazily by getTimer and cancelled and cleared by stopTimer. A cancelled java.util.Timer
 * cannot schedule again, so each resume gets a fresh one.
 */
private Timer timer;

public void setGame(Game game)
{
	this.game = game;
	// This is to preserve the game data across orientation change
	ContentService.getInstance().setSelectedWeekNo(game.getWeek().getNo());
}

/**
 * Lazy load: when no game is held yet, the selected game is fetched from ContentService and
 * cached. cs must already be set, which onActivityCreated does, and a failed load surfaces as
 * IOException.
 */
public Game getGame() throws IOException
{
	return game == null ? game = cs.getSelectedGame() : game;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
{
	Log.d("lc", "gd:onCreateView," + hashCode());
	// attachToRoot is false because the fragment framework attaches the returned view itself.
	return inflater.inflate(R.layout.gamedetails, container, false);
}

@Override
public void onActivityCreated(Bundle savedInstanceState)
{
	Log.d("lc", "gd:onActivityCreated");
	super.onActivityCreated(savedInstanceState);
	// cs is set before getGame runs below, because getGame falls back to cs when no game was
	// handed in.
	cs = ContentService.getInstance();
	initializeUIElements();

	AdView mAdView = (AdView)getActivity().findViewById(R.id.gameDetailsAdView);
	AdRequest adRequest = new AdRequest.Builder().build();
	mAdView.loadAd(adRequest);
	
	// Read before rendering, since renderTable filters events by this flag.
	showDetayFlag = Util.getPrefBool("game.details");
	try
	{
		// If the load throws, game stays null and onResume then skips tracking and polling.
		handleGameDetailsData(getGame(), null, false);
	}
	catch (IOException e)
	{
		Debug.e(null, e);
		Util.alertNoConnection(getActivity());
	}
}

/**
 * Views are taken from the activity rather than from the fragment's own view. After an orientation
 * change this runs again, so the fields point to the newly inflated views. The logo taps open the
 * history for the home or away side, and a tap on the overlay closes it.
 */
public void initializeUIElements()
{
	txtScore1stLeg = (TextView) getActivity().findViewById(R.id.txtScore1stLeg);
	txtScore = (TextView) getActivity().findViewById(R.id.txtScore);
	txtHomeScore = (TextView) getActivity().findViewById(R.id.txtHomeScore);
	txtAwayScore = (TextView) getActivity().findViewById(R.id.txtAwayScore);
	txtHomeScore1stLeg = (TextView) getActivity().findViewById(R.id.txtHomeScore1stLeg);
	txtAwayScore1stLeg = (TextView) getActivity().findViewById(R.id.txtAwayScore1stLeg);
	
	gameDetailTopInfoContainer = (LinearLayout) getActivity().findViewById(R.id.gamedetailTopInfoContainer);
	
	txtAwayTeamName = (TextView) getActivity().findViewById(R.id.txtAwayTeamName);
	txtHomeTeamName = (TextView) getActivity().findViewById(R.id.txtHomeTeamName);
	txtGameDate = (TextView) getActivity().findViewById(R.id.txtGameDate);
	txtGameDay = (TextView) getActivity().findViewById(R.id.txtDayName);
	txtGameTime = (TextView) getActivity().findViewById(R.id.txtGameTime);
	txtGameStatus = (TextView) getActivity().findViewById(R.id.txtGameState);
	homeTeamImageView = (ImageButton) getActivity().findViewById(R.id.imgHomeTeamLogo);
	awayTeamImageView = (ImageButton) getActivity().findViewById(R.id.imgAwayTeamLogo);
	detailTable = (TableLayout) getActivity().findViewById(R.id.gameDetailTable);
	txtWeekName = (TextView) getActivity().findViewById(R.id.weekHeaderforCurrentWeek);
	btnToggleDetail = (Button)getActivity().findViewById(R.id.btnToggleDetail);
	detailTableOnlyGoals = (TableLayout) getActivity().findViewById(R.id.gameDetailTableOnlyGoals);
	
	rlayoutTeamHistoryView = (RelativeLayout)getActivity().findViewById(R.id.rLayoutTeamHistoryView);
	tblFirstHalfHistory = (TableLayout)getActivity().findViewById(R.id.tblTeamFirstHalfHistory);
	tblSecondHalfHistory = (TableLayout)getActivity().findViewById(R.id.tblTeamSecondHalfHistory);
	txtHistoryTitle1 = (TextView)getActivity().findViewById(R.id.txtTeamFirstHalfHistoryTitle);
	txtHistoryTitle2 = (TextView)getActivity().findViewById(R.id.txtTeamSecondHalfHistoryTitle);
	
	linearDFPHolder = (LinearLayout)getActivity().findViewById(R.id.linear_DFP);
	
	txtGameDate.setTypeface(Util.FONT_CALIBRI);
	txtGameDay.setTypeface(Util.FONT_CALIBRI);
	txtGameTime.setTypeface(Util.FONT_CALIBRI);
	
	txtHomeTeamName.setTypeface(Util.FONT_CALIBRI);
	txtAwayTeamName.setTypeface(Util.FONT_CALIBRI);
	txtGameStatus.setTypeface(Util.FONT_ARIAL_BOLD);	

	homeTeamImageView.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openHistoryView(v, true); } });
	awayTeamImageView.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { openHistoryView(v, false); } });
	rlayoutTeamHistoryView.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { closeHistoryView(); } });
}

// pulls from timer task to already loaded page. It uses previous game object.
protected void startLoadingGameDetails(boolean refreshed) throws IOException 
{
	// Re-renders the held game. refreshed is passed as silentError, but with a null exception that
	// flag is not consulted.
	handleGameDetailsData(getGame(), null, refreshed);
}

private Timer getTimer() {
    if(timer == null)
        timer = new Timer();
    return timer;
}

@Override
public void onResume()
{
	Log.d("lc", "gd:onResume");
	Debug.d("GD:IN RESUME");
	super.onResume();
	
	SearchVideosActivity.jump = true;
	
	// The history overlay starts hidden on every resume.
	rlayoutTeamHistoryView.setVisibility(View.GONE);
	
	if (game == null)
		return; // the game could not be loaded: nothing to show or follow
	
	Tracker tracker = ((SlfApplication)getActivity().getApplication()).getTracker(SlfApplication.TrackerName.APP_TRACKER);
	tracker.setScreenName("Game Details");
	String originalLigId = Settings.getOriginalLigId();
	String homeTeamName = game.getHomeTeam().getName();
	String awayTeamName = game.getAwayTeam().getName();
	// Custom dimensions are 1 for the original league id, 2 for the home team name and 3 for the
	// away team name.
	tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, originalLigId).setCustomDimension(2, homeTeamName).setCustomDimension(3, awayTeamName).build());

	// The indicator is stopped by the first timer run, either through StopLoadingIndicatorCall or
	// at the end of handleGameDetailsData.
	Util.startProgressIndicator();
	
	startTimer();
}

@Override
public void onPause()
{
	Log.d("lc", "gd:onPause");
	Debug.d("GD:IN PAUSE");
	super.onPause();
	
	// Polling stops while the screen is not visible, and the timer thread is released.
	stopTimer();
}

/**
 * The TimerTask runs on the Timer's own background thread, so every view change is posted with
 * runOnUiThread. cs.refresh returning false means no new data: only the minute or status label is
 * refreshed. Otherwise the game is reloaded by id from the selected week and the whole screen is
 * rebuilt. The getActivity checks cover a fragment that was detached while the backend was being
 * queried.
 */
private void startTimer()
{
	TimerTask timertask = new TimerTask()
	{
		@Override
		public void run()
		{								
			// Update current game on a timer task if it is live
			if (!cs.refresh(game.getWeek(), game.getWeek().getNo(), game, game.getId(), 1) && game != null)
			{	// No data refresh is needed for the current game
				if (getActivity() == null)
					return; // the details were left while the backend was asked
				getActivity().runOnUiThread(UpdateGameMinuteCall);
				getActivity().runOnUiThread(Util.StopLoadingIndicatorCall);
			}
			else
			{
				try
				{
					// Replaces the shared field from the background thread.
					// StartLoadingGameDetailsCall then renders it through getGame.
					game = cs.getSelectedWeekData().getGameById(game.getId());					
				}
				catch (IOException e)
				{
					Debug.e(null, e);
					if (getActivity() != null)
						getActivity().runOnUiThread(Util.StopLoadingIndicatorCall);
					return;
				}
				if (getActivity() == null)
					return;
				
				Debug.d("New game data detected, data refreshed");
				getActivity().runOnUiThread(StartLoadingGameDetailsCall);
			}
		}
	};
	
	Debug.d("GD:TIMER CREATED, SCHEDULE THE PERIODIC TASK");
	// First run after 1 ms, then repeated at the refresh interval in milliseconds. For example, 30
	// seconds gives a period of 30000 ms.
	getTimer().schedule(timertask, 1, 1000L * cs.getWeekDataRefreshIntervalSeconds());
	Debug.d("GD:TASK SCHEDULED");
}

private void stopTimer()
{
	if (timer != null)
	{
		// cancel discards any scheduled runs, and clearing the field makes getTimer build a new
		// Timer on the next resume.
		timer.cancel();
		timer = null;
		Debug.d("GD:TIMER CANCELED");
	}
}

/**
 * Runs on the UI thread. An IOException here is only logged, without a connection alert.
 */
private Runnable StartLoadingGameDetailsCall = new Runnable()
{
	public void run()
	{
		if (getActivity() == null)
			return; // the details were left before this ran
		try
		{
			startLoadingGameDetails(true);
		}
		catch (IOException e)
		{
			Debug.e(null, e);
		}
	}
};

/**
 * Recomputes only the status text, which is cheaper than a full render when the data is unchanged.
 */
private Runnable UpdateGameMinuteCall = new Runnable()
{
	public void run()
	{
		if (getActivity() != null) // the details may have been left before this ran
			txtGameStatus.setText(computeGameStatus(game));
	}
};

/**
 * When the game has exactly three bet values, TIPICO is "true" and ONE, XXX and TWO take indexes
 * 0, 1 and 2. Any other case sends TIPICO "false". The bundle travels to the ad request as AdMob
 * network extras.
 */
private PublisherAdRequest createDFPRequest()
{
    Bundle bundle = new Bundle();

    if ((game.getBets() != null) && (game.getBets().length == 3))
    {
    	bundle.putString("TIPICO", "true");
	    bundle.putString("ONE", game.getBets()[0]);
	    bundle.putString("XXX", game.getBets()[1]);
	    bundle.putString("TWO", game.getBets()[2]);
    }
    else
    	bundle.putString("TIPICO", "false");

    PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
    builder.addNetworkExtras(new AdMobExtras(bundle));
    return builder.build();
}

/**
 * A new PublisherAdView is built only when none exists or the existing one is not a child of the
 * current holder, as happens after an orientation change inflates a new holder. Every call loads a
 * fresh request, and computeGameStatus calls this too, so each status update with a non-null
 * status reloads the ad.
 */
private void refreshBannerDFP()
{
	if (linearDFPHolder != null)
	{
		if (dfpBanner == null || dfpBanner.getParent() != linearDFPHolder)
		{
		dfpBanner = new PublisherAdView(getActivity());
		dfpBanner.setAdUnitId(Settings.getDfpBannerId());
        dfpBanner.setAdListener(new DFPListener(this));
        dfpBanner.setVisibility(View.VISIBLE);
		dfpBanner.setAdSizes(AdSize.SMART_BANNER);
		
        linearDFPHolder.addView(dfpBanner);
		}
        
        dfpBanner.loadAd(createDFPRequest());
	}
}

/**
 * Fills every widget from game, then rebuilds the event table. An IOException from team lookups
 * propagates to handleGameDetailsData, which alerts.
 */
private void renderAllUI() throws IOException
{	
	refreshBannerDFP();
	
	String weekLabel ;
	// A special week's title replaces the normal numbered week label.
	SpecialWeekData swd = getSpecialWeekData(game.getWeek().getNo());

	if (swd != null)
		weekLabel = swd.getTitle();
	else
	{
		// Render the normal game week
		TypedValue tv = new TypedValue();
		// resolveRefs is false, so the raw string value is read. WEEK_NO is then swapped for the
		// selected week number, for example "7".
		getResources().getValue(R.string.x_hafta, tv, false);
		String weekLabelFormat = (String) tv.string;
		weekLabel = weekLabelFormat.replace("WEEK_NO", "" + cs.getSelectedWeekNo());
	}
		
	txtWeekName.setText(weekLabel);

	// Which branch runs depends on whether the inflated layout has the single score label.
	if (txtScore != null)
	{
		// A game without a score shows "-".
		String scoreStr = "-";

		if (game.hasScore())
		{
			scoreStr = game.getHomeTeam().getScore() + " - " + game.getAwayTeam().getScore();
			
			if (game.getFirstLegGame() != null)
			{
				txtScore1stLeg.setVisibility(View.VISIBLE);
				// Shows the first-leg game's away score, then its home score, in parentheses, for
				// example "(2 - 1)".
				txtScore1stLeg.setText("(" + game.getFirstLegGame().getAwayTeam().getScore() + " - " + game.getFirstLegGame().getHomeTeam().getScore() + ")");
				
				float scale = getActivity().getResources().getDisplayMetrics().density;
				
				// Converts dp to pixels, rounding by adding 0.5 before truncating. At density 2.0,
				// 14 dp gives 28.5, which becomes 28 px.
				int topPadding = (int) (0 + (14 * scale + 0.5f)); // 14 is the current top padding
				txtScore.setPadding(0, topPadding, 0, 0);
				
				// Copies the container's current layout params before only the height is changed.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gameDetailTopInfoContainer.getLayoutParams());
				// At density 1.5, 158 dp gives 237.5, which becomes 237 px. The taller container
				// makes room for the first-leg line.
				int linearLayoutHeight = (int) (158 * scale + 0.5f); // 158 is the current height
				params.height = linearLayoutHeight;

				gameDetailTopInfoContainer.setLayoutParams(params);
			}
			else
				txtScore1stLeg.setVisibility(View.INVISIBLE);
		}

		txtScore.setText(scoreStr);
	}
	else
	{
		if (txtHomeScore != null)
		{
			// With no score in this layout, the labels keep whatever text they already had.
			if (game.hasScore())
			{
				txtHomeScore.setText("" + game.getHomeTeam().getScore());
				txtAwayScore.setText("" + game.getAwayTeam().getScore());
				
				if (game.getFirstLegGame() != null)
				{
					txtHomeScore1stLeg.setVisibility(View.VISIBLE);
					txtAwayScore1stLeg.setVisibility(View.VISIBLE);
					// The home label shows the first-leg game's away score, and the away label
					// shows that game's home score.
					txtHomeScore1stLeg.setText("(" + game.getFirstLegGame().getAwayTeam().getScore() + ")");
					txtAwayScore1stLeg.setText("(" + game.getFirstLegGame().getHomeTeam().getScore() + ")");
				}
				else
				{
					txtHomeScore1stLeg.setVisibility(View.INVISIBLE);
					txtAwayScore1stLeg.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	Locale lc = Settings.getLocale();

	// With no date, the date, day and time labels are all cleared.
	if (game.getDatetime() != null)
	{
		SimpleDateFormat sdf = new SimpleDateFormat(Settings.getDateFormat(), lc);
		String txtDateValue = sdf.format(game.getDatetime());

		txtGameDate.setText(txtDateValue);
		// Set the game day
		sdf = new SimpleDateFormat("EEEE", lc);
		String txtDayValue = sdf.format(game.getDatetime());
		
		txtGameDay.setText(txtDayValue);
		String timezoneStr = getTimezoneString(game);
		// A null timezone adds nothing. Otherwise it is appended in parentheses, for example "
		// (CET)".
		if (timezoneStr == null)
			timezoneStr = "";
		else
			timezoneStr = " (" + timezoneStr + ")";

		sdf = new SimpleDateFormat(Settings.getHourOnlyFormat(), lc);
		txtDayValue = sdf.format(game.getDatetime()) + timezoneStr; // Append the timezone string

		txtGameTime.setText(txtDayValue);
	}
	else
	{
		txtGameDate.setText("");
		txtGameDay.setText("");
		txtGameTime.setText("");
	}

	txtGameStatus.setText(computeGameStatus(game));

	// Short names come from ContentService's team record, looked up by the game's team name.
	txtHomeTeamName.setText("" +cs.getTeam(game.getHomeTeam().getName()).getShortName());
	txtAwayTeamName.setText("" + cs.getTeam(game.getAwayTeam().getName()).getShortName());

	// The winning side is shown bold in the winner color. The other side is normal weight and
	// white.
	txtHomeTeamName.setTypeface(txtHomeTeamName.getTypeface(), game.isWinnerH() ? Typeface.BOLD : Typeface.NORMAL);
	txtAwayTeamName.setTypeface(txtAwayTeamName.getTypeface(), game.isWinnerA() ? Typeface.BOLD : Typeface.NORMAL);

	int winnerColor = getResources().getColor(R.color.winner);
	txtHomeTeamName.setTextColor(game.isWinnerH() ? winnerColor : Color.WHITE);
	txtAwayTeamName.setTextColor(game.isWinnerA() ? winnerColor : Color.WHITE);

	// Logos are read from the assets at lig_images/<league id>/takimlar/<logo>.png. A null bitmap
	// falls back to the generic logo.
	Bitmap homeTeamBitmap = getImageBitmapForLogos(Settings.getLigId(), cs.getTeam(game.getHomeTeam().getName()).getLogo() + ".png");
	if (homeTeamBitmap == null)
		homeTeamImageView.setImageResource(R.drawable.generic_logo);
	else
		homeTeamImageView.setImageBitmap(homeTeamBitmap);
	
	Bitmap awayTeamBitmap = getImageBitmapForLogos(Settings.getLigId(), cs.getTeam(game.getAwayTeam().getName()).getLogo() + ".png");
	
	if (awayTeamBitmap == null)
		awayTeamImageView.setImageResource(R.drawable.generic_logo);
	else
		awayTeamImageView.setImageBitmap(awayTeamBitmap);

	// The button background is picked by drawable name: detailgreen when every event is shown,
	// detailred otherwise.
	if(showDetayFlag)
		btnToggleDetail.setBackgroundResource(getImageId("detailgreen"));
	else
		btnToggleDetail.setBackgroundResource(getImageId("detailred"));
	
	// Set on every render, replacing the previous listener. It flips the flag, redraws the table
	// and persists the new value.
	btnToggleDetail.setOnClickListener(new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if(showDetayFlag)
			{
				showDetayFlag = false;
				changeDetailView(showDetayFlag);
			}
			else
			{
				showDetayFlag = true;
				changeDetailView(showDetayFlag);
			}
			
			Util.setPrefBool("game.details", showDetayFlag);
		}
	}); 
	
	renderTable();
}

/**
 * A final week always shows the "ms" string. Otherwise MS, DA and MT map to their strings. MB and
 * 2Y show the running minute when it is valid, or "-" when it is not. A null or unknown status
 * gives an empty string.
 */
private String computeGameStatus(Game game)
{
	String status = "";
	
	if (game.getWeek().isFinal())
		return getResources().getString(R.string.ms);
		
	if (game.getStatus() != null)
	{
		// Any non-null status also reloads the banner ad.
		refreshBannerDFP();

		if ("MS".equals(game.getStatus()))
			return getResources().getString(R.string.ms);
		else if ("DA".equals(game.getStatus()))
			return getResources().getString(R.string.da);
		else if ("MT".equals(game.getStatus()))
			return getResources().getString(R.string.mt);
		else if ("MB".equals(game.getStatus()) || "2Y".equals(game.getStatus()))
		{
			if (isValidMinute(game.getMinute())) {
				status = formatGameMinute(game.getMinute());
			} else {
				// if game minute is not valid just print dash
				status = "-";
			}
		}
	}
	return status;
}

/**
 * For example, 45 gives "45'", and 93 gives "90 + 3'". 91 is the first value written as added
 * time: "90 + 1'".
 */
private String formatGameMinute(int minute)
{
	if (minute < 91)
		return minute + "'";
	else // If the game is in OT
		return "90 + " + (minute - 90) + "'";
}

/**
 * The parameter shadows the field of the same name. The button background is set the same way
 * renderAllUI sets it.
 */
private void changeDetailView(boolean showDetayFlag)
{
	if(showDetayFlag)
		btnToggleDetail.setBackgroundResource(getImageId("detailgreen"));
	else
		btnToggleDetail.setBackgroundResource(getImageId("detailred"));
	
	renderTable();
}

/**
 * Resolves a drawable by its name inside the app package. Resources.getIdentifier returns 0 when
 * no such drawable exists.
 */
private int getImageId(String image)
{
	return getResources().getIdentifier(image, "drawable", getActivity().getPackageName());
}

/**
 * A missing asset raises an IOException, which is logged, and null is returned. decodeStream also
 * returns null for data it cannot decode.
 */
private Bitmap getImageBitmapForLogos(String ligName, String fileName)
{
	String path = "lig_images/"+ligName+"/takimlar/"+fileName;
	
	Bitmap bitmap = null;
    try
    { 
        InputStream logo = getResources().getAssets().open(path);
        bitmap = BitmapFactory.decodeStream(logo);
        logo.close();
    }
	catch (IOException e)
    {
		Debug.e(null, e);
    }
    
	return bitmap;
}

public void closeHistoryView()
{
	rlayoutTeamHistoryView.setVisibility(View.GONE);
}

/**
 * Turns a fraction from 0 to 1 into a percentage, truncating. For example, 0.356 becomes 35.
 */
public void updateProgressDialog(Double progress)
{
	int percentage = (int)(progress*100.0);
	progressBar.setProgress(percentage);
}

/**
 * Both tables are cleared first, because renderTeamHistoryTables only appends rows. A horizontal
 * progress dialog starts at 5 of 100, the chosen team's name is recorded for coloring, and
 * GetTeamHistoryDataTask loads the games in the background.
 */
public void openHistoryView(View sender, boolean isHomeTeam)
{
	tblFirstHalfHistory.removeAllViews();
	tblSecondHalfHistory.removeAllViews();
	
	rlayoutTeamHistoryView.setVisibility(View.VISIBLE);
	
	progressBar = new ProgressDialog(getActivity());
    progressBar.setMessage("");
	progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    progressBar.setMax(100);
    progressBar.setProgress(5);
    progressBar.show();
	
	if (isHomeTeam)
		coloredTeamIdForHistory = game.getHomeTeam().getName();
	else
		coloredTeamIdForHistory = game.getAwayTeam().getName();

	Util.startProgressIndicator();
	new GetTeamHistoryDataTask(this, game, isHomeTeam).execute();
}

/**
 * Loads week i and takes the first game in it that involves teamName, so each week adds at most
 * one game. The shared list is locked because callers may add to it from several threads. When the
 * list holds one game per week of the season, the tables are rendered on the UI thread.
 */
private void getEachWeekData(final int i, final String teamName, final List<Game> allGames)
{
	Week weekData;
	ContentService cs = ContentService.getInstance();
	try
	{
		weekData = cs.getWeekData(i);
	}
	catch (IOException e)
	{
		weekData = null;
		e.printStackTrace();
	}

	if (weekData != null)
	{
		// Only weeks up to the current week are refreshed. When refresh reports new data, the week
		// is loaded again.
		if (cs.getCurrentWeek() >= i && cs.refresh(weekData ,weekData.getNo(), null, -1, 1))
		{
			try
			{
				weekData = cs.getWeekData(i);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		for (Game game : weekData.getGames())
		{
			if (game.getHomeTeam().getName().equals(teamName) || game.getAwayTeam().getName().equals(teamName))
			{
				synchronized (allGames)
				{
					allGames.add(game);
					// For example, with 34 weeks the tables render once the 34th game is added.
					if (allGames.size() == cs.getWeekCount(cs.getSeason()))
					{
						allGameListForHistoryTables = allGames;
						getActivity().runOnUiThread(new Runnable()
						{
							public void run()
							{
								renderTeamHistoryTables();
							}
						});
					}
				}
		
				// For example, 17 of 34 games gives 0.5, which shows as 50%.
				updateProgressDialog(1.0*allGames.size()/(1.0*cs.getWeekCount(cs.getSeason())));
				break;
			}
		}
	}
}

/**
 * Walks weeks 1 through the season's week count in order on the calling thread, collecting the
 * chosen side's games.
 */
public void getAllGameData(boolean isHomeTeam)
{
	int totalWeekCount = ContentService.getInstance().getWeekCount(ContentService.getInstance().getSeason());

	List<Game> allGames = new ArrayList<Game>();

	if (isHomeTeam)
	{
		coloredTeamIdForHistory = game.getHomeTeam().getName();
		for (int i=1; i<=totalWeekCount; i++)
			getEachWeekData(i, game.getHomeTeam().getName(), allGames);
	}
	else
	{
		coloredTeamIdForHistory = game.getAwayTeam().getName();
		for (int i=1; i<=totalWeekCount; i++)
			getEachWeekData(i, game.getAwayTeam().getName(), allGames);
	}
}

/**
 * Touches views and the progress dialog, so it has to run on the UI thread after openHistoryView
 * has created the dialog.
 */
public void handleTeamHistoryData(List<Game> allGames)
{
	// pass it to a class variable and let the render call take care of the data
	allGameListForHistoryTables = allGames;
	renderTeamHistoryTables();

	progressBar.dismiss();
	Util.stopProgressIndicator();
}

private void renderTeamHistoryTables()
{
	TypedValue tv = new TypedValue();
	getResources().getValue(R.string.maclar, tv, false);
	
	String title = (String) tv.string;
	// For example, 34 games give midGame 17. The titles read ": 1 - 17" and ": 18 - 34", and the
	// tables get indexes 0 to 16 and 17 to 33. With 33 games, midGame is 16 and the second table
	// holds 17 games.
	int midGame = allGameListForHistoryTables.size() / 2;
	txtHistoryTitle1.setText(title+" : "+"1 - " + midGame);
	txtHistoryTitle2.setText(title+" : "+(midGame+1)+" - "+ allGameListForHistoryTables.size());
	
	for (int i=0; i<midGame; i++)
	{
		Game game = allGameListForHistoryTables.get(i);
		tblFirstHalfHistory.addView(makeRowForTeamHistory(game, i));
	}

	for (int i=midGame; i<allGameListForHistoryTables.size(); i++)
	{
		Game game = allGameListForHistoryTables.get(i);
		tblSecondHalfHistory.addView(makeRowForTeamHistory(game, i));
	}	
}

/**
 * Rebuilds the detail table from the events. When the events are null, the table is left as it
 * was. rowIndex counts every event, including the ones filtered out.
 */
private void renderTable()
{
	long start = System.currentTimeMillis();			
	
	if (gameDetails.getEvents() != null)
	{
		detailTable.removeAllViews();
		int rowIndex = 0;
		for (Event item : gameDetails.getEvents())
		{
			TableRow tableRow = null;

			if (showDetayFlag)
				tableRow = makeRow(item, rowIndex);
			else
			{
				// Without details only type 1 and half time (8) events are shown
				if((item.getType() == 1)||(item.getType() == 8))
					tableRow = makeRow(item, rowIndex);
			}

			if(tableRow != null)
			{
				detailTable.addView(tableRow);	
			}
			rowIndex++;
		}
	}
	
	// Logs how many milliseconds the rebuild took.
	Debug.d("\n\nRENDERING TABLE :::::: " + (System.currentTimeMillis()-start) + "\n\n");	
}

private TableRow makeRowForTeamHistory(Game eachGame, int rowIndex)
{
	TableRow row = (TableRow) View.inflate(getActivity(), R.layout.teamhistoryrow, null);
	
	updateRowForTeamHistory(row, eachGame, rowIndex);
	row.setOnClickListener(historyClickHandler);
	
	return row;
}

/**
 * Event type is checked before team type, so half-time (8) and plain messages (9) always use the
 * generic layout. Team type 2 takes the home row layout and team type 3 the away row layout.
 */
private TableRow makeRow(Event currentItem, int rowIndex)
{
	TableRow tableRow = null;

	// 8: half time, 9: plain message, team type 2: home, 3: away
	if (currentItem.getType() == 8) {
		tableRow = (TableRow) View.inflate(getActivity(), R.layout.gamedetailgenericevent, null);
	} else if (currentItem.getType() == 9) {
		tableRow = (TableRow) View.inflate(getActivity(), R.layout.gamedetailgenericevent, null);
	} else if (currentItem.getTeamType() == 2) {
		tableRow = (TableRow) View.inflate(getActivity(), R.layout.gamedetailrowhome, null);
	} else if (currentItem.getTeamType() == 3) {
		tableRow = (TableRow) View.inflate(getActivity(), R.layout.gamedetailrowaway, null);
	}

	updateRow(tableRow, currentItem, rowIndex);

	return tableRow;
}

/**
 * Fills one history row with the week label, the team short names and the score, or " - " when the
 * game has no score. A failed name lookup is only printed, and that label keeps its inflated text.
 * The Game is stored as the tag for historyClickHandler.
 */
private void updateRowForTeamHistory(TableRow row, Game eachGame, int rowIndex)
{
	ContentService cs = ContentService.getInstance();
	
	TextView txtGameWeekName = (TextView)row.findViewById(R.id.txtGameWeekNameForHistory);
	TypedValue tv = new TypedValue();
	getResources().getValue(R.string.x_hafta, tv, false);
	String st = (String) tv.string;
	st = st.replace("WEEK_NO", ""+eachGame.getWeek().getNo());
	txtGameWeekName.setText(st);
	txtGameWeekName.setTextColor(getResources().getColor(R.color.historytable_weeklabel));
	
	TextView rowHomeTeamName = (TextView)row.findViewById(R.id.txtHomeTeamNameForHistory);
	try
	{
		rowHomeTeamName.setText("" + cs.getTeam(eachGame.getHomeTeam().getName()).getShortName());
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}
	
	TextView rowScoreTeam1 = (TextView)row.findViewById(R.id.txtScoreForHistory);
	
	if (eachGame.hasScore())
		rowScoreTeam1.setText(eachGame.getHomeTeam().getScore() + " - " + eachGame.getAwayTeam().getScore());
	else
		rowScoreTeam1.setText(" - ");

	TextView rowAwayTeamName = (TextView)row.findViewById(R.id.txtAwayTeamNameForHistory);
	try
	{
		rowAwayTeamName.setText("" + cs.getTeam(eachGame.getAwayTeam().getName()).getShortName());
	}
	catch (IOException e)
	{
		e.printStackTrace();
	}
	
	int winnerColor = getResources().getColor(R.color.winner);
	
	// The selected team's name gets the winner color whichever side it played on, and the opponent
	// is shown in white.
	if (coloredTeamIdForHistory.equals(eachGame.getHomeTeam().getName()))
	{
		rowHomeTeamName.setTextColor(winnerColor);	
		rowAwayTeamName.setTextColor(Color.WHITE);
	}
	else
	{
		rowAwayTeamName.setTextColor(winnerColor);
		rowHomeTeamName.setTextColor(Color.WHITE);
	}

	row.setTag(eachGame);
}

private void updateRow(TableRow row, Event currentItem, int rowIndex)
{
	// Half-time events are cast to HalfTime. The format's HOME_SCORE and AWAY_SCORE tokens are
	// replaced with the scores, for example "1" and "0".
	if (currentItem.getType() == 8)
	{
		String str = getResources().getString(R.string.devre_arasi_format);
		
		String homeScoreStr = ""+((HalfTime)currentItem).getHomeScore();
		String awayScoreStr = ""+((HalfTime)currentItem).getAwayScore();
		
		str = str.replace("AWAY_SCORE", awayScoreStr);
		str = str.replace("HOME_SCORE", homeScoreStr);
		
		((TextView) row.findViewById(R.id.tblGenericEvent)).setText(str);
	}
	else if (currentItem.getType() == 9)
	{
		// Type 9 events are cast to PlainMessage and show its text as is.
		String str = ((PlainMessage)currentItem).getMessage();

		((TextView) row.findViewById(R.id.tblGenericEvent)).setText(str);
	}
	else
	{
		((TextView) row.findViewById(R.id.tbEventScorerName)).setText(currentItem.getPlayer());
		((TextView) row.findViewById(R.id.tbEventMinute)).setText(currentItem.getMinute() + "'");

		// The event icon is a drawable whose name is the event's image url value.
		String imgUrl = currentItem.getImageUrl();

		((ImageView) row.findViewById(R.id.imgRowEvent)).setImageResource(getImageId(imgUrl));
	}
}

public void scrollToBottom()
{
	((ScrollView)getActivity().findViewById(R.id.scrollEventsView)).fullScroll(ScrollView.FOCUS_DOWN);
}

public void hideHistoryView()
{
	rlayoutTeamHistoryView.setVisibility(View.GONE);
}

/**
 * On an exception, the indicator stops and the method returns with the previous game kept. A
 * connection alert appears only for an IOException when silentError is false. On success, the game
 * is stored and rendered, its id becomes the selected game id, and the event list scrolls to the
 * bottom.
 */
public void handleGameDetailsData(Game game, Exception e, boolean silentError)
{
	if (e != null)
	{
		// Stop the indicator
		Util.stopProgressIndicator();

		if (e instanceof IOException && !silentError)
			Util.alertNoConnection(getActivity());

		Debug.e(null, e);
		return;
	}	
	
	this.game = game;
	
	try
	{
		gameDetails = this.game.getGameDetails();
		renderAllUI();			
	}
	catch (IOException ex)
	{
		// Stop indicator
		Util.stopProgressIndicator();
		Util.alertNoConnection(getActivity());
	
		Debug.e(null, ex);
		return;
	}	
	
	Util.stopProgressIndicator();

	cs.setSelectedGameId(this.game.getId());
	
	// Scroll the view to the bottom most item
	((ScrollView)getActivity().findViewById(R.id.scrollEventsView)).post(new Runnable()
	{
		public void run()
		{
			scrollToBottom();
		}
	});
	
	// After a 300 ms pause off the UI thread, the main activity's tabs are swapped: "kadro" is
	// added and "currentweek" is removed, on the UI thread.
	new Thread(new Runnable() {
        public void run() {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            SlfApplication.getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
    				SlfApplication.getMainActivity().addTab("kadro", SlfApplication.getMainActivity().getResources().getString(R.string.kadro), R.drawable.icokadro, GameRostersActivity.class, 2, null);
    		        SlfApplication.getMainActivity().removeTab("currentweek");
            	}
            });
        }
    }).start();
}

/**
 * Replaces the fragment's content with a freshly inflated gamedetails_content. Views are rebound
 * before the game is rendered again, because the old view references are gone.
 */
public void doOnOrientationConfigurationChanged(int orientation)
{
	Util.startProgressIndicator();
	
	ViewGroup ll = (ViewGroup) getView(); 
    ll.removeAllViews();
    LayoutInflater.from(getActivity()).inflate(R.layout.gamedetails_content, ll, true); 
    initializeUIElements();
	
	try
	{
		handleGameDetailsData(getGame(), null, false);
	}
	catch (IOException e)
	{
		Debug.e(null, e);
		Util.alertNoConnection(getActivity());
	}
}

/**
 * Looks in the special-weeks map only when Util reports the week as special. Otherwise it returns
 * null.
 */
private SpecialWeekData getSpecialWeekData(int weekNo)
{
	SpecialWeekData swd = null;
	ContentService cs = ContentService.getInstance();
	
	if (Util.isSpecialWeek(weekNo))
		swd = cs.getSpecialWeeksData().get(weekNo);
	
	return swd;
}

private String getTimezoneString(Game game)
{
	SpecialWeekData swd = getSpecialWeekData(game.getWeek().getNo());
	
	// A special week's own timezone takes precedence over the global game timezone. The result may
	// be null, and renderAllUI then omits the suffix.
	return swd != null ? swd.getTimezone() : Settings.getGameTimezone();
}

/**
 * Accepts 1 to 119 inclusive. 0 or 120 makes computeGameStatus show "-".
 */
private boolean isValidMinute(int rawMinute) {
	return rawMinute > 0 && rawMinute < 120;
}
} /* End of Class */
