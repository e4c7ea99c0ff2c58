package com.elrezo.pia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.data.Feed;
import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.data.accounts.AccountsListActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.pia.data.accounts.PIAAccountsProvidersTabActivity;
import com.elrezo.pia.data.accounts.history.CalendarViewHolder;
import com.elrezo.pia.data.accounts.history.GraphBean;
import com.elrezo.pia.data.accounts.history.PIAAccountHistoryActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.pia.data.alerts.PIAAlertsActivity;
import com.elrezo.pia.data.blog.PIABlogActivity;
import com.elrezo.pia.data.cash.CashSummaryBean;
import com.elrezo.pia.data.cash.PIACashActivity;
import com.elrezo.pia.data.investments.PIAInvestmentsActivity;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.pia.data.payments.PIAPaymentsActivity;
import com.elrezo.pia.data.payments.PIAPieActivity;
import com.elrezo.pia.data.payments.PaymentItemBean;
import com.elrezo.pia.data.payments.calendar.PIACalendarActivity;
import com.elrezo.pia.data.payments.creditcard.CreditCardBean;
import com.elrezo.pia.data.payments.creditcard.PIACreditCardsActivity;
import com.elrezo.pia.data.transaction.TransactionBean;
import com.elrezo.pia.reports.PIAHistoryListActivity;
import com.elrezo.pia.reports.PIAReportsMain;
import com.elrezo.pia.reports.PIATransactionsActivity;
import com.elrezo.r.R;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The dashboard and the money views, from the app's start against the backend stand-in. */
public class MoneyViewsTest extends JobTest {
	private static final String USER = "joe@example.com";

	// the tiles add up what the user has at the server; a tile with nothing becomes an add tile.
	@Test
	public void dashboardTilesShowTheMoneySummary() {
		registerAndLeave();
		account(1001, "joe-1520");
		account(4001, "joe-500");
		account(2001, "joe-120");
		backend.addAccount(USER, 1004, "joe", "wrong");
		PIADashboardActivity dashboard = startAgain();
		// bills: card 500 (minimum 25) + power 120; alerts: the power bill due in 5 days and the failed account
		waitForTexts("Cash", "$1,520", "Payments due", "-$620", "min -$145", "+ Add your investments", "Credit cards", "-$500", "2", "new alerts", "(2 total)", "3", "new articles");
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.errorAccounts).getVisibility());

		click(R.id.investmentsBox);
		assertEquals("investments", host.waitForTop(PIAAccountsProvidersTabActivity.class).getIntent().getStringExtra("category"));
		back();
		click(R.id.dashImage);
		host.waitForTop(AccountsListActivity.class);
		back();
		click(R.id.pieImage);
		host.waitForTop(PIAReportsMain.class);
		back();
		click(R.id.addAccountImg);
		host.waitForTop(PIAAccountsCategoryTabActivity.class);
	}

	// Refresh All asks the server to refresh, shows the accounts it reports running, then the new data.
	@Test
	public void refreshAllShowsTheUpdatingAccountsThenTheirData() {
		registerAndLeave();
		account(1001, "joe-1520");
		startAgain();
		waitForText("$1,520");
		host.settle(500);
		account(1004, "joe-940");
		menu("Refresh All");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForText("Updating 2 Accounts...");
		waitForText("$2,460");
		host.waitFor("the updating bar to go", () -> !host.texts().contains("Updating 2 Accounts..."), 5000);
		assertTrue(backend.getRequests().contains("/api/android/user/accounts/refresh"));
	}

	// the accounts list has a section per category with each account's state; a tap opens its details.
	@Test
	public void accountsListGroupsTheAccountsBySection() {
		registerAndLeave();
		account(1001, "joe-1520");
		account(4001, "joe-500");
		int summit = backend.addAccount(USER, 1004, "joe", "wrong");
		startAgain();
		waitForText("$1,520");
		click(R.id.dashImage);
		ListView list = host.waitForTop(AccountsListActivity.class).findViewById(R.id.list);
		waitForText("Needs attention");
		List<String> texts = host.texts();
		assertEquals(List.of("Banks", "Sample Bank", "Summit National Bank", "Needs attention", "Credit Cards", "Sample Card Services"),
				texts.subList(texts.indexOf("Banks"), texts.size()));

		tap(list, "Summit National Bank");
		Intent details = host.waitForTop(PIAAccountDetailsActivity.class).getIntent();
		assertEquals(String.valueOf(summit), details.getStringExtra("accountID"));
		assertEquals("Banks", details.getStringExtra("category"));
	}

	// cash, investments and credit cards list their accounts with totals; a tap opens the account.
	@Test
	public void cashInvestmentsAndCardsListTheirAccounts() {
		registerAndLeave();
		account(1001, "joe-1520");
		int summit = account(1004, "joe-940");
		int brokerage = account(3001, "joe-ira-42100");
		account(3002, "joe-8730");
		account(4001, "joe-500");
		int meridian = account(4002, "joe-1240");
		startAgain();
		waitForText("$2,460");

		click(R.id.cashBox);
		host.waitForTop(PIACashActivity.class);
		waitForTexts("$2,460", "Sample Bank", "Checking 1234", "$1,520", "Summit National Bank", "Everyday Checking 0021", "$940");
		opensDetailsOf(summit, R.id.cashItemsList, "Summit National Bank");

		click(R.id.investmentsBox);
		host.waitForTop(PIAInvestmentsActivity.class);
		waitForTexts("$50,830", "Sample Brokerage", "IRA 8812", "$42,100", "Evergreen Funds", "Growth Fund 5120", "$8,730");
		opensDetailsOf(brokerage, R.id.cashItemsList, "Sample Brokerage");

		click(R.id.creditCardsBox);
		host.waitForTop(PIACreditCardsActivity.class);
		// balances 500 + 1240 of limits 5000 + 8000, minimum 25 each
		waitForTexts("Credit Card Summary (2)", "$1,740", "$11,260", "$50", "Visa 9876", "$500");
		opensDetailsOf(meridian, R.id.ccItemList, "Meridian Card");
	}

	// the bills due with their totals, by due or grouped by type; a tap opens the bill; the calendar from the menu.
	@Test
	public void paymentsDueListsTheBills() {
		registerAndLeave();
		int power = account(2001, "joe-120");
		account(4001, "joe-500");
		account(6001, "joe-1350");
		int gym = backend.addBill(USER, Map.of("name", "Gym", "category", "OTHER", "amount", "29.90", "date", date(3)));
		startAgain();
		waitForText("-$2,000");
		click(R.id.paymentsBox);
		ListView list = host.waitForTop(PIAPaymentsActivity.class).findViewById(R.id.paymentItemsList);
		// 120 + 500 + 1350 + 29.90, of which the card's minimum 25 is due
		waitForTexts("Total due", "$2,000", "Minimum due", "$1,525", "City Power & Light", "Due in 5 days", "$120", "(min $25)");
		assertEquals(List.of("City Power & Light", "Sample Card Services", "Sample Mortgage", "Gym"), rows(list));

		menu("Type");
		assertEquals(List.of("Bills & Utilities", "City Power & Light", "Credit Card", "Sample Card Services", "Loans", "Sample Mortgage",
				"Other", "Gym"), rows(list));
		// a sync brings a new bill into the grouped list on screen
		backend.addBill(USER, Map.of("name", "Rent", "category", "OTHER", "amount", "900", "date", date(4)));
		sync();
		host.waitFor("the new bill in its group", () -> rows(list).subList(rows(list).indexOf("Other"), rows(list).size()).equals(List.of("Other", "Gym", "Rent")), 5000);
		// a total with a thousands comma, as the server may send it, is shown as it comes
		MoneySummaryBean bills = new MoneySummaryBean();
		bills.setName("Bills");
		bills.setCurrency("$");
		bills.setBalance("2,899.90");
		bills.setMinimum("1525.00");
		((PIAApplication) host.app()).setMoneySummaryList(new ArrayList<>(List.of(bills)), "test");
		host.app().getContentResolver().notifyChange(PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, null);
		host.pump();
		waitForTexts("$2,899.90");
		tap(list, "Gym");
		assertEquals(String.valueOf(gym), host.waitForTop(PIAManualBillDetailsActivity.class).getIntent().getStringExtra("accountID"));
		back();
		tap(list, "City Power & Light");
		Intent details = host.waitForTop(PIAAccountDetailsActivity.class).getIntent();
		assertEquals(String.valueOf(power), details.getStringExtra("accountID"));
		assertEquals("finance", details.getStringExtra("category"));
		back();
		menu("Calendar");
		host.waitForTop(PIACalendarActivity.class);
	}

	// the calendar marks the days bills are due, a day lists its bills, and a sync moves them.
	@Test
	public void calendarShowsTheBillsOfADayAndFollowsASync() {
		registerAndLeave();
		int gym = backend.addBill(USER, Map.of("name", "Gym", "category", "OTHER", "repeatType", "MONTH", "amount", "29.90", "date", date(3)));
		startAgain();
		waitForText("-$30");
		click(R.id.paymentsBox);
		host.waitForTop(PIAPaymentsActivity.class);
		menu("Calendar");
		host.waitForTop(PIACalendarActivity.class);
		LocalDate due = LocalDate.now().plusDays(3);
		host.waitFor("the calendar", () -> host.top().findViewById(R.id.myCalendar).isShown(), 5000);
		showMonth(due);
		CalendarViewHolder cell = (CalendarViewHolder) dayCell(due.getDayOfMonth()).getTag();
		assertEquals(View.VISIBLE, cell.getOrangeCircleView().getVisibility());
		assertEquals(List.of("Gym"), billsOn(due));
		tap(host.top().findViewById(R.id.calendarBillsList), "Gym");
		host.waitForTop(PIAManualBillDetailsActivity.class);
		back();

		// paid on another device: due a month later, same amount, so the bills' totals don't change
		backend.payBill(USER, gym, Map.of());
		sync();
		host.waitFor("the paid bill a month on", () -> billsOn(due).isEmpty() && billsOn(due.plusMonths(1)).equals(List.of("Gym")), 5000);
	}

	// alerts are grouped, red before orange in a group; opening them clears the dashboard's new count.
	@Test
	public void alertsListBySeverityAndClearTheNewCount() {
		registerAndLeave();
		int summit = backend.addAccount(USER, 1004, "joe", "wrong");
		backend.addBill(USER, "Gym", 29.90, 6);
		int rent = backend.addBill(USER, Map.of("name", "Rent", "category", "OTHER", "amount", "1000", "date", date(1)));
		startAgain();
		waitForTexts("3", "new alerts", "(3 total)");

		click(R.id.alertsBox);
		host.waitForTop(PIAAlertsActivity.class);
		waitForTexts("Bill due in 1 days: Rent", "$1000.00", "Bill due in 6 days: Gym", "$29.90");
		ListView list = host.top().findViewById(R.id.list);
		assertEquals(List.of("Accounts", "Summit National Bank", "Bills", "Rent", "Gym"), rows(list));
		tap(list, "Rent");
		assertEquals(String.valueOf(rent), host.waitForTop(PIAManualBillDetailsActivity.class).getIntent().getStringExtra("accountID"));
		back();
		tap(list, "Summit National Bank");
		Intent details = host.waitForTop(PIAAccountDetailsActivity.class).getIntent();
		assertEquals(String.valueOf(summit), details.getStringExtra("accountID"));
		assertEquals("alert", details.getStringExtra("category"));
		back();
		back();
		host.waitForTop(PIADashboardActivity.class);
		waitForTexts("No new alerts", "(3 total)");
	}

	// the tips feed from the blog host, counted new on the dashboard; a tap opens the post in the browser.
	@Test
	public void tipsListTheBlogFeedAndOpenThePostInTheBrowser() {
		backend.listen(80);
		registerFromStart(USER, "secret1");
		waitForTexts("3", "new articles", "(3 total)");
		click(R.id.blogBox);
		ListView list = host.waitForTop(PIABlogActivity.class).findViewById(R.id.list);
		waitForTexts("Five ways to lower your monthly bills", "Lock the app with a passcode", "Never miss a due date again");
		tap(list, "http://www.moneyleaf.example/blog/passcode/");
		Intent browser = host.externalIntents.get(host.externalIntents.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.moneyleaf.example/blog/passcode/", browser.getDataString());
	}

	// posts once listed on the tips screen, one with an accent in its link too, no longer count as new.
	@Test
	public void tipsOnceListedNoLongerCountAsNew() {
		backend.listen(80);
		backend.addPost("Budgets at the café", "http://www.moneyleaf.example/blog/café/", 1);
		registerFromStart(USER, "secret1");
		waitForTexts("4", "new articles", "(4 total)");
		click(R.id.blogBox);
		host.waitForTop(PIABlogActivity.class);
		waitForText("Budgets at the café");
		back();
		host.waitForTop(PIADashboardActivity.class).onBackPressed();
		host.waitFor("the app to close", () -> host.top() == null, 5000);
		startAgain();
		waitForTexts("No new articles", "(4 total)");
	}

	// the reports menu opens once the documents arrive; pie and table by month, history graphs, transactions by week.
	@Test
	public void reportsShowTheBillsByMonthTheirHistoryAndTheTransactions() {
		registerAndLeave();
		int summit = account(1004, "joe-940");
		startAgain();
		waitForText("$940");
		click(R.id.pieImage);
		PIAReportsMain menu = host.waitForTop(PIAReportsMain.class);
		assertFalse(menu.findViewById(R.id.pieItem).isEnabled());
		assertFalse(menu.findViewById(R.id.graphItem).isEnabled());
		assertTrue(menu.findViewById(R.id.transItem).isEnabled());
		back();

		backend.addBill(USER, "Rent", 1000, 0);
		backend.addBill(USER, "Gym", 29.90, 35);
		sync();
		waitForText("-$1,030");
		click(R.id.pieImage);
		menu = host.waitForTop(PIAReportsMain.class);
		assertTrue(menu.findViewById(R.id.pieItem).isEnabled());
		assertTrue(menu.findViewById(R.id.graphItem).isEnabled());

		click(R.id.pieItem);
		PIAPieActivity pie = host.waitForTop(PIAPieActivity.class);
		waitForTexts(month(LocalDate.now()), "Total:", "$1,000");
		assertFalse(pie.findViewById(R.id.arrow_pie_l).isEnabled());
		showMonth(LocalDate.now().plusDays(35));
		waitForTexts("$30");
		assertTrue(pie.findViewById(R.id.arrow_pie_l).isEnabled());
		click(R.id.pie_container);
		host.waitFor("the table", () -> pie.findViewById(R.id.table_container).isShown(), 5000);
		assertEquals(View.GONE, pie.findViewById(R.id.pie_container).getVisibility());
		assertEquals("$30", ((TextView) pie.findViewById(R.id.otherTotal)).getText().toString());
		back();

		click(R.id.graphItem);
		ListView graphs = host.waitForTop(PIAHistoryListActivity.class).findViewById(R.id.list);
		waitForText("Gym");
		assertEquals(List.of("Rent", "Gym"), rows(graphs));
		tap(graphs, "Gym");
		PIAAccountHistoryActivity history = host.waitForTop(PIAAccountHistoryActivity.class);
		host.waitFor("the graph", () -> history.findViewById(R.id.myGraph) != null && history.findViewById(R.id.myGraph).isShown(), 5000);
		GraphBean graph = (GraphBean) ((View) history.findViewById(R.id.myGraph).getParent()).getTag();
		assertEquals("29.90", graph.getCoordinatesList().get(0).getY());
		back();
		back();

		click(R.id.transItem);
		ListView transactions = host.waitForTop(PIATransactionsActivity.class).findViewById(R.id.transactionsItemsList);
		waitForText("Pharmacy");
		// Summit's activity: 1, 10, 17 and 30 days ago, in weeks that start on Monday
		List<String> expected = new ArrayList<>();
		String[][] activity = {{"Pharmacy", "1"}, {"Rent payment", "10"}, {"Insurance premium", "17"}, {"Bookshop", "30"}};
		for (String[] t : activity) {
			String week = week(LocalDate.now().minusDays(Integer.parseInt(t[1])));
			if (week != null) {
				if (!expected.contains(week)) {
					expected.add(week);
				}
				expected.add(t[0]);
			}
		}
		assertEquals(expected, rows(transactions));
		tap(transactions, "Pharmacy");
		assertEquals(String.valueOf(summit), host.waitForTop(PIAAccountDetailsActivity.class).getIntent().getStringExtra("accountID"));
	}

	// Fault: each stored response encrypted differently, so every insert counted as a change; with no
	// accounts the summary table stays empty, and each change made the dashboard fetch the summary again.
	@Test
	public void aUserWithoutAccountsStopsFetchingTheMoneySummary() {
		registerFromStart(USER, "secret1");
		host.settle(1500);
		long fetches = requests("/mobile/finance/getMoneySummary.htm");
		host.settle(1500);
		assertEquals(fetches, requests("/mobile/finance/getMoneySummary.htm"));
		waitForTexts("+ Add your bank accounts");
	}

	/**
	 * Registers from the app's start and leaves the app once it has fetched the (empty) data; the
	 * test then gives the user accounts and bills on the server. (Had the app seen accounts, the
	 * next start would first offer the security wizard to this user without a security question.)
	 */
	private void registerAndLeave() {
		backend.listen(80);
		PIADashboardActivity dashboard = registerFromStart(USER, "secret1");
		waitForSync(0);
		dashboard.onBackPressed();
		host.waitFor("the app to close", () -> host.top() == null, 5000);
	}

	/** Gives the user an account at the provider; a number at the end of the login sets its amount. */
	private int account(int provider, String login) {
		return backend.addAccount(USER, provider, login, "pw");
	}

	/** Starts the app again: it logs in and fetches what the server now holds. */
	private PIADashboardActivity startAgain() {
		long syncs = syncs();
		host.launch();
		PIADashboardActivity dashboard = host.waitForTop(PIADashboardActivity.class);
		waitForSync(syncs);
		return dashboard;
	}

	/** Has the app fetch all its data again, as it does after an account is added or a bill paid. */
	private void sync() {
		long syncs = syncs();
		host.app().getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
		waitForSync(syncs);
	}

	private long requests(String path) {
		return backend.getRequests().stream().filter(r -> r.equals(path)).count();
	}

	private void waitForText(String text) {
		host.waitFor(text, () -> host.texts().contains(text), 10000);
	}

	/** Waits until the top screen shows all these texts. */
	private void waitForTexts(String... texts) {
		host.waitFor(List.of(texts).toString(), () -> host.texts().containsAll(List.of(texts)), 10000);
	}

	private void back() {
		Activity top = host.top();
		top.onBackPressed();
		host.waitFor("back from " + top, () -> host.top() != top, 5000);
	}

	/** Picks the item with this title from the top screen's options menu. */
	private void menu(String title) {
		Menu menu = new RoboMenu(host.top());
		host.top().onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				host.top().onOptionsItemSelected(menu.getItem(i));
				host.pump();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** What each row of the list stands for: section names and the titles of the items under them. */
	private static List<String> rows(ListView list) {
		List<String> result = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String row = row(list.getAdapter().getItem(i));
			if (!row.equals("dummy")) {
				result.add(row);
			}
		}
		return result;
	}

	private static String row(Object item) {
		return String.valueOf(item instanceof ListItemBean ? ((ListItemBean) item).getName()
				: item instanceof PaymentItemBean ? ((PaymentItemBean) item).getTitle()
				: item instanceof CashSummaryBean ? ((CashSummaryBean) item).getProviderName()
				: item instanceof CreditCardBean ? ((CreditCardBean) item).getProviderName()
				: item instanceof Feed ? ((Feed) item).getProviderName()
				: item instanceof GraphBean ? ((GraphBean) item).getTitle()
				: item instanceof TransactionBean ? ((TransactionBean) item).getDescription()
				: item);
	}

	private void tap(ListView list, String row) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (row(list.getAdapter().getItem(i)).equals(row)) {
				list.performItemClick(null, i, i);
				host.pump();
				return;
			}
		}
		throw new AssertionError("no row " + row + " in " + rows(list));
	}

	private void opensDetailsOf(int accountId, int listId, String row) {
		tap(host.top().findViewById(listId), row);
		Intent details = host.waitForTop(PIAAccountDetailsActivity.class).getIntent();
		assertEquals(String.valueOf(accountId), details.getStringExtra("accountID"));
		assertEquals("finance", details.getStringExtra("category"));
		back();
		back();
		host.waitForTop(PIADashboardActivity.class);
	}

	private static String date(int daysFromNow) {
		return LocalDate.now().plusDays(daysFromNow).format(DateTimeFormatter.ofPattern("MM/dd/yy"));
	}

	private static String month(LocalDate day) {
		return day.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US));
	}

	/** The week section a transaction of that day falls in (weeks start on Monday), or null before the last three. */
	private static String week(LocalDate day) {
		LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		return !day.isBefore(monday) ? "This week" : !day.isBefore(monday.minusWeeks(1)) ? "Last week"
				: !day.isBefore(monday.minusWeeks(2)) ? "2 weeks ago" : null;
	}

	/** Steps the top screen's month arrows until it shows the month of that day. */
	private void showMonth(LocalDate day) {
		TextView title = host.top().findViewById(R.id.month_name);
		for (int i = 0; i < 3 && !title.getText().toString().equals(month(day)); i++) {
			click(YearMonth.from(day).isAfter(YearMonth.now()) ? R.id.arrow_pie_r : R.id.arrow_pie_l);
			host.settle(200);
		}
		assertEquals(month(day), title.getText().toString());
	}

	/** The calendar's cell for a day of the month it shows (in its last grid; the first names the weekdays). */
	private View dayCell(int day) {
		GridView days = null;
		List<View> views = new ArrayList<>(List.of(host.top().findViewById(R.id.myCalendar)));
		while (!views.isEmpty()) {
			View v = views.remove(0);
			days = v instanceof GridView ? (GridView) v : days;
			for (int i = 0; v instanceof ViewGroup && !(v instanceof GridView) && i < ((ViewGroup) v).getChildCount(); i++) {
				views.add(((ViewGroup) v).getChildAt(i));
			}
		}
		for (int i = 0; i < days.getChildCount(); i++) {
			CalendarViewHolder cell = (CalendarViewHolder) days.getChildAt(i).getTag();
			if (cell.getDay() == day && cell.getWhichMonth() == CalendarViewHolder.MONTH_CURRENT) {
				return days.getChildAt(i);
			}
		}
		throw new AssertionError("no day " + day);
	}

	/** Taps the day on the calendar and gives the bills it lists. */
	private List<String> billsOn(LocalDate day) {
		showMonth(day);
		View cell = dayCell(day.getDayOfMonth());
		GridView days = (GridView) cell.getParent();
		int position = days.getPositionForView(cell);
		days.performItemClick(cell, position, position);
		host.pump();
		ListView list = host.top().findViewById(R.id.calendarBillsList);
		List<String> bills = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof PaymentItemBean) {
				bills.add(row(list.getAdapter().getItem(i)));
			}
		}
		return bills;
	}
}
