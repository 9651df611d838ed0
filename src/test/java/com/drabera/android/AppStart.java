package com.drabera.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import backend.LeagueBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start (README): backend stand-in, the launcher followed to SuperLig, the this-week tab, a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		LeagueBackend backend = LeagueBackend.start(LeagueBackend.PORT, new File("stubs/backend/data"));
		try {
			final SuperLig main = AppDriver.launch();
			final Activity week = main.getLocalActivityManager().getCurrentActivity();
			// The launch returns before the week's data arrives, so the test polls until the table
			// has rows.
			AppDriver.waitUntil(() -> !AppDriver.gameRows(week).isEmpty());
			System.out.println("Tabs: " + AppDriver.visibleTabLabels(main));
			for (String row : AppDriver.gameRows(week)) System.out.println("Game: " + row);
			View decor = main.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/main-screen.png");
		} finally {
			backend.stop();
		}
	}
}
