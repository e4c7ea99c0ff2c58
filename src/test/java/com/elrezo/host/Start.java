package com.elrezo.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher under Robolectric, lets it run, and writes what its screen
 * shows: the visible texts to the console and a picture to target/start.png.
 * Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		host.settle(3000);
		System.out.println("Screen: " + host.top().getClass().getName());
		for (String text : host.texts()) {
			System.out.println("  " + text);
		}
		File picture = new File("target/start.png");
		host.screenshot(picture);
		System.out.println("Picture: " + picture.getAbsolutePath());
	}
}
