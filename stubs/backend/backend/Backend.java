// Stand-in for the app's vendor backend (test code, loopback only): a small HTTP server that keeps its state in memory.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import backend.Catalogue.Provider;
import backend.Model.Account;
import backend.Model.ManualBill;
import backend.Model.Payment;
import backend.Model.User;

/**
 * Serves every call the app makes to its vendor's server (LoginManager.commonServer + path), plain
 * http on loopback. Login sets a JSESSIONID cookie that the user-data calls need. A test starts it
 * with {@code Backend.start(0)}, points the app at {@link #url()}, and stops it with {@link #stop()}.
 * On its own: {@code java -cp target/test-classes backend.Backend [port] [blog port]}.
 */
public final class Backend {

	private static final String OK = "success";
	private static final String PURCHASE_URL = "market://details?id=com.elrezo.android";
	private static final byte[] GIF = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
	private static final Pattern ANSWER = Pattern.compile("<answer>(.*?)</answer>", Pattern.DOTALL);

	private final List<HttpServer> _servers = new ArrayList<>();
	private final ExecutorService _executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "backend");
		t.setDaemon(true);
		return t;
	});
	private final Map<String, User> _users = new LinkedHashMap<>();
	private final Map<String, User> _sessions = new HashMap<>();
	private final List<Map<String, String>> _events = new ArrayList<>();
	private final List<String> _clientLogs = new ArrayList<>();
	private final List<Map<String, String>> _providerRequests = new ArrayList<>();
	private final List<String> _requests = new ArrayList<>();
	private final List<String[]> _posts = new ArrayList<>();
	private final Map<String, String> _limitations = new HashMap<>();
	private final List<String[]> _startupActions = new ArrayList<>();
	private final SecureRandom _random = new SecureRandom();
	private int _nextId = 101;

	private Backend() {
		String blog = "http://www.moneyleaf.example/blog/";
		_posts.add(new String[] {"Five ways to lower your monthly bills", blog + "lower-your-bills/", "2"});
		_posts.add(new String[] {"Lock the app with a passcode", blog + "passcode/", "9"});
		_posts.add(new String[] {"Never miss a due date again", blog + "due-dates/", "20"});
	}

	/** Starts the server on the port (0: a free one) of 127.0.0.1. */
	public static Backend start(int port) throws IOException {
		Backend backend = new Backend();
		if (!backend.listen(port)) {
			throw new IOException("cannot listen on port " + port);
		}
		return backend;
	}

	/**
	 * Serves the same state on one more loopback port too, e.g. 80, where the app fetches the blog
	 * feed (PIASettingsManager.URLs.URL_BLOG has no port) and the vendor's security page. False when
	 * the port can't be bound.
	 */
	public synchronized boolean listen(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", this::exchange);
			server.setExecutor(_executor);
			server.start();
			_servers.add(server);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public int getPort() {
		return _servers.get(0).getAddress().getPort();
	}

	/** The base for LoginManager.commonServer, without a trailing slash. */
	public String url() {
		return "http://127.0.0.1:" + getPort();
	}

	public synchronized void stop() {
		for (HttpServer server : _servers) {
			server.stop(0);
		}
		_executor.shutdownNow();
	}

	/** Marks a registered user paid: the login XML's AdvancedSecurity limitation then answers 1. */
	public synchronized void setPaid(String username, boolean paid) {
		User u = _users.get(username.toLowerCase());
		if (u == null) {
			throw new IllegalArgumentException("no user " + username);
		}
		u.paid = paid;
	}

	/** Sets a limitation's status in the login XML of every later login; AdvancedSecurity is left to setPaid. */
	public synchronized void setLimitation(String name, String status) {
		if (name.equals("AdvancedSecurity")) {
			throw new IllegalArgumentException("AdvancedSecurity follows the user's payment: use setPaid");
		}
		_limitations.put(name, status);
	}

	/** Adds a startup action (its text, confirm_text and url) to the login XML of every later login. */
	public synchronized void addStartupAction(String type, String text, String confirmText, String url) {
		_startupActions.add(new String[] {type, text, confirmText, url});
	}

	/** The events the app reported (/mobile/reportEvent.htm), each as its form parameters. */
	public synchronized List<Map<String, String>> getEvents() {
		return new ArrayList<>(_events);
	}

	/** The messages the app uploaded to /mobileClientLog.htm. */
	public synchronized List<String> getClientLogs() {
		return new ArrayList<>(_clientLogs);
	}

	/** The new-provider requests, each as its parameters plus "user". */
	public synchronized List<Map<String, String>> getProviderRequests() {
		return new ArrayList<>(_providerRequests);
	}

	/** Every request the server got, as path and raw query ("/mobile/userLogin?j_username=..."). */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(_requests);
	}

	/** Registers a user as if signed up earlier (e.g. on another device). */
	public synchronized void addUser(String username, String password) {
		User u = new User();
		u.username = username;
		u.password = password;
		_users.put(username.toLowerCase(), u);
	}

	/** Sets a registered user's security question, as if set up on the web site; logins then report has_sq true. */
	public synchronized void setSecurityQuestion(String username, String question, String answer) {
		User u = _users.get(username.toLowerCase());
		u.question = question;
		u.answer = answer;
	}

	/** Adds a post to the blog feed, published the given days ago. */
	public synchronized void addPost(String title, String link, int daysAgo) {
		_posts.add(new String[] {title, link, String.valueOf(daysAgo)});
	}

	/** Gives a registered user a manual bill due in the given days, as if added from another device (a new alert). */
	public synchronized void addBill(String username, String name, double amount, int dueDays) {
		ManualBill b = new ManualBill();
		b.id = _nextId++;
		b.name = name;
		b.category = "Other";
		b.repeatType = "NONE";
		b.amount = amount;
		b.due = LocalDate.now().plusDays(dueDays);
		b.changedAt = System.currentTimeMillis();
		_users.get(username.toLowerCase()).bills.add(b);
	}

	/** Gives a registered user an account at the provider as the add-account call makes it, with its first refresh done; returns its id. */
	public synchronized int addAccount(String username, int providerId, String login, String password) {
		Req r = new Req();
		r.params.put("provider_id", String.valueOf(providerId));
		r.params.put("a_username", login);
		r.params.put("a_password", password);
		User u = _users.get(username.toLowerCase());
		addAccount(r, u);
		Account a = u.accounts.get(u.accounts.size() - 1);
		a.finish(System.currentTimeMillis());
		return a.id;
	}

	/** Gives a registered user a manual bill as the add call makes it from these fields (name, category, repeatType, amount, date...); returns its id. */
	public synchronized int addBill(String username, Map<String, String> fields) {
		Req r = new Req();
		r.params.putAll(fields);
		User u = _users.get(username.toLowerCase());
		saveBill(r, u, null);
		return u.bills.get(u.bills.size() - 1).id;
	}

	/** Records a payment of a user's manual bill as the pay call does (amount, date, next_amount, next_date). */
	public synchronized void payBill(String username, int id, Map<String, String> fields) {
		Req r = new Req();
		r.params.putAll(fields);
		pay(r, bill(_users.get(username.toLowerCase()), String.valueOf(id)));
	}

	public static void main(String[] args) throws IOException {
		Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		if (args.length > 1 && !backend.listen(Integer.parseInt(args[1]))) {
			System.err.println("cannot listen on port " + args[1] + " for the blog feed");
		}
		System.out.println("Backend stand-in serving " + backend.url());
	}

	/** One request: path without a trailing slash, raw query, decoded parameters of query and body. */
	private static final class Req {
		String path, rawQuery, body, base;
		final Map<String, String> params = new LinkedHashMap<>();
		final List<String> urls = new ArrayList<>();
		User user;
	}

	/** A reply: content type, body, and a session id to set. */
	private static final class Reply {
		String type;
		byte[] body;
		String session;
		int code = 200;

		Reply(String type, String body) {
			this.type = type;
			this.body = body.getBytes(UTF_8);
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			Req r = new Req();
			r.path = ex.getRequestURI().getRawPath();
			if (r.path.length() > 1 && r.path.endsWith("/")) {
				r.path = r.path.substring(0, r.path.length() - 1);
			}
			r.rawQuery = ex.getRequestURI().getRawQuery();
			r.body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
			parse(r.rawQuery, r);
			parse(r.body, r);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("JSESSIONID=([0-9a-f]+)").matcher(cookie == null ? "" : cookie);
			Reply reply;
			synchronized (this) {
				r.user = m.find() ? _sessions.get(m.group(1)) : null;
				try {
					reply = route(r);
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = status("error", "The server could not handle " + r.path + ": " + e);
					reply.code = 500;
				}
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			if (reply.session != null) {
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + reply.session + "; Path=/; HttpOnly");
			}
			ex.sendResponseHeaders(reply.code, reply.body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply.body);
			}
		} finally {
			ex.close();
		}
	}

	private static void parse(String text, Req r) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			r.params.putIfAbsent(key, value);
			if (key.equals("url")) {
				r.urls.add(value);
			}
		}
	}

	/** Form decoding; text that isn't validly encoded (the app sends some values raw) stays as it is. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	private Reply route(Req r) {
		String p = r.path;
		_requests.add(r.rawQuery == null ? p : p + "?" + r.rawQuery);
		switch (p) {
		case "/mobile/userLogin":
			return login(r);
		case "/api/android/users/add":
			return register(r);
		case "/mobile/passwordRecoveryRequest.htm":
			User known = _users.get(r.params.getOrDefault("username", "").toLowerCase());
			return known == null ? status("error", "No user is registered with this e-mail address.")
					: status(OK, "We sent instructions for choosing a new password to " + known.username + ".");
		case "/mobile/hasNotifications.htm":
			User u = _users.get(r.params.getOrDefault("username", "").toLowerCase());
			boolean any = false;
			for (String[] f : u == null ? List.<String[]>of() : Documents.alertList(u)) {
				any |= Long.parseLong(f[6]) > u.notifiedAt;
			}
			return xml("<response><result>" + any + "</result></response>");
		case "/images/dot_trans.gif":
			Reply gif = new Reply("image/gif", "");
			gif.body = GIF;
			return gif;
		case "/mobile/reportEvent.htm":
			Req raw = new Req();
			parse(r.body, raw);
			_events.add(raw.params);
			return status(OK, null);
		case "/mobileClientLog.htm":
			_clientLogs.add(r.params.getOrDefault("message", ""));
			return status(OK, null);
		case "/blog/feed":
			return blog();
		case "/mobile_android_security":
			return html("<html><body><h3>Keeping your account safe</h3><p>A security question lets you recover your account."
					+ " A passcode locks the app on this device. A verified e-mail address receives your alerts."
					+ " Saving your password on the device is up to you.</p></body></html>");
		case "/android/marketError.htm":
			return html("<html><body><p>The market could not be opened (" + Documents.esc(r.params.get("error"))
					+ ").</p><p>Open " + Documents.esc(r.params.get("url")) + " on a device with a market app.</p></body></html>");
		case "/provider/login.htm":
		case "/provider/signin.htm":
			return providerSite(r);
		case "/api/android/providers/search":
			return search(r);
		case "/api/android/provider/request":
			Map<String, String> request = new LinkedHashMap<>(r.params);
			request.put("user", r.user == null ? "" : r.user.username);
			_providerRequests.add(request);
			return status(OK, "Thank you, we will add " + r.params.getOrDefault("providerName", "the provider") + " soon.");
		default:
			break;
		}
		if (p.startsWith("/api/android/provider/")) {
			Provider pr = Catalogue.PROVIDERS.get(id(p));
			if (pr == null) {
				return status("error", "Unknown provider.");
			}
			StringBuilder sb = new StringBuilder(Documents.XML).append("<provider-info>");
			Documents.el(sb, "name", pr.name);
			Documents.el(sb, "group-name", pr.category);
			Documents.el(sb, "username", pr.usernameLabel);
			Documents.el(sb, "password", pr.passwordLabel);
			Documents.el(sb, "custom1", pr.custom1);
			Documents.el(sb, "custom2", pr.custom2);
			Documents.el(sb, "post-add-configuration", "false");
			return xml(sb.append("</provider-info>").toString());
		}
		if (r.user == null) {
			return p.startsWith("/android/") && !p.startsWith("/android/access") ? html("<html><body><p>For your security we logged you out. Please log in again.</p></body></html>")
					: xml("<response><status>ERROR</status><status-code>error-not-logged-in</status-code><status-description>Your session has ended. Please log in again.</status-description></response>");
		}
		return user(r, r.user);
	}

	/** The calls that need a session. */
	private Reply user(Req r, User u) {
		String p = r.path;
		String doc = Documents.data(p, u);
		if (doc != null) {
			return xml(doc);
		}
		switch (p) {
		case "/mobile/changeUsername.htm":
			String name = r.params.getOrDefault("newUsername", "");
			if (!u.password.equals(r.params.get("oldPassword"))) {
				return status("error", "The password you entered is incorrect.");
			} else if (!name.contains("@") || !name.contains(".") || _users.containsKey(name.toLowerCase())) {
				return status("error", name + " can't be used: enter another e-mail address.");
			}
			_users.remove(u.username.toLowerCase());
			u.username = name;
			u.emailStatus = "Pending";
			_users.put(name.toLowerCase(), u);
			return status(OK, null);
		case "/mobile/setSecurityAnswer.htm":
			if (!u.password.equals(r.params.get("oldPassword"))) {
				return status("error", "The password you entered is incorrect.");
			} else if (r.params.getOrDefault("securityQuestion", "").isEmpty() || r.params.getOrDefault("securityAnswer", "").length() < 4) {
				return status("error", "Choose a question and an answer of at least 4 characters.");
			}
			u.question = r.params.get("securityQuestion");
			u.answer = r.params.get("securityAnswer");
			return status(OK, null);
		case "/mobile/offer.htm":
			if ("200".equals(r.params.get("id"))) {
				u.emailStatus = "Pending";
				return status(OK, "We sent a verification e-mail to " + u.username + ".");
			}
			return "100".equals(r.params.get("id")) ? status(OK, "We sent the offer to " + u.username + ".") : status("error", "No such offer.");
		case "/android/accessFromThisDeviceOnly.htm":
			if (!u.paid) {
				return xml("<response><status>ERROR</status><status-description>Exclusive device access is a premium feature. Upgrade to use it.</status-description></response>");
			}
			u.lockedDevice = device(r.params.get("deviceUniqueID"));
			return xml("<response><status>OK</status></response>");
		case "/mobile/getUserFeedsSummaryXml.htm":
			long now = System.currentTimeMillis();
			String back = r.params.get("timeBack");
			String feeds = Documents.notifications(u, back == null ? u.notifiedAt : now - Long.parseLong(back));
			u.notifiedAt = now;
			return xml(feeds);
		case "/mobile/getAggregatedURLs.htm":
			StringBuilder sb = new StringBuilder(Documents.XML).append("<requests>");
			for (String url : r.urls) {
				String inner = Documents.data(url, u);
				sb.append("<request>");
				Documents.el(sb, "url", url);
				Documents.el(sb, "name", url.substring(url.lastIndexOf('/') + 1).replace(".htm", ""));
				Documents.el(sb, "error", inner == null ? "unknown url" : "");
				sb.append("<response><![CDATA[").append(inner == null ? "" : inner.replace("]]>", "]] >")).append("]]></response></request>");
			}
			return xml(sb.append("</requests>").toString());
		case "/mobile/getAllUserAccountsHtml.htm":
			return xml(Documents.accountPages(u));
		case "/android/getAccountDetails.htm":
			Account shown = account(u, r.params.get("accountID"));
			return html(shown == null ? "<html><body><p>This account no longer exists.</p></body></html>" : Documents.accountPage(shown));
		case "/android/getUserFeeds.htm":
		case "/android/financeSummary.htm":
		case "/android/travelItinerarySummary.htm":
		case "/android/creditCardSummary.htm":
		case "/android/allTransactions.htm":
			return html(Documents.summaryPage(p, u));
		case "/mobile/bills/getManualBillDetails.htm":
		case "/mobile/bills/getManualBillPaymentDetails.htm":
			ManualBill bill = bill(u, r.params.get("accountID"));
			return bill == null ? status("error", "This bill no longer exists.") : xml(Documents.manualBill(bill, p.contains("Payment")));
		case "/iphone/iphoneAutologin.htm":
			Account site = account(u, r.params.get("accountID"));
			if (site == null) {
				return status("error", "Login is not supported for this account.");
			}
			return new Reply("text/plain; charset=UTF-8", "/*" + r.base + "/provider/login.htm?providerID=" + site.provider.id
					+ "*//*Logging you in to " + site.provider.name + "...*//*" + site.provider.name
					+ "*/function invokeLogin(){var f=document.forms[0];f.username.value='" + js(site.username)
					+ "';f.password.value='" + js(site.password) + "';f.submit();window.autologin.errorCallback('Login Sent');}");
		case "/api/android/accounts/addAndRefresh":
			return addAccount(r, u);
		case "/api/android/user/accounts/refresh":
			for (Account a : u.accounts) {
				a.startRefresh();
			}
			return status("success-account-refresh", null);
		case "/api/android/user/accounts/isRunning":
			StringBuilder ids = new StringBuilder();
			for (Account a : u.accounts) {
				if (a.running && --a.pollsLeft <= 0) {
					a.finish(System.currentTimeMillis());
				}
				if (a.running) {
					ids.append("<account-id>").append(a.id).append("</account-id>");
				}
			}
			return xml("<response><status-code>status-ok</status-code>" + (ids.length() == 0 ? "" : "<accounts-ids>" + ids + "</accounts-ids>") + "</response>");
		case "/api/iphone/accounts/manualBill/add":
			return saveBill(r, u, null);
		default:
			break;
		}
		return byId(r, u, p.substring(p.lastIndexOf('/') + 1));
	}

	/** The calls whose path ends in an account id. */
	private Reply byId(Req r, User u, String id) {
		String p = r.path.substring(0, r.path.lastIndexOf('/') + 1);
		Account a = account(u, id);
		ManualBill b = bill(u, id);
		if (p.equals("/api/android/accounts/delete/")) {
			if (a == null && b == null) {
				return status("error", "This account no longer exists.");
			}
			u.accounts.remove(a);
			u.bills.remove(b);
			return status("success-deleted", null);
		} else if (p.equals("/api/iphone/accounts/manualBill/edit/")) {
			return b == null ? status("error", "This bill no longer exists.") : saveBill(r, u, b);
		} else if (p.equals("/api/iphone/accounts/manualBill/pay/")) {
			return b == null ? status("error", "This bill no longer exists.") : pay(r, b);
		} else if (!p.startsWith("/api/android/account/")) {
			return missing(r);
		} else if (a == null) {
			return xml("<response><running-status>finished</running-status><status-error-code>account-not-found</status-error-code>"
					+ "<status-code>error</status-code><status-description>This account no longer exists.</status-description></response>");
		}
		switch (p) {
		case "/api/android/account/refresh/":
			a.startRefresh();
			return status("success-account-refresh", null);
		case "/api/android/account/isRunning/":
			if (a.running) {
				a.finish(System.currentTimeMillis());
			}
			return xml(outcome(a));
		case "/api/android/account/edit/":
			String username = r.params.getOrDefault("a_username", "");
			if (!username.isEmpty() && "true".equals(r.params.get("isUpdateCredentials"))) {
				a.username = username;
				a.template = a.provider.pick(username);
			}
			a.password = r.params.getOrDefault("a_password", "").isEmpty() ? a.password : r.params.get("a_password");
			a.input1 = r.params.getOrDefault("a_input_1", a.input1);
			a.input2 = r.params.getOrDefault("a_input_2", a.input2);
			a.description = r.params.getOrDefault("a_description", a.description);
			return status("success-update", null);
		case "/api/android/account/set/securityQuestion/":
			List<String> answers = answers(r.params.get("sq_answer_xml"));
			if (!"Security Question".equals(a.questionsType)) {
				return status("error", "No security question is waiting for an answer.");
			} else if (answers.isEmpty() || answers.get(0).isEmpty()) {
				return status("error", "Please answer the question.");
			}
			a.sqGiven = answers.get(0);
			return status("success-update", null);
		case "/api/android/account/set/classification/":
			List<String> values = answers(r.params.get("classificationsXml"));
			if (!"Accounts Classification".equals(a.questionsType)) {
				return status("error", "No classification is waiting for an answer.");
			} else if (values.isEmpty() || !a.provider.classOptions.containsKey(values.get(0))) {
				return status("error", "Please choose one of the account types.");
			}
			a.classValue = values.get(0);
			return status("success-update", null);
		default:
			return missing(r);
		}
	}

	private Reply login(Req r) {
		User u = find(raw(r.rawQuery, "j_username"));
		String password = raw(r.rawQuery, "j_password");
		String failure = null;
		if (u == null) {
			failure = "No user is registered with this e-mail address.";
		} else if (!u.password.equals(password) && !u.password.equals(decode(password))) {
			failure = "Wrong e-mail or password.";
		} else if (u.lockedDevice != null && !u.lockedDevice.equals(device(r.params.get("deviceUniqueID")))) {
			failure = "This account can only be used from the device it was locked to.";
		}
		if (failure != null) {
			return xml("<login><status>ERROR</status><user_description>" + failure + "</user_description></login>");
		}
		StringBuilder sb = new StringBuilder(Documents.XML).append("<login><status>OK</status><user_description></user_description>");
		Documents.el(sb, "mobile_access_by_id", String.valueOf(u.lockedDevice != null));
		Documents.el(sb, "has_sq", String.valueOf(u.question != null));
		Documents.el(sb, "email_verification_status", u.emailStatus);
		Documents.el(sb, "purchase_url", PURCHASE_URL);
		sb.append("<review_launch_count>10</review_launch_count><review_text>Enjoying the app? Please rate it.</review_text>")
				.append("<review_link>/interupt/market.?url=").append(PURCHASE_URL).append("</review_link>")
				.append("<review_positive_button>Rate now</review_positive_button><review_negative_button>Later</review_negative_button>")
				.append("<limitations>");
		String[][] limitations = {{"secQuestion", "1"}, {"passcode", "1"}, {"emailVerif", "1"}, {"savePwd", "1"}, {"setExclu", "1"},
				{"AdvancedSecurity", u.paid ? "1" : "0"}, {"reporting", "1"}, {"Promotion", "0"}, {"hrblockAddAccount", "1"}, {"hrreport", "1"}};
		for (String[] l : limitations) {
			sb.append("<screen name=\"").append(l[0]).append("\" status=\"").append(_limitations.getOrDefault(l[0], l[1])).append("\"/>");
		}
		sb.append("</limitations><actions>");
		for (String[] a : _startupActions) {
			sb.append("<action type=\"").append(Documents.esc(a[0])).append("\">");
			Documents.el(sb, "text", a[1]);
			Documents.el(sb, "confirm_text", a[2]);
			Documents.el(sb, "url", a[3]);
			sb.append("</action>");
		}
		Reply reply = xml(sb.append("</actions></login>").toString());
		byte[] id = new byte[16];
		_random.nextBytes(id);
		reply.session = String.format("%032x", new java.math.BigInteger(1, id));
		_sessions.put(reply.session, u);
		return reply;
	}

	private Reply register(Req r) {
		String name = r.params.getOrDefault("j_username", "");
		// The app sends LoginManager.encodePassword(password) form-encoded once more: one decoding more gives the password.
		String password = decode(r.params.getOrDefault("j_password", ""));
		if (!name.contains("@") || !name.contains(".") || name.length() > 50) {
			return status("error", "Please enter a valid e-mail address.");
		} else if (password.length() < 6 || password.length() > 30) {
			return status("error", "The password must be 6 to 30 characters long.");
		} else if (_users.containsKey(name.toLowerCase())) {
			return status("error", "This e-mail is already registered.");
		}
		User u = new User();
		u.username = name;
		u.password = password;
		if (!r.params.getOrDefault("securityAnswer", "").isEmpty()) {
			u.question = r.params.get("securityQuestion");
			u.answer = r.params.get("securityAnswer");
		}
		_users.put(name.toLowerCase(), u);
		return status("success-created", null);
	}

	private Reply search(Req r) {
		String pattern = r.params.getOrDefault("pattern", "").trim().toLowerCase();
		String category = r.params.getOrDefault("category", "").replace("_", " ").toLowerCase();
		int max = r.params.containsKey("maxResults") ? Integer.parseInt(r.params.get("maxResults")) : 20;
		StringBuilder sb = new StringBuilder(Documents.XML).append("<response><status-code>status-ok</status-code><providers>");
		for (Provider pr : Catalogue.PROVIDERS.values()) {
			String group = pr.category.toLowerCase();
			boolean inCategory = group.contains(category) || category.contains(group);
			if (max > 0 && inCategory && (pr.name.toLowerCase().contains(pattern) || group.contains(pattern))) {
				max--;
				sb.append("<provider><id>").append(pr.id).append("</id>");
				Documents.el(sb, "name", pr.name);
				Documents.el(sb, "logo-id", pr.logo);
				sb.append("</provider>");
			}
		}
		return xml(sb.append("</providers></response>").toString());
	}

	private Reply addAccount(Req r, User u) {
		Provider pr = Catalogue.PROVIDERS.get(id(r.params.getOrDefault("provider_id", "")));
		if (pr == null) {
			return status("error", "Unknown provider.");
		} else if (r.params.getOrDefault("a_username", "").isEmpty() || r.params.getOrDefault("a_password", "").isEmpty()) {
			return status("error", "Please enter your " + pr.usernameLabel + " and " + pr.passwordLabel + ".");
		}
		Account a = new Account();
		a.id = _nextId++;
		a.provider = pr;
		a.username = r.params.get("a_username");
		a.password = r.params.get("a_password");
		a.input1 = r.params.get("a_input_1");
		a.input2 = r.params.get("a_input_2");
		a.description = r.params.get("a_description");
		a.template = pr.pick(a.username);
		a.startRefresh();
		u.accounts.add(a);
		return xml("<response><status-code>success-created</status-code><account-id>" + a.id + "</account-id></response>");
	}

	/** What the last refresh of the account ended with, as /api/android/account/isRunning/{id} answers it. */
	private static String outcome(Account a) {
		StringBuilder sb = new StringBuilder(Documents.XML).append("<response><status-code>success</status-code><running-status>finished</running-status>");
		if (a.errorCode != null) {
			Documents.el(sb, "status-error-code", a.errorCode);
		}
		if ("Security Question".equals(a.questionsType)) {
			Documents.el(sb, "questions-type", a.questionsType);
			if (a.sqError != null) {
				Documents.el(sb, "questions-error", a.sqError);
			}
			Documents.el(sb, "questions-title", a.provider.name + " asks:");
			Documents.el(sb, "question", a.provider.question);
		} else if (a.questionsType != null) {
			Documents.el(sb, "questions-type", a.questionsType);
			sb.append("<question-item>");
			Documents.el(sb, "questions-title", a.provider.name + " needs to know the account type");
			Documents.el(sb, "question", a.provider.classQuestion);
			Documents.el(sb, "answer", a.provider.classOptions.keySet().iterator().next());
			for (Map.Entry<String, String> o : a.provider.classOptions.entrySet()) {
				sb.append("<answer-option name=\"").append(Documents.esc(o.getValue())).append("\" value=\"").append(Documents.esc(o.getKey())).append("\"/>");
			}
			sb.append("</question-item>");
		} else if (a.errorCode != null) {
			Documents.el(sb, "status-description", a.errorText);
		}
		return sb.append("</response>").toString();
	}

	private Reply saveBill(Req r, User u, ManualBill b) {
		LocalDate due = Model.parseDate(r.params.getOrDefault("date", ""));
		String name = r.params.getOrDefault("name", "").trim();
		if (name.isEmpty()) {
			return status("error", "Please enter the bill's name.");
		} else if (due == null) {
			return status("error", "Please enter the bill's due date.");
		}
		boolean add = b == null;
		if (add) {
			b = new ManualBill();
			b.id = _nextId++;
			u.bills.add(b);
		}
		b.name = name;
		b.category = category(r.params.getOrDefault("category", "Other"));
		b.repeatType = r.params.getOrDefault("repeatType", "NONE");
		b.repeatInterval = Integer.parseInt(r.params.getOrDefault("repeatInterval", b.repeatType.equals("NONE") ? "0" : "1"));
		b.amount = Model.parseMoney(r.params.get("amount"));
		b.due = due;
		b.autopay = "true".equals(r.params.get("autopay"));
		b.notes = r.params.get("notes");
		b.done = false;
		b.changedAt = System.currentTimeMillis();
		// both replies name the bill: the app opens its details from the reply's account-id after an edit too
		return xml("<response><status-code>" + (add ? "success-created" : "success-update") + "</status-code><account-id>" + b.id
				+ "</account-id></response>");
	}

	/** The category for a bill type as the add form's tags name it, or as the edit form sends it back (the category itself). */
	private static String category(String type) {
		switch (type) {
		case "HOUSEHOLD":
			return "Household";
		case "CREDIT_CARD":
			return "Credit Card";
		case "LOANS":
			return "Loans";
		case "INSURANCE":
			return "Insurance";
		case "OTHER":
			return "Other";
		default:
			return type;
		}
	}

	/** Records the payment, then moves the bill on to its next due date and amount (or ends it if it does not repeat). */
	private Reply pay(Req r, ManualBill b) {
		Payment payment = new Payment();
		payment.amount = r.params.containsKey("amount") ? Model.parseMoney(r.params.get("amount")) : b.amount;
		LocalDate date = Model.parseDate(r.params.getOrDefault("date", ""));
		payment.date = date == null ? LocalDate.now() : date;
		payment.notes = "null".equals(r.params.get("notes")) ? null : r.params.get("notes");
		b.payments.add(payment);
		LocalDate next = Model.parseDate(r.params.getOrDefault("next_date", ""));
		next = next != null ? next : b.nextDue();
		if (next == null) {
			b.done = true;
		} else {
			b.due = next;
			double amount = Model.parseMoney(r.params.get("next_amount"));
			b.amount = amount > 0 ? amount : b.amount;
		}
		b.changedAt = System.currentTimeMillis();
		return status("success-created", null);
	}

	/** The provider's own site, where auto-login lands: a sign-in form, and its check of the credentials. */
	private Reply providerSite(Req r) {
		Provider pr = Catalogue.PROVIDERS.get(id(r.params.getOrDefault("providerID", "")));
		if (pr == null) {
			return html("<html><body><p>Unknown provider.</p></body></html>");
		}
		String page = "<html><head><title>" + Documents.esc(pr.name) + "</title></head><body><h2>" + Documents.esc(pr.name) + "</h2>";
		if (r.path.endsWith("login.htm")) {
			return html(page + "<form method=\"post\" action=\"/provider/signin.htm?providerID=" + pr.id + "\">" + Documents.esc(pr.usernameLabel)
					+ " <input name=\"username\"/> " + Documents.esc(pr.passwordLabel)
					+ " <input type=\"password\" name=\"password\"/> <input type=\"submit\" value=\"Sign in\"/></form></body></html>");
		}
		String username = r.params.getOrDefault("username", "");
		for (User u : _users.values()) {
			for (Account a : u.accounts) {
				if (a.provider == pr && a.username.equals(username) && a.password.equals(r.params.get("password")) && !"wrong".equals(a.password)) {
					return html(page + "<p>Welcome, " + Documents.esc(username) + ". You are signed in.</p></body></html>");
				}
			}
		}
		return html(page + "<p>Sign-in failed: check your user name and password.</p></body></html>");
	}

	private Reply blog() {
		StringBuilder sb = new StringBuilder(Documents.XML).append("<rss version=\"2.0\"><channel><title>Tips</title>");
		for (String[] post : _posts) {
			sb.append("<item>");
			Documents.el(sb, "title", post[0]);
			Documents.el(sb, "link", post[1]);
			Documents.el(sb, "guid", post[1]);
			Documents.el(sb, "pubDate", ZonedDateTime.now().minusDays(Integer.parseInt(post[2])).format(DateTimeFormatter.RFC_1123_DATE_TIME));
			sb.append("</item>");
		}
		return new Reply("application/rss+xml; charset=UTF-8", sb.append("</channel></rss>").toString());
	}

	private static List<String> answers(String xml) {
		List<String> result = new ArrayList<>();
		Matcher m = ANSWER.matcher(xml == null ? "" : xml);
		while (m.find()) {
			result.add(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&").trim());
		}
		return result;
	}

	/** A user by the login's raw username, or by its decoded form. */
	private User find(String raw) {
		User u = _users.get(raw.toLowerCase());
		return u != null ? u : _users.get(decode(raw).toLowerCase());
	}

	/** A query parameter exactly as sent (the app doesn't encode the login's username and password). */
	private static String raw(String query, String name) {
		Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
		return m.find() ? m.group(1) : "";
	}

	/** The device id as the app sends it; a missing id ("null" in a path-built URL) is "". */
	private static String device(String id) {
		return id == null || id.equals("null") ? "" : id;
	}

	private static int id(String text) {
		try {
			return Integer.parseInt(text.substring(text.lastIndexOf('/') + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Account account(User u, String id) {
		for (Account a : u.accounts) {
			if (String.valueOf(a.id).equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static ManualBill bill(User u, String id) {
		for (ManualBill b : u.bills) {
			if (String.valueOf(b.id).equals(id)) {
				return b;
			}
		}
		return null;
	}

	private static String js(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("*/", "*\\/");
	}

	private static Reply missing(Req r) {
		Reply reply = new Reply("text/plain; charset=UTF-8", "Not found: " + r.path);
		reply.code = 404;
		return reply;
	}

	private static Reply status(String code, String description) {
		return xml("<response><status-code>" + code + "</status-code>"
				+ (description == null ? "" : "<status-description>" + Documents.esc(description) + "</status-description>") + "</response>");
	}

	private static Reply xml(String body) {
		return new Reply("text/xml; charset=UTF-8", body.startsWith("<?xml") ? body : Documents.XML + body);
	}

	private static Reply html(String body) {
		return new Reply("text/html; charset=UTF-8", body);
	}
}
