/*
 * Hosts the week tab's fragments in one container: a results list at the bottom and, once a game
 * is opened, a details fragment pushed on the back stack under the details class's simple name.
 * Both opening a game and going back first ask the interstitial manager to show an ad, and they
 * change fragments only in the ad's close callback. Loading the current week clears the whole
 * stack. Orientation changes go to whichever fragment is shown.
 */
package com.drabera.android.slf.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.drabera.android.es.R;
import com.drabera.android.slf.model.Game;
import com.drabera.android.slf.util.InterstitialManager;

/** The week tab: game results, and a game's details above them on the back stack. */
public class WeeksActivity extends FragmentActivity {

	private GameResultsFragment gameResultsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weeks);
		// restored from saved state, the fragment manager brings its fragments back
		gameResultsFragment = (GameResultsFragment) getSupportFragmentManager().findFragmentByTag("results");
		if (gameResultsFragment == null) {
			gameResultsFragment = new GameResultsFragment();
			// The "results" tag is what the lookup above uses to find this fragment again after
			// recreation.
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, gameResultsFragment, "results").commit();
		}
	}

	public void gotoGameDetails(final Game game) {
		final String name = GameDetailsFragment.class.getSimpleName();
		InterstitialManager manager = InterstitialManager.getInstance();
		manager.showAd(manager.findInterstitialIdByForwardAction(name), new InterstitialManager.AdCloseListener() {
			@Override
			public void onAdClose() {
				GameDetailsFragment details = new GameDetailsFragment();
				details.setGame(game);
				// The top entry is later handed to the ad lookup for the back action in
				// onBackPressed.
				getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, details)
						.addToBackStack(name).commit();
			}
		}, name);
	}

	@Override
	public void onBackPressed() {
		final FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// With nothing stacked, the results list is showing, so back leaves the activity as usual
		// and asks for no ad.
		if (count == 0) {
			super.onBackPressed();
			return;
		}
		InterstitialManager manager = InterstitialManager.getInstance();
		manager.showAd(manager.findInterstitialIdByBackAction(fm.getBackStackEntryAt(count - 1)),
				new InterstitialManager.AdCloseListener() {
					@Override
					public void onAdClose() {
						fm.popBackStack();
					}
				}, GameResultsFragment.class.getSimpleName());
	}

	public void loadCurrentWeek() {
		gameResultsFragment.loadCurrentWeek();
		// Pops every entry, including the bottom one, so any open details give way to the reloaded
		// list.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (shown instanceof GameDetailsFragment) {
			((GameDetailsFragment) shown).doOnOrientationConfigurationChanged(newConfig.orientation);
		} else if (shown instanceof GameResultsFragment) {
			((GameResultsFragment) shown).doOnOrientationConfigurationChanged(newConfig.orientation);
		}
	}
}
