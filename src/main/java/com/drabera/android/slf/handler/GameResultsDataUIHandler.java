/*
 * Callback for a week result: the week, any error, and whether errors should stay silent.
 */
package com.drabera.android.slf.handler;

import com.drabera.android.slf.model.Week;

public interface GameResultsDataUIHandler {

	void handleWeekData(Week week, Exception e, boolean silentError);
}
