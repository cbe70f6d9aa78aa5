/*
 * Stand-in for the app's backend (API.ROOT, API.CMSROOT), which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver, listening on 127.0.0.1 at the port of
 * the system property nutrition.server (18080 when it is not set), through which the app reaches it.
 * It answers every URL of api/API.java that the app calls with the reply envelope
 * {"success","msg","data"}, keeps what the app sends in memory, computes what the app asks
 * (Nutrition) from the seed data file stubs/server/seed.json (Seed), and serves for each image
 * path a small PNG of one colour that follows from the path, and the download files with their
 * Content-Length; a file asked with an open Range (bytes=N-) gets its rest as 206.
 * Start it from a test with StubServer.ensureStarted().
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	/** The port of the nutrition.server setting (18080 when it is not set). */
	public static final int PORT = java.net.URI.create(System.getProperty("nutrition.server", "http://127.0.0.1:18080")).getPort();
	/** Marks a started server for the whole JVM, across the class loaders of Robolectric's sandboxes. */
	private static final String STARTED = "stubs.server.started";
	static final String PREFIX = "/nutritionserver";

	/** One route: the request in, a reply envelope (JSONObject) or a Raw body out. */
	interface Route {
		Object handle(Req q) throws Exception;
	}

	/** A body that is not JSON: an image, a file or a page. */
	static class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** The parameters of a request, from the query string and from form or multipart fields. */
	static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String path = "", host = "127.0.0.1:" + PORT;

		/** The trimmed value, "" when missing or "null". */
		String get(String k) {
			String v = p.get(k);
			return v == null || "null".equals(v.trim()) ? "" : v.trim();
		}

		/** The first number in the value ("170.0", "170cm"), or def. */
		double num(String k, double def) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?").matcher(get(k));
			return m.find() ? Double.parseDouble(m.group()) : def;
		}
	}

	private static final Map<String, Route> routes = new HashMap<String, Route>();
	private static Seed seed;

	/** Starts the server once per JVM; later calls, from any sandbox, return at once. */
	public static synchronized void ensureStarted() {
		if (System.getProperty(STARTED) != null)
			return;
		final Exception[] failed = new Exception[1];
		// Started from a daemon thread, so the server's own threads are daemons and never keep the JVM up.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					start();
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] instanceof BindException) {
			System.setProperty(STARTED, "elsewhere"); // the port is already served (an earlier start)
		} else if (failed[0] != null) {
			throw new IllegalStateException("stub server did not start", failed[0]);
		}
	}

	private static void start() throws Exception {
		seed = new Seed();
		Routes.register(routes, seed);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread th = new Thread(r, "stub-server");
			th.setDaemon(true);
			return th;
		}));
		server.createContext("/", StubServer::serve);
		server.start();
		System.setProperty(STARTED, "true");
	}

	private static void serve(HttpExchange ex) {
		try {
			Req q = parse(ex);
			Object out;
			try {
				synchronized (seed) {
					out = dispatch(q);
				}
			} catch (IllegalArgumentException e) {
				out = fail(e.getMessage());
			} catch (Exception e) {
				out = fail("服务器错误：" + e);
			}
			if (out == null) {
				send(ex, 404, "application/json;charset=utf-8", fail("没有这个接口：" + q.path).toString());
			} else if (out instanceof Raw) {
				byte[] body = ((Raw) out).body;
				String range = ex.getRequestHeaders().getFirst("Range");
				int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
				if (from > 0 && from < body.length) {
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
					send(ex, 206, ((Raw) out).type, java.util.Arrays.copyOfRange(body, from, body.length));
				} else {
					send(ex, 200, ((Raw) out).type, body);
				}
			} else {
				send(ex, 200, "application/json;charset=utf-8", out.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** Finds the reply for a path: an API route, a download, an upload, an image or a page. */
	private static Object dispatch(Req q) throws Exception {
		String path = q.path;
		if (path.startsWith(PREFIX))
			path = path.substring(PREFIX.length());
		while (path.length() > 1 && path.endsWith("/"))
			path = path.substring(0, path.length() - 1);
		Route r = routes.get(path);
		if (r != null)
			return r.handle(q);
		if (path.startsWith("/download/download/download")) {
			String name = q.get("filename");
			if (name.isEmpty())
				name = path.substring(path.lastIndexOf('/') + 1);
			byte[] file = seed.files.get(name);
			return file == null ? null : new Raw("application/octet-stream", file);
		}
		if (path.startsWith("/upload/") && seed.uploads.containsKey(path.substring(8)))
			return new Raw("image/jpeg", seed.uploads.get(path.substring(8)));
		if (path.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)"))
			return new Raw("image/png", picture(path));
		if (path.endsWith(".html"))
			return new Raw("text/html;charset=utf-8", seed.page(path).getBytes(StandardCharsets.UTF_8));
		return null;
	}

	/** A 32x32 PNG of one colour taken from the path: the same picture keeps it, others differ. */
	private static byte[] picture(String path) throws Exception {
		byte[] h = java.security.MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.getHSBColor((h[0] & 0xFF) / 256f, 0.3f + (h[1] & 0xFF) / 512f, 0.6f + (h[2] & 0xFF) / 768f));
		g.fillRect(0, 0, 32, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static JSONObject ok(String msg, Object data) throws Exception {
		return new JSONObject().put("success", true).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
	}

	static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("success", false).put("msg", msg).put("data", "");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The page pageNo (1-based) of step items; the whole list when no step comes. */
	static JSONArray page(Req q, JSONArray all) {
		int step = (int) q.num("step", 0);
		if (step <= 0)
			return all;
		int from = (Math.max(1, (int) q.num("pageNo", 1)) - 1) * step;
		JSONArray out = new JSONArray();
		for (int i = from; i < all.length() && i < from + step; i++)
			out.put(all.opt(i));
		return out;
	}

	private static Req parse(HttpExchange ex) throws Exception {
		Req q = new Req();
		q.path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host != null)
			q.host = host;
		form(q, ex.getRequestURI().getRawQuery());
		byte[] body = read(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length == 0 || type == null)
			return q;
		if (type.startsWith("multipart/")) {
			multipart(q, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			form(q, new String(body, StandardCharsets.ISO_8859_1));
		}
		return q;
	}

	private static void form(Req q, String s) throws Exception {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			q.p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
	}

	/** Splits a multipart body; a part with a filename is a file, any other a field. */
	private static void multipart(Req q, byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int end = part.indexOf("\r\n\r\n");
			if (end < 0)
				continue;
			String head = part.substring(0, end);
			String value = part.substring(end + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
			java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (!name.find())
				continue;
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (file.find()) {
				q.files.put(name.group(1), bytes);
				q.fileNames.put(name.group(1), file.group(1));
			} else {
				q.p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, Object body) throws Exception {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
