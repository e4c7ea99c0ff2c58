/*
 * Builds the settings screen as a list of titled sections (Security, Application, Help, General),
 * each a SettingsListAdapter paired with a SettingsHeaderViewController, merged into one
 * MultiAdapter on the R.id.list view. Which sections and rows appear is decided in bindList from
 * whether the login manager has an authenticated HTTP client and whether stored credentials are
 * complete. Item clicks go to this activity as the list's item click listener, and the security
 * row is handled in handleOtherItemTypes. Every sub-activity result rebuilds the whole list, so
 * changes made elsewhere show on return. The class also reacts to the "exclusiveLock" preference
 * and wipes local data when a user is deleted.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.CheckBoxListItemBean;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.activities.SettingsActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.pia.passcode.ConfigurePasscodeActivity;
import com.elrezo.pia.security.SecuritySettingsMainActivity;
import com.elrezo.pia.security.SecurityWizardStep0Activity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The PIA settings activity.
 */
public class PIASettingsActivity extends SettingsActivity {

	private static final String LOG_TAG = "PIASettingsActivity";

	/**
	 * Serves as both the visible name and the ID of the security row; handleOtherItemTypes matches
	 * on this same ID.
	 */
	private static final String SECURITY_ITEM = "Security Settings";

	/**
	 * ID of the username row, which shows the stored login name as its minor text.
	 */
	private static final String USER_NAME = "userName";	
	
	/**
	 * Replaced by each bindList call; doOnActivityResult calls notifyDataSetChanged on it before
	 * rebuilding, so bindList must have run before any activity result arrives.
	 */
	private MultiAdapter _ma;

	/**
	 * {@inheritDoc}
	 */
	protected void doOnCreate(Bundle savedInstanceState) {

		// Any exception during setup is logged and swallowed, so the screen can remain partly
		// built instead of crashing.
		try {
			ClientLog.d(LOG_TAG, "doOnCreate started");

			PIASettingsActivity activity;

			// The custom title feature has to be requested before setContentView; setFeatureInt
			// then installs custom_title as the title bar layout.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.settings_layout);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.custom_title);

			ImageView addAccount = (ImageView) findViewById(R.id.addAccountImg);

			// Outer activity kept for the click listener, where `this` refers to the listener
			// itself.
			activity = this;

			// The plus icon in the title reports a "Title-Plus" event, then opens the account
			// category screen.
			addAccount.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					reportEventGoogle(getScreenId(), "Title-Plus", "", 0);
					Intent intent = PIAAccountsCategoryTabActivity
							.getCreationIntent(activity);
					startActivity(intent);
				}
			});
			reportPageviewGoogle(getMyApplication().getReportProperties());
			TextView titleView = (TextView) findViewById(R.id.titleText);
			titleView.setText("Settings");

			ImageView overview = (ImageView) findViewById(R.id.dashImage);

			overview.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					reportEventGoogle(getScreenId(), "Title-SixPack", "", 0);
					// The result code is RESULT_FIRST_USER + 1000, that is 1 + 1000 = 1001, and it
					// is set before all activities are closed.
					setResult(RESULT_FIRST_USER + 1000);
					doOnCloseAllActivities();
				}
			});

			// Runs last because bindList looks up R.id.list, which exists only after
			// setContentView.
			bindList();

		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected Intent getRequestProviderActivity() {
		return PIAProviderRequest.getCreationIntent(this);
	}

	@Override
	protected HeaderViewController getHeaderViewController(
			SettingsActivity settingsActivity, String name) {
		// Each section header is a SettingsHeaderViewController that shows the given name as the
		// section title.
		return new SettingsHeaderViewController(settingsActivity, name);
	}

	/**
	 * Constructs an intent to launch the settings activity.
	 * 
	 * @param context
	 *            The context that starts this intent.
	 * @return The intent that launches the settings activity.
	 */
	public static final Intent getCreationIntent(Activity context) {
		Intent intent;

		intent = new Intent(context, PIASettingsActivity.class);
		return intent;
	}

	/**
	 * Same target as the one-argument form, but it also carries the version number in the
	 * "version_number" extra.
	 */
	public static Intent getCreationIntent(final Context context,
			final String versionNumber) {

		final Intent intent = new Intent(context, PIASettingsActivity.class);
		intent.putExtra("version_number", versionNumber);
		return intent;
	}

	@Override
	protected void bindList() {

		// generating the list of categories, each containing a list of items
		List<MultiAdapter.NamedList> lists;
		SettingsListAdapter sl;
		HeaderViewController headerVC;
		CharSequence appName;
		ListItemBean liBean;
		MultiAdapter.NamedList nl;
		String[] credentials;
		ListView listView;

		// Sections are added in display order; with no authenticated client only Help and General
		// are built.
		lists = new ArrayList<MultiAdapter.NamedList>();

		// The Security section exists only for an authenticated client.
		if (getLoginManagerInstance().hasAuthenticatedHttpClient(this)) {
			sl = new SettingsListAdapter(this);
			liBean = new ListItemBean(SECURITY_ITEM,
					"Control your security on this device", SECURITY_ITEM,
					null, 1);
			ClientLog
					.d(LOG_TAG, "ITEM_ADVANCED_SECURITY enabled is "
							+ liBean.isItemEnabled());
			sl.addItem(liBean);
			headerVC = (HeaderViewController) getHeaderViewController(this,
					"Security");
			nl = new MultiAdapter.NamedList(headerVC, sl);
			lists.add(nl);
		}

		// This adapter is added to the list only in the authenticated branch; otherwise the next
		// section replaces it unused.
		sl = new SettingsListAdapter(this);

		if (getLoginManagerInstance().hasAuthenticatedHttpClient(this)) {

			String userMinorLine = getUserName();

			liBean = new ListItemBean("Username", userMinorLine, USER_NAME,
					null, 1);
			sl.addItem(liBean);
			// The initial check state comes from the "support_push" setting, which defaults to
			// true when it has never been stored.
			final CheckBoxListItemBean checkBoxListItem = new CheckBoxListItemBean(
					"Support Push Notifications",
					"Get notifications to your status bar",
					"Support Push Notifications",
					null,
					SettingsManager.getBoolean(this, "support_push", true));

			final PIASettingsActivity activity = this;
			View.OnClickListener supportPushListener = new View.OnClickListener() {

				// Persists the new state, records it on the bean, then starts or stops the
				// background service to match.
				public void onClick(View view) {
					reportEventGoogle(getScreenId(), "SupportPush", "", 0);
					CheckBox checkBox = (CheckBox) view;

					SettingsManager.setBoolean(activity, "support_push",
							checkBox.isChecked());

					// SettingsListAdapter inflates a fresh row on every getView and sets its check
					// state from getInitState, so without this a row scrolled back into view would
					// show the old state.
					checkBoxListItem.setInitState(checkBox.isChecked());

					if (checkBox.isChecked()) {
						reLaunchBackgroundService(activity);
					} else {
						stopBackgroundService(activity);
					}
				}

			};
			checkBoxListItem.setListener(supportPushListener);
			sl.addItem(checkBoxListItem);

			headerVC = (HeaderViewController) getHeaderViewController(this,
					"Application");
			nl = new MultiAdapter.NamedList(headerVC, sl);
			lists.add(nl);

		}

		// The Help section is always shown; the provider request row is added only for an
		// authenticated client.
		sl = new SettingsListAdapter(this);
		liBean = new ListItemBean("Support Request",
				"Email a support request", "Support Request", null,
				1);
		sl.addItem(liBean);
		liBean = new ListItemBean("Enhancement Request",
				"Email a feature request", "Enhancement Request", null,
				1);
		sl.addItem(liBean);

		if (getLoginManagerInstance().hasAuthenticatedHttpClient(this)) {
			liBean = new ListItemBean("New Provider Request",
					"Email a request for a new account provider",
					"New Provider Request", null,
					1);
			sl.addItem(liBean);
		}

		liBean = new ListItemBean("About Pageonce", "", "About Pageonce", null,
				1);
		sl.addItem(liBean);
		headerVC = (HeaderViewController) getHeaderViewController(this, "Help");
		nl = new MultiAdapter.NamedList(headerVC, sl);
		lists.add(nl);

		// The General section always has the share row; the rest depends on stored credentials.
		sl = new SettingsListAdapter(this);
		appName = getAppName();
		liBean = new ListItemBean("Share App With A Friend", "Tell a friend about "
				+ appName, "Share App With A Friend", null,
				1);
		sl.addItem(liBean);

		credentials = getLoginManagerInstance().loadCredentials(this, true);

		// Log Out appears only when both the first and second credential entries are non-null; a
		// null array hides it.
		if (credentials != null && credentials[0] != null
				&& credentials[1] != null) {

			liBean = new ListItemBean("Log Out Now",
					"Logging out erases your login details", "Log Out Now",
					null, 1);
			sl.addItem(liBean);

		}

		headerVC = (HeaderViewController) getHeaderViewController(this,
				"General");
		nl = new MultiAdapter.NamedList(headerVC, sl);
		lists.add(nl);

		_ma = new MultiAdapter(this, lists);

		listView = (ListView) findViewById(R.id.list);

		listView.setAdapter(_ma);
		// Row taps go to this activity's item click handling.
		listView.setOnItemClickListener(this);

		ClientLog.d(LOG_TAG, "bindList() ended.");
	}

	/** {@inheritDoc} */
	@Override
	protected CharSequence getAppName() {
		// Used in the share row's minor text, giving "Tell a friend about Pageonce".
		return "Pageonce";
	}

	@Override
	protected void doAbout() {
		startActivity(new Intent(this, PIAAboutActivity.class));

	}

	@Override
	protected void handleOtherItemTypes(ListItemBean selectedItem) {

		ClientLog.d(LOG_TAG, "handleOtherItemTypes " + selectedItem.getID());

		// Only the security row is handled here; any other ID falls through with no action.
		if (SECURITY_ITEM.equals(selectedItem.getID())) {
			reportEventGoogle(getScreenId(), "SecurityMain", "", 0);
			// The wizard opens only when no security question exists and at least one account
			// does; in every other case, such as no accounts at all, the security settings screen
			// opens.
			if (!PIASettingsManager.hasSecQuestion(this)
					&& PIASettingsManager.hasAccounts(this)) {

				Intent intent = SecurityWizardStep0Activity
						.getCreationIntent(this, "BeforeAddAccount");
				startActivity(intent);

			} else {
				Intent intent = SecuritySettingsMainActivity
						.getCreationIntent(this);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void doOnActivityResult(int subActivityCode, int resultCode,
			Intent data) {

		ClientLog.d(LOG_TAG, "doOnActivityResult with subActivityCode="
				+ subActivityCode + " resultCode=" + resultCode);
		// The old adapter is notified first, then replaced by a freshly built one, so the
		// username, push and logout rows reflect what the sub-activity changed.
		_ma.notifyDataSetChanged();
		bindList();
		super.doOnActivityResult(subActivityCode, resultCode, data);
	}

	/**
	 * Returns "" when the client is not authenticated, null when no credentials load, and
	 * otherwise the first credential entry.
	 */
	private String getUserName() {
		String username = "";
		boolean isAuthenticated = getLoginManagerInstance()
				.hasAuthenticatedHttpClient(this);

		if (isAuthenticated) {
			String[] credentials = getLoginManagerInstance()
					.loadCredentials(this, true);
			username = (credentials == null) ? null : credentials[0];
		}

		return username;

	}

	@Override
	protected Intent getConfigurePasscodeActivity() {
		Intent intent = ConfigurePasscodeActivity.getCreationIntent(this);
		return intent;
	}

	/**
	 * Row data for SettingsAdapter: text, ID, an optional icon and optional check control data,
	 * with its own copies of the values also passed to the parent bean.
	 */
	class SettingItemBean extends ListItemBean {

		private String _majorText;
		private String _minorText;
		private String _id;
		private Drawable _drawable;
		private CheckboxData _checkboxData;

		SettingItemBean(String majorText, String minorText, String id,
				Drawable drawable, CheckboxData checkboxData) {
			super(majorText, minorText, id);
			_majorText = majorText;
			_minorText = minorText;
			_id = id;
			_drawable = drawable;
			_checkboxData = checkboxData;
		}

		public String getMinorText() {
			return _minorText;
		}

		public String getMajorText() {
			return _majorText;
		}

		public String getId() {
			return _id;
		}

		public Drawable getDrawable() {
			return _drawable;
		}

		public CheckboxData getCheckboxData() {
			return _checkboxData;
		}

	}

	/**
	 * Describes a row's check control: its click listener, its starting state, and whether it is a
	 * CheckBox (true) or a ToggleButton (false).
	 */
	class CheckboxData {
		private View.OnClickListener _checkboxListener;
		private boolean _initialState;
		private boolean _isCheckbox;

		CheckboxData(View.OnClickListener listener, boolean initialState,
				boolean isCheckbox) {
			_checkboxListener = listener;
			_initialState = initialState;
			_isCheckbox = isCheckbox;
		}

		public View.OnClickListener getCheckboxListener() {
			return _checkboxListener;
		}

		public boolean isInitialState() {
			return _initialState;
		}

		public boolean isCheckbox() {
			return _isCheckbox;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class SettingsViewHolder {
		private TextView _settingNameView;
		private TextView _minorNameView;
		private ImageView _settingImageView;
		private View _drillDownView;
		private CheckBox _checkBoxView;
		private ToggleButton _toggleButton;

		SettingsViewHolder(TextView settingNameView, TextView minorNameView,
				ImageView settingImageView, View drillDownView,
				CheckBox checkBoxView, ToggleButton toggleButton) {
			_settingNameView = settingNameView;
			_minorNameView = minorNameView;
			_settingImageView = settingImageView;
			_drillDownView = drillDownView;
			_checkBoxView = checkBoxView;
			_toggleButton = toggleButton;
		}

		public TextView getSettingNameView() {
			return _settingNameView;
		}

		public TextView getMinorNameView() {
			return _minorNameView;
		}

		public ImageView getSettingImageView() {
			return _settingImageView;
		}

		public View getDrillDownView() {
			return _drillDownView;
		}

		public CheckBox getCheckBoxView() {
			return _checkBoxView;
		}

		public ToggleButton getToggleButton() {
			return _toggleButton;
		}

	}

	/**
	 * Adapter over a fixed list of SettingItemBean rows that reuses recycled row views through
	 * SettingsViewHolder tags.
	 */
	class SettingsAdapter extends BaseAdapter {

		private Activity _context;
		private List<SettingItemBean> _items;

		public SettingsAdapter(Activity context, List<SettingItemBean> itemsList) {
			setContext(context);
			setItems(itemsList);
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return getItems() == null ? 0 : getItems().size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the count give null instead of throwing.
			return (position >= getCount()) ? null : getItems().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View usedView, ViewGroup parent) {
			View view;
			SettingItemBean itemBean;
			SettingsViewHolder holder;
			TextView settingNameView;
			TextView minorNameView;
			ImageView settingImageView;
			View drillDownView;
			ToggleButton toggleButton;
			CheckBox checkBoxView;

			itemBean = (SettingItemBean) getItems().get(position);
			// A recycled view is reused only when its tag is a SettingsViewHolder; otherwise a new
			// row is inflated and tagged.
			if (usedView != null && usedView.getTag() != null
					&& usedView.getTag() instanceof SettingsViewHolder) {
				view = usedView;
				holder = (SettingsViewHolder) view.getTag();
			} else {
				view = getContext().getLayoutInflater().inflate(
						R.layout.setting_item, null);

				settingNameView = (TextView) view
						.findViewById(R.id.settingName);
				minorNameView = (TextView) view
						.findViewById(R.id.settingMinorName);
				settingImageView = (ImageView) view
						.findViewById(R.id.item_image);
				drillDownView = view.findViewById(R.id.drill_down_arrow);
				checkBoxView = (CheckBox) view.findViewById(R.id.check1);
				toggleButton = (ToggleButton) view.findViewById(R.id.toggle1);
				holder = new SettingsViewHolder(settingNameView, minorNameView,
						settingImageView, drillDownView, checkBoxView,
						toggleButton);
				view.setTag(holder);
			}

			holder.getSettingNameView().setText(itemBean.getMajorText());
			holder.getMinorNameView().setText(itemBean.getMinorText());

			if (itemBean.getDrawable() != null) {
				holder.getSettingImageView().setImageDrawable(
						itemBean.getDrawable());
				holder.getSettingImageView().setVisibility(View.VISIBLE);
			} else {
				holder.getSettingImageView().setVisibility(View.GONE);
			}

			// Both controls are hidden first because a recycled row may still show one; then at
			// most one is made visible, chosen by isCheckbox.
			holder.getCheckBoxView().setVisibility(View.GONE);
			holder.getToggleButton().setVisibility(View.GONE);

			if (itemBean.getCheckboxData() != null) {

				if (itemBean.getCheckboxData().isCheckbox()) {
					holder.getCheckBoxView().setOnClickListener(
							itemBean.getCheckboxData().getCheckboxListener());
					holder.getCheckBoxView().setChecked(
							itemBean.getCheckboxData().isInitialState());
					holder.getCheckBoxView().setVisibility(View.VISIBLE);
				} else {
					holder.getToggleButton().setOnClickListener(
							itemBean.getCheckboxData().getCheckboxListener());
					holder.getToggleButton().setChecked(
							itemBean.getCheckboxData().isInitialState());
					holder.getToggleButton().setVisibility(View.VISIBLE);
				}
			}

			// The drill-down arrow is hidden on every row.
			holder.getDrillDownView().setVisibility(View.GONE);

			return view;

		}

		private Activity getContext() {
			return _context;
		}

		private void setContext(Activity context) {
			_context = context;
		}

		private List<SettingItemBean> getItems() {
			return _items;
		}

		private void setItems(List<SettingItemBean> items) {
			_items = items;
		}

	}

	@Override
	protected int getLayoutID() {

		// Returns 0; the screen's layout is set directly by setContentView in doOnCreate.
		return 0;
	}

	@Override
	protected Intent getNonPaidActivity() {
		return new Intent(this, NonPaidBlockActivity.class);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the "exclusiveLock" key is handled. Only the first item whose ID equals the given
		// text is updated, and the loop stops there.
		if (key.equals("exclusiveLock")) {
			// A missing value reads as false. The row is enabled only while not exclusive, and its
			// minor text is changed only on locking and is left as is on unlocking.
			boolean isExclusive = SettingsManager.getBoolean(this,
					"exclusiveLock", false);
			if (getListView() != null && getListView().getAdapter() != null) {
				// The cast relies on bindList having installed a MultiAdapter on this list.
				MultiAdapter ma = (MultiAdapter) getListView().getAdapter();
				int count = ma.getCount();
				for (int i = 0; i < count; i++) {
					Object item = ma.getItem(i);
					if (item != null && item instanceof ListItemBean) {
						ListItemBean itemBean = (ListItemBean) item;
						if (itemBean.getID().equals(
								"Exclusive Access From This Device")) {
							itemBean.setItemEnabled(!isExclusive);
							if (isExclusive)
								itemBean
										.setMinorText("Pageonce is exclusivly locked on this device");

							ma.notifyDataSetChanged();
							break;
						}
					}
				}
			}

		}
	}

	@Override
	public String getScreenId() {
		// Screen ID passed with every event report from this screen.
		return "/Settings/Menu";
	}

	@Override
	protected ListView getListView() {
		// Looked up again on each call, so it returns null before the content view is set.
		ListView listView = (ListView) findViewById(R.id.list);
		return listView;
	}

	@Override
	protected void doOnDeleteUser(Context context) {
		ClientLog.d(LOG_TAG, "doOnDeleteUser started");
		// Both deletes pass no selection or arguments, asking each provider to remove its rows in
		// bulk; the returned counts are used only for logging.
		int deletedHtmls = getContentResolver().delete(HTMLsProvider.CONTENT_HTML,
				null, null);
		int deletedData = getContentResolver().delete(PIASettingsManager.XML_URIs.ALL_DATA_URI,
				null, null);

		ClientLog.d(LOG_TAG, "deleted ended");
		String dataMessage = "Itins ";
		String htmlsMessage = "HTMLs ";

		// A count of 0 logs "Not deleted" and any other count logs "Was deleted".
		if (deletedHtmls == 0) {
			htmlsMessage = htmlsMessage + "Not deleted";
		} else {
			htmlsMessage = htmlsMessage + " Was deleted";
		}

		if (deletedData == 0) {
			dataMessage = dataMessage + "Not deleted";
		} else {
			dataMessage = dataMessage + " Was deleted";
		}

		Log.d(LOG_TAG, "Database deletion: " + htmlsMessage);
		Log.d(LOG_TAG, "Database deletion: " + dataMessage);

		// Preferences are cleared and CLOSE_APP_URI observers notified before the base class
		// deletion runs.
		SettingsManager.clearPreferences(this.getApplication());
		getContentResolver().notifyChange(
				PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
		super.doOnDeleteUser(context);

	}

}
