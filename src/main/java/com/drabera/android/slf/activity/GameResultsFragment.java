/*
 * Shows one week's game results in a table, with a horizontal strip of week buttons, a league
 * picker panel, a web-view ad slot and interstitial ads. On resume a java.util.Timer task asks
 * ContentService to refresh the selected week at a fixed period. It starts a GetWeekDataTask when
 * data changed or nothing is drawn yet, and stops itself once the week is final. The fragment is
 * handed to that task as the handler whose handleWeekData builds the week slider once and updates
 * table rows in place. Week-button clicks, the classic/modern toggle and orientation changes feed
 * the same rendering path. Interstitial display is rationed by counters read from ContentService's
 * interstitial config.
 */
package com.drabera.android.slf.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.drabera.android.SuperLig;
import com.drabera.android.es.R;
import com.drabera.android.slf.SlfApplication;
import com.drabera.android.slf.asynctask.GetWeekDataTask;
import com.drabera.android.slf.handler.GameDetailsDataUIHandler;
import com.drabera.android.slf.handler.GameResultsDataUIHandler;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.model.SpecialWeekData;
import com.drabera.android.slf.model.Week;
import com.drabera.android.slf.service.ContentService;
import com.drabera.android.slf.util.Debug;
import com.drabera.android.slf.util.Settings;
import com.drabera.android.slf.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as both the week-result and game-details handler; state such as week, classicView and the
 * interstitial counters lives on the instance and survives view recreation.
 */
public class GameResultsFragment extends Fragment implements GameDetailsDataUIHandler, GameResultsDataUIHandler {

    /**
     * Rows are reused by index in renderTable; each row's tag holds that index, set at the end of
     * updateRow.
     */
    private TableLayout gamesTable = null;
    
    private InterstitialAd interstitial;
    
    private InterstitialAd dfpInterstitial;
    
    private ScrollView scrollViewOfGamesTable = null;
    private LinearLayout weekSlider;
    private HorizontalScrollView mainScroller;
    private Button currentButton;
    private ContentService cs;
    private WebView customAdBrowser;
    private Week week;
    private Timer timer;
    private LinearLayout gameResultsLinear = null;
    
    /**
     * When true, rows use the gamerow layout and are filled by child position; when false,
     * gamerow_modern, filled by view id. Changing it needs a full rebuild through
     * renderTableForceRebuild.
     */
    private Boolean classicView = false;
    
    private ScrollView scrollViewOfLeagueSelectButtons = null;
    private RelativeLayout rLayoutSelectLeague = null;
    private LinearLayout linearSelectLeagueButtons = null;
    
    private Button btnClassicModern;
    private Button btnSelectLeague;
    private ImageButton btnCloseSelectLeague;
    
    /**
     * Week number of the highlighted slider button, -1 until renderWeeksSlider marks the loaded
     * week; updateCurrentWeekButton compares against it to detect a real change.
     */
    private int selectedButtonNo = -1 ;
    /**
     * Maps week number to its slider button, so handleWeekData can highlight the right button for
     * a week loaded by the timer rather than a click.
     */
    private Map<Integer, Button> buttonIndex = new HashMap<Integer, Button>();
    
    
    /**
     * True until handleWeekData finishes a render; onCreateView resets it so a recreated view is
     * drawn on the next timer tick even when the backend reports no change.
     */
    private boolean needsRendering = true;
    /**
     * Becomes true once handleWeekData has loaded the ad URL; from then on onResume reloads the ad
     * itself.
     */
    private boolean customAdBrowserReady;
    
    /**
     * Remaining interstitial attempts; showInterstitial decrements it on every call that passes
     * the modulus check, whether or not an ad ends up shown.
     */
    private int interShowCount;
    private int interShowMod;
    /**
     * Starts at -1 so the first showInterstitial call raises it to 0 and passes the modulus check;
     * with interShowMod 3, calls 1, 4, 7 and so on get through.
     */
    private int interShowModCounter;
    
    private boolean interSplashOn;
    /**
     * handleInterstitialLoaded shows the DFP ad as splash only when this is 3, and the AdMob one
     * only when it is 2.
     */
    private int interSplashType;
    
    /**
     * Cache filled by buildBoardMessages; null means not built yet.
     */
    private String boardMessagesText;
    
    /**
     * One listener instance shared by every game row.
     */
    private GameClickHandler gameClickHandler = new GameClickHandler(this);
    
    /**
     * Bound to the looper of the thread that constructs the fragment; used for the delayed
     * scroll-to-centre calls.
     */
    private Handler handler = new Handler();
    private Map<String,Drawable> imageRegistry;

   
     /**
      * Posted by the timer task through runOnUiThread so the board-message handlers run on the
      * main thread.
      */
     public Runnable HandleNewBoardMessagesArrivedCall = new Runnable() {
            public void run() {
            	handleNewBoardMessagesArrived();
            }
          };
    
            
     public Runnable HandleBoardMessagesAvailableCall = new Runnable() {
         public void run() {
        	 handleBoardMessagesAvailable();
         }
       };
       
    /**
     * Replaces any earlier AdMob interstitial and starts loading it; displayInterstitial shows it
     * only after isLoaded reports true. Needs an attached activity, since getActivity supplies the
     * context, and the listener is built with false where the DFP one gets true.
     */
    public void createAndLoadInterstitial() {
    	
    	
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(Settings.getAdMobInterstitialId());
           
        interstitial.setAdListener(new InterstitialListener(this, false));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);
           
    }
    
   /**
    * The DFP interstitial takes the splash unit id only while the splash is enabled, its type is 3
    * and the application flag says no splash was shown; otherwise it takes the normal DFP unit.
    */
   public void createAndLoadInterstitialDFP() {
    	
    	
        dfpInterstitial = new InterstitialAd(getActivity());
  
        if (interSplashOn && interSplashType == 3 && !splashShownAlready()) {
        	dfpInterstitial.setAdUnitId(Settings.getDfpSplashId());
        } else {
         dfpInterstitial.setAdUnitId(Settings.getDfpInterstitialId());
        }
        dfpInterstitial.setAdListener(new InterstitialListener(this, true));
        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        
        // Begin loading your interstitial.
        dfpInterstitial.loadAd(adRequest);
           
    }

    /**
     * Returns whether an ad was shown, which lets showInterstitial fall through to the next
     * provider. createAndLoadInterstitial must have run first, as interstitial is read directly.
     */
    public boolean displayInterstitial() {
      // If interstitial is loaded, then we will show it.
      if (interstitial.isLoaded()) {
        interstitial.show();
        return true;
      } else {
    	  return false;
      }
    }
    
    public boolean displayInterstitialDFP() {
    	 // If interstitial is loaded, then we will show it.
        if (dfpInterstitial.isLoaded()) {
        	dfpInterstitial.show();
          return true;
        } else {
      	  return false;
        }
    }
    
    /**
     * Shows at most one interstitial per call, limited twice: only calls where the counter is a
     * multiple of interShowMod go on, and only while interShowCount is still positive.
     */
    public void showInterstitial() {
    	interShowModCounter++;
      if (interShowModCounter % interShowMod != 0)
    		  return;
     
    	if (interShowCount > 0) {
    		interShowCount--;
    	} else {
    	 return;
    	}
    	// The first three config entries list providers by priority: 2 tries AdMob, 3 tries DFP,
    	// any other value is skipped. The loop stops at the first that shows; e.g. {3, 2, 0, ...}
    	// tries DFP and falls back to AdMob only if DFP had nothing loaded.
    	int[] interConfig = ContentService.getInstance().getInterstitialConfig();
    	//try the configured providers in order until one shows
    	boolean callResult = false;
    	
    	for (int i =0; i < 3; i++) {
    		 switch (interConfig[i]) {
    		 case 2:  callResult = displayInterstitial(); break;
    		 case 3:  callResult = displayInterstitialDFP(); break;
    		 }
    		 if (callResult) {
    			 break;
    		 }
    	}
    
    }
    
    //when fragment is attach to an activity lifecycle method orders is : onAttach() onCreate() onCreateView() onActivityCreated()
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       Log.d("lc", "gr:onCreateView," + this.hashCode());
       // A fresh view has an empty table, so the next timer tick must load and render even without
       // new backend data.
       this.needsRendering = true;
       return inflater.inflate(R.layout.gameresults, container, false);
      
    }

   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Log.d("lc", "gr:onActivityCreated");
    	super.onActivityCreated(savedInstanceState);
    	
    	// Views below are looked up through the activity's view hierarchy rather than the view
    	// returned by onCreateView.
    	cs =  ContentService.getInstance();
    	
    	this.scrollViewOfLeagueSelectButtons =   (ScrollView)getActivity().findViewById(R.id.scrollerOfSelectLeague);
    	this.rLayoutSelectLeague =  (RelativeLayout)getActivity().findViewById(R.id.rLayoutSelectLeague);
    	this.linearSelectLeagueButtons = (LinearLayout)getActivity().findViewById(R.id.linearSelectLeagueButtonHolder);
    	this.btnCloseSelectLeague =  (ImageButton)getActivity().findViewById(R.id.btnCloseSelectLeague);
    	
    	
    	// Tapping the scroll area around the league buttons hides the panel outright; the close
    	// button toggles it through showHideSelectLeague.
    	scrollViewOfLeagueSelectButtons.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				rLayoutSelectLeague.setVisibility(View.GONE);
				
			}
		});
    	
    	 this.btnCloseSelectLeague.setOnClickListener(new View.OnClickListener() {
     		
 			@Override
 			public void onClick(View v) {
 				showHideSelectLeague();
 			}
 		});
    	
    	 AdView adView = (AdView)this.getActivity().findViewById(R.id.gameResultsAdView); 
		  AdRequest adRequest = new AdRequest.Builder().build();
		   adView.loadAd(adRequest);
		  
		  // Config indices 3 to 6 feed the attempt budget, the modulus, the splash switch (any
		  // non-zero value turns it on) and the splash type. They are read only while no AdMob
		  // interstitial exists, so once createAndLoadInterstitial has run a recreated view keeps
		  // the current counters.
		  if (interstitial == null) {
			   
			  interShowCount = cs.getInterstitialConfig()[3];
			  interShowMod = cs.getInterstitialConfig()[4];
			  interSplashOn = cs.getInterstitialConfig()[5] == 0? false : true;
			  interSplashType = cs.getInterstitialConfig()[6];
			  interShowModCounter = -1;  
		  }
		  
		  String logoBgStr =String.format("drawable/logo_bg");
		  int logoBgResId = getResources().getIdentifier(logoBgStr, null, getActivity().getPackageName());
		  
		  
		  
		  // Adds one logo button plus a centred name label per league id, in Settings order; the
		  // tag carries the id to changeLeague. Logos are resolved by the resource name
		  // drawable/logo_<ligId>.
		  for (String ligId : Settings.getLigNamesInOrder()) {
			  
			  String logoFromApp = String.format("drawable/logo_" + ligId);
			  int logoResourceId = getResources().getIdentifier(logoFromApp, null, getActivity().getPackageName());
			  ImageButton button = new ImageButton(getActivity());  
			  BitmapDrawable logoDrawable = (BitmapDrawable)getActivity().getApplicationContext().getResources().getDrawable(logoResourceId);
			  button.setBackgroundResource(logoBgResId);
	          button.setImageDrawable(logoDrawable);
	          button.setScaleType(ImageView.ScaleType.FIT_XY);
	          
	          final float scale = getActivity().getBaseContext().getResources().getDisplayMetrics().density;
	          // Converts dp to px with rounding: at density 1.5, 70 dp gives (int)(105 + 0.5) =
	          // 105 px.
	          int pixelsInDpInt = (int) (70 * scale + 0.5f);
	              
	          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelsInDpInt,pixelsInDpInt);
	          // The top margin here is 5 raw pixels, not dp.
	          layoutParams.setMargins(0, 5, 0, 0);
	          
	          button.setLayoutParams(layoutParams);
	          
	          
	          button.setTag(ligId);
	          button.setOnClickListener(new View.OnClickListener() {
	        	    @Override
	        	    public void onClick(View v) {
	        	      changeLeague(v);
	        	    }
	        	  });
	          this.linearSelectLeagueButtons.addView(button);
	          TextView label = new TextView(getActivity());
	          label.setText(Settings.getAppName(ligId));
	          label.setGravity(Gravity.CENTER_HORIZONTAL);
	          this.linearSelectLeagueButtons.addView(label);
	          
		  }
		  
		btnClassicModern = (Button)getActivity().findViewById(R.id.btnClassicModern);
		  
		btnClassicModern.setEllipsize(null);
		// The button names the mode the user can switch to: the modern label while classic is on,
		// klasik otherwise.
		if ( this.classicView) {
			changeButtonText(btnClassicModern, R.string.modern);
		}else {
			
			changeButtonText(btnClassicModern, R.string.klasik);
		}
		
		btnClassicModern.setOnClickListener(new Button.OnClickListener() {
		    @Override
		    public void onClick(final View v) {
		    	
		    	toggleClassicModernView();
		    }
		});
		
		
		btnSelectLeague = (Button)getActivity().findViewById(R.id.btnSelectLeague);
		btnSelectLeague.setEllipsize(null);
		
		// Label is the ligler string, a dash, then the selected league's app name.
		btnSelectLeague.setText(getResources().getString(R.string.ligler) + " - " + Settings.getSelectedAppName());
		btnSelectLeague.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		
		
		btnSelectLeague.setOnClickListener(new Button.OnClickListener() {
		    @Override
		    public void onClick(final View v) {
		    	showHideSelectLeague();
		    }
		});
		
		gameResultsLinear  = (LinearLayout)getActivity().findViewById(R.id.weekLinearBottomPart);
		
		  scrollViewOfGamesTable  = (ScrollView) getActivity().findViewById(R.id.scrollerOfWeekResultsTable);
		 
		  gamesTable = (TableLayout) getActivity().findViewById(R.id.weekResultsTable);
		  
		  weekSlider = (LinearLayout) getActivity().findViewById(R.id.linearWeekScrollBar);
		  
		  this.mainScroller = (HorizontalScrollView) getActivity().findViewById(R.id.horizontalMainWeekScrollBar);
		  
		  this.customAdBrowser =  (WebView) getActivity().findViewById(R.id.gameResultsCustomAdWebView);
		  // JavaScript lets the ad page call back through the droid interface; caching is off so
		  // every load requests the ad URL again.
		  customAdBrowser.getSettings().setJavaScriptEnabled(true);
		  WebSettings webSettings = customAdBrowser.getSettings(); 
		  webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		  webSettings.setAppCacheEnabled(false);
		  // Exposes jscbCustomAdPageLoadedSuccessfully to page script under the name droid; only
		  // methods annotated with JavascriptInterface are reachable from the page.
		  customAdBrowser.addJavascriptInterface(new Object() {
			  @JavascriptInterface
			  public void jscbCustomAdPageLoadedSuccessfully() {
				  GameResultsFragment.this.jscbCustomAdPageLoadedSuccessfully();
			  }
		  }, "droid");
		  // Reset on every onActivityCreated; stays false until handleWeekData has loaded the ad
		  // URL once.
		  customAdBrowserReady = false;
  
 		 customAdBrowser.setWebViewClient(new WebViewClient() {

 		        
 		        @Override
 				public boolean shouldOverrideUrlLoading(WebView view, String url) {
 		        	 // mailto links open a send intent with the parsed recipient; market and http
 		        	 // or https links go to an external viewer. Returning true keeps the WebView
 		        	 // from loading them itself; any other scheme loads in place.
 		        	 if (url.startsWith("mailto:")) {
 		        		 MailTo mt = MailTo.parse(url);
 		        		Debug.d("email :: " + mt.getTo());
 		        		
 		        		 Intent i = new Intent(Intent.ACTION_SEND);
 		        		 i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
 		        			      Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		        		 i.setType("text/plain");
 		        		 i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
 		        		 startActivity(i);
 		        	
 		        		 return true;
 		             } else  if (url.startsWith("market:") || url.startsWith("http")) {
 		            	 Intent i = new Intent(Intent.ACTION_VIEW);
 		        		 i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
 		        			      Intent.FLAG_ACTIVITY_CLEAR_TOP);
 		        		 i.setData(Uri.parse(url));
 		        		 startActivity(i);
 		        	   return true;
 		             } else {
 		        		 return false;
 		             }
 		        }
 		        
 		      @Override
 		      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
 		            super.onReceivedError(view, errorCode, description, failingUrl);
 		        }

 		      @Override
 		      public void onPageFinished(WebView view, String url) {
 		            super.onPageFinished(view, url);
 		        }

 		      
 		   });
    }
    
    @Override
    public void onResume() {
    	Log.d("lc", "gr:onResume");
    	Debug.d("GR:IN RESUME");
    	super.onResume(); 
    	
    	
    	// The board.messages preference decides which board mode is applied on every resume.
    	if (Util.getPrefBool("board.messages")) {
    		 turnOnMessageBoard();
    	 } else {
    		 turnOffMessageBoard();
    	 }
    
    	// Before the first handleWeekData the ready flag is false, so the first ad load happens
    	// there after a delay; later resumes reload it here with the WebView's current size.
    	if (this.cs.isCustomAdEnabled()  && customAdBrowserReady) {
			   String adServiceUrl = cs.getAdServiceUrl(1, customAdBrowser.getWidth(), customAdBrowser.getHeight());
		 	   Debug.d("====>>>       ad url:" + adServiceUrl);
			   this.customAdBrowser.loadUrl(adServiceUrl);
		   	   this.customAdBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    	}
    	Debug.d(customAdBrowser.getHeight() + " HEIGHT OF THE AD, WIDTH IS " + customAdBrowser.getWidth());
  	    
    	 // Get tracker. 
    	Tracker tracker = ((SlfApplication) getActivity().getApplication()).getTracker(
          SlfApplication.TrackerName.APP_TRACKER);
    	tracker.setScreenName("Games View");
    
    	// The analytics hit carries the original league id in custom dimension 1.
    	String ligId = Settings.getOriginalLigId();
    	
    	tracker.send(new HitBuilders.AppViewBuilder().setCustomDimension(1, ligId).build());

           // The indicator started here is stopped later by the timer task or by handleWeekData.
           Util.startProgressIndicator();
           // Each resume schedules a new periodic refresh; onPause cancels it.
           startTimer();  
           
    }
   
   @Override 
   public void onPause() {
       Log.d("lc", "gr:onPause");
	   Debug.d("GR:IN PAUSE");
	   super.onPause();
	  
	   // Cancelling also drops the Timer, so the next onResume gets a new one through getTimer.
	   stopTimer();
	   // The ad stays hidden until its page reports success again through
	   // jscbCustomAdPageLoadedSuccessfully.
	   this.customAdBrowser.setVisibility(View.INVISIBLE);
   }

    
   	    /**
   	     * Page script calls this on a WebView thread, not the main thread, so the visibility
   	     * change and resize are posted with runOnUiThread.
   	     */
   	    public void jscbCustomAdPageLoadedSuccessfully(){
   	     getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				customAdBrowser.setVisibility(View.VISIBLE);
				adjustGameTableSize();
		   	    
				}
		   }); 	 
   	   
        }  
   	    
   /**
    * Resizes the games scroll view around the ad slot; returns early when detached, since
    * getActivity is then null.
    */
   private void adjustGameTableSize () {
	    final Activity activity = getActivity();
	   	if (activity == null) {
	   	  return;
	   	}
	   	// The ad height is compared in raw pixels against 60. When it is shorter, the list gets
	   	// the container height minus 60 dp, applied only above 250 dp: at density 2 an 800 px
	   	// container gives 800 - 120 = 680, which beats 500, so the height becomes 680 px.
	   	// Otherwise the layout is left as is.
	   	if (this.customAdBrowser.getHeight() < 60) {
	   		final float scale = activity.getResources().getDisplayMetrics().density;
			
			// convert the DP into pixel
			int marginPixels = (int)(5 * scale + 0.5f);
			int marginPixelsSmall = (int)(3 * scale + 0.5f);
			int resultsTableHeight =  gameResultsLinear.getHeight();
			int resultsTableWidth =  gameResultsLinear.getWidth();
			
			LinearLayout.LayoutParams linearScrollParams =  new LinearLayout.LayoutParams(scrollViewOfGamesTable.getLayoutParams());
			
			int checkDimension = resultsTableHeight - (int)(60 * scale + 0.5f);
			if (checkDimension > (int)(250 * scale + 0.5f)) {
				linearScrollParams.height = checkDimension;
				linearScrollParams.topMargin = marginPixelsSmall;
				linearScrollParams.leftMargin = marginPixels;
				linearScrollParams.rightMargin = marginPixels;
		    	
				scrollViewOfGamesTable.setLayoutParams(linearScrollParams);
			}
	   	} else {
	   		
	   		// A taller ad lets the list wrap its content, with 5 dp side margins and 3 dp top and
	   		// bottom margins.
	   		final float scale = activity.getResources().getDisplayMetrics().density;
			
			// convert the DP into pixel
			int marginPixels = (int)(5 * scale + 0.5f);
			int marginPixelsSmall = (int)(3 * scale + 0.5f);
			LinearLayout.LayoutParams linearScrollParams =  new LinearLayout.LayoutParams(scrollViewOfGamesTable.getLayoutParams());
			linearScrollParams.leftMargin = marginPixels;
		    linearScrollParams.rightMargin = marginPixels;
		    linearScrollParams.topMargin = marginPixelsSmall;
			linearScrollParams.bottomMargin = marginPixelsSmall;
		    linearScrollParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		    scrollViewOfGamesTable.setLayoutParams(linearScrollParams);
	   	}
   }
   
   /**
    * Appends " ... " after each board message, e.g. [a, b] gives "a ... b ... ". Rebuilt only when
    * force is true or nothing is cached yet.
    */
   private String buildBoardMessages(boolean force) {
	   
	   if (this.boardMessagesText == null || force) {
		   String msg = "";
		   for (String msgItem : cs.getBoardMessages()) {
			   msg +=  msgItem + " ... ";
		   }
		   this.boardMessagesText = msg;
	   }
	   return this.boardMessagesText;
   }
   
   public void toggleMessageBoard() {

   }
   
  private void turnOffMessageBoard() {
		
    } 
   private void turnOnMessageBoard() {

    }
   
   /**
    * Switches league by restarting SuperLig: the override id is stored, settings are reinitialised
    * and ContentService is reset. The interstitial config is read before the reset and written
    * onto the new instance so the ad rationing carries over.
    */
   public void changeLeague(View v) {

		String ligId = (String)v.getTag();
		Settings.setOverwriteLigId(ligId);
		Settings.initSettings(); // update the correct leid in the settings
		//backup current interstitial config
		int[] config = ContentService.getInstance().getInterstitialConfig();
		ContentService.resetInstance();
		
		//set interstitial config back on the new instance
		ContentService.getInstance().setInterstitialConfig(config);
		Intent i = new Intent(getActivity(), SuperLig.class);
		// CLEAR_TOP finishes activities above an existing SuperLig instead of stacking another
		// one.
		i.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        startActivity(i);
		
		 // The panel is open when a league is tapped, so this toggle closes it.
		 showHideSelectLeague();
	}
   
   public void changeButtonText(Button button, int id) {
	   
	   button.setEllipsize(null);
	   button.setText(id);
	   button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
   }
   
   /**
    * Sets the label to the other mode, flips classicView, then rebuilds so every row is reinflated
    * with the matching layout; classic updateRow reads children by position and cannot work on a
    * modern row.
    */
   public void toggleClassicModernView() {
	   
	   if (classicView) {
		 changeButtonText(btnClassicModern, R.string.klasik);
	   	
	   } else {
		   changeButtonText(btnClassicModern, R.string.modern);
	   }
	   
	   classicView = !classicView;
		try {
			renderTableForceRebuild();
		} catch (IOException e) {
			e.printStackTrace();
		}
   }
   
   public void showHideSelectLeague() {
	   
	   if ( this.rLayoutSelectLeague.getVisibility() == View.VISIBLE) {
		   this.rLayoutSelectLeague.setVisibility(View.GONE);
		}else{
		   this.rLayoutSelectLeague.setVisibility(View.VISIBLE);
		}
   }
    
    /**
     * Creates the Timer on demand; stopTimer nulls it because a cancelled java.util.Timer accepts
     * no new tasks.
     */
    private Timer getTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        return this.timer;
    }
    
    /**
     * The task runs on the Timer's background thread, so UI work is posted with runOnUiThread or
     * goes through startLoadingWeekData.
     */
    private void startTimer() {
      TimerTask refreshWeekTask = new TimerTask() {
         @Override
          public void run() {
       
        	// Uses the loaded week's number, else the selected one; -1 there means the current
        	// week.
        	int weekNo = week == null ? cs.getSelectedWeekNo() : week.getNo();
            if (weekNo == -1) {
        	 	weekNo = cs.getCurrentWeek();
            }
            	   
            // The loaded week, possibly null, goes to refresh, whose result decides below whether
            // to reload.
            boolean refreshed = cs.refresh(week, weekNo, null, -1, 1);
            if (getActivity() == null) {
            	return; // the screen was left while the backend was asked
            }
            // Reloads when refresh reported true, nothing is loaded yet, or the view was
            // recreated; otherwise it only stops the indicator started in onResume.
            if (refreshed || week == null || needsRendering) {
               startLoadingWeekData(weekNo, false, false);
               Week weekToCheck;
              try {
              	  weekToCheck = cs.getWeekData(weekNo);
              } catch (IOException e) {
                  Debug.e(null, e);
                  return;
              }  
              
              // A final week gets no more refreshes; stopTimer cancels the timer from inside its
              // own task, which java.util.Timer allows.
              if (weekToCheck.isFinal()) {
             	 stopTimer();
             	 Debug.d("week " + weekNo + " is final, timer stopped");
              }
            } else {
            	 getActivity().runOnUiThread(Util.StopLoadingIndicatorCall);
            }
          
           // Passed to loadBoardMessages, and element 0 then picks which board runnable to post.
           boolean[] hasNewBoardMessages = {false};
           
           cs.loadBoardMessages(hasNewBoardMessages);
           
           // Checked again because the board load runs after the week reload and the fragment may
           // have detached in between.
           FragmentActivity fragmentActivity = getActivity();
           if (fragmentActivity == null) {
        	   return;
           }
           if  (hasNewBoardMessages[0]) {
           	 fragmentActivity.runOnUiThread(HandleNewBoardMessagesArrivedCall);
           } else {
        	   
        	   System.out.println("activity : " +fragmentActivity);
              fragmentActivity.runOnUiThread(HandleBoardMessagesAvailableCall);
            }
          }
      };
        
      Debug.d("GR:TIMER CREATED, SCHEDULE THE PERIODIC TASK");
      // First run after 1 ms, then once per refresh interval; e.g. 30 seconds gives a 30000 ms
      // period.
      getTimer().schedule(refreshWeekTask, 1L, 1000L * cs.getWeekDataRefreshIntervalSeconds());
      Debug.d("GR:TASK SCHEDULED");
    }
    
    public void handleNewBoardMessagesArrived() {
    	Debug.d("CALLED handleNewBoardMessagesArrived");
    }
    
    public void handleBoardMessagesAvailable() {
    	Debug.d("CALLED handleBoardMessagesAvailable");
    }
    
    private void stopTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
            Debug.d("GR:TIMER CANCELED");
        }
    }
    
    /**
     * The GetWeekDataTask is created and executed on the main thread, which callers on the timer
     * thread need; this fragment is passed as its result handler.
     */
    private void startLoadingWeekData(final int weekNo, boolean showIndicator, final boolean silentError) {
        if (showIndicator) {
            Util.startProgressIndicator();
        }
        final GameResultsFragment fragment = this;
        
        getActivity().runOnUiThread(new Runnable() {
          public void run() {
            new GetWeekDataTask(fragment, weekNo, silentError).execute();
          }
        });
    
    }


    /**
     * Builds one 40 dp button per week of the current season, numbered from 1, only while the
     * slider is still empty. week must already be set, since the loaded week's button becomes
     * currentButton and sets selectedButtonNo.
     */
    private void renderWeeksSlider() {
     	//just render it once
     	if (weekSlider.getChildCount() > 0) {
     		return; 
     	}
    	ContentService cs = ContentService.getInstance();
    	int weekCount = cs.getWeekCount(cs.getCurrentSeason());
    	
    	for (int i = 0; i < weekCount; i++) {
    	  int weekNo = i + 1;
    	  FragmentActivity fragmentActivity = getActivity();
    	  System.out.println("activity : " +fragmentActivity );
          Button weekBtn = new Button(fragmentActivity);
    	  
    	  weekBtn.setGravity(Gravity.CENTER);
    	  weekBtn.setTypeface(Util.FONT_CALIBRI, Typeface.BOLD);
    	  weekBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
    	  
    	  weekBtn.setText(weekNo + "");
    	  weekBtn.setTag(Integer.valueOf(weekNo));
    	  weekBtn.setTextColor(Color.WHITE);
    	  if (i == week.getNo() -1) {
    		  currentButton = weekBtn;
    		  selectedButtonNo = this.getWeekButtonNo(currentButton);
    		  weekBtn.setBackgroundDrawable(getWeekButtonBgImage(weekNo, true));
    	  } else {
    		  weekBtn.setBackgroundDrawable(getWeekButtonBgImage(weekNo, false)); 
    	  }
    	  
    	  final float scale = getActivity().getResources().getDisplayMetrics().density;
          int pixelsInDpInt = (int) (40 * scale + 0.5f);
              
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pixelsInDpInt,pixelsInDpInt);
    	
    	  //special weeks such as cup or group rounds get their own button text
    	  SpecialWeekData data = Util.getSpecialWeekData(weekNo);
    	  if (data != null) {
    		  weekBtn.setText(data.getButtonChar());
    	  }
    	  weekBtn.setOnClickListener(new Button.OnClickListener() {
    		    @Override
    		    public void onClick(final View v) {
    		    	weekButtonClicked(v);
    		    }
    		});
    	  weekBtn.setLayoutParams(layoutParams);
    	  weekSlider.setHorizontalScrollBarEnabled(false);
    	  weekSlider.addView(weekBtn);
    	  // buttonIndex keys are week numbers, matching each button's Integer tag.
    	  this.buttonIndex.put(weekNo, weekBtn);
    	}  
    }
    
    private int getWeekButtonNo(Button button) {
    	return (Integer)button.getTag();
    }
    
    /**
     * Always paints the given button as selected; for a different week it repaints the previous
     * current button as normal and records the new one. Returns true only on a change, so
     * weekButtonClicked skips reloading the week already shown. A null button returns false.
     */
    private boolean updateCurrentWeekButton(Button button) {
      if (button == null) {
   	      return false;
      }
      button.setBackgroundDrawable(getWeekButtonBgImage((Integer)button.getTag(), true));
      
      int weekNo = getWeekButtonNo(button);
      
      if (this.selectedButtonNo != weekNo) {
    	  //unselect 
    	  currentButton.setBackgroundDrawable(getWeekButtonBgImage((Integer)currentButton.getTag(), false));
    	  //the new current 
          currentButton = button;
          selectedButtonNo = weekNo;
          return true;
      }
     
      return false;
    }

    /**
     * Centres the slider 500 ms later whether or not the week changed.
     */
    private void weekButtonClicked(View v) {
    	  
    	  if (updateCurrentWeekButton((Button)v)) {
          	startLoadingWeekData(getWeekButtonNo(currentButton), true, false);
          }
    	  handler.postDelayed(new Runnable() {
   			   public void run() {
   				scrollToCenter();
   			   }
   			  }, 500);
    }
    
  /**
   * Centres the current button against the games table width: left 400, width 80 and table width
   * 600 give 400 + 40 - 300 = 140.
   */
  private void scrollToCenter() {
	      int scrollX = currentButton.getLeft() + currentButton.getWidth()/2 - scrollViewOfGamesTable.getWidth()/2;
		    mainScroller.scrollTo(scrollX, 0);
	  }
    
    
    /**
     * Inflates the row layout that matches classicView, fills it and attaches the shared click
     * handler.
     */
    private TableRow makeRow(Game game, int no) throws IOException {
    	
    	TableRow row;
    	if (this.classicView) {
    		row = (TableRow)View.inflate(getActivity(), R.layout.gamerow, null);
    		
    	} else {
    	    row = (TableRow)View.inflate(getActivity(), R.layout.gamerow_modern, null);	
    	}
    	updateRow(row, game, no);
    	row.setOnClickListener(gameClickHandler);
        return row;
    }
    
    /**
     * Winners are bold in the winner colour; other texts use the live colour and bold while the
     * game is on, else white and normal. The row's tag becomes its index no.
     */
    private void updateRow(TableRow v, final Game game, int no) throws IOException {
        
         int winnerColor = getResources().getColor(R.color.winner);
         int liveColor = Color.WHITE;
         if (game.isOn()) {
        	 liveColor =  getResources().getColor(R.color.livecolor);
         }
         int liveTypeFace = game.isOn() ? android.graphics.Typeface.BOLD :  android.graphics.Typeface.NORMAL;
         
        if (this.classicView) {
        	  // Classic rows are read by position: child 0 home name, 1 and 3 first-leg scores, 2
        	  // score, 4 away name, 5 date when present.
        	  LinearLayout internalLinear = (LinearLayout)((LinearLayout)v.getChildAt(0)).getChildAt(0);
              TextView textView = (TextView)internalLinear.getChildAt(0);
              textView.setText(cs.getTeam(game.getHomeTeam().getName()).getShortName());
              textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
              textView.setTypeface(Util.FONT_CALIBRI, game.isWinnerH() ? android.graphics.Typeface.BOLD :  liveTypeFace);
              textView.setTextColor(game.isWinnerH() ? winnerColor : liveColor);
              
              TextView textFirstViewH = (TextView)internalLinear.getChildAt(1);
              TextView textViewScore = (TextView)internalLinear.getChildAt(2);
              TextView textFirstViewA = (TextView)internalLinear.getChildAt(3);
              
              
              // With a first-leg game the label at index 3 shows that game's home score and the
              // one at index 1 its away score; without a score both are hidden and the score reads
              // "-".
              if (game.hasScore()) {
            	  textViewScore.setText(game.getHomeTeam().getScore() + " - " +  game.getAwayTeam().getScore());
            	  if (game.getFirstLegGame() == null) {
                      textFirstViewA.setVisibility(View.GONE);
                 	  textFirstViewH.setVisibility(View.GONE);  
                  } else {
                	  textFirstViewA.setVisibility(View.VISIBLE);
                 	  textFirstViewH.setVisibility(View.VISIBLE);
                 	  textFirstViewA.setText("(" + game.getFirstLegGame().getHomeTeam().getScore() + ")");
                 	  textFirstViewH.setText("("+ game.getFirstLegGame().getAwayTeam().getScore() + ")");
                      
                  }
              } else {
            	  textViewScore.setText("-");
            	  textFirstViewA.setVisibility(View.GONE);
             	  textFirstViewH.setVisibility(View.GONE);
            
              }
              
              
              
              textViewScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
              textViewScore.setTypeface(Util.FONT_CALIBRI, liveTypeFace);
              textViewScore.setTextColor(liveColor);
              
              textView = (TextView)internalLinear.getChildAt(4);
              textView.setText(cs.getTeam(game.getAwayTeam().getName()).getShortName());
              textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
              textView.setTypeface(Util.FONT_CALIBRI, game.isWinnerA() ? android.graphics.Typeface.BOLD :  liveTypeFace);
              textView.setTextColor(game.isWinnerA() ? winnerColor : liveColor );
              textView = (TextView)internalLinear.getChildAt(5);
              // The date child may be absent, in which case the date is skipped.
              if (textView != null) {
                  String customTimezone = this.getTimezoneString(game);
                  String displayTimeZone = customTimezone == null ? "" : " " + customTimezone;
              	  Locale userLocale = Settings.getLocale();
              	  // Date text is the short date plus short day and time in the settings locale,
              	  // followed by a space and the timezone unless that is null.
              	  SimpleDateFormat fmt = new SimpleDateFormat(Settings.getShortDateFormat() + " " +  Settings.getShortDayAndTimeFormat(), userLocale);
              	  textView.setText(fmt.format(game.getDatetime()) + displayTimeZone);
                  textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                  textView.setTypeface(Util.FONT_CALIBRI, liveTypeFace);
                  textView.setTextColor(liveColor);
              }
        } else {
        	
        	 ImageView imgHomeLogo =   (ImageView)v.findViewById(R.id.imgHomeTeamLogo);
             ImageView imgAwayLogo =   (ImageView)v.findViewById(R.id.imgAwayTeamLogo);
        	 
        	 TextView textView = (TextView)v.findViewById(R.id.lblGameDate);
        	 String customTimezone = this.getTimezoneString(game);
             String displayTimeZone = customTimezone == null ? "" : " " + customTimezone;
         	  Locale userLocale = Settings.getLocale();
         	  SimpleDateFormat fmt = new SimpleDateFormat(Settings.getShortDateFormat() + " " +  Settings.getShortDayAndTimeFormat(), userLocale);
         	  textView.setText(fmt.format(game.getDatetime()) + displayTimeZone);
             textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
             textView.setTypeface(Util.FONT_CALIBRI, liveTypeFace);
             textView.setTextColor(liveColor);
             
             // Logos come from the league's asset images as <logo>.png; a null result falls back
             // to generic_logo.
             String logoDirHome = cs.getTeam(game.getHomeTeam().getName()).getLogo() + ".png";
             Drawable srcImage =  Util.getAssetImage(this.getActivity(), Settings.getLigId(), logoDirHome);
       	  
         	 if (srcImage == null) {
         		  imgHomeLogo.setImageResource(R.drawable.generic_logo);   
              } else {
            	    imgHomeLogo.setImageDrawable(srcImage);
              }
             
             
             String logoDirAway = cs.getTeam(game.getAwayTeam().getName()).getLogo() + ".png";
             srcImage =  Util.getAssetImage(this.getActivity(),  Settings.getLigId(), logoDirAway);
         	 if (srcImage == null) {
         		  imgAwayLogo.setImageResource(R.drawable.generic_logo);   
              } else {
                  imgAwayLogo.setImageDrawable(srcImage);
              }
        	
             
             
        	TextView textTeamView = (TextView)v.findViewById(R.id.homeTeamName);
        	  textTeamView.setText(cs.getTeam(game.getHomeTeam().getName()).getShortName());
        	  textTeamView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        	  textTeamView.setTypeface(Util.FONT_CALIBRI, game.isWinnerH() ? android.graphics.Typeface.BOLD :  liveTypeFace);
              textTeamView.setTextColor(game.isWinnerH() ? winnerColor : liveColor);
              
              TextView textFirstViewH = (TextView)v.findViewById(R.id.score1stLegHome);
              TextView textViewScore = (TextView)v.findViewById(R.id.score);
              TextView textFirstViewA = (TextView)v.findViewById(R.id.score1stLegAway);
              
              if (game.hasScore()) {
            	  textViewScore.setText(game.getHomeTeam().getScore() + " - " + game.getAwayTeam().getScore());
            	  if (game.getFirstLegGame() == null) {
                      textFirstViewA.setVisibility(View.GONE);
                 	  textFirstViewH.setVisibility(View.GONE);
                  } else {
                	  textFirstViewA.setVisibility(View.VISIBLE);
                 	  textFirstViewH.setVisibility(View.VISIBLE);
                 	  textFirstViewA.setText("(" + game.getFirstLegGame().getHomeTeam().getScore() + ")");
                 	  textFirstViewH.setText("("+ game.getFirstLegGame().getAwayTeam().getScore() + ")");
                    
                  }
              } else {
            	  textViewScore.setText("-");
            	  textFirstViewA.setVisibility(View.GONE);
             	  textFirstViewH.setVisibility(View.GONE);
            
              }
              textViewScore.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
              textViewScore.setTypeface(Util.FONT_CALIBRI, liveTypeFace);
              textViewScore.setTextColor(liveColor);
              textTeamView = (TextView)v.findViewById(R.id.awayTeamName);
              textTeamView.setText(cs.getTeam(game.getAwayTeam().getName()).getShortName());
        	  textTeamView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        	  textTeamView.setTypeface(Util.FONT_CALIBRI, game.isWinnerA() ? android.graphics.Typeface.BOLD :  liveTypeFace);
              textTeamView.setTextColor(game.isWinnerA() ? winnerColor : liveColor);
        }
        v.setTag(Integer.valueOf(no));
    }

    /**
     * Clears all rows so renderTable inflates every one again with the current layout.
     */
    public void renderTableForceRebuild() throws IOException {
    	gamesTable.removeAllViews();
        this.renderTable();
    }
    
    private void renderTable() throws IOException {
        Game[] games;

         
        // More rows than games clears the table, since reuse only covers indices with a game: 9
        // rows and 8 games rebuilds 8, while 8 rows and 9 games updates 8 and adds one. A week
        // whose games are null leaves the table untouched.
        if (week.getGames() != null && gamesTable.getChildCount() > week.getGames().size()) {
        	gamesTable.removeAllViews();
        }
        
        if (week.getGames() != null) {
            games =  week.getGames().toArray(new Game[0]);
            int no = 0;
            for (Game game : games) {
            	TableRow row = (TableRow)gamesTable.getChildAt(no);
            	if (row != null) {
            		this.updateRow(row, game, no);
            	} else {
                   gamesTable.addView(makeRow(game, no));
            	}
                no++;
            }
        }
     
    }
 
	@Override
	public void handleWeekData(Week week, Exception e, boolean silentError) {
		// On failure only the indicator stops; an IOException shows a connection alert unless
		// silentError, and needsRendering stays unchanged.
		if (e != null) {
			Util.stopProgressIndicator();
            if (e instanceof IOException) {
                if (!silentError) {
                    Util.alertNoConnection(getActivity());
                }
            }
            Debug.e(null, e);
            return;
		}
		
		try {
			// week must be set before renderWeeksSlider and renderTable, which both read it.
			this.week = week;
			 this.renderWeeksSlider();
			 this.renderTable();
			 
			 cs.setSelectedWeekNo(week.getNo());
			 // Highlights the week's button even when the timer, not a click, loaded it; the
			 // header then shows the special-week title or the season via selectedButtonNo.
			 this.updateCurrentWeekButton(buttonIndex.get(week.getNo()));
			 TextView weekNoText =  (TextView)getActivity().findViewById(R.id.weekHeaderforSeason);
			 SpecialWeekData data = Util.getSpecialWeekData(this.selectedButtonNo);
			 if (data == null) {
				 weekNoText.setText(cs.getConfiguration().getCurrentSeason());
				 weekNoText.setTextColor(Color.WHITE);
			 } else {
				 weekNoText.setText(data.getTitle());
			 }
			 
			 // Delayed so new buttons have been laid out; getLeft and getWidth are zero before
			 // layout.
			 this.handler.postDelayed(new Runnable() {
	  			   public void run() {
	  				scrollToCenter();
	  			   }
	  			  }, 500);
			 
			 // The ad loads a second later with the WebView's measured size in its URL and marks
			 // the ad ready for later resumes.
			 this.customAdBrowser.postDelayed(new Runnable() {
	 			   public void run() {
	 				   
	 			   		if (cs.isCustomAdEnabled()) {
	 			   		   String adServiceUrl = cs.getAdServiceUrl(1, customAdBrowser.getWidth(), customAdBrowser.getHeight());
	 			   	 	   Debug.d("====>>>       ad url:" + adServiceUrl);
	 					   customAdBrowser.loadUrl(adServiceUrl);
	 				   	   customAdBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	 				   	   customAdBrowserReady = true;
	 			   		}
	 			   }
	   			}, 1000);
			 
			 
			
		} catch (IOException e1) {
			Util.stopProgressIndicator();
			Debug.e(null, e1);
			return;
		}
		// Cleared only after a full render, so the timer stops forcing reloads.
		this.needsRendering = false;
        Util.stopProgressIndicator();
       
	}
	
	@Override
	public void handleGameDetailsData(Game game, Exception e, boolean silentError) {
		// On success the host activity is cast to WeeksActivity, so this fragment must live in one
		// for game details to open.
		if (e != null) {
            if (e instanceof IOException && !silentError) {
                Util.alertNoConnection(getActivity());
            }
            Debug.e(null, e);
            return;
        }
			((WeeksActivity)getActivity()).gotoGameDetails(game);
		
	}
     
     /**
      * Forgets the loaded and selected week and loads with -1 and the indicator shown; the next
      * timer tick likewise resolves -1 to the current week.
      */
     public void loadCurrentWeek() {
         week = null; cs.setSelectedWeekNo(-1);
         startLoadingWeekData(-1, true, false);
     }

    
    /**
     * Special weeks supply their own timezone label; a null result adds no suffix in updateRow.
     */
    private String getTimezoneString(Game game) {
        SpecialWeekData  data =  Util.getSpecialWeekData(game.getWeek().getNo());
        if (data != null) {
            return data.getTimezone();
        } 
        return Settings.getGameTimezone();
    }

    /**
     * Special weeks use their image with "normal" replaced by "selected" when selected, looked up
     * as a drawable name without ".png"; e.g. cup_normal.png selected looks up cup_selected. A
     * missing resource (id 0) or a regular week falls back to sonselected_new or sonnormal_new.
     */
    private Drawable getWeekButtonBgImage(int weekNo, boolean selected) {
        SpecialWeekData  data =  Util.getSpecialWeekData(weekNo);
        
        if (data != null) {
            String imgName = selected ? data.getImageName().replaceAll("normal", "selected") : data.getImageName();
         	String name = imgName.replace(".png", "");
         	int resId = getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
         	if (resId == 0) {
         		if (selected) {
         			return getResources().getDrawable(R.drawable.sonselected_new);	
         		} else {
         			return getResources().getDrawable(R.drawable.sonnormal_new);
         		}
         	} else {
         		
                return Drawable.createFromStream(getResources().openRawResource(resId), null);
         	}
        }
        if (selected) {
 			return getResources().getDrawable(R.drawable.sonselected_new);	
 		} else {
 			return getResources().getDrawable(R.drawable.sonnormal_new);
 		}
    }
    
    
     @Override
    public void onDestroy() {
       
       // The lifecycle callbacks here only log under tag lc with the instance hash before calling
       // super.
       Log.d("lc", "gr:onDestroy," + this.hashCode());
       super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
       Log.d("lc", "gr:onDestroyView," + this.hashCode());
       super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
       Log.d("lc", "gr:onDetach," + this.hashCode());
       super.onDetach();
    }
    
    @Override
    public void onStop() {
       Log.d("lc", "gr:onStop," + this.hashCode());
       super.onStop();
    }
    
    @Override
    public void onStart() {
       Log.d("lc", "gr:onStart," + this.hashCode());
       super.onStart();
    }
    
    @Override
    public void onAttach(Activity activity) {
    	Log.d("lc", "gr:onAttach,hash:" + this.hashCode() + "," + activity);
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("lc", "gr:onCreate,hash:" + this.hashCode() + "," + savedInstanceState);
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Rebuilds all rows; newConfig is not read and errors are only logged.
     */
    public void doOnOrientationConfigurationChanged(int newConfig) {
  
        try {
			renderTableForceRebuild();
		} catch (Exception e) {
			Debug.e(null, e);
		} 
    }
    
    /**
     * Decodes a team logo from assets at lig_images/<ligName>/takimlar/<fileName>; returns null
     * when the file cannot be opened.
     */
    private Bitmap getImageBitmapForLogos(String ligName , String fileName) { 
    	Bitmap bitmap = null;
    	InputStream is;

    	String homeLogoPath = "lig_images/" + ligName + "/takimlar/" + fileName; 
    	
    	try {
    	    is = getResources().getAssets().open(homeLogoPath);
    	    bitmap = BitmapFactory.decodeStream(is);
    	    is.close();
		} catch (IOException e) {
			Debug.e(null, e);
		}
    	return bitmap;
    }
    
    /**
     * Same asset path as getImageBitmapForLogos, returned as a Drawable, null on IOException.
     */
    private Drawable getImageDrawableForLogos(String ligName , String fileName) { 
    	InputStream is;
    	Drawable drawable = null;
    	String homeLogoPath = "lig_images/" + ligName + "/takimlar/" + fileName; 
    	
    	try {
    	      is = getResources().getAssets().open(homeLogoPath);
    	      drawable = Drawable.createFromStream(is, null);
    	      is.close();
		} catch (IOException e) {
			Debug.e(null, e);
		}
    	return drawable;
    }
   
    private void setSplashShown() {
    	SlfApplication.setSplashShown(true);
    }
    
    private boolean splashShownAlready() {
    	return SlfApplication.isSplashShown();
    }
    
    /**
     * When the fragment is not visible the splash is only marked as shown, so it will not appear
     * later. When visible, with the splash on and not yet shown, the loaded ad is shown only if
     * its kind matches interSplashType, and the flag is set before show.
     */
    public void handleInterstitialLoaded(boolean dfp) {
    	
    	if (!this.isVisible()) {
    		//not visible, so mark the splash as shown without displaying it
    		setSplashShown();
    		return;
    	}
    	
    	if (interSplashOn && !splashShownAlready()) {
	        if (dfp) {
	          if (interSplashType ==  3) {
	        	setSplashShown();
	        	dfpInterstitial.show();
	          }
	        } else {
	        	 if (interSplashType == 2) {
	        		  setSplashShown();
	        		  interstitial.show();
	        	 }
	        }
      } else {
      	return;
      }
    	
    }
    
  }
