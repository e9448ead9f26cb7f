/*
 * Stand-in for the app's server (radio data, ads, screen saver, select_path, upgrade JSON and APK,
 * feedback). It answers GET with the files of the folder it is given (the path without its query;
 * a path naming a folder gets that folder's index.xml, a missing file 404) and keeps each POST body
 * as a new file under received/<path>/ in that folder. It listens on the loopback address only;
 * the JVM's -Djdk.net.hosts.file setting points the app's host names there.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class AppServer implements HttpHandler {
	public static final String INDEX = "index.xml";
	private final File root;
	private final HttpServer server;
	private final List<String> requests = new ArrayList<String>();

	public AppServer(File root, int port) throws IOException {
		this.root = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** "METHOD host/path" of every request so far, in order. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path);
		}
		if ("POST".equals(exchange.getRequestMethod())) {
			keep(path, exchange.getRequestBody());
			answer(exchange, 200, "ok".getBytes("UTF-8"));
			return;
		}
		File file = new File(root, path).getCanonicalFile();
		if (file.isDirectory()) {
			file = new File(file, INDEX);
		}
		if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile()) {
			answer(exchange, 200, Files.readAllBytes(file.toPath()));
		} else {
			answer(exchange, 404, new byte[0]);
		}
	}

	private synchronized void keep(String path, InputStream body) throws IOException {
		File folder = new File(root, "received" + path).getCanonicalFile();
		folder.mkdirs();
		String[] kept = folder.list();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = body.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Files.write(new File(folder, (kept == null ? 0 : kept.length) + 1 + ".txt").toPath(), bytes.toByteArray());
	}

	private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** AppServer FOLDER [PORT]: serves FOLDER on PORT (80) until stopped. */
	public static void main(String[] args) throws IOException {
		AppServer server = new AppServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
		server.start();
		System.out.println("AppServer serving " + server.root + " on 127.0.0.1");
	}
}
