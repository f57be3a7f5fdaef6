// Stand-in for the app's SOAP web service at ws.cybefen.com (service.asmx), its images and its .apk
// files: the real server cannot be reached. Runs on the JDK's HTTP server; the app's JVM sends its
// requests here through http.proxyHost/http.proxyPort, so requests are routed on the path only.
package com.cybefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Starts from seed.txt and keeps the run's state in memory; every answer is built from that state.
 */
public class WebServiceStub {
	private static final String NS = "http://www.cybefen.com";
	private static final String HOST = "http://ws.cybefen.com";
	private static final String SEED = "/com/cybefen/stub/seed.txt";
	private static final String SEED_FILE = "stubs/server/com/cybefen/stub/seed.txt";
	private static final long DAY = 24L * 60 * 60 * 1000;
	/** Methods whose callers read the pageCount out parameter. */
	private static final List<String> PAGE_COUNTED = Arrays.asList("GetProductReviews",
			"GetPublishSharingList", "GetUserSharingList", "GetUserFocusSharingList",
			"GetProductEntityList");

	static class Product {
		String id, name, pkg, version, type, developer, language, descp;
		int versionCode, categoryId, size, screenshots;
		float score;
		long released;
		boolean recommended;
	}

	static class Group {
		int id;
		String type, name;
		List<String> pids = new ArrayList<String>();
	}

	static class User {
		String name, password, email, signature, avatar, weiboId;
	}

	/**
	 * A share, comment, favourite or download (count times) of a product by a user at a time; text
	 * is the share's or comment's text, or the downloading device.
	 */
	static class Record {
		String user, pid, text;
		long time;
		int count = 1;

		Record(String user, String pid, long time, String text) {
			this.user = user;
			this.pid = pid;
			this.time = time;
			this.text = text;
		}
	}

	/** Marks text that is already XML and must not be escaped again. */
	record Xml(String xml) {
	}

	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final List<Product> releases = new ArrayList<Product>();
	private final List<Group> categories = new ArrayList<Group>();
	private final List<Group> essentials = new ArrayList<Group>();
	private final List<Group> themes = new ArrayList<Group>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<String[]> follows = new ArrayList<String[]>();
	private final List<Record> favs = new ArrayList<Record>();
	private final List<Record> shares = new ArrayList<Record>();
	private final List<Record> comments = new ArrayList<Record>();
	private final List<Record> downloads = new ArrayList<Record>();
	/** "user\npid" to true (review "Repute") or false ("Disrepute"). */
	private final Map<String, Boolean> reviews = new HashMap<String, Boolean>();
	private final List<String> hotWords = new ArrayList<String>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	private final List<String[]> clientVersions = new ArrayList<String[]>();

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private HttpServer server;
	private ExecutorService executor;
	/** Page count of the list cut by page() in the current call. */
	private int pageCount;

	public static WebServiceStub start(int port) throws IOException {
		WebServiceStub stub = new WebServiceStub();
		InputStream in = WebServiceStub.class.getResourceAsStream(SEED);
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				in != null ? in : Files.newInputStream(Paths.get(SEED_FILE)), StandardCharsets.UTF_8))) {
			stub.load(reader);
		}
		stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		stub.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "WebServiceStub");
			t.setDaemon(true);
			return t;
		});
		stub.server.setExecutor(stub.executor);
		stub.server.createContext("/", stub::handle);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		WebServiceStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(stub.port());
	}

	// ---- seed ----

	private void load(BufferedReader reader) throws IOException {
		long now = System.currentTimeMillis();
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "category":
				categories.add(group(f[1], f[2], f[3], ""));
				break;
			case "essential":
				essentials.add(group(f[1], "Essential", f[2], f[3]));
				break;
			case "theme":
				themes.add(group(f[1], "Theme", f[2], f[3]));
				break;
			case "product":
			case "release":
				Product p = new Product();
				p.id = f[1];
				p.name = f[2];
				p.pkg = f[3];
				p.version = f[4];
				p.versionCode = Integer.parseInt(f[5]);
				p.type = f[6];
				p.categoryId = Integer.parseInt(f[7]);
				p.score = Float.parseFloat(f[8]);
				p.size = Integer.parseInt(f[9]);
				// Seed ages in days are counted back from load time, so dates shift with each run
				// instead of staying fixed: 3 gives now minus 259200000 ms.
				p.released = now - Integer.parseInt(f[10]) * DAY;
				p.developer = f[11];
				p.language = f[12];
				p.recommended = f[13].equals("1");
				p.screenshots = Integer.parseInt(f[14]);
				p.descp = f[15];
				if (f[0].equals("product")) {
					products.put(p.id, p);
				} else {
					releases.add(p);
				}
				break;
			case "user":
				User u = new User();
				u.name = f[1];
				u.password = f[2];
				u.email = f[3];
				u.signature = f[4];
				users.put(u.name, u);
				break;
			case "follow":
				follows.add(new String[] { f[1], f[2] });
				break;
			case "fav":
				favs.add(new Record(f[1], f[2], now - Integer.parseInt(f[3]) * DAY, null));
				break;
			case "share":
				shares.add(new Record(f[1], f[2], now - Integer.parseInt(f[3]) * DAY, f[4]));
				break;
			case "comment":
				comments.add(new Record(f[1], f[2], now - Integer.parseInt(f[3]) * DAY, f[4]));
				break;
			case "review":
				reviews.put(f[1] + "\n" + f[2], f[3].equals("Repute"));
				break;
			case "download":
				Record d = new Record(f[1], f[2], now - Integer.parseInt(f[3]) * DAY, null);
				d.count = Integer.parseInt(f[4]);
				downloads.add(d);
				break;
			case "hotword":
				hotWords.add(f[1]);
				break;
			default:
				throw new IOException("Unknown seed line: " + line);
			}
		}
	}

	private static Group group(String id, String type, String name, String pids) {
		Group g = new Group();
		g.id = Integer.parseInt(id);
		g.type = type;
		g.name = name;
		if (!pids.isEmpty()) {
			g.pids.addAll(Arrays.asList(pids.split(",")));
		}
		return g;
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/starandroidapi/service.asmx") && exchange.getRequestMethod().equals("POST")) {
				soap(exchange);
			} else if (path.endsWith(".png")) {
				send(exchange, 200, "image/png", png(path));
			} else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
				apk(exchange, path.substring(5, path.length() - 4));
			} else {
				send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	private void soap(HttpExchange exchange) throws IOException {
		String method;
		Map<String, String> params = new HashMap<String, String>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(exchange.getRequestBody());
			Element header = child(doc.getDocumentElement(), "Header");
			Element userHeader = header == null ? null : child(header, "UserHeader");
			Element call = child(child(doc.getDocumentElement(), "Body"), null);
			method = call.getLocalName();
			// as ASP.NET does, the method is found through the SOAPAction header
			if (!("\"" + NS + "/" + method + "\"").equals(exchange.getRequestHeaders().getFirst("SOAPAction"))) {
				throw new IllegalArgumentException("Server did not recognize the value of HTTP Header SOAPAction");
			}
			for (Element e : new Element[] { userHeader, call }) {
				for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) {
						params.put(n.getLocalName(), n.getTextContent());
					}
				}
			}
		} catch (Exception e) {
			fault(exchange, "Bad request: " + e);
			return;
		}
		String result;
		Integer pages = null;
		synchronized (this) {
			pageCount = -1;
			try {
				result = answer(method, params);
			} catch (RuntimeException e) {
				fault(exchange, "Bad parameters: " + e);
				return;
			}
			// ASP.NET writes every out parameter into each answer; here pageCount is left out
			// whenever page() did not run, as for an unknown list type.
			if (PAGE_COUNTED.contains(method) && pageCount >= 0) {
				pages = pageCount;
			}
		}
		if (result == null && !method.equals("WriteDownloadInfo_V2")
				&& !method.equals("AnalyticsClientApkVersion_V3")) {
			fault(exchange, "Unknown method " + method);
			return;
		}
		StringBuilder body = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		body.append('<').append(method).append("Response xmlns=\"").append(NS).append('"');
		if (result == null) {
			body.append("/>");
		} else {
			body.append('>').append(el(method + "Result", result));
			if (pages != null) {
				body.append(el("pageCount", pages));
			}
			body.append("</").append(method).append("Response>");
		}
		body.append("</soap:Body></soap:Envelope>");
		send(exchange, 200, "text/xml; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void fault(HttpExchange exchange, String message) throws IOException {
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ el("faultcode", "soap:Client") + el("faultstring", message)
				+ "</soap:Fault></soap:Body></soap:Envelope>";
		send(exchange, 500, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The first child element with that local name (any name if null). */
	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	/** Answers GET /apk/<package>.apk with the product's size in bytes, from "Range: bytes=N-" on. */
	private void apk(HttpExchange exchange, String pkg) throws IOException {
		Product p = null;
		synchronized (this) {
			for (Product x : all()) {
				if (x.pkg.equals(pkg)) {
					p = x;
				}
			}
		}
		if (p == null) {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long start = 0;
		int code = 200;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			start = Long.parseLong(range.substring(6, range.indexOf('-')).trim());
			if (start >= p.size) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + p.size);
				send(exchange, 416, "text/plain", new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (p.size - 1) + "/" + p.size);
			code = 206;
		}
		// Each byte is its offset times 31 plus the package name's hash, so a resumed download
		// joins the first part exactly, but the file is no Android package and cannot be
		// installed.
		byte[] body = new byte[(int) (p.size - start)];
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) ((start + i) * 31 + pkg.hashCode());
		}
		send(exchange, code, "application/vnd.android.package-archive", body);
	}

	/** A solid PNG coloured after the path: 160x240 for screenshots, 48x48 otherwise. */
	private static byte[] png(String path) throws IOException {
		boolean screenshot = path.contains("/screenshots/");
		int width = screenshot ? 160 : 48, height = screenshot ? 240 : 48, rgb = path.hashCode();
		byte[] raw = new byte[height * (1 + 3 * width)];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * (1 + 3 * width) + 1 + 3 * x;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(data)) {
			deflater.write(raw);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", data.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(OutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- web methods ----

	/** The result document of a method, or null for the methods without one (and unknown ones). */
	private String answer(String method, Map<String, String> p) {
		String user = p.get("userName");
		String pid = p.get("productId") != null ? p.get("productId") : p.get("productID");
		String error;
		switch (method) {
		case "GetPopMenus":
			List<Group> menus = filter(categories, g -> g.type.equals(p.get("vc")));
			return list(menus, g -> node("PopMenu_4Mobile", "mid", g.id, "name", g.name,
					"thumbImg", HOST + "/images/categories/" + g.id + ".png",
					"count", filter(products.values(), x -> x.categoryId == g.id).size()));
		case "GetEssentialTypeList":
			return list(essentials, g -> node("EssentialType", "essID", g.id, "title", g.name,
					"thumbImg", HOST + "/images/essentials/" + g.id + ".png", "rowCount", g.pids.size()));
		case "GetThemeList":
			return list(themes, g -> node("ThemeEntity", "themeId", g.id, "themeName", g.name,
					"thumbnail", HOST + "/images/themes/" + g.id + ".png"));
		case "GetHotSearchWord":
			return list(hotWords, w -> node("KeyWord", "content", w));
		case "GetProductEntityList":
			List<Product> found = productList(p.get("type"), p.get("dynamicValue"));
			return found == null ? fail(11, "Unknown list " + p.get("type")) : list(page(found, p), this::productEntity);
		case "GetUserFavNameList":
			return list(favourites(user), this::productEntity);
		case "GetUserUnsharingList":
			List<String> installed = Arrays.asList(p.get("packageStringList").split(","));
			return list(filter(products.values(), x -> installed.contains(x.pkg)
					&& filter(shares, s -> s.user.equals(user) && s.pid.equals(x.id)).isEmpty()), this::productEntity);
		case "GetProductDetail":
			Product detail = products.get(pid);
			return detail == null ? fail(3, "No such product") : list(List.of(detail), this::productDetail);
		case "CheckUpgradeClientAPK":
			// the newest release above the client's version vc, if any
			int client = Integer.parseInt(p.get("vc"));
			List<Product> newest = filter(releases, x -> x.versionCode > client);
			newest.sort(Comparator.comparingInt((Product x) -> -x.versionCode));
			return list(newest.subList(0, Math.min(1, newest.size())), this::productDetail);
		case "GetProductReviews":
			List<Record> reviewed = filter(comments, c -> c.pid.equals(pid));
			reviewed.addAll(filter(shares, s -> s.pid.equals(pid)));
			return list(page(newestFirst(reviewed), p), r -> {
				// score: 1 if the writer reputes the product, -1 if disreputes, 0 without a review
				Boolean likes = reviews.get(r.user + "\n" + r.pid);
				return node("ProductReviews_4Mobile", "name", r.user, "date", date(r.time),
						"score", likes == null ? 0 : likes ? 1 : -1, "review", r.text,
						"isSharing", shares.contains(r) ? 1 : 0);
			});
		case "GetPublishSharingList":
			return list(page(newestFirst(shares), p), this::sharingEntity);
		case "GetUserSharingList":
			return list(page(newestFirst(filter(shares, s -> s.user.equals(user))), p), this::sharingEntity);
		case "GetUserFocusSharingList":
			List<String> followed = followed(user);
			return list(page(newestFirst(filter(shares, s -> followed.contains(s.user))), p), this::sharingEntity);
		case "GetSharingUserInfo":
			return list(filter(users.values(), u -> u.name.equals(user)), this::userInfo);
		case "GetUserFocusList":
			List<String> focus = followed(user);
			return list(page(filter(users.values(), u -> focus.contains(u.name)), p), this::userInfo);
		case "GetUserFocusNameList":
			return list(followed(user), name -> node("SimpleUserInfoEntity", "userName", name));
		case "Login":
			User login = users.get(p.get("UserName"));
			return login != null && login.password != null && login.password.equals(p.get("Password"))
					? ok() : fail(2, "Wrong user name or password");
		case "Signup":
			if (users.containsKey(p.get("Username"))) {
				return fail(1, "The user name is already taken");
			}
			User signup = new User();
			signup.name = p.get("Username");
			signup.password = p.get("Password");
			signup.email = p.get("Email");
			signup.signature = "";
			users.put(signup.name, signup);
			return ok();
		case "WeiboUserSignUp":
			return list(List.of(weiboUser(p)), u -> node("WeiboEntity", "userName", u.name));
		case "ModifyUserSignature":
			if (!users.containsKey(user)) {
				return fail(4, "No such user");
			}
			users.get(user).signature = p.get("signature");
			return ok();
		case "RecordComment":
			if ((error = check(user, pid)) != null) {
				return error;
			}
			comments.add(new Record(user, pid, System.currentTimeMillis(), p.get("comment")));
			return ok();
		case "RecordReview":
			if ((error = check(user, pid)) != null) {
				return error;
			}
			if (reviews.containsKey(user + "\n" + pid)) {
				return fail(5, "You have already reviewed this product");
			}
			reviews.put(user + "\n" + pid, "Repute".equals(p.get("review")));
			return ok();
		case "AddAppSharing":
			if ((error = check(user, pid)) != null) {
				return error;
			}
			if (!filter(shares, s -> s.user.equals(user) && s.pid.equals(pid)).isEmpty()) {
				return fail(6, "You have already shared this product");
			}
			shares.add(new Record(user, pid, System.currentTimeMillis(), p.get("shareContent")));
			return ok();
		case "AddAppToFavList":
			if ((error = check(user, pid)) != null) {
				return error;
			}
			if (!filter(favs, f -> f.user.equals(user) && f.pid.equals(pid)).isEmpty()) {
				return fail(7, "The product is already in your list");
			}
			favs.add(new Record(user, pid, System.currentTimeMillis(), null));
			return ok();
		case "RemoveAppFromFavList":
			return favs.removeIf(f -> f.user.equals(user) && f.pid.equals(pid))
					? ok() : fail(8, "The product is not in your list");
		case "AddToUserFocus":
		case "RemoveFromUserFocus":
			String from = p.get("fromUser"), target = p.get("targetUser");
			if (!users.containsKey(from) || !users.containsKey(target)) {
				return fail(4, "No such user");
			}
			boolean following = followed(from).contains(target);
			if (method.equals("AddToUserFocus")) {
				if (following) {
					return fail(9, "You already follow " + target);
				}
				follows.add(new String[] { from, target });
				return ok();
			}
			if (!following) {
				return fail(10, "You do not follow " + target);
			}
			follows.removeIf(f -> f[0].equals(from) && f[1].equals(target));
			return ok();
		case "RecordFeedback":
			feedbacks.add(new String[] { p.get("feedbackContent"), p.get("contactEmail"), p.get("deviceModel") });
			return ok();
		case "WriteDownloadInfo_V2":
			if (products.containsKey(pid) || releases.stream().anyMatch(x -> x.id.equals(pid))) {
				downloads.add(new Record(user, pid, System.currentTimeMillis(), p.get("deviceIdentity")));
			}
			return null;
		case "AnalyticsClientApkVersion_V3":
			clientVersions.add(new String[] { p.get("deviceIdentity"), p.get("clientApkVersionCode"), user,
					p.get("deviceModelName"), p.get("venderType") });
			return null;
		default:
			return null;
		}
	}

	/** The products of GetProductEntityList's list type, with dynamicValue as its argument. */
	private List<Product> productList(String type, String value) {
		List<Product> all = new ArrayList<Product>(products.values());
		switch (type) {
		case "Recommend":
			return filter(all, x -> x.recommended);
		case "Latest":
			all.sort(Comparator.comparingLong((Product x) -> -x.released));
			return all;
		case "DownloadCount":
		case "SharingCount":
			long since = System.currentTimeMillis() - Integer.parseInt(value) * DAY;
			Map<String, Integer> counts = new HashMap<String, Integer>();
			for (Record r : type.equals("DownloadCount") ? downloads : shares) {
				if (r.time >= since) {
					counts.merge(r.pid, r.count, Integer::sum);
				}
			}
			all = filter(all, x -> counts.containsKey(x.id));
			all.sort(Comparator.comparingInt((Product x) -> -counts.get(x.id)));
			return all;
		case "Search":
			return filter(all, x -> x.name.toLowerCase().contains(value.toLowerCase()));
		case "Update":
			// value is "package$versionCode|" for each installed package
			Map<String, Integer> installed = new HashMap<String, Integer>();
			for (String pkg : value.split("\\|")) {
				if (pkg.contains("$")) {
					installed.put(pkg.substring(0, pkg.indexOf('$')), Integer.parseInt(pkg.substring(pkg.indexOf('$') + 1)));
				}
			}
			return filter(all, x -> installed.containsKey(x.pkg) && installed.get(x.pkg) < x.versionCode);
		case "Favourite":
			return favourites(value);
		case "AppCategory":
		case "GameCategory":
			return filter(all, x -> String.valueOf(x.categoryId).equals(value));
		case "Essential":
		case "Theme":
			List<Product> members = new ArrayList<Product>();
			for (Group g : type.equals("Essential") ? essentials : themes) {
				if (String.valueOf(g.id).equals(value)) {
					for (String id : g.pids) {
						members.add(products.get(id));
					}
				}
			}
			return members;
		default:
			return null;
		}
	}

	private User weiboUser(Map<String, String> p) {
		for (User u : users.values()) {
			if (p.get("weiboUserId").equals(u.weiboId)) {
				u.avatar = p.get("weiboAvatar");
				return u;
			}
		}
		User u = new User();
		u.weiboId = p.get("weiboUserId");
		u.name = p.get("weiboUserName");
		if (u.name.isEmpty() || users.containsKey(u.name)) {
			u.name = u.name + "_" + u.weiboId;
		}
		u.signature = "";
		u.avatar = p.get("weiboAvatar");
		users.put(u.name, u);
		return u;
	}

	/** An error document if the user or the product is unknown, else null. */
	private String check(String user, String pid) {
		if (!users.containsKey(user)) {
			return fail(4, "No such user");
		}
		return products.containsKey(pid) ? null : fail(3, "No such product");
	}

	private List<Product> all() {
		List<Product> all = new ArrayList<Product>(products.values());
		all.addAll(releases);
		return all;
	}

	private List<Product> favourites(String user) {
		List<Product> list = new ArrayList<Product>();
		for (Record f : newestFirst(filter(favs, f -> f.user.equals(user)))) {
			list.add(products.get(f.pid));
		}
		return list;
	}

	private List<String> followed(String user) {
		List<String> names = new ArrayList<String>();
		for (String[] f : follows) {
			if (f[0].equals(user)) {
				names.add(f[1]);
			}
		}
		return names;
	}

	private int downloadCount(Product x) {
		int count = 0;
		for (Record d : downloads) {
			count += d.pid.equals(x.id) ? d.count : 0;
		}
		return count;
	}

	// ---- result documents ----

	private String productEntity(Product x) {
		return node("ProductEntity", "pname", x.name, "thumbnail", thumbnail(x), "pid", x.id, "pkg", x.pkg,
				"vscd", x.versionCode, "type", x.type, "score", x.score, "filePath", apkUrl(x),
				"downloadCount", downloadCount(x));
	}

	private String productDetail(Product x) {
		StringBuilder gallery = new StringBuilder();
		for (int i = 1; i <= x.screenshots; i++) {
			gallery.append(el("image-path", HOST + "/images/screenshots/" + x.id + "_" + i + ".png"));
		}
		int likes = filter(reviews.entrySet(), e -> e.getKey().endsWith("\n" + x.id) && e.getValue()).size();
		int dislikes = filter(reviews.entrySet(), e -> e.getKey().endsWith("\n" + x.id) && !e.getValue()).size();
		return node("ProductDetail", "pid", x.id, "pname", x.name, "thumbImg", thumbnail(x),
				"providers", new Xml(el("provider", x.developer)), "size", x.size, "type", x.type, "score", x.score, "isFree", 1,
				"releaseDate", date(x.released), "vs", x.version, "pkg", x.pkg, "vscd", x.versionCode,
				"developers", new Xml(el("developer", x.developer)), "language", x.language,
				"filePath", apkUrl(x), "format", "apk", "platform", "Android", "repute", likes,
				"disrepute", dislikes, "comment", filter(comments, c -> c.pid.equals(x.id)).size(),
				"descp", x.descp, "ProductGallery", new Xml(gallery.toString()));
	}

	private String sharingEntity(Record s) {
		Product x = products.get(s.pid);
		return node("ApkSharingEntity", "userName", s.user, "sharingTime", date(s.time), "pname", x.name,
				"thumbnail", thumbnail(x), "shareContent", s.text, "pid", x.id, "pkg", x.pkg,
				"vscd", x.versionCode, "filePath", apkUrl(x), "downloadCount", downloadCount(x));
	}

	private String userInfo(User u) {
		// Without a stored avatar this URL leads to a solid-colour square from png(), not a
		// picture of the user.
		String avatar = u.avatar != null ? u.avatar
				: HOST + "/images/avatars/" + URLEncoder.encode(u.name, StandardCharsets.UTF_8) + ".png";
		return node("UserInfoEntity", "userName", u.name,
				"focusCount", followed(u.name).size(),
				"sharingCount", filter(shares, s -> s.user.equals(u.name)).size(),
				"fansCount", filter(follows, f -> f[1].equals(u.name)).size(),
				"signature", u.signature, "avatar", avatar);
	}

	private static String thumbnail(Product x) {
		return HOST + "/images/thumbnails/" + x.id + ".png";
	}

	private static String apkUrl(Product x) {
		return HOST + "/apk/" + x.pkg + ".apk";
	}

	private String date(long time) {
		return dateFormat.format(new Date(time));
	}

	private static <T> String list(List<T> items, Function<T, String> render) {
		StringBuilder result = new StringBuilder();
		for (T item : items) {
			result.append(render.apply(item));
		}
		return "<response>" + el("status", "success") + el("number-returned", items.size())
				+ "<result>" + result + "</result></response>";
	}

	private static String ok() {
		return "<response>" + el("status", "success") + "</response>";
	}

	private static String fail(int code, String desc) {
		return "<response>" + el("status", "failure") + "<error>" + el("code", code) + el("desc", desc)
				+ "</error></response>";
	}

	/** An element with one child element per name and value pair. */
	private static String node(String name, Object... children) {
		StringBuilder xml = new StringBuilder("<" + name + ">");
		for (int i = 0; i < children.length; i += 2) {
			xml.append(el((String) children[i], children[i + 1]));
		}
		return xml.append("</").append(name).append('>').toString();
	}

	private static String el(String name, Object value) {
		String text = value == null ? "" : value instanceof Xml ? ((Xml) value).xml() : escape(String.valueOf(value));
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The page of pageSize items at the 1-based pageIndex; sets pageCount. */
	private <T> List<T> page(List<T> items, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize")), index = Integer.parseInt(p.get("pageIndex"));
		pageCount = (items.size() + size - 1) / size;
		int from = Math.min(items.size(), (index - 1) * size);
		return items.subList(from, Math.min(items.size(), from + size));
	}

	private static <T> List<T> filter(Iterable<T> items, Predicate<T> test) {
		List<T> list = new ArrayList<T>();
		for (T item : items) {
			if (test.test(item)) {
				list.add(item);
			}
		}
		return list;
	}

	private static List<Record> newestFirst(List<Record> records) {
		List<Record> list = new ArrayList<Record>(records);
		list.sort(Comparator.comparingLong((Record r) -> -r.time));
		return list;
	}
}
