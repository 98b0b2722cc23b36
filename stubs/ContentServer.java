/*
 * STAND-IN for the app's content server, which can't be had here. It serves the files of a
 * content folder (text files with the address it was reached at wherever they say {base}),
 * counts likes per controller and id, and serves an audio file that has a .icy file beside it
 * as a ShoutCast stream whose StreamTitle is that file's text, to a client that asks for ICY
 * metadata. It listens at the server address of the app's settings, res/raw/settings.json.
 *
 * Run from the project's root: java stubs/ContentServer.java stubs/content
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {
	static final int META_INT = 1024;
	static final Map<String, String> TYPES = Map.of("html", "text/html", "plist", "text/xml",
			"png", "image/png", "mp3", "audio/mpeg");

	private final Map<String, Integer> likes = new ConcurrentHashMap<>();
	private final File folder;

	ContentServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("Serving " + args[0] + " at " + start(new File(args[0])));
	}

	/** Starts serving folder at the settings' server address, and answers that address. */
	public static URI start(File folder) throws IOException {
		String settings = Files.readString(new File("res/raw/settings.json").toPath());
		Matcher server = Pattern.compile("\"server\":\\s*\"([^\"]+)\"").matcher(settings);
		server.find();
		URI address = URI.create(server.group(1));
		HttpServer http = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		final ContentServer content = new ContentServer(folder);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				content.answer(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return address;
	}

	void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/like")) {
			int count = likes.merge(exchange.getRequestURI().getQuery(), 1, Integer::sum);
			send(exchange, 200, "text/plain", String.valueOf(count).getBytes(StandardCharsets.UTF_8));
			return;
		}
		File file = new File(folder, path);
		if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
			send(exchange, 404, "text/plain", ("No " + path).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = TYPES.getOrDefault(path.substring(path.lastIndexOf('.') + 1), "application/octet-stream");
		byte[] body = Files.readAllBytes(file.toPath());
		if (type.startsWith("text/")) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
			body = new String(body, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
		}
		File icy = new File(file.getPath() + ".icy");
		if (icy.isFile() && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
			exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
			body = withMetadata(body, Files.readString(icy.toPath()).trim());
		}
		send(exchange, 200, type, body);
	}

	/** The audio with a metadata block after every META_INT bytes: its length in 16s, then the padded text. */
	static byte[] withMetadata(byte[] audio, String title) {
		byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
		int blocks = (text.length + 15) / 16;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int start = 0; start + META_INT <= audio.length; start += META_INT) {
			out.write(audio, start, META_INT);
			out.write(blocks);
			out.write(text, 0, text.length);
			out.write(new byte[blocks * 16 - text.length], 0, blocks * 16 - text.length);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
