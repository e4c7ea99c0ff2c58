/*
 * Fills each home screen widget with the bank balance from the stored money summary. For every
 * widget ID, onUpdate starts a MoneyDbFetchTask on the money summary URI and hands it a
 * ServiceCaller callback. On success the callback looks for summary entries named "Bank", formats
 * each one's balance and pushes a new RemoteViews to that widget. A failed fetch is only logged,
 * and null data leaves the widget unchanged.
 */
package com.elrezo.pia.activities;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.money.MoneyDbFetchTask;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.r.R;

import java.util.List;

public class PIAWidgetProvider extends AppWidgetProvider {
	private static final String LOG_TAG = "PIAWidgetProvider";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		ClientLog.d(LOG_TAG, "onUpdate started");
		// Each widget ID starts its own fetch task, so N widgets cause N database reads.
		final int N = appWidgetIds.length;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int i = 0; i < N; i++) {
		    int appWidgetId = appWidgetIds[i];		
		    getBankValue(context, appWidgetManager, appWidgetId);
		}
	}

	/**
	 * Reads the stored money summary and shows its Bank total as the dashboard's cash tile does.
	 * Without a stored summary the widget keeps its initial layout.
	 */
	private void getBankValue(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId) {
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				if (data == null) {
					return;
				}
				// The data is cast to a list of MoneySummaryBean; if several entries are named
				// "Bank", each one updates the widget in turn and the last one stays shown.
				for (MoneySummaryBean aBean : (List<MoneySummaryBean>) data) {
					if (aBean.getName().equals("Bank")) {
						String value;
						try {
							value = PIADashboardActivity.processBalance(aBean);
						} catch (Exception e) {
							// If formatting throws, the currency text is joined directly to the
							// raw balance.
							value = aBean.getCurrency() + aBean.getBalance();
						}
						// A new RemoteViews holding only the bank text replaces the widget's whole
						// view each time.
						RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.pia_appwidget);
						views.setTextViewText(R.id.widgetBankValue, value);
						appWidgetManager.updateAppWidget(appWidgetId, views);
					}
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		// The task takes an Application, so the application context is cast to one.
		MoneyDbFetchTask task = new MoneyDbFetchTask(caller, (Application) context.getApplicationContext());
		task.execute(PIASettingsManager.DB_URIs.MONEY_SUMMARY_URI);
	}
}
