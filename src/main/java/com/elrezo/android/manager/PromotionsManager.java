package com.elrezo.android.manager;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.Promotion;
import com.elrezo.android.data.PromotionsSaxHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The promotions of the login XML, and the ad view that shows one of them on free screens.
 */
public class PromotionsManager {
	private static final String LOG_TAG = "PromotionsManager";
	// the id screens look the ad view up by
	private static final int AD_VIEW_ID = 88776;

	private static List<Promotion> s_promotions = new ArrayList<Promotion>();

	public static void loadPromotions(String loginXml) {
		try {
			PromotionsSaxHandler handler = new PromotionsSaxHandler();
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(new StringReader(loginXml)));
			s_promotions = handler.getPromotions();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	public static void renderExternalPromotion(final AbstractActivity activity, ViewGroup parent, int index,
			ViewGroup.LayoutParams params) {
		if (s_promotions.isEmpty()) {
			return;
		}
		final Promotion promotion = s_promotions.get(0);
		TextView adView = new TextView(activity);
		adView.setId(AD_VIEW_ID);
		adView.setText(promotion.getText());
		adView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(promotion.getHref())));
			}
		});
		if (params == null) {
			parent.addView(adView, index);
		} else {
			parent.addView(adView, index, params);
		}
	}

	public static String categoryToKeywords(String category) {
		return (category == null) ? "personal finance" : category + " personal finance";
	}
}
