// Replacement server for the Instagram tag media API and the picture host, which can't be had
// here. It serves one folder: its files, and the posts listed in its posts.txt, one a line, newest
// first: tag, picture file, user name, likes, comments, separated by spaces.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers a tag's media path with Instagram-style JSON pages built from posts.txt, with a 400 body
 * when client_id is empty, and any other path with the folder's file.
 */
public class StubServer {

	private final File folder;
	private final HttpServer server;

	public StubServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		if (path.startsWith("/v1/tags/") && path.endsWith("/media/recent")) {
			String tag = path.substring("/v1/tags/".length(), path.length() - "/media/recent".length());
			if (query.getOrDefault("client_id", "").isEmpty()) {
				send(exchange, 400, "{\"meta\":{\"code\":400,\"error_type\":\"OAuthParameterException\","
						+ "\"error_message\":\"Missing client_id\"}}\n");
			} else {
				send(exchange, 200, media(tag, query) + "\n");
			}
			return;
		}
		File file = new File(folder, path.substring(1));
		if (path.contains("..") || !file.isFile()) {
			send(exchange, 404, "not found\n");
		} else {
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
	}

	// One page of the tag's posts: max_tag_id is the index of the page's first post among them.
	private String media(String tag, Map<String, String> query) throws IOException {
		List<String[]> posts = new ArrayList<>();
		for (String line : Files.readAllLines(new File(folder, "posts.txt").toPath())) {
			String[] post = line.trim().split("\\s+");
			if (post.length == 5 && post[0].equals(tag)) {
				posts.add(post);
			}
		}
		int start = Integer.parseInt(query.getOrDefault("max_tag_id", "0"));
		int end = Math.min(posts.size(), start + Integer.parseInt(query.getOrDefault("count", "20")));
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = start; i < end; i++) {
			String[] post = posts.get(i);
			// Each post has only a thumbnail image and links to the picture file, unlike
			// Instagram, whose posts also list larger images and link to the post's page.
			json.append(i > start ? "," : "")
					.append("{\"link\":\"").append(url()).append("/").append(post[1])
					.append("\",\"images\":{\"thumbnail\":{\"url\":\"").append(url()).append("/").append(post[1])
					.append("\"}},\"user\":{\"username\":\"").append(post[2])
					.append("\"},\"likes\":{\"count\":").append(post[3])
					.append("},\"comments\":{\"count\":").append(post[4]).append("}}");
		}
		// Pagination holds only next_max_tag_id, without the next_url Instagram also gives.
		return json.append("],\"pagination\":{\"next_max_tag_id\":")
				.append(end < posts.size() ? "\"" + end + "\"" : "null").append("}}").toString();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// Usage: StubServer FOLDER [PORT]
	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " at " + stub.url());
	}
}
