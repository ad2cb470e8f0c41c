// Stand-in for the map site that DaltaLio reads its tiles and searches from. It is not the
// real site: tiles are plain pictures that show their own zoom/x/y, and the search looks
// through the small place list in places.txt beside this file.
// Start: java stubs/MapSite.java [PORT] [USER:PASSWORD]   (port 8799 by default)
// With USER:PASSWORD, requests without that Proxy-Authorization login get 407.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class MapSite {
	static final Color[] MODE_COLORS = { new Color(0xF2EFE9), new Color(0x2E4A2E) };

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8799;
		String login = args.length > 1 ? "Basic " + Base64.getEncoder().encodeToString(
				args[1].getBytes(StandardCharsets.UTF_8)) : null;
		List<String> places = Files.readAllLines(Path.of(System.getProperty("places",
				Path.of("stubs", "places.txt").toString())), StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (login != null && !login.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"MapSite\"");
				reply(exchange, 407, "text/plain", "login needed\n".getBytes());
			} else if (path.equals("/tile")) {
				reply(exchange, 200, "image/png", tile(query));
			} else if (path.equals("/search")) {
				reply(exchange, 200, "text/plain; charset=UTF-8", search(places, query).getBytes(StandardCharsets.UTF_8));
			} else {
				reply(exchange, 404, "text/plain", "not found\n".getBytes());
			}
		});
		server.start();
		System.out.println("MapSite stand-in on http://127.0.0.1:" + port + "/");
	}

	static Map<String, String> parameters(String rawQuery) {
		Map<String, String> result = new HashMap<>();
		if (rawQuery != null)
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0)
					result.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		return result;
	}

	/** a 256 pixel PNG: the mode's colour, a frame, and the tile's zoom/x/y */
	static byte[] tile(Map<String, String> query) throws IOException {
		int mode = Integer.parseInt(query.getOrDefault("mode", "0")) == 1 ? 1 : 0;
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(MODE_COLORS[mode]);
		g.fillRect(0, 0, 256, 256);
		g.setColor(mode == 1 ? Color.WHITE : Color.DARK_GRAY);
		g.drawRect(0, 0, 255, 255);
		g.drawString("zoom " + query.get("zoom"), 90, 110);
		g.drawString("x " + query.get("x") + "  y " + query.get("y"), 90, 130);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** places.txt lines "name,town,latitude,longitude" whose name or town holds q and whose town holds near */
	static String search(List<String> places, Map<String, String> query) {
		String what = query.getOrDefault("q", "").toLowerCase();
		String where = query.getOrDefault("near", "").toLowerCase();
		StringBuilder result = new StringBuilder();
		for (String place : places) {
			String[] fields = place.split(",");
			if (fields.length == 4 && (fields[0].toLowerCase().contains(what) || fields[1].toLowerCase().contains(what))
					&& fields[1].toLowerCase().contains(where))
				result.append(fields[2]).append(',').append(fields[3]).append(',').append(fields[0]).append('\n');
		}
		return result.toString();
	}

	static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
