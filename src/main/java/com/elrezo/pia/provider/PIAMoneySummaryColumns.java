/*
 * Adds no columns of its own; only the inherited _ID and _COUNT names are available.
 */
package com.elrezo.pia.provider;

import android.provider.BaseColumns;

public class PIAMoneySummaryColumns implements BaseColumns
{
}
