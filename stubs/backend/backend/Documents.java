// Stand-in for the app's vendor backend (test code, loopback only): the documents it computes from a user's state.
package backend;

import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.Model.Account;
import backend.Model.Due;
import backend.Model.ManualBill;
import backend.Model.Payment;
import backend.Model.User;

/**
 * Each data document in the shape the app's SAX handler for it reads. Roots that a feature test
 * searches for ("month", "graph", "transaction") do not contain those words, so an empty document
 * leaves the feature off.
 */
final class Documents {

	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** The paths the aggregated POST may ask for, in the app's order. */
	static final String[] PATHS = {"/mobile/finance/getMoneySummary.htm", "/mobile/finance/getCashSummary.htm",
			"/mobile/getDetailedUserAccounts.htm", "/mobile/finance/getCreditCardsSummary.htm",
			"/mobile/finance/getBillsSummary.htm", "/mobile/bills/getBills.htm", "/mobile/finance/getInvestmentsSummary.htm",
			"/mobile/finance/getTransactions.htm", "/mobile/bills/getBillsSummary.htm", "/mobile/getFeedsXml.htm",
			"/mobile/bills/getBillHistory.htm"};

	/** The data document for one of PATHS, or null for another path. */
	static String data(String path, User u) {
		switch (path) {
		case "/mobile/finance/getMoneySummary.htm":
			return moneySummary(u);
		case "/mobile/finance/getCashSummary.htm":
			return cash(u, "cash");
		case "/mobile/finance/getInvestmentsSummary.htm":
			return cash(u, "invest");
		case "/mobile/getDetailedUserAccounts.htm":
			return accounts(u);
		case "/mobile/finance/getCreditCardsSummary.htm":
			return cards(u);
		case "/mobile/finance/getBillsSummary.htm":
			return billsTotals(u);
		case "/mobile/bills/getBills.htm":
			return bills(u);
		case "/mobile/finance/getTransactions.htm":
			return transactions(u);
		case "/mobile/bills/getBillsSummary.htm":
			return pie(u);
		case "/mobile/getFeedsXml.htm":
			return alerts(u);
		case "/mobile/bills/getBillHistory.htm":
			return history(u);
		default:
			return null;
		}
	}

	static String moneySummary(User u) {
		List<Due> dues = Model.dues(u);
		StringBuilder sb = new StringBuilder(XML).append("<money-summary has-accounts=\"")
				.append(!u.accounts.isEmpty() || !u.bills.isEmpty()).append("\">");
		tile(sb, "Bank", u, "cash", null, 0, 0);
		double total = 0, minimum = 0;
		for (Due d : dues) {
			total += d.value;
			minimum += d.type.equals("card") ? Model.parseMoney(d.minimum) : d.value;
		}
		tile(sb, "Bills", u, "bill", dues.size() == 1 ? dues.get(0).accountId : 0, total, minimum);
		tile(sb, "Investments", u, "invest", null, 0, 0);
		tile(sb, "Credit Cards", u, "card", null, 0, 0);
		return sb.append("</money-summary>").toString();
	}

	/** One dashboard tile: the kind's accounts (plus the manual bills for Bills); billsId/total/minimum for Bills. */
	private static void tile(StringBuilder sb, String name, User u, String kind, Integer billsId, double total, double minimum) {
		double balance = 0, min = 0;
		int level = 0, count = 0, id = 0;
		for (Account a : u.accounts) {
			if (a.kind().equals(kind) || (kind.equals("bill") && a.kind().equals("card"))) {
				count++;
				id = a.id;
				level = Math.max(level, a.errorLevel());
				if (a.hasData && a.kind().equals(kind)) {
					balance += a.amount;
					min += kind.equals("card") ? a.minimum() : 0;
				}
			}
		}
		if (billsId != null) {
			count += u.bills.size();
			balance = total;
			min = minimum;
			id = billsId;
		}
		sb.append("<category>");
		el(sb, "name", name);
		el(sb, "balance", Model.money(balance));
		el(sb, "currency", "$");
		el(sb, "minimum", Model.money(min));
		el(sb, "has-accounts", String.valueOf(count > 0));
		el(sb, "accountID", String.valueOf(count == 1 ? id : 0));
		el(sb, "error-level", String.valueOf(level));
		sb.append("</category>");
	}

	static String cash(User u, String kind) {
		StringBuilder sb = new StringBuilder(XML).append("<cash-summary>");
		for (Account a : u.accounts) {
			if (a.hasData && a.kind().equals(kind)) {
				sb.append("<account>");
				el(sb, "account-id", String.valueOf(a.id));
				el(sb, "provider-name", clean(a.provider.name));
				el(sb, "account-name", clean(a.name()));
				el(sb, "balance", Model.money(a.amount));
				el(sb, "currency", "$");
				el(sb, "account-class", a.accountClass());
				el(sb, "is-status-ok", String.valueOf(a.errorCode == null));
				sb.append("</account>");
			}
		}
		return sb.append("</cash-summary>").toString();
	}

	/** The accounts grouped by category, as the app's accounts list needs them. */
	static String accounts(User u) {
		StringBuilder sb = new StringBuilder(XML).append("<accounts>");
		List<Account> grouped = new ArrayList<>(u.accounts);
		grouped.sort(Comparator.comparing(a -> a.provider.category));
		for (Account a : grouped) {
			sb.append("<account>");
			el(sb, "account_id", String.valueOf(a.id));
			el(sb, "provider", clean(a.provider.name));
			el(sb, "description", clean(a.name()));
			el(sb, "logo_id", a.provider.logo);
			el(sb, "logo_url", "");
			el(sb, "category", a.provider.category);
			el(sb, "error-level", String.valueOf(a.errorLevel()));
			sb.append("</account>");
		}
		return sb.append("</accounts>").toString();
	}

	static String cards(User u) {
		double available = 0, balance = 0, credit = 0, minimum = 0;
		StringBuilder cards = new StringBuilder();
		for (Account a : u.accounts) {
			if (a.hasData && a.kind().equals("card")) {
				double limit = a.template.limit;
				available += limit - a.amount;
				balance += a.amount;
				credit += limit;
				minimum += a.minimum();
				cards.append("<card>");
				el(cards, "account-id", String.valueOf(a.id));
				el(cards, "provider-name", clean(a.provider.name));
				el(cards, "account-name", clean(a.name()));
				el(cards, "minimum", Model.money(a.minimum()));
				el(cards, "due-date", a.due().format(Model.DATE));
				el(cards, "balance", Model.money(a.amount));
				el(cards, "available-credit", Model.money(limit - a.amount));
				el(cards, "total-credit", Model.money(limit));
				el(cards, "usage-percentage", percent(a.amount, limit));
				el(cards, "apr", String.valueOf(a.template.apr));
				el(cards, "currency", "$");
				el(cards, "minimum-percentage", percent(a.minimum(), limit));
				cards.append("</card>");
			}
		}
		return XML + "<credit-cards-summary total-available=\"" + Model.money(available) + "\" total-balance=\""
				+ Model.money(balance) + "\" total-credit=\"" + Model.money(credit) + "\" total-minimum=\""
				+ Model.money(minimum) + "\" total-usage-percentage=\"" + percent(balance, credit)
				+ "\" total-currency=\"$\" total-minimum-percentage=\"" + percent(minimum, credit) + "\">" + cards
				+ "</credit-cards-summary>";
	}

	private static String percent(double part, double whole) {
		return whole == 0 ? "0" : String.valueOf(Math.round(part * 1000 / whole) / 10.0);
	}

	static String billsTotals(User u) {
		double total = 0;
		List<Due> dues = Model.dues(u);
		for (Due d : dues) {
			total += d.value;
		}
		return XML + "<bills-totals><count>" + dues.size() + "</count><total>" + Model.money(total)
				+ "</total><currency>$</currency></bills-totals>";
	}

	static String bills(User u) {
		StringBuilder sb = new StringBuilder(XML).append("<bills>");
		for (Due d : Model.dues(u)) {
			sb.append("<item>");
			el(sb, "account-id", String.valueOf(d.accountId));
			el(sb, "bill-key", d.key);
			el(sb, "title", clean(d.title));
			el(sb, "description", clean(d.description));
			el(sb, "normalized-date", d.date.format(Model.DATE));
			el(sb, "value", Model.money(d.value));
			el(sb, "currency", "$");
			el(sb, "category", clean(d.category));
			el(sb, "type", d.type);
			el(sb, "message", d.message());
			el(sb, "message-color", d.color());
			el(sb, "manual", String.valueOf(d.manual));
			el(sb, "min-payment", d.minimum);
			el(sb, "is-status-ok", String.valueOf(d.ok));
			sb.append("</item>");
		}
		return sb.append("</bills>").toString();
	}

	static String transactions(User u) {
		StringBuilder sb = new StringBuilder(XML).append("<activity>");
		for (Account a : u.accounts) {
			if (a.hasData && (a.kind().equals("cash") || a.kind().equals("card"))) {
				for (String[] t : a.provider.transactions) {
					double amount = Double.parseDouble(t[1]);
					sb.append("<transaction>");
					el(sb, "account-id", String.valueOf(a.id));
					el(sb, "account-name", clean(a.name()));
					el(sb, "provider-name", clean(a.provider.name));
					el(sb, "description", t[0]);
					el(sb, "normalized-date", a.refreshed().minusDays(Integer.parseInt(t[2])).format(Model.DATE));
					el(sb, "normalized-amount", Model.money(Math.abs(amount)));
					el(sb, "amount-string", "$" + Model.money(Math.abs(amount)));
					el(sb, "is-credit", String.valueOf(amount > 0));
					el(sb, "currency", "$");
					sb.append("</transaction>");
				}
			}
		}
		return sb.append("</activity>").toString();
	}

	/** Bills per month and category: the bills due, and the payments made on manual bills. */
	static String pie(User u) {
		TreeMap<YearMonth, TreeMap<String, List<String[]>>> months = new TreeMap<>();
		for (Due d : Model.dues(u)) {
			add(months, d.date, d.category, d.accountId, d.key, d.title, d.description, d.value, d.manual);
		}
		for (ManualBill b : u.bills) {
			for (int i = 0; i < b.payments.size(); i++) {
				Payment p = b.payments.get(i);
				add(months, p.date, b.category, b.id, b.id + "-" + (i + 1), b.name, "Paid", p.amount, true);
			}
		}
		StringBuilder sb = new StringBuilder(XML).append("<bills-summary>");
		if (!months.isEmpty()) {
			YearMonth now = YearMonth.now();
			YearMonth first = months.firstKey().isBefore(now) ? months.firstKey() : now;
			YearMonth last = months.lastKey().isAfter(now) ? months.lastKey() : now;
			for (YearMonth m = first; !m.isAfter(last); m = m.plusMonths(1)) {
				Map<String, List<String[]>> categories = months.getOrDefault(m, new TreeMap<>());
				sb.append("<month name=\"").append(m.atDay(1).format(Model.DATE)).append("\" total=\"")
						.append(Model.money(total(categories, null))).append("\" currency=\"$\">");
				Map<String, List<String[]>> before = months.get(m.minusMonths(1));
				for (Map.Entry<String, List<String[]>> c : categories.entrySet()) {
					double total = total(categories, c.getKey());
					double previous = before == null ? 0 : total(before, c.getKey());
					String change = previous == 0 ? "-" : Math.round((total - previous) * 100 / previous) + "%";
					sb.append("<category name=\"").append(esc(clean(c.getKey()))).append("\" total=\"").append(Model.money(total))
							.append("\" currency=\"$\" change=\"").append(change).append("\">");
					for (String[] b : c.getValue()) {
						sb.append("<bill accountId=\"").append(b[0]).append("\" bill-key=\"").append(b[1]).append("\" title=\"")
								.append(esc(clean(b[2]))).append("\" description=\"").append(esc(clean(b[3])))
								.append("\" normalized-date=\"").append(b[4]).append("\" value=\"").append(b[5])
								.append("\" currency=\"$\" change=\"-\" manual=\"").append(b[6]).append("\"/>");
					}
					sb.append("</category>");
				}
				sb.append("</month>");
			}
		}
		return sb.append("</bills-summary>").toString();
	}

	private static void add(TreeMap<YearMonth, TreeMap<String, List<String[]>>> months, LocalDate date, String category,
			int id, String key, String title, String description, double value, boolean manual) {
		months.computeIfAbsent(YearMonth.from(date), m -> new TreeMap<>()).computeIfAbsent(category, c -> new ArrayList<>())
				.add(new String[] {String.valueOf(id), key, title, description, date.format(Model.DATE), Model.money(value),
						String.valueOf(manual)});
	}

	private static double total(Map<String, List<String[]>> categories, String only) {
		double total = 0;
		for (Map.Entry<String, List<String[]>> c : categories.entrySet()) {
			if (only == null || only.equals(c.getKey())) {
				for (String[] b : c.getValue()) {
					total += Double.parseDouble(b[5]);
				}
			}
		}
		return total;
	}

	/**
	 * One graph per bill: for bill and card accounts the statements of the last six months (the
	 * provider's earlier statements vary by a few percent around the current one), for manual bills
	 * the payments made and the amount now due.
	 */
	static String history(User u) {
		StringBuilder sb = new StringBuilder(XML).append("<bills-history>");
		for (Due d : Model.dues(u)) {
			TreeMap<YearMonth, Double> points = new TreeMap<>();
			if (d.manual) {
				for (ManualBill b : u.bills) {
					if (b.id == d.accountId) {
						for (Payment p : b.payments) {
							points.merge(YearMonth.from(p.date), p.amount, Double::sum);
						}
					}
				}
				points.merge(YearMonth.from(d.date), d.value, Double::sum);
			} else {
				for (int k = 5; k >= 0; k--) {
					points.put(YearMonth.from(d.date).minusMonths(k), d.value * (100 + (k * 37) % 11 - 5 * Math.signum(k)) / 100);
				}
			}
			sb.append("<graph>");
			el(sb, "account-id", String.valueOf(d.accountId));
			el(sb, "bill-key", d.key);
			el(sb, "title", clean(d.title));
			el(sb, "description", clean(d.description));
			el(sb, "category", clean(d.category));
			el(sb, "currency", "$");
			el(sb, "init-x-coordinate", points.firstKey().atDay(1).format(Model.DATE));
			sb.append("<coordinates>");
			for (Map.Entry<YearMonth, Double> p : points.entrySet()) {
				sb.append("<coordinate x=\"").append(p.getKey().atDay(1).format(Model.DATE)).append("\" y=\"")
						.append(Model.money(p.getValue())).append("\"/>");
			}
			sb.append("</coordinates></graph>");
		}
		return sb.append("</bills-history>").toString();
	}

	/** An alert: group, account id, provider, account description, type (1 red, 0 orange), title, date, fields. */
	static List<String[]> alertList(User u) {
		List<String[]> result = new ArrayList<>();
		for (Due d : Model.dues(u)) {
			if (d.days() <= 7) {
				String title = d.days() < 0 ? "Bill is overdue" : d.days() == 0 ? "Bill due today" : "Bill due in " + d.days() + " days";
				result.add(new String[] {"Bills", String.valueOf(d.accountId), d.title, d.description, d.days() <= 2 ? "1" : "0",
						title + ": " + d.title, String.valueOf(d.since), "$" + Model.money(d.value), d.date.format(Model.DATE),
						String.valueOf(d.manual)});
			}
		}
		for (Account a : u.accounts) {
			if (a.errorCode != null && !a.running) {
				result.add(new String[] {"Accounts", String.valueOf(a.id), a.provider.name, a.name(), "1", a.errorText,
						String.valueOf(a.checkedAt), null, null, "false"});
			}
		}
		return result;
	}

	static String alerts(User u) {
		Map<String, StringBuilder> groups = new TreeMap<>();
		for (String[] f : alertList(u)) {
			StringBuilder sb = groups.computeIfAbsent(f[0], g -> new StringBuilder());
			sb.append("<account-feeds>");
			el(sb, "account-id", f[1]);
			el(sb, "provider-name", f[2]);
			el(sb, "account-description", f[3]);
			el(sb, "group-name", f[0]);
			sb.append("<feed>");
			el(sb, "feed-type", f[4]);
			el(sb, "feed-title", f[5]);
			el(sb, "feed-date", f[6]);
			if (f[7] != null) {
				sb.append("<field><formatted-key>Amount</formatted-key><formatted-value>").append(f[7])
						.append("</formatted-value></field><field><formatted-key>Due date</formatted-key><formatted-value>")
						.append(f[8]).append("</formatted-value></field>");
			}
			sb.append("<ex-field><key>manual</key><value>").append(f[9]).append("</value></ex-field>");
			sb.append("</feed></account-feeds>");
		}
		StringBuilder sb = new StringBuilder(XML).append("<feeds>");
		for (Map.Entry<String, StringBuilder> g : groups.entrySet()) {
			sb.append("<group name=\"").append(g.getKey()).append("\">").append(g.getValue()).append("</group>");
		}
		return sb.append("</feeds>").toString();
	}

	/** The alerts dated since the given time, as notification subjects. */
	static String notifications(User u, long since) {
		StringBuilder sb = new StringBuilder(XML).append("<feeds>");
		for (String[] f : alertList(u)) {
			if (Long.parseLong(f[6]) >= since) {
				sb.append("<feed>");
				el(sb, "subject", f[5]);
				el(sb, "app", "PIA");
				sb.append("</feed>");
			}
		}
		return sb.append("</feeds>").toString();
	}

	static String manualBill(ManualBill b, boolean payment) {
		String root = payment ? "manual-bill-payment-details" : "manual-bill";
		StringBuilder sb = new StringBuilder(XML).append('<').append(root).append('>');
		el(sb, "bill-key", b.id + "-" + (b.payments.size() + 1));
		el(sb, "account-id", String.valueOf(b.id));
		el(sb, "name", clean(b.name));
		el(sb, "category", clean(b.category));
		el(sb, "amount-due", b.done ? "0.00" : Model.money(b.amount));
		el(sb, "currency", "$");
		el(sb, "date-due", b.due.format(Model.DATE));
		el(sb, "constant-amount", "true");
		el(sb, "notes", b.notes == null ? "" : b.notes);
		el(sb, "repeat-interval", String.valueOf(b.repeatInterval));
		el(sb, "repeat-type", b.repeatType);
		el(sb, "autopay", String.valueOf(b.autopay));
		if (payment) {
			LocalDate next = b.nextDue();
			el(sb, "next-bill-amount-due", next == null ? "" : Model.money(b.amount));
			el(sb, "next-bill-date-due", next == null ? "" : next.format(Model.DATE));
		} else {
			Due d = b.done ? null : Model.due(b);
			el(sb, "message", d == null ? "Paid" : d.message());
			el(sb, "message-color", d == null ? "gray" : d.color());
			Payment last = b.payments.isEmpty() ? null : b.payments.get(b.payments.size() - 1);
			el(sb, "last-payment-amount", last == null ? "" : Model.money(last.amount));
			el(sb, "last-payment-date", last == null ? "" : last.date.format(Model.DATE));
		}
		return sb.append("</").append(root).append('>').toString();
	}

	/** The account's page for the details WebView, with the links the app intercepts. */
	static String accountPage(Account a) {
		StringBuilder sb = new StringBuilder("<html><head><title>").append(esc(a.provider.name))
				.append("</title></head><body><div style=\"display:none\"><providerID>").append(a.provider.id)
				.append("</providerID><providerName>").append(esc(a.provider.name)).append("</providerName></div><h2>")
				.append(esc(a.provider.name)).append("</h2><h3>").append(esc(a.name())).append("</h3>");
		if (a.running) {
			sb.append("<p>Updating...</p>");
		} else if (a.errorCode != null) {
			sb.append("<p style=\"color:#c00\">").append(esc(a.errorText)).append("</p>");
		}
		if (a.hasData) {
			String kind = a.kind();
			sb.append("<table>");
			row(sb, kind.equals("bill") ? "Amount due" : kind.equals("card") ? "Balance due" : a.accountClass(),
					kind.equals("info") && a.provider.category.equals("Travel Rewards") ? String.valueOf((long) a.amount) : "$" + Model.money(a.amount));
			if (kind.equals("bill") || kind.equals("card")) {
				row(sb, "Due date", a.due().format(Model.DATE));
			}
			if (kind.equals("card")) {
				row(sb, "Minimum payment", "$" + Model.money(a.minimum()));
				row(sb, "Available credit", "$" + Model.money(a.template.limit - a.amount));
			}
			row(sb, "Updated", Model.UPDATED.format(Instant.ofEpochMilli(a.refreshedAt)));
			sb.append("</table>");
			if (kind.equals("cash") || kind.equals("card")) {
				sb.append("<h4>Recent activity</h4><table>");
				for (String[] t : a.provider.transactions) {
					row(sb, a.refreshed().minusDays(Integer.parseInt(t[2])).format(Model.DATE) + " " + t[0], t[1]);
				}
				sb.append("</table>");
			}
		} else if (!a.running) {
			sb.append("<p>No data yet.</p>");
		}
		String id = "?accountID=" + a.id;
		sb.append("<p><a href=\"/interupt/refreshAccount.htm").append(id).append("\">Refresh</a> | <a href=\"/interupt/editAccount.htm")
				.append(id).append("\">Edit</a> | <a href=\"/interupt/deleteAccount.htm").append(id)
				.append("\">Delete</a> | <a href=\"/interupt/autoLogin.htm").append(id).append("\">Go to site</a></p>")
				.append("<p><a href=\"/interupt/addAccount.htm?providerID=").append(a.provider.id).append("&amp;providerName=")
				.append(esc(a.provider.name.replace("&", "and").replace(" ", "__"))).append("\">Add another ").append(esc(a.provider.name))
				.append(" account</a></p></body></html>");
		return sb.toString();
	}

	private static void row(StringBuilder sb, String key, String value) {
		sb.append("<tr><td>").append(esc(key)).append("</td><td>").append(esc(value)).append("</td></tr>");
	}

	static String accountPages(User u) {
		StringBuilder sb = new StringBuilder(XML).append("<accounts-htmls>");
		for (Account a : u.accounts) {
			sb.append("<item><accountID>").append(a.id).append("</accountID><description><![CDATA[")
					.append(accountPage(a).replace("]]>", "]] >")).append("]]></description></item>");
		}
		return sb.append("</accounts-htmls>").toString();
	}

	/** The app's legacy summary pages (#43), cached by its preloader: small HTML computed from the same state. */
	static String summaryPage(String path, User u) {
		StringBuilder sb = new StringBuilder("<html><body><h3>").append(path.substring(path.lastIndexOf('/') + 1)).append("</h3><ul>");
		if (path.contains("Feeds")) {
			for (String[] f : alertList(u)) {
				sb.append("<li>").append(esc(f[5])).append("</li>");
			}
		} else if (!path.contains("travel")) {
			for (Account a : u.accounts) {
				if (a.hasData && (!path.contains("credit") || a.kind().equals("card"))) {
					sb.append("<li>").append(esc(a.provider.name + " " + a.name())).append(": $").append(Model.money(a.amount)).append("</li>");
				}
			}
		}
		return sb.append("</ul></body></html>").toString();
	}

	/** Text for documents whose fields the app joins with '>' (bills, cards, accounts). */
	static String clean(String text) {
		return text == null ? "" : text.replace(">", "");
	}

	static void el(StringBuilder sb, String name, String value) {
		sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
	}

	static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private Documents() {
	}
}
