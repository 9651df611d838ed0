package com.drabera.android.slf.activity;

import android.view.View;

import com.drabera.android.slf.model.Game;

/** A team history row's click (the row's tag is its game): shows that game's details. */
public class GameHistoryClickHandler implements View.OnClickListener {

	private final GameDetailsFragment fragment;

	public GameHistoryClickHandler(GameDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		Game game = (Game) v.getTag();
		fragment.hideHistoryView();
		fragment.setGame(game);
		fragment.handleGameDetailsData(game, null, false);
	}
}
