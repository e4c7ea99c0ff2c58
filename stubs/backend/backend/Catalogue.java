// Stand-in for the app's vendor backend (test code, loopback only): the provider catalogue it serves.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The providers the stand-in knows, held as data. The ids are those of the app's bundled provider
 * lists (src/main/res/xml/*.xml), so a provider picked in the app is
 * found here; 2457 is the H&R Block provider the app's tax screens use.
 *
 * Line formats (fields split by '|', empty fields allowed):
 *   id|name|category|logo id|username label|password label|custom1 label|custom2 label
 *     sq|question|answer                       the provider asks this security question until it is answered
 *     class|question|value=Label,value=Label   the provider asks the user to classify the account
 *     acct|key|kind|account name|account class|amount|due days|credit limit|apr|bill category
 *     tx|description|amount|days ago            activity of the provider's cash and card accounts (+ is a credit)
 * Kinds: cash (amount = balance), invest (balance), card (balance; minimum = 2% of it, at least 25),
 * bill (amount due), info (a value shown on the account page only).
 *
 * Which account a login makes: the first acct line whose key occurs in the username (any case), else
 * the provider's first acct line. A number at the end of the username after '-' or '_' (e.g.
 * "joe@x.com-250.75") replaces that account's amount. Due dates are the refresh day + due days.
 * The password "wrong" is rejected by every provider: the refresh ends with error "login-failed".
 */
final class Catalogue {

	static final String DATA = """
			1001|Sample Bank|Banks|sample_bank|User ID|Password||
			  acct|checking|cash|Checking 1234|Checking|1520.35
			  acct|savings|cash|Savings 5678|Savings|8200.00
			  tx|Coffee shop|-4.50|1
			  tx|Grocery store|-62.18|3
			  tx|Payroll deposit|+2100.00|5
			1002|Riverside Savings|Banks|riverside|Online ID|Passcode||
			  sq|What was the name of your first pet?|rex
			  acct|savings|cash|Riverside Savings 4410|Savings|5310.00
			  tx|Interest payment|+3.12|2
			1003|Harbor Credit Union|Banks|harbor|Member number|Password|PIN***|
			  class|Account ending 7731 is a|checking=Checking,savings=Savings,moneymarket=Money Market
			  acct|checking|cash|Account 7731|Checking|2480.00
			  tx|Gas station|-38.40|2
			1004|Summit National Bank|Banks|summit|User name|Password||
			  acct|checking|cash|Everyday Checking 0021|Checking|940.10
			  tx|Pharmacy|-18.25|1
			  tx|Rent payment|-1200.00|10
			  tx|Insurance premium|-95.40|17
			  tx|Bookshop|-12.00|30
			2001|City Power & Light|Utilities|city_power|Username|Password||
			  acct|power|bill|Electricity|Electricity|120.50|5|||Household
			2002|Metro Water|Utilities|metro_water|Account number|Password||
			  acct|water|bill|Water and sewer|Water|48.20|12|||Household
			2003|Northwind Wireless|Utilities|northwind|Phone number|Password||
			  acct|phone|bill|Mobile plan|Mobile|65.00|9|||Communication
			3001|Sample Brokerage|Investments|sample_brokerage|Username|Password||
			  acct|brokerage|invest|Brokerage 3321|Brokerage|15250.00
			  acct|ira|invest|IRA 8812|IRA|42100.00
			3002|Evergreen Funds|Investments|evergreen|Account number|Password||
			  acct|fund|invest|Growth Fund 5120|Mutual Fund|8730.40
			3003|Lakeside Retirement Plan|Investments|lakeside|Participant ID|Password||
			  acct|plan|invest|401(k) Plan|401(k)|61200.00
			4001|Sample Card Services|Credit Cards|sample_card|User ID|Password||
			  acct|visa|card|Visa 9876|Credit Card|500.00|15|5000|15.9
			  tx|Online bookstore|-23.99|2
			  tx|Restaurant|-56.10|4
			4002|Meridian Card|Credit Cards|meridian|Username|Password||
			  acct|mastercard|card|Mastercard 4417|Credit Card|1240.75|21|8000|18.5
			  tx|Airline ticket|-412.00|6
			4003|Pioneer Rewards Card|Credit Cards|pioneer|Username|Password||
			  acct|rewards|card|Rewards Card 0950|Credit Card|310.20|8|3000|21.9
			  tx|Gas station|-44.10|3
			5001|Sample Auto Insurance|Insurance|sample_auto|Policy number|Password||
			  acct|auto|bill|Auto policy|Auto|95.40|20|||Insurance
			5002|Oakline Life|Insurance|oakline|Policy number|Password||
			  acct|life|bill|Term life policy|Life|42.00|14|||Insurance
			5003|Homestead Insurance|Insurance|homestead|Username|Password||
			  acct|home|bill|Homeowners policy|Home|118.00|25|||Insurance
			6001|Sample Mortgage|Loans|sample_mortgage|Username|Password||
			  acct|mortgage|bill|Mortgage 5521|Mortgage|1350.00|10|||Loans
			6002|Campus Student Loans|Loans|campus|Username|Password||
			  acct|student|bill|Student loan 3308|Student Loan|210.00|18|||Loans
			6003|Main Street Auto Loans|Loans|main_street|Loan number|Password||
			  acct|auto|bill|Auto loan 7710|Auto Loan|329.99|6|||Loans
			7001|Sample Air Miles|Travel Rewards|sample_air|Member ID|Password||
			  acct|miles|info|Miles balance|Miles|42000
			7002|Grand Hotels Rewards|Travel Rewards|grand_hotels|Member number|Password||
			  acct|points|info|Points balance|Points|18500
			7003|Coastline Rail Club|Travel Rewards|coastline|Member ID|Password||
			  acct|points|info|Points balance|Points|3200
			2457|H&R Block|Taxes|hr_block|Username|Password||
			  acct|refund|info|Federal refund|Refund|1250.00
			""";

	static final class Template {
		String key, kind, name, accountClass, billCategory;
		double amount, limit, apr;
		int dueDays;
	}

	static final class Provider {
		int id;
		String name, category, logo, usernameLabel, passwordLabel, custom1, custom2;
		String question, answer, classQuestion;
		final Map<String, String> classOptions = new LinkedHashMap<>();
		final List<Template> templates = new ArrayList<>();
		final List<String[]> transactions = new ArrayList<>();

		Template pick(String username) {
			String lower = username == null ? "" : username.toLowerCase();
			for (Template t : templates) {
				if (lower.contains(t.key)) {
					return t;
				}
			}
			return templates.get(0);
		}
	}

	private static final Pattern AMOUNT_SUFFIX = Pattern.compile(".*[-_](\\d+(\\.\\d+)?)$");
	static final Map<Integer, Provider> PROVIDERS = parse();

	/** The account amount a login makes: the username's trailing number, else the template's. */
	static double amountFor(Template template, String username) {
		Matcher m = AMOUNT_SUFFIX.matcher(username == null ? "" : username);
		return m.matches() ? Double.parseDouble(m.group(1)) : template.amount;
	}

	private static Map<Integer, Provider> parse() {
		Map<Integer, Provider> result = new LinkedHashMap<>();
		Provider p = null;
		for (String line : DATA.split("\n")) {
			if (line.isBlank()) {
				continue;
			}
			String[] f = (line.trim() + "| | | | | | | | | ").split("\\|");
			for (int i = 0; i < f.length; i++) {
				f[i] = f[i].trim();
			}
			if (!line.startsWith(" ")) {
				p = new Provider();
				p.id = Integer.parseInt(f[0]);
				p.name = f[1];
				p.category = f[2];
				p.logo = f[3];
				p.usernameLabel = f[4];
				p.passwordLabel = f[5];
				p.custom1 = f[6];
				p.custom2 = f[7];
				result.put(p.id, p);
			} else if (f[0].equals("sq")) {
				p.question = f[1];
				p.answer = f[2];
			} else if (f[0].equals("class")) {
				p.classQuestion = f[1];
				for (String option : f[2].split(",")) {
					p.classOptions.put(option.split("=")[0], option.split("=")[1]);
				}
			} else if (f[0].equals("tx")) {
				p.transactions.add(new String[] {f[1], f[2], f[3]});
			} else {
				Template t = new Template();
				t.key = f[1];
				t.kind = f[2];
				t.name = f[3];
				t.accountClass = f[4];
				t.amount = Double.parseDouble(f[5]);
				t.dueDays = f[6].isEmpty() ? 0 : Integer.parseInt(f[6]);
				t.limit = f[7].isEmpty() ? 0 : Double.parseDouble(f[7]);
				t.apr = f[8].isEmpty() ? 0 : Double.parseDouble(f[8]);
				t.billCategory = f[9];
				p.templates.add(t);
			}
		}
		return result;
	}

	private Catalogue() {
	}
}
