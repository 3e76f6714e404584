/*
 * Stand-in for the publisher's message server, which can't be had here. It answers the app's
 * GET /api/mobilemessage/getlastmessages from the messages held in a file given at its start
 * (read again on each request, so a run can write it): one message a line, as
 * id TAB publish date TAB title TAB text. It returns the messages whose id is above LastSeenId,
 * as records with "Id", "Title", "Text", "PublishDate" and "ViewCount", and counts a view for
 * each id listed in SeenMessages.
 *
 * Run: java stubs/messageserver/MessageServer.java FILE PORT
 */
package messageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class MessageServer {
	private final File file;
	private final Map<Integer, Integer> views = new HashMap<Integer, Integer>();

	private MessageServer(File file) {
		this.file = file;
	}

	public static HttpServer start(File file, int port) throws IOException {
		final MessageServer m = new MessageServer(file);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/mobilemessage/getlastmessages", m::answer);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer s = start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Message server on http://127.0.0.1:" + s.getAddress().getPort());
	}

	private static Map<String, String> query(String q) {
		Map<String, String> r = new HashMap<String, String>();
		if (q != null)
			for (String p : q.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					r.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
			}
		return r;
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private synchronized void answer(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		for (String id : q.getOrDefault("SeenMessages", "").split(","))
			if (id.trim().matches("0*[1-9]\\d*"))
				views.merge(Integer.valueOf(id.trim()), 1, Integer::sum);
		int last = Integer.parseInt(q.getOrDefault("LastSeenId", "0").trim());
		StringBuilder out = new StringBuilder("[");
		if (file.exists())
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t", 4);
				if (f.length < 4)
					continue;
				int id = Integer.parseInt(f[0].trim());
				if (id <= last)
					continue;
				out.append(out.length() > 1 ? "," : "").append("{\"Id\":").append(id)
						.append(",\"Title\":").append(quote(f[2])).append(",\"Text\":").append(quote(f[3]))
						.append(",\"PublishDate\":").append(quote(f[1]))
						.append(",\"ViewCount\":").append(views.getOrDefault(id, 0)).append("}");
			}
		byte[] body = out.append("]").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}
}
