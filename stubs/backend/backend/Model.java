// Stand-in for the app's vendor backend (test code, loopback only): the state it keeps per user.
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Users, their aggregated accounts and manual bills, and the bills due that both yield.
 */
final class Model {

	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yy");
	/** The time of an account's last refresh, to the second, so each refresh gives a new page. */
	static final DateTimeFormatter UPDATED = DateTimeFormatter.ofPattern("MM/dd/yy hh:mm:ss a", Locale.US).withZone(ZoneId.systemDefault());
	static final String MORE_DATA = "harvesting-additional-data-required";

	static final class User {
		String username, password, question, answer, lockedDevice;
		String emailStatus = "Incomplete";
		boolean paid;
		long notifiedAt;
		final List<Account> accounts = new ArrayList<>();
		final List<ManualBill> bills = new ArrayList<>();
	}

	/** One login at a provider. Its data is set when a refresh finishes without an error. */
	static final class Account {
		int id;
		Catalogue.Provider provider;
		Catalogue.Template template;
		String username, password, input1, input2, description;
		int pollsLeft;
		boolean running, hasData, sqPassed;
		String sqGiven, sqError, classValue;
		String errorCode, errorText, questionsType;
		double amount;
		long refreshedAt, checkedAt;

		void startRefresh() {
			running = true;
			pollsLeft = 2;
		}

		/** Ends the refresh: the provider checks the credentials, then its challenges, then yields the data. */
		void finish(long now) {
			running = false;
			checkedAt = now;
			errorCode = null;
			errorText = null;
			questionsType = null;
			sqError = null;
			if ("wrong".equals(password)) {
				errorCode = "login-failed";
				errorText = provider.name + " did not accept your user name or password. Please update them and try again.";
				return;
			}
			if (provider.question != null && !sqPassed) {
				if (sqGiven != null && sqGiven.trim().equalsIgnoreCase(provider.answer)) {
					sqPassed = true;
				} else {
					sqError = sqGiven == null ? null : provider.name + " did not accept the answer. Please try again.";
					sqGiven = null;
					errorCode = MORE_DATA;
					questionsType = "Security Question";
					errorText = provider.name + " asks a security question.";
					return;
				}
			}
			if (provider.classQuestion != null && classValue == null) {
				errorCode = MORE_DATA;
				questionsType = "Accounts Classification";
				errorText = provider.name + " needs the account type.";
				return;
			}
			hasData = true;
			amount = Catalogue.amountFor(template, username);
			refreshedAt = now;
		}

		int errorLevel() {
			return errorCode == null ? 0 : 1;
		}

		String kind() {
			return template.kind;
		}

		String name() {
			return description != null && !description.isEmpty() ? description : template.name;
		}

		String accountClass() {
			return classValue != null ? provider.classOptions.get(classValue) : template.accountClass;
		}

		double minimum() {
			return Math.min(amount, Math.max(25, Math.round(amount * 2) / 100.0));
		}

		/** The day of the last refresh that yielded data. */
		LocalDate refreshed() {
			return LocalDate.ofInstant(Instant.ofEpochMilli(refreshedAt), ZoneId.systemDefault());
		}

		LocalDate due() {
			return refreshed().plusDays(template.dueDays);
		}
	}

	static final class Payment {
		double amount;
		LocalDate date;
		String notes;
	}

	static final class ManualBill {
		int id;
		String name, category, repeatType, notes;
		int repeatInterval;
		double amount;
		LocalDate due;
		boolean autopay, done;
		long changedAt;
		final List<Payment> payments = new ArrayList<>();

		/** The due date after this one, by the bill's repeat; null when it does not repeat. */
		LocalDate nextDue() {
			int n = Math.max(1, repeatInterval);
			switch (repeatType == null ? "NONE" : repeatType) {
			case "YEAR":
				return due.plusYears(n);
			case "MONTH":
				return due.plusMonths(n);
			case "WEEK":
				return due.plusWeeks(n);
			case "DAY":
				return due.plusDays(n);
			default:
				return null;
			}
		}
	}

	/** A bill due, from a bill or card account or from a manual bill. */
	static final class Due {
		int accountId;
		String key, title, description, category, type, minimum;
		double value;
		LocalDate date;
		boolean manual, ok, autopay;
		long since;

		long days() {
			return ChronoUnit.DAYS.between(LocalDate.now(), date);
		}

		String message() {
			long d = days();
			if (autopay) {
				return "Autopay on " + date.format(DateTimeFormatter.ofPattern("MM/dd"));
			}
			return d < 0 ? "Overdue by " + -d + " days" : d == 0 ? "Due today" : "Due in " + d + " days";
		}

		String color() {
			long d = days();
			return autopay ? "gray" : d <= 0 ? "red" : d <= 7 ? "yellow" : "green";
		}
	}

	static List<Due> dues(User user) {
		List<Due> result = new ArrayList<>();
		for (Account a : user.accounts) {
			if (a.hasData && (a.kind().equals("bill") || a.kind().equals("card"))) {
				Due d = new Due();
				d.accountId = a.id;
				d.date = a.due();
				d.key = a.id + "-" + d.date.format(DateTimeFormatter.ofPattern("yyyyMM"));
				d.title = a.provider.name;
				d.description = a.name();
				d.value = a.amount;
				boolean card = a.kind().equals("card");
				d.category = card ? "Credit Card" : a.template.billCategory;
				d.type = card ? "card" : "bill";
				d.minimum = card ? money(a.minimum()) : "n/a";
				d.ok = a.errorCode == null;
				d.since = a.refreshedAt;
				result.add(d);
			}
		}
		for (ManualBill b : user.bills) {
			if (!b.done) {
				result.add(due(b));
			}
		}
		return result;
	}

	static Due due(ManualBill b) {
		Due d = new Due();
		d.accountId = b.id;
		d.key = b.id + "-" + (b.payments.size() + 1);
		d.title = b.name;
		d.description = b.notes == null ? "" : b.notes;
		d.value = b.amount;
		d.date = b.due;
		d.category = b.category;
		d.type = "manual";
		d.manual = true;
		d.autopay = b.autopay;
		d.minimum = "n/a";
		d.ok = true;
		d.since = b.changedAt;
		return d;
	}

	static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	/** Reads an amount as the app sends it ("900.00", ".50", "$1,200"); 0 when there is none. */
	static double parseMoney(String text) {
		String digits = text == null ? "" : text.replaceAll("[^0-9.\\-]", "");
		try {
			return digits.isEmpty() ? 0 : Double.parseDouble(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Reads MM/dd/yy or MM/dd/yyyy; null when the text is no such date. */
	static LocalDate parseDate(String text) {
		try {
			String[] f = text.trim().split("/");
			int year = Integer.parseInt(f[2]);
			return LocalDate.of(year < 100 ? 2000 + year : year, Integer.parseInt(f[0]), Integer.parseInt(f[1]));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private Model() {
	}
}
