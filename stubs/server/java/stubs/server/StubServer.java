package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: the .ashx services under /v10/ (a POST whose form field "req"
 * holds the request JSON, answered with JSON), the files its answers point at (/v10/f/...), and
 * the push queue (PushPoll.ashx / PushMessage.ashx). Runs on 127.0.0.1. Content comes from the
 * seed file (system property stubserver.seed, default stubs/server/seed.json); URLs in it use
 * "{base}", replaced in every answer by this server's http://host:port/v10/ address. What the
 * app writes is kept in memory in the public fields below. Endpoints: Content and Users.
 */
public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Charset U = StandardCharsets.UTF_8, L1 = StandardCharsets.ISO_8859_1;

	public static class User { public String Tel, Nickname = "", HeadPortrait = ""; }
	public static class Comment {
		public String MsgID, Guid, QuoteID, Title, Content, Device, Tel, AddTime, ShowState = "1";
		public int AgreeTimes;
	}
	public static class Micro {
		public String MicroID, Device, Title, Content, Tp, Location, AddTime, State = "1";
		public final List<String> Images = new ArrayList<String>();
	}

	/** The seed file as read; columns, resources (with their children) and ads are lists of it. */
	public final JsonObject seed;
	public final List<JsonObject> columns = new ArrayList<JsonObject>(), res = new ArrayList<JsonObject>(),
			ads = new ArrayList<JsonObject>(), observeRes = new ArrayList<JsonObject>();
	/** Every resource, children included, by Guid. */
	public final Map<String, JsonObject> resByGuid = new LinkedHashMap<String, JsonObject>();

	/** Devices are keyed by IMEI, else IMSI; users by Tel. */
	public final Map<String, String> deviceTel = new HashMap<String, String>(), randCodes = new HashMap<String, String>();
	public final Map<String, User> users = new HashMap<String, User>();
	/** device -> ordered Cids / Guids (newest first) / keywords (newest first) / observation keywords */
	public final Map<String, List<String>> subscriptions = new HashMap<String, List<String>>(),
			favs = new HashMap<String, List<String>>(), history = new HashMap<String, List<String>>(),
			observeKeys = new HashMap<String, List<String>>();
	public final Map<String, Integer> resLikes = new HashMap<String, Integer>(), wordCounts = new HashMap<String, Integer>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Micro> micros = new ArrayList<Micro>();
	/** Requests logged as received (AddCustomerEngoy, ShareRecord, AddAppDownloads, PlaybackProgress). */
	public final List<JsonObject> feedback = new ArrayList<JsonObject>(), shares = new ArrayList<JsonObject>(),
			downloads = new ArrayList<JsonObject>(), progress = new ArrayList<JsonObject>();
	/** Uploaded files by name, served at {base}f/up/name. */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	/** device -> queued NotifierInfo JSON strings. */
	public final Map<String, BlockingQueue<String>> pushQueues = new ConcurrentHashMap<String, BlockingQueue<String>>();
	/** Tests: endpoint or file name ("f/...") -> body answered in place of the real answer (null: an HTTP 500 with no body), until removed. */
	public final Map<String, String> answers = java.util.Collections.synchronizedMap(new HashMap<String, String>());
	/** Tests: as answers, for the next request only. */
	public final Map<String, String> once = java.util.Collections.synchronizedMap(new HashMap<String, String>());
	/** How long PushPoll waits for a message while the queue is empty. */
	public volatile long pollMillis = 10000;

	final Content content = new Content(this);
	final Users usersApi = new Users(this);
	private HttpServer http;
	private ExecutorService pool;
	private int seq;

	public StubServer() throws IOException {
		String path = System.getProperty("stubserver.seed", "stubs/server/seed.json");
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), U)).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("Columns")) columns.add(e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("Ads")) ads.add(e.getAsJsonObject());
		for (JsonObject r : expand(seed.getAsJsonArray("Res"), "Guid")) { content.fill(r, r.get("Cid").getAsString(), str(r, "PlayTime")); res.add(r); }
		observeRes.addAll(expand(seed.getAsJsonArray("ObserveRes"), "Sid"));
		for (JsonObject o : observeRes) if (!o.has("Url")) o.addProperty("Url", "{base}f/obs_" + str(o, "Sid") + ".html");
	}

	/** Starts a server on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	/** The value for the system property video.server. */
	public String url() { return "http://127.0.0.1:" + port() + "/v10/"; }

	public void stop() { http.stop(0); pool.shutdownNow(); }

	/** Queues a NotifierInfo JSON for a device, as POST PushMessage.ashx?Device=ID does. */
	public void push(String device, String notifierJson) { queue(device).add(notifierJson); }

	BlockingQueue<String> queue(String device) {
		BlockingQueue<String> q = pushQueues.get(device);
		if (q == null) { pushQueues.putIfAbsent(device, new LinkedBlockingQueue<String>()); q = pushQueues.get(device); }
		return q;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 5517);
		System.out.println("stub server on " + s.url());
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/v10/";
			byte[] body = readAll(x);
			if (!path.startsWith("/v10/")) { send(x, 404, "text/plain", new byte[0]); return; }
			String name = path.substring(5), device = query(x, "Device");
			if (once.containsKey(name) || answers.containsKey(name)) {
				String a = once.containsKey(name) ? once.remove(name) : answers.get(name);
				send(x, a == null ? 500 : 200, "text/plain; charset=utf-8", a == null ? new byte[0] : a.getBytes(U));
				return;
			}
			if (name.startsWith("f/")) { file(x, name.substring(2), base); return; }
			if (name.equals("PushMessage.ashx")) {
				push(device, new String(body, U));
				send(x, 200, "application/json; charset=utf-8", "{\"Result\":\"1\"}".getBytes(U));
				return;
			}
			if (name.equals("PushPoll.ashx")) {
				List<String> out = new ArrayList<String>();
				String first = queue(device).poll(pollMillis, TimeUnit.MILLISECONDS);
				if (first != null) { out.add(first); queue(device).drainTo(out); }
				send(x, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(U));
				return;
			}
			Map<String, byte[]> parts = parse(x.getRequestHeaders().getFirst("Content-Type"), body);
			JsonObject req = new JsonObject();
			if (parts.containsKey("req") && parts.get("req").length > 0)
				req = JsonParser.parseString(new String(parts.get("req"), U)).getAsJsonObject();
			Object out;
			synchronized (this) {
				out = content.call(name, req);
				if (out == null) out = usersApi.call(name, req, parts);
			}
			String text = out instanceof String ? (String) out : GSON.toJson(out == null ? new JsonObject() : (JsonElement) out);
			send(x, 200, (out instanceof String ? "text/plain" : "application/json") + "; charset=utf-8", text.replace("{base}", base).getBytes(U));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 200, "application/json; charset=utf-8", "{}".getBytes(U));
		}
	}

	/** Files the answers point at: pictures, pages, streams, APKs and uploads. */
	private void file(HttpExchange x, String name, String base) throws IOException {
		if (name.startsWith("up/")) {
			byte[] b = uploads.get(name.substring(3));
			send(x, b == null ? 404 : 200, "image/png", b == null ? new byte[0] : b);
		} else if (name.endsWith(".png") || name.endsWith(".jpg")) {
			send(x, 200, "image/png", png(name));
		} else if (name.endsWith(".html")) {
			send(x, 200, "text/html; charset=utf-8", page(name.substring(0, name.length() - 5)).replace("{base}", base).getBytes(U));
		} else if (name.endsWith(".m3u8")) {
			send(x, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n".getBytes(U));
		} else if (name.endsWith(".apk")) {
			send(x, 200, "application/vnd.android.package-archive", ("PK\3\4" + name).getBytes(U));
		} else send(x, 404, "text/plain", new byte[0]);
	}

	/** A 16x16 picture whose colour depends on the name. */
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, name.hashCode() & 0xffffff);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "png", b);
		return b.toByteArray();
	}

	/**
	 * Page of a resource (p_GUID image-text, g_GUID gallery) or any other page. Every page carries
	 * the gallery JSON in the form DragImageActivity cuts out and the javaclass calls that
	 * JumpToWapActivity binds.
	 */
	String page(String name) {
		JsonObject r = name.length() > 2 ? resByGuid.get(name.substring(2)) : null;
		String title = r != null ? str(r, "Title") : name.startsWith("obs_") ? "微观察" : "手机台";
		JsonArray imgs = new JsonArray();
		for (int i = 1; i <= (name.startsWith("g_") ? 4 : 2); i++)
			imgs.add(Content.o("ImgUrl", "v10/f/i_" + name + "_" + i + ".png", "Description", title + " 图" + i));
		String json = GSON.toJson(Content.o("ImgInfoList", imgs));
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n<script>\nvar imgListJson = \""
				+ json.replace("\"", "\\\"") + "\";//imgListJson\n</script></head><body><h3>" + title + "</h3><p>" + title + "的正文内容。</p>\n");
		for (JsonElement e : imgs) h.append("<img src=\"{base}f/" + str(e.getAsJsonObject(), "ImgUrl").substring(6)
				+ "\" width=\"100\" onclick=\"javaclass.showBigImgView(imgListJson, this.src)\">\n");
		return h.append("<a id=\"share\" href=\"javascript:javaclass.share(location.href, document.title)\">分享</a></body></html>").toString();
	}

	/** Form fields (urlencoded UTF-8) or multipart parts by name; a part's file name under NAME.filename. */
	static Map<String, byte[]> parse(String type, byte[] body) throws IOException {
		Map<String, byte[]> m = new HashMap<String, byte[]>();
		String s = new String(body, L1);
		if (type != null && type.startsWith("multipart/")) {
			String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			Pattern np = Pattern.compile("\\bname=\"([^\"]*)\""), fp = Pattern.compile("filename=\"([^\"]*)\"");
			for (int i = s.indexOf(b); i >= 0; ) {
				int h = s.indexOf("\r\n\r\n", i), next = h < 0 ? -1 : s.indexOf("\r\n" + b, h);
				if (next < 0) break;
				String head = s.substring(i, h);
				Matcher n = np.matcher(head), f = fp.matcher(head);
				if (n.find()) {
					m.put(n.group(1), s.substring(h + 4, next).getBytes(L1));
					if (f.find()) m.put(n.group(1) + ".filename", f.group(1).getBytes(L1));
				}
				i = next + 2;
			}
		} else for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8").getBytes(U));
		}
		return m;
	}

	static String query(HttpExchange x, String key) throws IOException {
		String q = x.getRequestURI().getRawQuery();
		if (q != null) for (String kv : q.split("&"))
			if (kv.startsWith(key + "=")) return URLDecoder.decode(kv.substring(key.length() + 1), "UTF-8");
		return "";
	}

	static byte[] readAll(HttpExchange x) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = x.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		// A HEAD answer tells the length (the app shows an update's size) but carries no body.
		boolean head = x.getRequestMethod().equals("HEAD");
		if (head) x.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
		x.sendResponseHeaders(code, b.length == 0 || head ? -1 : b.length);
		OutputStream o = x.getResponseBody();
		if (!head) o.write(b);
		o.close();
	}

	/** Seed lists: an entry with "Repeat": n stands for n entries ID_1..ID_n, an hour apart. */
	List<JsonObject> expand(JsonArray a, String idKey) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			JsonObject o = e.getAsJsonObject();
			int n = o.has("Repeat") ? o.get("Repeat").getAsInt() : 0;
			if (n == 0) l.add(o);
			for (int i = 1; i <= n; i++) {
				JsonObject c = o.deepCopy();
				c.remove("Repeat");
				c.addProperty(idKey, str(o, idKey) + "_" + i);
				c.addProperty("Title", str(o, "Title") + " " + i);
				try {
					SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					c.addProperty("PlayTime", f.format(new Date(f.parse(str(o, "PlayTime")).getTime() - (i - 1) * 3600000L)));
				} catch (Exception ex) { throw new RuntimeException(ex); }
				l.add(c);
			}
		}
		return l;
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	synchronized String nextId() { return String.valueOf(++seq); }

	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	static JsonPrimitive p(Object v) { return new JsonPrimitive(String.valueOf(v)); }
}
