/*
 * Draws a pie chart whose slices are filled with shaders, with a brightness bitmap over it and a
 * shadow bitmap under it. The constructor turns each slice percentage into an arc that starts
 * where the previous one ended and keeps one ShapeDrawable per slice. onDraw gives them all the
 * same square, centred horizontally, then layers the two raw-resource bitmaps. The static gradient
 * factories build shaders for PieSlice, sized by the radius they are given.
 */
package com.elrezo.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.view.View;

import com.elrezo.android.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PieView extends View {
	
	/**
	 * A radius in the same units the constructor takes; like any radius it goes through
	 * ViewUtil.pixelsToDPI.
	 */
	public static final int RADIUS_SMALL	= 80;
	private int _radius;
	
	@SuppressWarnings("unused")
    private int _shadowResource;
	@SuppressWarnings("unused")
    private int _brightnessResource;
	
	/**
	 * One slice: a percentage on a 0 to 100 scale and the shader that fills it, both fixed at
	 * construction.
	 */
	public static class PieSlice {
		private float _percentage;
		
        public PieSlice(float percentage, Shader shader) {
            setPercentage(percentage);
            setShader(shader);
		}

        public float getPercentage() {
            return _percentage;
        }

        private void setPercentage(float percentage) {
            this._percentage = percentage;
        }

		private Shader _shader;

        public Shader getShader() {
            return _shader;
        }

        private void setShader(Shader shader) {
            this._shader = shader;
        }
	}

	
	public PieView(Context context, int radius, List<PieSlice> slices, int brightnessResource, int shadowResource) {
		super(context);
        _brightnessResource = brightnessResource;
        _shadowResource = shadowResource;
        setRadius(radius);
        setFocusable(true);

		int len = slices.size();

		_drawables = new ShapeDrawable[len];

		float degreeStart = 0;
		float degrees;

		for(int i=0; i<len; i++) {
			PieSlice slice = slices.get(i);
			
			// Percent becomes sweep angle, e.g. 25 gives 90 degrees.
			degrees = slice.getPercentage()/100 * 360;
            // The last slice takes whatever is left of the circle, so the final arc ends at 360
            // degrees even if the percentages round badly or don't sum to 100; for slices 30, 30,
            // 30 the sweeps are 108, 108 and 144.
            if (i == len - 1) {
				degrees = 360 - degreeStart;
			}

			_drawables[i] = new ShapeDrawable(new ArcShape(degreeStart, degrees));
            _drawables[i].getPaint().setShader(slice.getShader());

		    degreeStart += degrees;
		}
		
	}

	private ShapeDrawable[] _drawables;

	@Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        // Centres the pie horizontally: a 480 pixel wide view with a radius of 160 gives xPos 80
        // and right 400.
        int xPos = (width - getRadius() * 2)/2;
        int yPos = ViewUtil.pixelsToDPI(getContext(), 20);
        int right = xPos + this.getRadius() * 2;
        int bottom = yPos + this.getRadius() * 2;
        
        int len = _drawables.length;

        // Every slice gets the full square bounds, and each ArcShape fills only its own angle
        // range, so drawing them in order builds the whole pie.
        for(int i=0; i<len; i++) {
        	_drawables[i].setBounds(xPos, yPos, right, bottom);
			_drawables[i].draw(canvas);
		}
        
        // draw brightness
        InputStream is = getResources().openRawResource(_brightnessResource);
        // The bitmap is decoded from the raw resource on every draw, and the stream is closed
        // right after decoding.
        Bitmap pieBrightnessBitmap = BitmapFactory.decodeStream(is);
        closeQuietly(is);
        Paint brightnessPaint = new Paint();
        int left = xPos + ViewUtil.pixelsToDPI(getContext(), 15);
        int top = yPos + ViewUtil.pixelsToDPI(getContext(), 2);
        canvas.drawBitmap(pieBrightnessBitmap, left, top, brightnessPaint);

        
        InputStream shadowIs = getResources().openRawResource(_shadowResource);
        Bitmap pieShadowBitmap = BitmapFactory.decodeStream(shadowIs);
        closeQuietly(shadowIs);
        Paint shadowPaint = new Paint();
        int shadowLeft = xPos + ViewUtil.pixelsToDPI(getContext(), 15);
        // The shadow starts below the pie's bottom edge rather than over the pie.
        int shadowTop = bottom + ViewUtil.pixelsToDPI(getContext(), 8);
        canvas.drawBitmap(pieShadowBitmap, shadowLeft, shadowTop, shadowPaint);
        

	}
	
	public static RadialGradient createOrangeGradient(int radius) {
		// Centre and radius both equal radius, so the gradient fits a square of side 2*radius from
		// its top-left corner, the shape of a slice drawable of that size; with null positions the
		// two colours are spread evenly, and MIRROR reflects the gradient beyond the radius.
		return new RadialGradient(radius, radius, radius, new int[]{0xFFFFD119,0xFFFF5A00}, null, Shader.TileMode.MIRROR);
	}

	public static RadialGradient createGreenGradient(int radius) {
		return new RadialGradient(radius, radius, radius, new int[]{0xFFC0E91D, 0xFF698B00},	null, Shader.TileMode.MIRROR);
	}

	public static RadialGradient createBlueGradient(int radius) {
		return new RadialGradient(radius, radius, radius, new int[]{0xFF009EE9, 0xFF006BBA}, null, Shader.TileMode.MIRROR);
	}
	
	
	public static RadialGradient createRedGradient(int radius) {
		return new RadialGradient(radius, radius, radius, new int[]{0xFFFF0F0F, 0xFFB80000}, null, Shader.TileMode.MIRROR);
	}
	
	public static RadialGradient createPurpleGradient(int radius) {
		return new RadialGradient(radius, radius, radius, new int[]{0xFF9C28B8, 0xFF41005D},	null, Shader.TileMode.MIRROR);
	}

	
	public static RadialGradient createGreyGradient(int radius) {
		return new RadialGradient(radius, radius, radius, new int[]{0xFFd1d1d1, 0xFF6b6b6b}, null, Shader.TileMode.MIRROR);
	}
	
	public static RadialGradient createBejGradient(int radius) {
		return new RadialGradient(radius, radius, radius, new int[]{0xFFB59E6F, 0xFF544934}, null, Shader.TileMode.MIRROR);
	}
	
	private static void closeQuietly(InputStream is) {
		try {
			is.close();
		} catch (IOException e) {
			// nothing to do
		}
	}

	private int getRadius() {
		return _radius;
	}

	private void setRadius(int radius) {
		// The stored radius is already converted, so every drawing calculation through getRadius
		// uses the converted value.
		_radius = ViewUtil.pixelsToDPI(getContext(), radius);
	}
}
