/*
 * Shows a GIF from a raw resource as an endlessly looping animation. The constructor decodes the
 * stream once into a Movie. Each draw picks the frame for the time elapsed since the first draw,
 * then calls invalidate so another draw follows.
 */
package com.elrezo.pia.data.accounts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class AnimatedGifView extends View {
	private Movie _movie;
	private long _movieStart;

	public AnimatedGifView(Context context, int resourceID) {
		super(context);
		setFocusable(true);

		//  Read GIF and form the movie object
		InputStream is = context.getResources().openRawResource(resourceID);
		try {
			_movie = Movie.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// closing a raw resource stream has nothing to recover
			}
		}
	}
	
	@Override
	protected void onDraw( Canvas canvas) {
		Paint pnt = new Paint();
		pnt.setAntiAlias(true);

		long now = SystemClock.uptimeMillis();
		if (_movieStart == 0) { // first time
			_movieStart = now;
		}

		showMovie(canvas, _movie, now - _movieStart);
	}

	private void showMovie(Canvas canvas, Movie movie, long time) {
		if (movie != null){
			int xPos = 0;
			int yPos = 0;

			int dur = movie.duration();
			if (dur == 0) { // show one frame only
				dur = 1000;
			}

			// Elapsed time wraps at the duration: a 2500 ms movie at 6000 ms elapsed shows frame
			// time 1000. A zero duration is replaced by 1000 so the modulo never divides by zero.
			int relTime = (int) (time % dur);
			movie.setTime(relTime);
			movie.draw(canvas, xPos, yPos);
			invalidate();
		} 
	}
}
