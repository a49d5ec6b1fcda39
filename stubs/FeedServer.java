/*
 * Stand-in for the job site's feed server, which can't be reached here; it is no part of the app.
 * `java stubs/FeedServer.java PORT DIR` answers GET /category/NAME/feed/ on 127.0.0.1:PORT with
 * DIR/NAME.xml, or 404 where there is none. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so a request line may hold the whole URL.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedServer {
	private static final Pattern FEED = Pattern.compile("/category/([^/]+)/feed/?");

	/**
	 * Port 0 takes a free one; the server's address tells which.
	 */
	public static HttpServer start(int port, Path dir) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			// The path of the request URI, whether the line held "/category/..." or the whole URL.
			Matcher m = FEED.matcher(exchange.getRequestURI().getPath());
			Path file = m.matches() ? dir.resolve(m.group(1) + ".xml") : null;
			if (!"GET".equals(exchange.getRequestMethod()) || file == null
					|| !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", "application/rss+xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Serving " + args[1] + " on 127.0.0.1:"
				+ server.getAddress().getPort());
	}
}
