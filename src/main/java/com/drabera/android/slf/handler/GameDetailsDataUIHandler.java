/*
 * Callback for a game-details result: the game, any error, and whether errors should stay silent.
 */
package com.drabera.android.slf.handler;

import com.drabera.android.slf.model.Game;

public interface GameDetailsDataUIHandler {

	void handleGameDetailsData(Game game, Exception e, boolean silentError);
}
