/*
 * Keeps one process-wide interstitial ad preloaded and decides, per navigation step, whether to
 * show it. initialize stores the context and unit id and starts the first load. The manager
 * registers itself as the ad's listener: a failed load schedules a retry, and a close notifies the
 * caller, records the close time and preloads the next ad. showAd shows the ad only when
 * ContentService marks the placement as 1 and the configured interval has passed since the last
 * close; otherwise it calls the close listener at once, so navigation continues either way.
 */
package com.drabera.android.slf.util;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.drabera.android.slf.activity.GameDetailsFragment;
import com.drabera.android.slf.service.ContentService;

import java.util.Date;

public class InterstitialManager extends AdListener{

    /**
     * Placement indices into the array returned by ContentService.getInterstitialPlacements(); the
     * find methods return one of these or -1.
     */
    public static final int FWD_GAME_RESULTS_TO_GAME_DETAILS = 0;
    public static final int BACK_GAME_DETAILS_TO_GAME_RESULTS = 1;

    /**
     * Created eagerly at class initialization, so the Handler below binds to the Looper of the
     * thread that first touches this class.
     */
    private static InterstitialManager instance = new InterstitialManager();
    private Context context;
    private String adUnitId;
    private InterstitialAd interstitial;
    private boolean dfpMode;
    private Handler handler = new Handler();
    /**
     * Epoch milliseconds of the last ad close; it starts at 0, so the first interval check passes.
     */
    private long timestampLastAdDisplay;
    /**
     * Set only while an ad is on screen, and cleared after it fires once.
     */
    private AdCloseListener adCloseListener;
    private int[] interstitialPlacements;
    private String adOrigin;

    public void initialize(Context context, String adUnitId, boolean dfpMode) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.dfpMode = dfpMode;
        // Must follow the assignments above, because loadNewInterstitial reads context and
        // adUnitId.
        loadNewInterstitial();
        interstitialPlacements = new int[]{0,0};
    }

    public static InterstitialManager getInstance() {
        return instance;
    }

    /**
     * Builds a fresh ad object each time, since the old one is dropped after a failure and
     * replaced after a close.
     */
    private void loadNewInterstitial() {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(this);
        AdRequest request = new AdRequest.Builder().build();
        interstitial.loadAd(request);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        // A null ad makes showAd skip showing until a retry loads.
        interstitial = null;
        // retry loading after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNewInterstitial();
            }
        }, 5 * 1000l);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (adCloseListener!=null){
            adCloseListener.onAdClose();
            // Cleared so that a later close cannot call a listener from an earlier show.
            adCloseListener = null;
        }
        // The interval in canShowAd is measured from this close, not from when the ad opened.
        timestampLastAdDisplay = new Date().getTime();
        loadNewInterstitial();
    }

    /**
     * Example: placements {0,1} with a 60000 ms interval; id 1, 30 s after the last close, is not
     * shown, and the listener is called immediately.
     */
    public void showAd(int interstitialId, AdCloseListener adCloseListener, String adOrigin){
        boolean adShown = false;
        if (canShowAd(interstitialId) && interstitial!=null && interstitial.isLoaded()){
            adShown = true;
            this.adOrigin = adOrigin;
            this.adCloseListener = adCloseListener;
            interstitial.show();
        }
        // The caller gets onAdClose on both paths: here when nothing is shown, and from onAdClosed
        // otherwise.
        if (!adShown && adCloseListener!=null){
            adCloseListener.onAdClose();
        }
    }

    private boolean interstitialAdPlacementOn(int interstitialId){
        if (interstitialId==-1){
            return false;
        }
        int[] placements = ContentService.getInstance().getInterstitialPlacements();
        if (placements==null){
            return false;
        }
        // Ids past the end of the array count as off.
        if (interstitialId<placements.length){
            return placements[interstitialId]==1;
        }
        return false;
    }
    private boolean canShowAd(int interstitialId){
        if (!interstitialAdPlacementOn(interstitialId)){
            return false;
        }
        long now = new Date().getTime();
        // A strict comparison, so an elapsed time exactly equal to the interval still blocks the
        // ad.
        return now - timestampLastAdDisplay > ContentService.getInstance().getInterstitialInterval();
    }
    public int findInterstitialIdByForwardAction(String name){
        if (GameDetailsFragment.class.getSimpleName().equals(name)){
            return FWD_GAME_RESULTS_TO_GAME_DETAILS;
        }
        return -1;
    }
    public int findInterstitialIdByBackAction(FragmentManager.BackStackEntry backStackEntry){
        // A missing back-stack entry maps to -1, which the placement check treats as off.
        if (backStackEntry==null){
            return -1;
        }
        return findInterstitialIdByBackAction(backStackEntry.getName());
    }
    public int findInterstitialIdByBackAction(String name){
        if (GameDetailsFragment.class.getSimpleName().equals(name)){
            return BACK_GAME_DETAILS_TO_GAME_RESULTS;
        }
        return -1;
    }


    public interface AdCloseListener{
        public void onAdClose();
    }

}
