/*
 * Declares an Activity subclass with no members, so it behaves exactly like Activity.
 */
package com.elrezo.pia.activities;

import android.app.Activity;

public class PIAAppWidgetConfigure extends Activity {
}
