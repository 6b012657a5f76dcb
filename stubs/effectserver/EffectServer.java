// Stand-in for the app's outside effect server, in plain Java on the JDK alone. It applies the
// effect that a frame id or an effect name picks to an uploaded photo, keeps the result under a
// task id, answers the polls for it and serves it, and serves each frame's thumbnail:
//   POST /process          image (base64 JPEG), effect (frame id), max_side  -> {"task_id":"n"}
//   GET  /result?id=n      -> {"status":"done","url":"http://host/output/n.png"}
//   POST /<effect name>    fileToUpload (base64 PNG) -> {"file_link":"n.png","task_id":"n"},
//                          or 413 for a photo of more than MAX_UPLOAD_PIXELS
//   GET  /output/n.png     the kept result
//   GET  /thumb/<frame id> the frame's effect on a sample picture
// Run: java -cp target/classes effectserver.EffectServer [port]
package effectserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class EffectServer {

	/** The effects by name; a frame id picks the one at id modulo their count. */
	static final String[] EFFECTS = { "gray", "sepia", "invert", "posterize" };

	/** Uploads by name larger than this are refused, so the app retries with a smaller one. */
	static final int MAX_UPLOAD_PIXELS = 640 * 640;

	private final HttpServer server;
	private final Map<String, byte[]> results = new ConcurrentHashMap<>();
	private final AtomicInteger nextTask = new AtomicInteger(1);

	public EffectServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts serving and returns the port. */
	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new EffectServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("Effect server at http://localhost:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String output = path.startsWith("output/") ? path.substring(7).replace(".png", "") : "";
		try {
			Map<String, String> form = readForm(exchange);
			if (path.equals("process")) {
				BufferedImage photo = readImage(form.get("image"));
				String effect = EFFECTS[(int) (Long.parseLong(form.get("effect")) % EFFECTS.length)];
				int maxSide = Integer.parseInt(form.getOrDefault("max_side", "0"));
				reply(exchange, 200, "{\"task_id\":\"" + keep(fit(apply(effect, photo), maxSide)) + "\"}");
			} else if (path.equals("result") && results.containsKey(form.get("id"))) {
				String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/output/" + form.get("id") + ".png";
				reply(exchange, 200, "{\"status\":\"done\",\"url\":\"" + url + "\"}");
			} else if (results.containsKey(output)) {
				send(exchange, 200, "image/png", results.get(output));
			} else if (path.startsWith("thumb/")) {
				String effect = EFFECTS[(int) (Long.parseLong(path.substring(6)) % EFFECTS.length)];
				send(exchange, 200, "image/png", png(apply(effect, sample())));
			} else if (Arrays.asList(EFFECTS).contains(path)) {
				BufferedImage photo = readImage(form.get("fileToUpload"));
				if (photo.getWidth() * photo.getHeight() > MAX_UPLOAD_PIXELS) {
					reply(exchange, 413, "too large");
					return;
				}
				String id = keep(apply(path, photo));
				reply(exchange, 200, "{\"file_link\":\"" + id + ".png\",\"task_id\":\"" + id + "\"}");
			} else
				reply(exchange, 404, "not found");
		} catch (Exception e) {
			reply(exchange, 400, String.valueOf(e));
		}
	}

	/** The query's fields, and a POST's form fields. */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String text = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
		if (exchange.getRequestMethod().equals("POST"))
			text += "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static BufferedImage readImage(String base64) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
		if (image == null)
			throw new IOException("not an image");
		return image;
	}

	private String keep(BufferedImage result) throws IOException {
		String id = String.valueOf(nextTask.getAndIncrement());
		results.put(id, png(result));
		return id;
	}

	static BufferedImage apply(String effect, BufferedImage photo) {
		BufferedImage out = new BufferedImage(photo.getWidth(), photo.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < photo.getHeight(); y++)
			for (int x = 0; x < photo.getWidth(); x++) {
				int rgb = photo.getRGB(x, y);
				int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
				int gray = (r * 299 + g * 587 + b * 114) / 1000;
				switch (effect) {
				case "gray":
					r = g = b = gray;
					break;
				case "sepia":
					int sr = Math.min(255, (r * 393 + g * 769 + b * 189) / 1000);
					int sg = Math.min(255, (r * 349 + g * 686 + b * 168) / 1000);
					b = Math.min(255, (r * 272 + g * 534 + b * 131) / 1000);
					r = sr;
					g = sg;
					break;
				case "invert":
					r = 255 - r;
					g = 255 - g;
					b = 255 - b;
					break;
				default:
					r = (r & 0xC0) | 0x20;
					g = (g & 0xC0) | 0x20;
					b = (b & 0xC0) | 0x20;
				}
				out.setRGB(x, y, (r << 16) | (g << 8) | b);
			}
		return out;
	}

	/** Scales the image down so that its longer side is at most maxSide; 0 keeps it. */
	static BufferedImage fit(BufferedImage image, int maxSide) {
		int side = Math.max(image.getWidth(), image.getHeight());
		if (maxSide <= 0 || side <= maxSide)
			return image;
		int width = Math.max(1, image.getWidth() * maxSide / side), height = Math.max(1, image.getHeight() * maxSide / side);
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = out.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		graphics.drawImage(image, 0, 0, width, height, null);
		graphics.dispose();
		return out;
	}

	/** The picture that thumbnails show the effects on: a colour gradient. */
	private static BufferedImage sample() {
		BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 128; y++)
			for (int x = 0; x < 128; x++)
				image.setRGB(x, y, (x * 2 << 16) | (y * 2 << 8) | (255 - x));
		return image;
	}

	private static byte[] png(BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, status == 200 ? "application/json" : "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
