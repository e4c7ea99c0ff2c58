package com.elrezo.pia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.pia.activities.PIADashboardActivity;
import com.elrezo.pia.data.accounts.PIAAccountCategories;
import com.elrezo.pia.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.pia.data.accounts.manual.PIAAddManualBillActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillAmountDueActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillChooseDueDateActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillChooseRepeatActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillChooseTypeActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillConfirmPayment;
import com.elrezo.pia.data.accounts.manual.PIAManualBillCreateName;
import com.elrezo.pia.data.accounts.manual.PIAManualBillCreateNotesActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.pia.data.payments.PIAPaymentsActivity;
import com.elrezo.pia.data.payments.PaymentItemBean;
import com.elrezo.r.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ManualBillsTest extends JobTest {
	private static final String USER = "ann@example.com";
	private static final String PASSWORD = "secret1";
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yy");

	// Add Account, "Manually", the six sub-screens, Done: the bill is on the server, its details show, and it counts in Payments due.
	@Test
	public void addsABillThroughTheManualTab() {
		registerFromStart(USER, PASSWORD);
		LocalDate due = LocalDate.now().plusDays(20);
		openManualTab();
		fillForm("Gym", R.id.creditCardManual, "29.9", false, due, R.id.monthlyManual, "Locker included");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Gym", "Credit Card", "$", "29.90", due.format(DATE), "Monthly",
				"Locker included")));
		tap(R.id.addManualBtn);
		PIAManualBillDetailsActivity details = waitForDetails("Gym");
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Credit Card", "$29.90", "Due in 20 days",
				"This bill is due once every 1 Month", "Locker included", "Mark as paid")));
		assertEquals(Color.parseColor("#197ABE"), background(details, R.id.summaryLayout));
		assertFalse(host.activities().stream().anyMatch(a -> a instanceof PIAAccountsCategoryTabActivity));

		details.onBackPressed();
		PIADashboardActivity dashboard = host.waitForTop(PIADashboardActivity.class);
		host.waitFor("the bills total", () -> host.texts().contains("-$30"), 10000);
		openPaymentsDue(dashboard);
		host.waitFor("Gym in Payments due", () -> host.texts().contains("Gym"), 10000);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Locker included", "Due in 20 days")));
	}

	// the details screen shows the server's document of the bill.
	@Test
	public void viewsABillsDetails() {
		backend.addUser(USER, PASSWORD);
		LocalDate due = LocalDate.now().plusDays(5);
		int id = backend.addBill(USER, Map.of("name", "Rent", "category", "LOANS", "repeatType", "MONTH", "amount", "1200.00",
				"date", due.format(DATE), "notes", "Landlord Smith"));
		backend.payBill(USER, id, Map.of("amount", "1150", "date", due.minusMonths(1).format(DATE)));
		PIAManualBillDetailsActivity details = openDetails(loginFromStart(USER, PASSWORD), "Rent");
		long days = ChronoUnit.DAYS.between(LocalDate.now(), due.plusMonths(1));
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Loans", "$1200.00", "Due in " + days + " days",
				"This bill is due once every 1 Month", "Landlord Smith", due.minusMonths(1).format(DATE), "$1150.00")));
		assertEquals(Color.parseColor("#E8AB29"), background(details, R.id.summaryLayout));
	}

	// menu Edit opens the form filled from the bill; the change is saved on the server and shown.
	@Test
	public void editsABill() {
		backend.addUser(USER, PASSWORD);
		backend.addBill(USER, Map.of("name", "Visa", "category", "CREDIT_CARD", "repeatType", "MONTH", "amount", "300",
				"date", LocalDate.now().plusDays(10).format(DATE), "notes", "Pay from savings"));
		PIAManualBillDetailsActivity details = openDetails(loginFromStart(USER, PASSWORD), "Visa");
		shadowOf(details).clickMenuItem(1982);
		host.pump();
		PIAAddManualBillActivity form = host.waitForTop(PIAAddManualBillActivity.class);
		assertEquals("Visa|Credit Card|300.00|Monthly|Pay from savings", text(form, R.id.billNameValue) + "|" + text(form, R.id.billTypeValue)
				+ "|" + text(form, R.id.billAmountDueValue) + "|" + text(form, R.id.billRepeatValue) + "|" + text(form, R.id.notesValue));

		open(R.id.amountDue, PIAManualBillAmountDueActivity.class);
		type(R.id.amountDueValue, "275.5");
		tap(R.id.doneBtnAmountDue);
		tap(R.id.addManualBtn);
		PIAManualBillDetailsActivity edited = waitForDetails("$275.50");
		// the notes the user left alone stay, and the category the edit sends back as it is stays
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Visa", "Credit Card", "Pay from savings")));

		// the edit left no result code behind for the Add Account tabs: opened from Payments due and
		// left with Back, they come back to Payments due
		edited.onBackPressed();
		openPaymentsDue(host.waitForTop(PIADashboardActivity.class));
		tap(R.id.addAccountImg);
		host.waitForTop(PIAAccountsCategoryTabActivity.class).getCurrentActivity().onBackPressed();
		host.settle(300);
		assertTrue(String.valueOf(host.top()), host.top() instanceof PIAPaymentsActivity);
	}

	// Mark as paid, with the amount and date changed on the confirmation: the bill moves on to its next due date.
	@Test
	public void paysABill() {
		backend.addUser(USER, PASSWORD);
		LocalDate due = LocalDate.now().plusDays(5);
		backend.addBill(USER, Map.of("name", "Phone", "category", "HOUSEHOLD", "repeatType", "MONTH", "amount", "80",
				"date", due.format(DATE)));
		PIADashboardActivity dashboard = loginFromStart(USER, PASSWORD);
		openDetails(dashboard, "Phone");
		open(R.id.markAsPaidBtn, PIAManualBillConfirmPayment.class);
		host.waitFor("the payment details", () -> host.top().findViewById(R.id.confirmPaymentLayout).isShown(), 10000);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("80.00", due.format(DATE))));

		open(R.id.amountDue, PIAManualBillAmountDueActivity.class);
		type(R.id.amountDueValue, "75");
		tap(R.id.doneBtnAmountDue);
		LocalDate paidOn = LocalDate.now().minusDays(1);
		pickDate(paidOn);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("75.00", paidOn.format(DATE))));
		tap(R.id.payBtn);
		host.waitFor("the paid bill", () -> host.texts().contains("Amount Paid"), 10000);
		assertTrue(host.texts().toString(), host.texts().contains("$75.00"));

		host.top().onBackPressed();
		long days = ChronoUnit.DAYS.between(LocalDate.now(), due.plusMonths(1));
		openDetails(host.waitForTop(PIADashboardActivity.class), "Phone");
		host.waitFor("the next due date", () -> host.texts().contains("Due in " + days + " days"), 10000);
		assertTrue(host.texts().toString(), host.texts().containsAll(List.of("$80.00", paidOn.format(DATE), "$75.00")));
	}

	// menu Delete removes the bill on the server; Payments due no longer lists it.
	@Test
	public void deletesABill() {
		backend.addUser(USER, PASSWORD);
		String due = LocalDate.now().plusDays(3).format(DATE);
		backend.addBill(USER, Map.of("name", "Gym", "category", "OTHER", "repeatType", "MONTH", "amount", "30", "date", due));
		backend.addBill(USER, Map.of("name", "Rent", "category", "OTHER", "repeatType", "MONTH", "amount", "900", "date", due));
		PIAManualBillDetailsActivity details = openDetails(loginFromStart(USER, PASSWORD), "Gym");
		shadowOf(details).clickMenuItem(3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PIADashboardActivity dashboard = host.waitForTop(PIADashboardActivity.class);
		assertEquals("Bill was successfully deleted", ShadowToast.getTextOfLatestToast());
		host.waitFor("the bills total", () -> host.texts().contains("-$900"), 10000);
		openPaymentsDue(dashboard);
		host.waitFor("Payments due without Gym", () -> host.texts().contains("Rent") && !host.texts().contains("Gym"), 10000);
	}

	// Add Account opens on "Automatically"; "Manually" shows the form; Back in a tab closes the tabs.
	@Test
	public void addAccountTabsSwitchAndClose() {
		registerFromStart(USER, PASSWORD);
		click(R.id.addAccountImg);
		PIAAccountsCategoryTabActivity tabs = host.waitForTop(PIAAccountsCategoryTabActivity.class);
		assertTrue(tabs.getCurrentActivity() instanceof PIAAccountCategories);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		host.pump();
		assertTrue(tabs.getCurrentActivity() instanceof PIAAddManualBillActivity);
		assertTrue(host.texts().contains("Add details about your bill:"));
		tabs.getCurrentActivity().onBackPressed();
		host.waitForTop(PIADashboardActivity.class);
		assertTrue(tabs.isFinishing() || tabs.isDestroyed());
	}

	// The form's checks: what is missing, and auto-pay on a bill that never repeats, show a message and send nothing.
	// Every two weeks goes to the server as a weekly repeat of 2.
	@Test
	public void formChecksShowTheirMessageAndSendNothing() {
		registerFromStart(USER, PASSWORD);
		openManualTab();
		tap(R.id.addManualBtn);
		assertEquals("Please add: Bill name,  Bill type,  Bill amount,  Bill due date,  Bill repeat", ShadowToast.getTextOfLatestToast());
		fillForm("Cleaner", R.id.otherManual, "60", true, LocalDate.now().plusDays(2), R.id.neverManual, "");
		tap(R.id.addManualBtn);
		assertEquals("If a bill doesn't repeat itself there is no point in setting it as auto paid", ShadowToast.getTextOfLatestToast());
		host.settle(300);
		assertFalse(backend.getRequests().toString(), backend.getRequests().stream().anyMatch(r -> r.contains("manualBill")));

		choose(R.id.repeat, PIAManualBillChooseRepeatActivity.class, R.id.every2WeeksManual, R.id.doneBtnManualBillRepeat);
		tap(R.id.addManualBtn);
		waitForDetails("Cleaner");
		assertTrue(host.texts().toString(), host.texts().contains("This bill is paid automatically every 2 Weeks"));
		assertFalse(host.texts().contains("Mark as paid"));
	}

	// a name that an existing bill has offers to edit that bill instead.
	@Test
	public void aNameAnExistingBillHasOffersToEditIt() {
		backend.addUser(USER, PASSWORD);
		backend.addBill(USER, Map.of("name", "Rent", "category", "HOUSEHOLD", "repeatType", "MONTH", "amount", "900",
				"date", LocalDate.now().plusDays(3).format(DATE)));
		loginFromStart(USER, PASSWORD);
		openManualTab();
		tap(R.id.nameOfBill);
		enterName("Rent");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name Matches Existing Bill", shadowOf(offer).getTitle());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.pump();
		PIAAddManualBillActivity form = host.waitForTop(PIAAddManualBillActivity.class);
		host.settle(300);
		assertEquals("Edit Bill|Rent|Bills & Utilities|900.00", text(form, R.id.titleText) + "|" + text(form, R.id.billNameValue)
				+ "|" + text(form, R.id.billTypeValue) + "|" + text(form, R.id.billAmountDueValue));
	}

	private void openManualTab() {
		click(R.id.addAccountImg);
		PIAAccountsCategoryTabActivity tabs = host.waitForTop(PIAAccountsCategoryTabActivity.class);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		host.pump();
	}

	/** Opens Payments due from the dashboard's tile once the tile has the bills' totals. */
	private void openPaymentsDue(PIADashboardActivity dashboard) {
		host.waitFor("the payments tile", () -> dashboard.findViewById(R.id.paymentsValue).getTag() != null, 10000);
		click(R.id.paymentsBox);
		host.waitForTop(PIAPaymentsActivity.class);
	}

	/** Taps the bill in Payments due and waits for its details. */
	private PIAManualBillDetailsActivity openDetails(PIADashboardActivity dashboard, String name) {
		openPaymentsDue(dashboard);
		host.waitFor(name + " in Payments due", () -> host.texts().contains(name), 10000);
		ListView list = host.top().findViewById(R.id.paymentItemsList);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof PaymentItemBean && name.equals(((PaymentItemBean) item).getTitle())) {
				list.performItemClick(null, i, i);
			}
		}
		host.pump();
		return waitForDetails(name);
	}

	private PIAManualBillDetailsActivity waitForDetails(String shown) {
		PIAManualBillDetailsActivity details = host.waitForTop(PIAManualBillDetailsActivity.class);
		host.waitFor("the bill's details", () -> host.texts().contains(shown), 10000);
		return details;
	}

	/** Taps a view of the top screen, or of the screen its current tab shows. */
	private void tap(int id) {
		View view = tab().findViewById(id);
		(view != null ? view : host.top().findViewById(id)).performClick();
		host.pump();
	}

	/** Types the name on the name screen and presses Enter. */
	private void enterName(String name) {
		host.waitForTop(PIAManualBillCreateName.class);
		host.waitFor("the bills' names", () -> host.top().findViewById(R.id.createNameLayout).isShown(), 10000);
		type(R.id.manualNameEntry, name);
		host.top().findViewById(R.id.manualNameEntry).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		host.pump();
	}

	/** Taps a row and waits for the screen it opens. */
	private void open(int row, Class<? extends Activity> screen) {
		tap(row);
		host.waitForTop(screen);
	}

	/** Opens the sub-screen behind a row of the form, taps one of its choices, then Done. */
	private void choose(int row, Class<? extends Activity> screen, int choice, int done) {
		open(row, screen);
		tap(choice);
		tap(done);
	}

	private void pickDate(LocalDate date) {
		open(R.id.dueDate, PIAManualBillChooseDueDateActivity.class);
		((DatePicker) host.top().findViewById(R.id.dueDatePicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		tap(R.id.doneBtnDueDate);
	}

	/** Fills the add/edit form through its six sub-screens. */
	private void fillForm(String name, int typeRow, String amount, boolean autoPay, LocalDate due, int repeatRow, String notes) {
		tap(R.id.nameOfBill);
		enterName(name);

		choose(R.id.typeOfBill, PIAManualBillChooseTypeActivity.class, typeRow, R.id.doneBtnManualBillType);

		open(R.id.amountDue, PIAManualBillAmountDueActivity.class);
		type(R.id.amountDueValue, amount);
		((CheckBox) host.top().findViewById(R.id.autoPayValue)).setChecked(autoPay);
		tap(R.id.doneBtnAmountDue);

		pickDate(due);

		choose(R.id.repeat, PIAManualBillChooseRepeatActivity.class, repeatRow, R.id.doneBtnManualBillRepeat);

		open(R.id.notes, PIAManualBillCreateNotesActivity.class);
		type(R.id.manualNotes, notes);
		tap(R.id.doneBtnManualBillRepeat);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}
}
