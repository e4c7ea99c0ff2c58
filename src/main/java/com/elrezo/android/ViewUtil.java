/*
 * Static helpers for Android screens: showing and hiding the soft keyboard, masking a bitmap to
 * rounded corners, scaling a pixel count by screen density, and turning numeric strings into
 * display text. The methods share no state. Each formatter parses with Double.parseDouble and
 * renders with a DecimalFormat pattern, so grouping and decimal symbols follow the default locale.
 */
package com.elrezo.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.DecimalFormat;

public class ViewUtil {
    private static final String		LOG_TAG						= "ViewUtil";

    /**
     * Hides the keyboard through v's window token, so v should be attached to a window when this
     * is called.
     */
    public static void hideKeyboard(Context ctx, View v) {
		ClientLog.d(LOG_TAG, "hideKeyboard from " + ctx);
		IBinder wtoken = v.getWindowToken();
	    InputMethodManager m = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    m.hideSoftInputFromWindow(wtoken, 0);
	}
    
	public static void hideKeyboard2(Context ctx) {
		ClientLog.d(LOG_TAG, "hideKeyboard2 from " + ctx);
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current keyboard state, so this hides the keyboard only when
		// it is showing and would show it otherwise.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);	
	}
	
	public static Drawable makeRoundCorners(Drawable drawable) {
		// The cast throws ClassCastException for any drawable that is not a BitmapDrawable.
		BitmapDrawable bmDr = (BitmapDrawable) drawable;
		Bitmap bm = bmDr.getBitmap();
		
		Bitmap bmp = getRoundedCornerBitmap(bm);
		BitmapDrawable bmpDr = new BitmapDrawable(bmp);

		return bmpDr;
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = 12;

		paint.setAntiAlias(true);
		// Clears the new canvas to transparent so everything outside the rounded rectangle stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Paints an opaque mask with 12-pixel corner radii; only its alpha matters for the next
		// step, not its gray color.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask is opaque, so the whole bitmap is copied
		// except its four corners, which stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	public static void showKeyboard(Context ctx, View v) {
	    InputMethodManager m = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	    m.showSoftInput(v, InputMethodManager.SHOW_FORCED);	
	}
	
	public static void showKeyboard2(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);	
	}
	
	public static int pixelsToDPI(Context ctx, int pixels) {
		int dp = 0;
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Multiplies by density and adds 0.5 before truncating, to round to the nearest whole
		// number: 7 pixels at density 1.5 gives 10.5 + 0.5 = 11.
		dp = (int) (pixels*scale + 0.5f);
		return dp;
	}

	public static String formatForTransaction(String str) {
		ClientLog.d(LOG_TAG, "formatForTransaction with " + str);
		if (str == null)
			return "";
		double num = 0;
		try {
			num = Double.parseDouble(str);
		} catch(NumberFormatException nfe) {
			ClientLog.e(LOG_TAG, "Error!", nfe);
			return "";
		}
		// Whole numbers drop their decimals, so "12.0" gives "12" while "3.5" falls through and
		// gives "3.50"; values beyond the int range never match the cast and take the two-decimal
		// path.
		if (num == (int)num)
			return (int) num + "";
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(num); 
	}
	
	// For manual bills
	public static String formatForManualBills(String str) {
		ClientLog.d(LOG_TAG, "formatForManualBills with " + str);
		if (str == null)
			return "";

		double num = 0;
		try {
			num = Double.parseDouble(str);
		} catch(NumberFormatException nfe) {
			ClientLog.e(LOG_TAG, "Error!", nfe);
			return "";
		}
		// The "#" integer part prints no digit for values below one, so "0.5" gives ".50" and "0"
		// gives ".00"; only the exact string "0.00" is returned unchanged by the check below.
		DecimalFormat df = new DecimalFormat("#.00");
		ClientLog.d(LOG_TAG, "formatForManualBills returning " + df.format(num));
		if (str.equals("0.00"))
			return str;
		return df.format(num); 
	}

	public static String formatCurrencyValue(String candidate, String currencySymbol) {
		return formatCurrencyValue(candidate, currencySymbol, null);
	}
	
	/**
	 * Null gives "--"; otherwise the pattern, or "###,###" when it is null, shows whole units with
	 * grouping, e.g. "1234.6" with "$" gives "$1,235". Unparseable input comes back as the symbol
	 * followed by the raw text.
	 */
	public static String formatCurrencyValue(String candidate, String currencySymbol, String formatPattern) {
		String toRet;
		
		if (candidate == null) {
			toRet = "--";
		} else {
			try {
				double rawValue = Double.parseDouble(candidate);
				DecimalFormat decFormat = null;
				if (formatPattern == null) {
					decFormat = new DecimalFormat("###,###");
				} else {
					decFormat = new DecimalFormat(formatPattern);
				}
				String roundNumber = decFormat.format(rawValue);
				toRet = currencySymbol + roundNumber;		
			} catch (NumberFormatException e) {
				ClientLog.e(LOG_TAG, "NumberFormatException! value=" + candidate + " currency=" + currencySymbol);
				toRet = currencySymbol + candidate;
			}
		}
		
		return toRet;
	}
	
	/**
	 * Formats like formatCurrencyValue, except that a NumberFormatException from unparseable input
	 * is not caught and reaches the caller.
	 */
	public static String formatCurrencyValueForPayments(String candidate, String currencySymbol, String formatPattern) {
		String toRet;
		
		if (candidate == null) {
			toRet = "--";
		} else {
			double rawValue = Double.parseDouble(candidate);
			DecimalFormat decFormat = null;
			if (formatPattern == null) {
				decFormat = new DecimalFormat("###,###");
			} else {
				decFormat = new DecimalFormat(formatPattern);
			}
			String roundNumber = decFormat.format(rawValue);
			toRet = currencySymbol + roundNumber;		
		}
		
		return toRet;
	}

}
