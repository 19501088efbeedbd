/*
 * Stand-in for the servers the app talks to: the shop's site and API, the vendor's app-info,
 * secure-key and board-upload hosts, and the push servers. One HTTP (port 80) and HTTPS (port 443)
 * server on 127.0.0.1; the JVM's hosts file (stubs/server/hosts) points the code's host names here
 * and a keytool-made certificate for those names is in the JVM's trust store. The shops' data is in
 * stubs/server/shops.json. It keeps what it is sent (tokens, consent, stats, keys, uploads) so that
 * a run can show it.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stands in for the app's servers on the loopback address: each accepted connection is read for
 * one request, which handle routes by content type, host and path to an upload parser, a redirect,
 * an empty file, a generated picture or a form-based answer built from the shops JSON, and what
 * the app sends is recorded in the public maps and lists so that a run can check it.
 */
public final class StandInServer {

	/** Push tokens by device uuid. */
	public final Map<String, String> tokens = new ConcurrentHashMap<>();
	/** Push consent (Y/N) by shop and user: "shop|user". */
	public final Map<String, String> pushAgree = new ConcurrentHashMap<>();
	/** Push statistics posts by push key. */
	public final Map<String, Integer> stats = new ConcurrentHashMap<>();
	/** Uploaded files by name. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	/** The text fields sent with the uploads, by field name. */
	public final Map<String, String> uploadFields = new ConcurrentHashMap<>();
	/** The users paid a benefit, in order. */
	public final List<String> benefits = new CopyOnWriteArrayList<>();
	/** Every request as "METHOD host path", in order. */
	public final List<String> requests = new ArrayList<>();

	private final JSONObject shops;
	/** Benefit keys issued by secure key: the mkey and the user it was issued to. */
	private final Map<String, String[]> issuedKeys = new ConcurrentHashMap<>();
	private final ServerSocket http;
	private final ServerSocket https;

	private StandInServer(JSONObject shops, int httpPort, int httpsPort, Path keyStore) throws Exception {
		this.shops = shops;
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore.toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		http = new ServerSocket(httpPort, 50, loopback);
		https = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, loopback);
		accept(http);
		accept(https);
	}

	/** Serves each connection of the socket on a thread of its own, one request per connection. */
	private void accept(ServerSocket socket) {
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket connection = socket.accept();
					// Only one request is read per connection, and every reply says Connection:
					// close, so unlike a real HTTP server there is no keep-alive: the socket is
					// closed after the first answer.
					Thread worker = new Thread(() -> serve(connection));
					worker.setDaemon(true);
					worker.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void serve(Socket connection) {
		try (Socket c = connection) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
			}
			int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
			// Only a Content-Length body is read; a chunked request body, which a real HTTP server
			// would take, leaves length at zero, and the handler sees an empty body.
			byte[] body = in.readNBytes(length);
			// The query string is cut off and never parsed, so parameters sent in a GET URL are
			// ignored; only urlencoded body fields reach answer.
			String target = requestLine[1];
			int query = target.indexOf('?');
			handle(c.getOutputStream(), requestLine[0], headers.getOrDefault("host", ""), query < 0 ? target : target.substring(0, query), headers.get("content-type"), body);
		} catch (IOException | RuntimeException e) {
			// the client went away
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') line.append((char) b);
		}
		return line.toString();
	}

	/** Starts on ports 80 and 443 with the shops of stubs/server/shops.json and the key store the build made. */
	public static StandInServer start() throws Exception {
		Path base = Path.of(System.getProperty("standin.dir", "stubs/server"));
		JSONObject shops = new JSONObject(new String(Files.readAllBytes(base.resolve("shops.json")), StandardCharsets.UTF_8));
		return new StandInServer(shops, 80, 443, Path.of(System.getProperty("standin.keystore", "target/standin.p12")));
	}

	public void stop() throws IOException {
		http.close();
		https.close();
	}

	/** The shops' settings, which a run may change (for example an end date). */
	public JSONObject shop(String adminId) throws JSONException {
		return shops.getJSONObject("shops").getJSONObject(adminId);
	}

	private void handle(OutputStream exchange, String method, String host, String path, String contentType, byte[] body) throws IOException {
		try {
			host = host.replaceAll(":\\d+$", "");
			path = path.replaceAll("/+", "/");
			synchronized (requests) {
				requests.add(method + " " + host + " " + path);
			}
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				boolean known = host.equals("boardupload.vendor.example");
				reply(exchange, known ? 200 : 404, "text/plain", known ? upload(body, contentType) : "no upload page".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/download/") || path.startsWith("/slow/")) {
				// A slow server: the same redirect five seconds later.
				if (path.startsWith("/slow/")) {
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
				exchange.write(("HTTP/1.1 302 Found\r\nLocation: /files/" + path.substring(path.indexOf('/', 1) + 1) + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			} else if (path.startsWith("/files/")) {
				String name = shops.getJSONObject("files").getString(path.substring(7));
				// The file answer carries only the name looked up in shops.json, with
				// Content-Length 0, so a download gets an empty attachment, not a real PDF.
				exchange.write(("HTTP/1.1 200 OK\r\nContent-Type: application/pdf\r\nContent-Disposition: attachment; filename=\"" + name
						+ "\"\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			} else if (path.matches(".*\\.(png|jpg|gif)$")) {
				// A PNG is sent with type image/png even for .jpg and .gif paths.
				reply(exchange, 200, "image/png", image(path));
			} else {
				Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
				String answer = answer(host, path, form);
				if (answer == null) {
					reply(exchange, 200, "text/html", ("<html><body>" + host + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
				} else {
					reply(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException | JSONException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String host, String path, Map<String, String> form) throws JSONException {
		switch (path) {
			case "/list/API/powerapp_info.html":
				if ("find_delivery".equals(form.get("type"))) return deliveries(form);
				return settings(form.get("admin_id"));
			case "/list/API/powerapp_join.html":
				pushAgree.put(form.get("admin_id") + "|" + decodeUser(form.get("user_id")), form.get("push_agree"));
				return new JSONObject().put("result", true).put("msg", "").toString();
			case "/appinfo/list.html": {
				JSONObject shop = shops.getJSONObject("shops").optJSONObject(String.valueOf(form.get("id")));
				return shop == null ? "" : shop.optString("domain", "");
			}
			case "/api/insert_token_new.html":
				tokens.put(String.valueOf(form.get("uuid")), String.valueOf(form.get("token")));
				return new JSONObject().put("result", "true").toString();
			case "/api/daily_push_stats2.html":
				stats.merge(String.valueOf(form.get("skey")), 1, Integer::sum);
				return "OK";
			case "/ssl/msecure_ssl.html": {
				String secureKey = UUID.randomUUID().toString();
				String mkey = UUID.randomUUID().toString();
				issuedKeys.put(secureKey, new String[]{mkey, URLDecoder.decode(form.getOrDefault("user_id", ""), Charset.forName("EUC-KR"))});
				return "success|" + secureKey + "|" + mkey;
			}
			case "/list/API/powerapp_push.html": {
				String[] issued = issuedKeys.remove(String.valueOf(form.get("msecure_key")));
				boolean ok = "success".equals(form.get("success")) && issued != null && issued[0].equals(form.get("mkey"));
				if (ok) benefits.add(issued[1]);
				return new JSONObject().put("result", String.valueOf(ok))
						.put("msg", ok ? "혜택이 지급되었습니다." : "유효하지 않은 요청입니다.").toString();
			}
			default:
				return null;
		}
	}

	private String settings(String adminId) throws JSONException {
		JSONObject shop = shops.getJSONObject("shops").optJSONObject(String.valueOf(adminId));
		if (shop == null) return new JSONObject().put("result", "false").put("msg", "no such shop").toString();
		return new JSONObject().put("result", "true").put("data", shop.getJSONObject("settings")).toString();
	}

	/** The user's deliveries between start_date and end_date (yyyyMMdd). */
	private String deliveries(Map<String, String> form) throws JSONException {
		String user = decodeUser(form.get("user_id"));
		JSONArray found = new JSONArray();
		JSONObject shop = shops.getJSONObject("shops").optJSONObject(String.valueOf(form.get("admin_id")));
		JSONArray all = shop == null ? new JSONArray() : shop.optJSONArray("deliveries");
		for (int i = 0; all != null && i < all.length(); i++) {
			JSONObject d = all.getJSONObject(i);
			String date = d.getString("order_date");
			if (d.getString("user_id").equals(user) && date.compareTo(form.getOrDefault("start_date", "")) >= 0
					&& date.compareTo(form.getOrDefault("end_date", "")) <= 0) {
				found.put(d);
			}
		}
		if (found.length() == 0) return new JSONObject().put("result", "false").put("msg", "배송 내역이 없습니다.").toString();
		return new JSONObject().put("result", "true").put("msg", "").put("data", found).toString();
	}

	private byte[] upload(byte[] body, String contentType) {
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote(boundary))) {
			Matcher field = Pattern.compile("^\\r\\nContent-Disposition: form-data; name=\"([^\"]+)\"\\r\\n\\r\\n(.*)\\r\\n$", Pattern.DOTALL).matcher(part);
			if (field.find()) uploadFields.put(field.group(1), new String(field.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		int nameAt = text.indexOf("filename=\"");
		if (nameAt < 0) return "FAIL".getBytes(StandardCharsets.UTF_8);
		String name = text.substring(nameAt + 10, text.indexOf('"', nameAt + 10));
		int start = text.indexOf("\r\n\r\n", nameAt) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		uploads.put(name, text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		return ("OK|" + name).getBytes(StandardCharsets.UTF_8);
	}

	/** A 64-pixel square in a colour of the path's own, so that each image differs. */
	private static byte[] image(String path) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String decodeUser(String base64) {
		if (base64 == null) return "";
		try {
			return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return base64;
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(OutputStream out, int status, String type, byte[] body) throws IOException {
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
				+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
