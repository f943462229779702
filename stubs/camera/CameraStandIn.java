/*
 * Stand-in for the Wi-Fi camera, a device: its HTTP interface, serving a folder that stands for
 * its SD card, with photos in photo/ and videos, each beside its same-named .jpg preview, in
 * video/. It lists, serves and deletes the real files there.
 *
 * Run: java stubs/camera/CameraStandIn.java CARD_FOLDER PORT
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CameraStandIn {

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("camera stand-in serving " + args[0] + " on port " + args[1]);
	}

	public static HttpServer start(final File card, int port) throws IOException {
		final File photos = new File(card, "photo");
		final File videos = new File(card, "video");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = query(exchange);
			String name = query.getOrDefault("name", "");
			switch (exchange.getRequestURI().getPath()) {
			case "/get_snapshot_list.cgi":
				reply(exchange, 200, snapshotList(photos).getBytes(StandardCharsets.UTF_8));
				break;
			case "/get_record_list.cgi":
				reply(exchange, 200, recordList(videos).getBytes(StandardCharsets.UTF_8));
				break;
			case "/get_record.cgi":
				File file = inside(card, query.getOrDefault("path", ""));
				if (file == null || !file.isFile())
					reply(exchange, 404, new byte[0]);
				else
					reply(exchange, 200, Files.readAllBytes(file.toPath()));
				break;
			case "/del_snapshot.cgi":
				reply(exchange, delete(inside(photos, name)) ? 200 : 404, new byte[0]);
				break;
			case "/del_record.cgi":
				boolean deleted = delete(inside(videos, name));
				if (deleted && name.contains("."))
					delete(inside(videos, name.substring(0, name.lastIndexOf('.')) + ".jpg"));
				reply(exchange, deleted ? 200 : 404, new byte[0]);
				break;
			default:
				reply(exchange, 404, new byte[0]);
			}
		});
		server.start();
		return server;
	}

	private static String snapshotList(File photos) {
		StringBuilder json = new StringBuilder();
		File[] files = sorted(photos);
		for (File file : files)
			json.append(json.length() == 0 ? "" : ",").append("{\"path\":").append(quote("/photo/" + file.getName()))
					.append(",\"name\":").append(quote(file.getName())).append('}');
		return "{\"result\":" + files.length + ",\"snapshot\":[" + json + "]}";
	}

	private static String recordList(File videos) {
		StringBuilder json = new StringBuilder();
		int count = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (File file : sorted(videos)) {
			String name = file.getName();
			if (name.endsWith(".jpg"))
				continue;
			String preview = (name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name) + ".jpg";
			String time = quote(format.format(new Date(file.lastModified())));
			json.append(count++ == 0 ? "" : ",").append("{\"path\":").append(quote("/video/" + name))
					.append(",\"name\":").append(quote(name)).append(",\"size\":").append(file.length())
					.append(",\"flag\":0,\"preview_path\":")
					.append(new File(videos, preview).isFile() ? quote("/video/" + preview) : "null")
					.append(",\"start_time\":").append(time).append(",\"end_time\":").append(time).append('}');
		}
		return "{\"result\":" + count + ",\"record\":[" + json + "]}";
	}

	private static File[] sorted(File folder) {
		File[] files = folder.listFiles(File::isFile);
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** The file at path under folder, or null when the path leads out of it. */
	private static File inside(File folder, String path) {
		try {
			File file = new File(folder, path).getCanonicalFile();
			return file.toPath().startsWith(folder.getCanonicalFile().toPath()) ? file : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean delete(File file) {
		return file != null && file.isFile() && file.delete();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return query;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
