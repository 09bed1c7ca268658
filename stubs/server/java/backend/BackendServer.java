/*
 * Stand-in for the app's backend web service and its payment gateway, for running and testing the
 * app on this machine (http://localhost:Const.SERVER_PORT). It is a small working server, not a
 * set of canned answers: it keeps accounts, albums, claim codes, device tokens, notifications,
 * carts, addresses, orders, uploads, feedback and shared stories in memory, seeded at start from
 * the JSON files in stubs/server/data, and serves the placeholder media in stubs/server/data/media.
 *
 * Paths, as the app builds them from communicationhandler.Const:
 *   POST Const.baseurl + URL_x (JSON envelope {Data, ServicePassword, ServiceUserId, GUID})
 *   POST Const.baseurlForFileUpload + URL_FILE_UPLOAD_REST (same envelope)
 *   GET  Const.baseurlDotNet + URL_x + "?k=v&..." (values not encoded); POST multipart URL_SHARE_OBJECT
 *   POST Const.PaymentUrl + "pay" (the gateway: signed HTML form), then Const.PaymentCallBack pages
 *   GET  /media/... and /shares/<id>.zip
 * Every API answer is HTTP 200 with "application/json; charset=utf-8"; ResponseCode "000" is success.
 *
 * Tests: BackendServer server = BackendServer.start(new File("stubs/server/data")); ... server.stop();
 * The gateway declines every payment unless a test calls BackendServer.setPaymentAccepted(true).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.android.communicationhandler.Const;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {

	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String PARTNER_NAME = "Demo Partner";
	private static final List<String> DATE_KEYS = Arrays.asList("CaptureDate", "CreatedTime", "CreatedDate");

	/** The gateway is a billing service: it declines unless a test has said otherwise. */
	private static volatile boolean paymentAccepted = false;

	/** Test-only: makes the gateway accept correctly signed payments (until the next start). */
	public static void setPaymentAccepted(boolean accepted) {
		paymentAccepted = accepted;
	}

	private final File dataDir;
	private final String base = "http://localhost:" + Const.SERVER_PORT + "/";
	private final String apiPath = path(Const.baseurl);
	private final String netPath = path(Const.baseurlDotNet);
	private final String uploadPath = path(Const.baseurlForFileUpload);
	private final String gatewayPath = path(Const.PaymentUrl) + "pay";
	private final String callbackPath = path(Const.PaymentCallBack);
	private HttpServer server;
	private ExecutorService executor;

	private final Map<String, JSONObject> usersByEmail = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> usersById = new HashMap<>();
	private final Map<Integer, List<JSONObject>> ownedAlbums = new HashMap<>();
	private final Map<String, JSONObject> albums = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> images = new HashMap<>();
	private final Map<Integer, String> originalUrls = new HashMap<>();
	private final Map<String, JSONObject> claimCodes = new LinkedHashMap<>();
	private final Map<Integer, JSONObject> devices = new HashMap<>();
	private final Map<Integer, JSONArray> notifications = new HashMap<>();
	private final Map<Integer, JSONObject> carts = new HashMap<>();
	private final Map<Integer, JSONObject> addresses = new HashMap<>();
	private final Map<Long, JSONObject> orders = new LinkedHashMap<>();
	private final List<JSONObject> feedbacks = new ArrayList<>();
	private final Map<String, JSONObject> shares = new LinkedHashMap<>();
	/** Files received at run time (uploads, feedback pictures, shared zips), by URL path. */
	private final Map<String, byte[]> keptFiles = new HashMap<>();
	private JSONArray products, shippingMethods, borders, graphics, stockImages, audio;
	private JSONObject feedbackForm;
	private int nextPartnerUserId = 1000, nextCartId = 1, nextCartItemId = 1, nextTicketId = 1, uploadCount = 0;
	private long nextOrderId = 5001;

	private BackendServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts a server with fresh state from the seed files; the gateway goes back to declining. */
	public static BackendServer start(File dataDir) throws IOException {
		paymentAccepted = false;
		BackendServer backend = new BackendServer(dataDir);
		try {
			backend.load();
		} catch (JSONException e) {
			throw new IOException("Bad seed data in " + dataDir + ": " + e.getMessage(), e);
		}
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Const.SERVER_PORT), 0);
		backend.executor = Executors.newCachedThreadPool();
		backend.server.setExecutor(backend.executor);
		backend.server.createContext("/", backend::handle);
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	// ---------------------------------------------------------------- read access for tests

	public synchronized JSONArray getOrders() throws JSONException {
		return copy(new JSONArray(orders.values()));
	}

	public synchronized JSONArray getFeedbackSubmissions() throws JSONException {
		return copy(new JSONArray(feedbacks));
	}

	public synchronized JSONArray getShares() throws JSONException {
		return copy(new JSONArray(shares.values()));
	}

	public synchronized JSONObject getDeviceRegistration(int partnerUserId) throws JSONException {
		JSONObject device = devices.get(partnerUserId);
		return device == null ? null : copy(device);
	}

	public synchronized String getImageUrl(int imageId) {
		JSONObject image = images.get(imageId);
		return image == null ? null : image.optString("ImageUrl");
	}

	// ---------------------------------------------------------------- seed data

	private void load() throws IOException, JSONException {
		JSONArray list = read("albums.json").getJSONArray("Albums");
		for (int i = 0; i < list.length(); i++) {
			JSONObject album = (JSONObject) prepare(list.getJSONObject(i), "");
			albums.put(album.getString("SubStoreId"), album);
			JSONArray albumImages = album.getJSONArray("ImageDetailList");
			for (int j = 0; j < albumImages.length(); j++) {
				JSONObject image = albumImages.getJSONObject(j);
				images.put(image.getInt("ImageId"), image);
				originalUrls.put(image.getInt("ImageId"), image.getString("ImageUrl"));
			}
		}
		long now = System.currentTimeMillis();
		list = read("accounts.json").getJSONArray("Accounts");
		for (int i = 0; i < list.length(); i++) {
			JSONObject account = list.getJSONObject(i);
			JSONObject user = addUser(account.getString("EmailId"), account.getString("Password"), account.optString("FirstName"),
					account.optString("LastName"), account.optString("UserName"), account.optString("FacebookId"), account.getInt("PartnerUserID"));
			JSONArray owned = account.optJSONArray("Albums");
			for (int j = 0; owned != null && j < owned.length(); j++) {
				JSONObject own = owned.getJSONObject(j);
				addOwned(user.getInt("PartnerUserID"), own.getString("SubStoreId"), own.optString("OrderId"), own.optString("IdentificationCode"),
						now - own.optLong("ClaimedDaysAgo") * DAY, now + own.optLong("ExpiresInDays") * DAY);
			}
			if (account.has("BillingAddress") && account.has("ShippingAddress")) {
				JSONObject saved = new JSONObject();
				saved.put("BillingAddress", account.getJSONObject("BillingAddress"));
				saved.put("ShippingAddress", account.getJSONObject("ShippingAddress"));
				addresses.put(user.getInt("PartnerUserID"), saved);
			}
		}
		list = read("claimcodes.json").getJSONArray("ClaimCodes");
		for (int i = 0; i < list.length(); i++) {
			claimCodes.put(list.getJSONObject(i).getString("Code").toUpperCase(), list.getJSONObject(i));
		}
		JSONObject shop = read("shop.json");
		products = (JSONArray) prepare(shop.getJSONArray("Products"), "");
		shippingMethods = shop.getJSONArray("ShippingMethods");
		JSONObject editor = read("editor.json");
		borders = (JSONArray) prepare(editor.getJSONArray("Borders"), "");
		graphics = (JSONArray) prepare(editor.getJSONArray("Graphics"), "");
		JSONObject stock = read("stock.json");
		stockImages = (JSONArray) prepare(withFileSizes(stock.getJSONArray("StockImages")), "");
		audio = (JSONArray) prepare(withFileSizes(stock.getJSONArray("Audio")), "");
		JSONArray seededShares = stock.getJSONArray("SharedStories");
		for (int i = 0; i < seededShares.length(); i++) {
			JSONObject share = seededShares.getJSONObject(i);
			keptFiles.put("/shares/" + share.getString("Id") + ".zip", Files.readAllBytes(new File(dataDir, share.getString("File")).toPath()));
			share.remove("File");
			shares.put(share.getString("Id"), share);
		}
		JSONObject byEmail = read("notifications.json").getJSONObject("Notifications");
		for (Iterator<String> keys = byEmail.keys(); keys.hasNext(); ) {
			String email = keys.next();
			JSONObject user = usersByEmail.get(email.toLowerCase());
			if (user != null) {
				notifications.put(user.getInt("PartnerUserID"), (JSONArray) prepare(byEmail.getJSONArray(email), ""));
			}
		}
		feedbackForm = (JSONObject) prepare(read("feedbackform.json"), "");
	}

	private JSONObject read(String name) throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
	}

	/** Seed values as the client reads them: "media/..." becomes a URL, ISO dates become "/Date(ms+0000)/", "_" keys go. */
	private Object prepare(Object value, String key) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value, result = new JSONObject();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String k = keys.next();
				if (!k.startsWith("_")) result.put(k, prepare(object.get(k), k));
			}
			return result;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value, result = new JSONArray();
			for (int i = 0; i < array.length(); i++) result.put(prepare(array.get(i), key));
			return result;
		}
		if (value instanceof String && ((String) value).startsWith("media/")) return base + value;
		if (value instanceof String && DATE_KEYS.contains(key)) return netDate(Instant.parse((String) value).toEpochMilli());
		return value;
	}

	/** FileSize in KB, as the story screens show it, from the file itself. */
	private JSONArray withFileSizes(JSONArray entries) throws JSONException {
		for (int i = 0; i < entries.length(); i++) {
			File file = new File(dataDir, entries.getJSONObject(i).getString("FilePath"));
			entries.getJSONObject(i).put("FileSize", Math.max(1, (file.length() + 1023) / 1024));
		}
		return entries;
	}

	private JSONObject addUser(String email, String password, String firstName, String lastName, String userName, String facebookId,
			int partnerUserId) throws JSONException {
		JSONObject user = new JSONObject();
		user.put("EmailId", email);
		user.put("Password", password);
		user.put("FirstName", firstName);
		user.put("LastName", lastName);
		user.put("UserName", userName.isEmpty() ? email : userName);
		user.put("PartnerName", PARTNER_NAME);
		user.put("PartnerUserID", partnerUserId);
		user.put("FacebookId", facebookId);
		usersByEmail.put(email.toLowerCase(), user);
		usersById.put(partnerUserId, user);
		nextPartnerUserId = Math.max(nextPartnerUserId, partnerUserId + 1);
		return user;
	}

	private JSONObject addOwned(int partnerUserId, String subStoreId, String orderId, String code, long claimDate, long expiryDate)
			throws JSONException {
		List<JSONObject> owned = ownedAlbums.computeIfAbsent(partnerUserId, k -> new ArrayList<>());
		for (JSONObject own : owned) {
			if (own.getString("SubStoreId").equals(subStoreId)) return own;
		}
		JSONObject own = new JSONObject();
		own.put("SubStoreId", subStoreId);
		own.put("OrderId", orderId);
		own.put("IdentificationCode", code);
		own.put("ClaimDate", claimDate);
		own.put("ExpiryDate", expiryDate);
		owned.add(own);
		return own;
	}

	// ---------------------------------------------------------------- HTTP

	private static final class Reply {
		int status = 200;
		String type;
		byte[] body;
		String location;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if (path.startsWith(apiPath) || path.startsWith(uploadPath)) {
				String name = path.substring(path.startsWith(apiPath) ? apiPath.length() : uploadPath.length());
				reply = json(post(name, new String(body, StandardCharsets.UTF_8)));
			} else if (path.startsWith(netPath)) {
				reply = json(net(path.substring(netPath.length()), query(query), body, contentType));
			} else if (path.equals(gatewayPath)) {
				reply = gateway(form(new String(body, StandardCharsets.UTF_8)));
			} else if (path.equals(callbackPath + "Checkout/CapturePaymentGatewayResponse")) {
				reply = receipt(form(query == null ? "" : query));
			} else if (path.equals(callbackPath)) {
				reply = html("Payment", "<p>You can return to the app.</p>");
			} else {
				reply = file(path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(error("999", "The server could not handle the request: " + e.getMessage()));
		}
		if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		exchange.getResponseBody().write(reply.body);
		exchange.close();
	}

	private Reply file(String path) throws IOException {
		byte[] kept;
		synchronized (this) {
			kept = keptFiles.get(path);
		}
		if (kept == null && path.startsWith("/media/")) {
			File root = new File(dataDir, "media").getCanonicalFile();
			File file = new File(root, path.substring("/media/".length())).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) kept = Files.readAllBytes(file.toPath());
		}
		if (kept == null) {
			Reply reply = new Reply("text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
			reply.status = 404;
			return reply;
		}
		return new Reply(mediaType(path), kept);
	}

	private static String mediaType(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".mp4")) return "video/mp4";
		if (name.endsWith(".mp3")) return "audio/mpeg";
		if (name.endsWith(".zip")) return "application/zip";
		return "application/octet-stream";
	}

	private static Reply json(JSONObject object) {
		return new Reply("application/json; charset=utf-8", object.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String content) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + content + "</body></html>";
		return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** The app appends GET values without encoding, so they are taken as they come. */
	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<>();
		if (raw == null) return values;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return values;
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> values = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return values;
	}

	private static String path(String url) {
		try {
			return new URL(url).getPath();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- JSON helpers

	private static String netDate(long millis) {
		return "/Date(" + millis + "+0000)/";
	}

	private static JSONObject ok(String message, Object data) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("ResponseCode", "000");
		reply.put("ResponseMessage", message);
		reply.put("Data", data == null ? new JSONObject() : data);
		return reply;
	}

	private static JSONObject error(String code, String message) {
		JSONObject reply = new JSONObject();
		try {
			reply.put("ResponseCode", code);
			reply.put("ResponseMessage", message);
			reply.put("Data", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return reply;
	}

	private static JSONObject copy(JSONObject object) throws JSONException {
		return new JSONObject(object.toString());
	}

	private static JSONArray copy(JSONArray array) throws JSONException {
		return new JSONArray(array.toString());
	}

	private static JSONObject object(Object... keysAndValues) throws JSONException {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) object.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return object;
	}

	private JSONObject userById(Object id) {
		try {
			return usersById.get(Integer.parseInt(String.valueOf(id).trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private JSONObject userData(JSONObject user) throws JSONException {
		return object("EmailId", user.getString("EmailId"), "FirstName", user.getString("FirstName"), "LastName", user.getString("LastName"),
				"PartnerName", user.getString("PartnerName"), "PartnerUserID", user.getInt("PartnerUserID"), "Password",
				user.getString("Password"), "UserName", user.getString("UserName"));
	}

	private JSONObject subStore(JSONObject own) throws JSONException {
		JSONObject album = albums.get(own.getString("SubStoreId"));
		JSONObject store = new JSONObject();
		for (String key : new String[] {"SubStoreId", "SubStoreName", "PackageName", "SubStoreThumb", "ImageRetentionDays", "TimeZone",
				"TimeZoneOffsetMinutes"}) {
			store.put(key, album.get(key));
		}
		store.put("OrderId", own.getString("OrderId"));
		store.put("IdentificationCode", own.getString("IdentificationCode"));
		store.put("ClaimDate", netDate(own.getLong("ClaimDate")));
		store.put("ExpiryDate", netDate(own.getLong("ExpiryDate")));
		store.put("ImageDetailList", copy(album.getJSONArray("ImageDetailList")));
		return store;
	}

	private JSONObject signedIn(JSONObject user, String message) throws JSONException {
		int id = user.getInt("PartnerUserID");
		JSONArray stores = new JSONArray();
		for (JSONObject own : ownedAlbums.getOrDefault(id, new ArrayList<>())) stores.put(subStore(own));
		JSONObject reply = ok(message, object("User", userData(user), "SubStoreDetails", stores));
		reply.put("PartnerUserID", id);
		return reply;
	}

	private JSONObject product(int productId) throws JSONException {
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getInt("ProductId") == productId) return products.getJSONObject(i);
		}
		return null;
	}

	private JSONObject cart(int partnerUserId) throws JSONException {
		JSONObject cart = carts.get(partnerUserId);
		if (cart == null) {
			cart = object("CartId", nextCartId++, "CartItemList", new JSONArray());
			carts.put(partnerUserId, cart);
		}
		return cart;
	}

	private static byte[] image(String base64) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(base64);
			boolean jpeg = bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
			boolean png = bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
			return jpeg || png ? bytes : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static String extension(byte[] image) {
		return (image[0] & 0xff) == 0x89 ? ".png" : ".jpg";
	}

	// ---------------------------------------------------------------- POST API

	private synchronized JSONObject post(String name, String body) throws JSONException {
		JSONObject request;
		try {
			request = new JSONObject(body);
		} catch (JSONException e) {
			return error("002", "The request is not valid JSON.");
		}
		if (!Const.PASSWORD.equals(request.optString("ServicePassword")) || !Const.UserId.equals(request.optString("ServiceUserId"))) {
			return error("001", "Invalid service credentials.");
		}
		JSONObject data = request.optJSONObject("Data");
		if (data == null) data = new JSONObject();
		switch (name) {
			case Const.URL_Authenticate: return authenticate(data);
			case Const.URL_REGISTER: return register(data);
			case Const.URL_ResetPassword: return resetPassword(data);
			case Const.URL_FACEBOOK_LOGIN: return facebookLogin(data);
			case Const.URL_ClaimQRCode: return claim(data);
			case Const.URL_GetProductList: return productList(data);
			case Const.URL_GetCartListing: return cartListing(data);
			case Const.URL_SetCartDetailsForUser: return setCart(data);
			case Const.URL_ClearUserCart: return clearCart(data);
			case Const.URL_GetUserBillingShippingDetails: return getAddresses(data);
			case Const.URL_SetUserBillingShippingDetails: return setAddresses(data);
			case Const.URL_GetShippingMethods: return ok("", copy(shippingMethods));
			case Const.URL_Checkout: return checkout(data);
			case Const.URL_GetPartnerBorderV1: return ok("", copy(borders));
			case Const.URL_GetPartnerGraphicsV1: return ok("", copy(graphics));
			case Const.URL_RESTORE: return restore(data);
			case Const.URL_FILE_UPLOAD_REST: return upload(data);
			case Const.URL_FEEDBACK_FORM: return ok("", copy(feedbackForm));
			case Const.URL_SAVE_FEEDBACK_FORM: return saveFeedback(data);
			default: return error("404", "Unknown method " + name + ".");
		}
	}

	private JSONObject authenticate(JSONObject data) throws JSONException {
		JSONObject user = usersByEmail.get(data.optString("EmailId").trim().toLowerCase());
		if (user == null || user.getString("Password").isEmpty() || !user.getString("Password").equals(data.optString("Password"))) {
			return error("301", "The e-mail address or password is incorrect.");
		}
		return signedIn(user, "Signed in.");
	}

	private JSONObject register(JSONObject data) throws JSONException {
		String email = data.optString("EmailId").trim();
		String password = data.optString("Password");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("201", "Please enter a valid e-mail address.");
		if (usersByEmail.containsKey(email.toLowerCase())) return error("202", "This e-mail address is already registered.");
		if (password.length() < 8) return error("203", "The password must have at least 8 characters.");
		JSONObject user = addUser(email, password, data.optString("FirstName"), data.optString("LastName"), "", "", nextPartnerUserId);
		user.put("Nationality", data.optString("Nationality"));
		user.put("Gender", data.optString("Gender"));
		user.put("IsPromotionalMailSubscribe", data.optInt("IsPromotionalMailSubscribe"));
		return ok("Your account has been created.", object("User", userData(user)));
	}

	private JSONObject resetPassword(JSONObject data) throws JSONException {
		String email = data.optString("EmailId").trim();
		if (!usersByEmail.containsKey(email.toLowerCase())) return error("302", "No account is registered with this e-mail address.");
		return ok("A link to reset your password has been sent to " + email + ".", null);
	}

	private JSONObject facebookLogin(JSONObject data) throws JSONException {
		String token = data.optString("AccessToken"), facebookId = data.optString("UserID"), email = data.optString("UserEmail").trim();
		if (token.isEmpty() || facebookId.isEmpty()) return error("303", "Facebook sign-in failed.");
		JSONObject user = null;
		for (JSONObject candidate : usersById.values()) {
			if (candidate.optString("FacebookId").equals(facebookId)) user = candidate;
		}
		if (user == null) user = addUser(email.isEmpty() ? facebookId : email, "", "", "", "", facebookId, nextPartnerUserId);
		return signedIn(user, "Signed in with Facebook.");
	}

	private JSONObject claim(JSONObject data) throws JSONException {
		JSONObject userInfo = data.optJSONObject("User");
		JSONObject user = usersByEmail.get(userInfo == null ? "" : userInfo.optString("EmailId").trim().toLowerCase());
		if (user == null) return error("102", "Unknown user. Please sign in again.");
		JSONObject code = claimCodes.get(data.optString("QRCode").trim().toUpperCase());
		if (code == null) return error("101", "This code is not valid.");
		if (!code.optString("UsedBy").isEmpty()) return error("106", "This code has already been claimed.");
		long now = System.currentTimeMillis();
		if (Instant.parse(code.getString("ExpiryDate")).toEpochMilli() < now) return error("105", "This code has expired.");
		JSONObject album = albums.get(code.getString("SubStoreId"));
		if (album == null) return error("104", "No photos are associated with this code yet.");
		code.put("UsedBy", user.getString("EmailId"));
		JSONObject own = addOwned(user.getInt("PartnerUserID"), album.getString("SubStoreId"), code.optString("OrderId"), code.getString("Code"),
				now, now + album.getLong("ImageRetentionDays") * DAY);
		return ok("Your photos have been added.", object("SubStoreDetails", new JSONArray().put(subStore(own))));
	}

	private JSONObject productList(JSONObject data) throws JSONException {
		if (!usersByEmail.containsKey(data.optString("EmailId").trim().toLowerCase())) return error("102", "Unknown user.");
		return ok("", object("productList", copy(products)));
	}

	private JSONObject cartListing(JSONObject data) throws JSONException {
		JSONObject user = userById(data.opt(Const.USER_PartnerUerId));
		if (user == null) return error("102", "Unknown user.");
		return ok("", copy(cart(user.getInt("PartnerUserID"))));
	}

	private JSONObject setCart(JSONObject data) throws JSONException {
		JSONObject userInfo = data.optJSONObject("User");
		JSONObject user = userInfo == null ? null : userById(userInfo.opt(Const.USER_PartnerUerId));
		if (user == null) return error("102", "Unknown user.");
		JSONArray items = data.optJSONArray("CartItemList");
		if (items == null) return error("002", "CartItemList is missing.");
		JSONArray list = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			JSONObject sent = item.optJSONObject("Product");
			JSONObject product = sent == null ? null : product(sent.optInt("ProductId", -1));
			if (product == null) return error("401", "Unknown product.");
			int quantity = item.optInt("Quantity", 0);
			if (quantity < 1 || quantity > 100) return error("402", "The quantity must be between 1 and 100.");
			list.put(object("CartItemID", nextCartItemId++, "Quantity", quantity, "PhotoID", item.optInt("PhotoID"), "Product", copy(product)));
		}
		JSONObject cart = cart(user.getInt("PartnerUserID"));
		cart.put("CartItemList", list);
		return ok("The cart has been saved.", object("CartId", cart.getInt("CartId")));
	}

	private JSONObject clearCart(JSONObject data) throws JSONException {
		JSONObject user = userById(data.opt("PartnerUserID"));
		if (user == null) return error("102", "Unknown user.");
		JSONObject cart = cart(user.getInt("PartnerUserID"));
		cart.put("CartItemList", new JSONArray());
		return ok("The cart is empty.", object("CartId", cart.getInt("CartId")));
	}

	private JSONObject getAddresses(JSONObject data) throws JSONException {
		JSONObject user = userById(data.opt("PartnerUserID"));
		if (user == null) return error("102", "Unknown user.");
		JSONObject saved = addresses.get(user.getInt("PartnerUserID"));
		return ok("", saved == null ? object("ShippingAddress", new JSONObject(), "BillingAddress", new JSONObject()) : copy(saved));
	}

	private JSONObject setAddresses(JSONObject data) throws JSONException {
		JSONObject user = userById(data.opt("PartnerUserID"));
		if (user == null) return error("102", "Unknown user.");
		JSONObject shipping = data.optJSONObject("ShippingAddress"), billing = data.optJSONObject("BillingAddress");
		if (shipping == null || billing == null) return error("002", "Both the shipping and the billing address are needed.");
		addresses.put(user.getInt("PartnerUserID"), object("ShippingAddress", copy(shipping), "BillingAddress", copy(billing)));
		return ok("The addresses have been saved.", null);
	}

	private JSONObject checkout(JSONObject data) throws JSONException {
		JSONObject user = userById(data.opt("PartnerUserId"));
		if (user == null) return error("102", "Unknown user.");
		JSONArray items = data.optJSONArray("OrderItems");
		if (items == null || items.length() == 0) return error("403", "The order has no items.");
		for (int i = 0; i < items.length(); i++) {
			if (product(items.getJSONObject(i).optInt("ProductID", -1)) == null) return error("401", "Unknown product.");
			if (items.getJSONObject(i).optInt("Quantity", 0) < 1) return error("402", "The quantity must be at least 1.");
		}
		boolean knownMethod = false;
		for (int i = 0; i < shippingMethods.length(); i++) {
			knownMethod |= shippingMethods.getJSONObject(i).getString("ShippingName").equals(data.optString("ShippingMethod"));
		}
		if (!knownMethod) return error("404", "Unknown shipping method.");
		long orderId = nextOrderId++;
		JSONObject order = copy(data);
		order.put("OrderID", orderId);
		order.put("OrderDate", netDate(System.currentTimeMillis()));
		order.put("PaymentStatus", "Awaiting payment");
		orders.put(orderId, order);
		return ok("The order has been placed.", object("OrderID", orderId));
	}

	private JSONObject restore(JSONObject data) throws JSONException {
		int imageId = data.optInt("ImageId", -1);
		if (!images.containsKey(imageId)) return error("501", "Unknown image.");
		return ok("", object("ImageId", imageId, "ImageUrl", originalUrls.get(imageId)));
	}

	private JSONObject upload(JSONObject data) throws JSONException {
		int imageId = data.optInt("ImageId", -1);
		JSONObject image = images.get(imageId);
		if (image == null) return error("501", "Unknown image.");
		byte[] bytes = image(data.optString("ImageData"));
		if (bytes == null) return error("502", "The image could not be read.");
		String path = "media/uploads/" + imageId + "_" + (++uploadCount) + extension(bytes);
		keptFiles.put("/" + path, bytes);
		image.put("ImageUrl", base + path);
		return ok("The image has been uploaded.", object("ImageId", imageId, "ImageUrl", base + path));
	}

	private JSONObject saveFeedback(JSONObject data) throws JSONException {
		JSONArray values = data.optJSONArray("TicketFormFieldValues");
		if (values == null) return error("002", "TicketFormFieldValues is missing.");
		Map<Integer, String> byField = new HashMap<>();
		for (int i = 0; i < values.length(); i++) {
			JSONObject value = values.getJSONObject(i);
			String text = value.optString("TicketFormFieldValueDtl").trim();
			if (!text.isEmpty() || !byField.containsKey(value.optInt("TicketFormFieldID"))) byField.put(value.optInt("TicketFormFieldID"), text);
		}
		byte[] picture = null;
		if (!data.optString("UploadPhotoData").isEmpty()) {
			picture = image(data.optString("UploadPhotoData"));
			if (picture == null) return error("502", "The picture could not be read.");
		}
		JSONArray fields = feedbackForm.getJSONArray("TicketFormFields");
		for (int i = 0; i < fields.length(); i++) {
			JSONObject field = fields.getJSONObject(i);
			JSONArray options = field.getJSONArray("TicketFormFieldOptions");
			if (options.length() == 0) continue;
			boolean required = false;
			for (int j = 0; j < options.length(); j++) required |= options.getJSONObject(j).optBoolean("IsRequired");
			int control = options.getJSONObject(0).optInt("ControlType");
			String name = field.getString("TicketFormFieldName");
			String value = byField.get(field.getInt("TicketFormFieldID"));
			if (control == 1) {
				if (required && picture == null) return error("601", "Please add " + name + ".");
			} else if (required && (value == null || value.isEmpty())) {
				return error("601", "Please enter " + name + ".");
			} else if (control == 3 && value != null && !value.isEmpty()
					&& !inMaster(options.getJSONObject(0).getString("TicketFormFieldOptionValueEnglish"), value, byField)) {
				return error("602", "Please choose a valid " + name + ".");
			}
		}
		int ticketId = nextTicketId++;
		JSONObject saved = object("SupportTicketID", ticketId, "TicketFormFieldValues", copy(values), "ReceivedTime", System.currentTimeMillis());
		if (picture != null) {
			String path = "media/feedback/" + ticketId + extension(picture);
			keptFiles.put("/" + path, picture);
			saved.put("PictureUrl", base + path);
		}
		feedbacks.add(saved);
		return ok("Your feedback has been received.", object("SupportTicketID", ticketId));
	}

	/** A dropdown value must be one of the form's own choices; a location must belong to the chosen venue. */
	private boolean inMaster(String english, String value, Map<Integer, String> byField) throws JSONException {
		String master = english.equalsIgnoreCase("Venue") ? "VenueMaster" : english.equalsIgnoreCase("Capture Location") ? "SiteMaster"
				: english.equalsIgnoreCase("Capture Time") ? "CaptureTimeMaster" : english.equalsIgnoreCase("Select # of people")
				? "NumberOfPersonsMaster" : null;
		if (master == null) return true;
		String venue = null;
		JSONArray fields = feedbackForm.getJSONArray("TicketFormFields");
		for (int i = 0; i < fields.length(); i++) {
			JSONArray options = fields.getJSONObject(i).getJSONArray("TicketFormFieldOptions");
			if (options.length() > 0 && options.getJSONObject(0).optString("TicketFormFieldOptionValueEnglish").equalsIgnoreCase("Venue")) {
				venue = byField.get(fields.getJSONObject(i).getInt("TicketFormFieldID"));
			}
		}
		JSONArray entries = feedbackForm.getJSONArray(master);
		for (int i = 0; i < entries.length(); i++) {
			JSONObject entry = entries.getJSONObject(i);
			String key = entry.has("Value") ? entry.getString("Value") : String.valueOf(entry.get("LocationID"));
			if (key.equals(value) && (!master.equals("SiteMaster") || venue == null || venue.isEmpty() || entry.getString("VenueID").equals(venue))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- GET API (and the multipart share)

	private synchronized JSONObject net(String name, Map<String, String> query, byte[] body, String contentType)
			throws Exception {
		switch (name) {
			case Const.URL_SendToken: return sendToken(query);
			case Const.URL_GetPushNotification: return pushNotifications(query);
			case Const.URL_STOCK_IMAGES: return uploadEntities(query, stockImages);
			case Const.URL_AUDIO: return uploadEntities(query, audio);
			case Const.URL_DOWNLOAD: return download(query);
			case Const.URL_SHARE_OBJECT: return share(query, body, contentType);
			default: return error("404", "Unknown method " + name + ".");
		}
	}

	private JSONObject sendToken(Map<String, String> query) throws JSONException {
		if (!Const.UserId.equals(query.get("PartnerId"))) return error("001", "Unknown partner.");
		JSONObject user = userById(query.get("UserID"));
		if (user == null) return error("102", "Unknown user.");
		JSONObject device = object("DeviceType", String.valueOf(query.get("DeviceType")), "DeviceKey",
				query.getOrDefault("DeviceKey", ""), "Latitude", number(query.get("Latitude")), "Longitude",
				number(query.get("Longitude")), "UpdatedTime", System.currentTimeMillis());
		devices.put(user.getInt("PartnerUserID"), device);
		return ok("The device has been registered.", null);
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private JSONObject pushNotifications(Map<String, String> query) throws JSONException {
		JSONObject user = userById(query.get("userId"));
		if (user == null || !Const.UserId.equals(query.get("partnerId"))) {
			return object("Status", "Failure", "NotificationEntity", new JSONArray());
		}
		JSONArray list = notifications.get(user.getInt("PartnerUserID"));
		return object("Status", "Success", "NotificationEntity", list == null ? new JSONArray() : copy(list));
	}

	private JSONObject uploadEntities(Map<String, String> query, JSONArray entities) throws JSONException {
		boolean known = Const.UserId.equals(query.get("partnerId")) && userById(query.get("userId")) != null;
		return object("UploadEntity", known ? copy(entities) : new JSONArray());
	}

	private JSONObject download(Map<String, String> query) throws JSONException {
		String id = query.getOrDefault("id", "");
		if (!shares.containsKey(id)) return object("Status", "Failure", "Message", "Nothing has been shared under this id.");
		return object("DownloadPath", base + "shares/" + id + ".zip");
	}

	private JSONObject share(Map<String, String> query, byte[] body, String contentType) throws Exception {
		byte[] zip = multipartPart(body, contentType, "request");
		JSONObject status;
		if (zip == null || zip.length < 4 || zip[0] != 'P' || zip[1] != 'K') {
			status = object("Status", "Failure", "Message", "The request part must hold a zip file.");
		} else {
			String id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			keptFiles.put("/shares/" + id + ".zip", zip);
			shares.put(id, object("Id", id, "FromEmail", query.getOrDefault("fromEmail", ""), "ToEmail",
					URLDecoder.decode(query.getOrDefault("toEmail", ""), "UTF-8"), "Type", query.getOrDefault("type", "")));
			status = object("Status", "Success", "ShareId", id);
		}
		return object("ShareObject_V1Result", status);
	}

	private static byte[] multipartPart(byte[] body, String contentType, String name) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) return null;
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int position = indexOf(body, delimiter, 0);
		while (position >= 0) {
			int start = position + delimiter.length;
			int contentStart = indexOf(body, headerEnd, start);
			if (contentStart < 0) return null;
			String headers = new String(body, start, contentStart - start, StandardCharsets.ISO_8859_1);
			contentStart += headerEnd.length;
			int next = indexOf(body, delimiter, contentStart);
			if (next < 0) return null;
			if (headers.contains("name=\"" + name + "\"")) return Arrays.copyOfRange(body, contentStart, Math.max(contentStart, next - 2));
			position = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- payment gateway

	/** The gateway's return page: the decision it sends back and the order's recorded payment status. */
	private synchronized Reply receipt(Map<String, String> result) {
		JSONObject order = order(result.get("req_merchant_defined_data1"));
		return html("Payment", "<p id=\"decision\">" + esc(result.get("decision")) + "</p><p>Order "
				+ esc(result.get("req_merchant_defined_data1")) + ": " + esc(order == null ? "not known" : order.optString("PaymentStatus"))
				+ ". Transaction " + esc(result.get("transaction_id"))
				+ ".</p><p><a href=\"" + Const.PaymentCallBack + "\">Return to the app</a></p>");
	}

	/** The order whose id a gateway field holds, or null when it holds none. */
	private JSONObject order(String id) {
		try {
			return orders.get(Long.parseLong(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Checks the signature the way PaymentActivity makes it (HmacSHA256 with Const.PaymentSecretKey over
	 * "name=value" of the signed_field_names joined by ",", a field not posted counting as "null"), then
	 * declines, or, when a test has set it to accept, marks the order paid and sends the browser on to
	 * the receipt page.
	 */
	private synchronized Reply gateway(Map<String, String> fields) throws Exception {
		String names = fields.get("signed_field_names"), signature = fields.get("signature");
		if (names == null || signature == null) return html("Payment error", "<p id=\"decision\">ERROR</p><p>The request is not signed.</p>");
		StringBuilder signed = new StringBuilder();
		for (String name : names.split(",")) {
			if (signed.length() > 0) signed.append(',');
			signed.append(name).append('=').append(fields.get(name));
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Const.PaymentSecretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)));
		if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), signature.getBytes(StandardCharsets.UTF_8))
				|| !Const.PaymentAccessKey.equals(fields.get("access_key")) || !Const.PaymentProfileId.equals(fields.get("profile_id"))) {
			return html("Payment error", "<p id=\"decision\">ERROR</p><p>The signature does not match.</p>");
		}
		JSONObject order = order(fields.get("merchant_defined_data1"));
		String reason = null;
		if (!paymentAccepted) {
			reason = "The card was declined.";
		} else if (order == null) {
			reason = "No order was given.";
		} else if (Math.abs(number(fields.get("amount")) - (order.optDouble("Subtotal", 0) + order.optDouble("ShippingCost", 0)
				+ order.optDouble("Tax", 0))) > 0.01) {
			reason = "The amount does not match the order.";
		}
		if (reason != null) {
			if (order != null) order.put("PaymentStatus", "Declined");
			return html("Payment declined", "<p id=\"decision\">DECLINE</p><p>" + reason + "</p><p><a href=\"" + Const.PaymentCallBack
					+ "\">Return to the app</a></p>");
		}
		String transaction = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		order.put("PaymentStatus", "Paid");
		order.put("GatewayTransactionId", transaction);
		JSONObject user = userById(order.opt("PartnerUserId"));
		if (user != null) cart(user.getInt("PartnerUserID")).put("CartItemList", new JSONArray());
		Reply reply = new Reply("text/html; charset=utf-8", new byte[0]);
		reply.status = 303;
		reply.location = Const.PaymentCallBack + "Checkout/CapturePaymentGatewayResponse?decision=ACCEPT&req_merchant_defined_data1="
				+ order.getLong("OrderID") + "&transaction_id=" + transaction;
		return reply;
	}
}
