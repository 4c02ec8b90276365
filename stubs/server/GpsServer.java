/*
 * Stand-in for the GPS server that the app talks to (not to be had here): a small working
 * replacement that computes every answer from its data file (gpsdata.txt beside it) and the
 * request. It listens on 127.0.0.1:8080 (GPS server, GeoServer, update files) and 127.0.0.1:80
 * (the Baidu coordinate convert API); stubs/hosts maps the app's server names to this machine.
 *
 * Run alone from the project root:  java stubs/server/GpsServer.java [data file]
 * Tests start it in-process with GpsServer.start().
 */
package gpsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GpsServer {
	public static final String DATA = "stubs/server/gpsdata.txt";
	private static GpsServer running;

	static class User {
		String id, type, name, password;
		List<String> teams;
	}

	static class Car {
		String id, team, status, online;
		String[] info;
		List<String[]> track = new ArrayList<String[]>(); // time, rx, ry, speed, direction, wx, wy
		List<String> messages = new ArrayList<String>();
	}

	static class Session {
		User user;
		Map<String, Integer> cursor = new HashMap<String, Integer>();
	}

	private final List<String[]> servers = new ArrayList<String[]>();
	private final List<User> users = new ArrayList<User>();
	private final Map<String, String> teams = new LinkedHashMap<String, String>();
	private final Map<String, Car> cars = new LinkedHashMap<String, Car>();
	private final List<String[]> places = new ArrayList<String[]>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Path updateDir;

	public GpsServer(Path data) throws IOException {
		updateDir = data.resolveSibling("update");
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			if (f[0].equals("server")) {
				servers.add(f);
			} else if (f[0].equals("user")) {
				User u = new User();
				u.id = f[1];
				u.type = f[2];
				u.name = f[3];
				u.password = f[4];
				u.teams = f[5].isEmpty() ? new ArrayList<String>() : Arrays.asList(f[5].split(","));
				users.add(u);
			} else if (f[0].equals("team")) {
				teams.put(f[1], f[2]);
			} else if (f[0].equals("car")) {
				Car c = new Car();
				c.id = f[1];
				c.team = f[2];
				c.status = f[3];
				c.online = f[4];
				c.info = f[5].split(";");
				cars.put(c.id, c);
			} else if (f[0].equals("point")) {
				cars.get(f[1]).track.add(Arrays.copyOfRange(f, 2, f.length));
			} else if (f[0].equals("place")) {
				places.add(f);
			}
		}
	}

	/** Starts the stand-in on this machine's ports 8080 and 80, once per JVM. */
	public static GpsServer start() throws IOException {
		return start(Paths.get(DATA));
	}

	private static synchronized GpsServer start(Path data) throws IOException {
		if (running == null) {
			GpsServer server = new GpsServer(data);
			server.listen(8080);
			server.listen(80);
			running = server;
		}
		return running;
	}

	private void listen(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		start(Paths.get(args.length > 0 ? args[0] : DATA));
		System.out.println("GPS server stand-in listening on 127.0.0.1:8080 and 127.0.0.1:80");
	}

	/** The driver messages (act=85) recorded for a car. */
	public synchronized List<String> messagesFor(String carId) {
		return new ArrayList<String>(cars.get(carId).messages);
	}

	private static Map<String, String> query(String raw, Charset charset) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return q;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String sid = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null && cookie.startsWith("JSESSIONID=")) {
			sid = cookie.substring("JSESSIONID=".length());
		}
		if (sid == null || !sessions.containsKey(sid)) {
			sid = UUID.randomUUID().toString().replace("-", "");
			sessions.put(sid, new Session());
		}
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		Session session = sessions.get(sid);
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery(), Charset.forName("GB2312"));
		Charset charset = StandardCharsets.UTF_8;
		String body;
		if (path.equals("/popedom.xml")) {
			StringBuilder sb = new StringBuilder("<popedom>");
			for (String[] s : servers) {
				sb.append("<item ip=\"").append(s[1]).append("\" port=\"").append(s[2]).append("\" used=\"").append(s[3]).append("\"/>");
			}
			body = sb.append("</popedom>").toString();
		} else if (path.equals("/webgps/GisServlet")) {
			body = gis(session, q);
		} else if (path.equals("/GeoServer/WmsServlet")) {
			charset = Charset.forName("GBK");
			body = "<result><formatted_address>" + nearestPlace(q.get("lng"), q.get("lat")) + "</formatted_address></result>";
		} else if (path.equals("/ag/coord/convert")) {
			// Only x and y are read, so the conversion always runs from WGS-84 to BD-09, whereas
			// Baidu's convert API chooses the two systems by its from and to parameters.
			body = convert(q.get("x"), q.get("y"));
		} else if (Files.isRegularFile(updateDir.resolve(path.substring(1)))) {
			send(ex, 200, Files.readAllBytes(updateDir.resolve(path.substring(1))));
			return;
		} else {
			send(ex, 404, new byte[0]);
			return;
		}
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=" + charset.name());
		send(ex, 200, body.getBytes(charset));
	}

	private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String gis(Session session, Map<String, String> q) {
		String act = q.get("act");
		if ("1".equals(act)) {
			session.user = null;
			session.cursor.clear();
			for (User u : users) {
				if (u.type.equals(q.get("type")) && u.name.equals(q.get("name")) && u.password.equals(q.get("pw"))) {
					session.user = u;
					return "1;" + u.id + ";" + u.name;
				}
			}
			return "0";
		}
		if (session.user == null) {
			return "0";
		}
		if ("7".equals(act)) {
			return session.user.password.equals(q.get("pwd")) ? "1" : "0";
		}
		Car car = cars.get(q.containsKey("cid") ? q.get("cid") : q.get("carID"));
		if (car != null && !session.user.teams.contains(car.team)) {
			car = null;
		}
		StringBuilder sb = new StringBuilder("<R>");
		if ("4".equals(act)) {
			StringBuilder carRows = new StringBuilder();
			for (String team : session.user.teams) {
				int count = 0, online = 0;
				for (Car c : cars.values()) {
					if (c.team.equals(team)) {
						count++;
						online += c.online.equals("1") ? 1 : 0;
						String[] p = c.track.get(cursor(session, c));
						carRows.append("<C>").append(join(c.id, c.info[1], p[0], "1", p[1], p[2], p[3], p[4], c.status, "0", "0", p[5], p[6])).append("</C>");
					}
				}
				sb.append("<T>").append(join(team, teams.get(team), String.valueOf(online), String.valueOf(count))).append("</T>");
			}
			sb.append(carRows);
		} else if ("50".equals(act)) {
			for (Car c : cars.values()) {
				if (session.user.teams.contains(c.team) && (car == null || car == c)) {
					int i = Math.min(cursor(session, c) + 1, c.track.size() - 1);
					session.cursor.put(c.id, i);
					String[] p = c.track.get(i);
					sb.append("<D>").append(join(c.id, p[0], "1", p[1], p[2], p[3], p[4], c.status, "0", "0", p[5], p[6], c.online)).append("</D>");
				}
			}
		} else if ("58".equals(act) && car != null) {
			Date from = parse(q.get("sTime")), to = parse(q.get("eTime"));
			for (String[] p : car.track) {
				Date t = parse(p[0]);
				if (from != null && to != null && !t.before(from) && !t.after(to)) {
					sb.append("<D>").append(join(car.id, p[0], "1", p[1], p[2], p[3], p[4], car.status, "0", "0", p[5], p[6])).append("</D>");
				}
			}
		} else if ("75".equals(act) && car != null) {
			sb.append("<D>").append(String.join(";", car.info)).append("</D>");
		} else if ("85".equals(act) && car != null) {
			car.messages.add(q.get("cont"));
			return "1";
		}
		return sb.append("</R>").toString();
	}

	private static int cursor(Session session, Car c) {
		Integer i = session.cursor.get(c.id);
		return i == null ? 0 : i;
	}

	private static String join(String... fields) {
		return String.join(";", fields);
	}

	private static Date parse(String time) {
		for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" }) {
			try {
				return new SimpleDateFormat(pattern).parse(time);
			} catch (ParseException | NullPointerException e) {
				// try the next form
			}
		}
		return null;
	}

	private String nearestPlace(String lng, String lat) {
		double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
		String[] best = places.get(0);
		for (String[] p : places) {
			if (dist(p, x, y) < dist(best, x, y)) {
				best = p;
			}
		}
		return best[1];
	}

	private static double dist(String[] place, double x, double y) {
		return Math.hypot(Double.parseDouble(place[2]) - x, Double.parseDouble(place[3]) - y);
	}

	/** WGS-84 to GCJ-02 (the published Krasovsky-ellipsoid offset), then GCJ-02 to BD-09. */
	static String convert(String x, String y) {
		double lng, lat;
		try {
			lng = Double.parseDouble(x);
			lat = Double.parseDouble(y);
		} catch (NumberFormatException | NullPointerException e) {
			return "{\"error\":1}";
		}
		double a = 6378245.0, ee = 0.00669342162296594323;
		double dx = lng - 105.0, dy = lat - 35.0;
		double dLat = -100.0 + 2.0 * dx + 3.0 * dy + 0.2 * dy * dy + 0.1 * dx * dy + 0.2 * Math.sqrt(Math.abs(dx))
				+ (20.0 * Math.sin(6.0 * dx * Math.PI) + 20.0 * Math.sin(2.0 * dx * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(dy * Math.PI) + 40.0 * Math.sin(dy / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (160.0 * Math.sin(dy / 12.0 * Math.PI) + 320 * Math.sin(dy * Math.PI / 30.0)) * 2.0 / 3.0;
		double dLng = 300.0 + dx + 2.0 * dy + 0.1 * dx * dx + 0.1 * dx * dy + 0.1 * Math.sqrt(Math.abs(dx))
				+ (20.0 * Math.sin(6.0 * dx * Math.PI) + 20.0 * Math.sin(2.0 * dx * Math.PI)) * 2.0 / 3.0
				+ (20.0 * Math.sin(dx * Math.PI) + 40.0 * Math.sin(dx / 3.0 * Math.PI)) * 2.0 / 3.0
				+ (150.0 * Math.sin(dx / 12.0 * Math.PI) + 300.0 * Math.sin(dx / 30.0 * Math.PI)) * 2.0 / 3.0;
		double radLat = lat / 180.0 * Math.PI;
		double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
		double sqrtMagic = Math.sqrt(magic);
		double gLat = lat + dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
		double gLng = lng + dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
		double xPi = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
		double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
		Base64.Encoder b64 = Base64.getEncoder();
		return "{\"error\":0,\"x\":\"" + b64.encodeToString(String.valueOf(z * Math.cos(theta) + 0.0065).getBytes())
				+ "\",\"y\":\"" + b64.encodeToString(String.valueOf(z * Math.sin(theta) + 0.006).getBytes()) + "\"}";
	}
}
