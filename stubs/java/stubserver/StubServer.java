// Stand-in for every web service the app calls (its own *.example service, Endomondo, Garmin Connect, yr.no): one local server.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (TLS, self-signed certificate naming every host of
 * the hosts file), and on 127.0.0.2:443 for Garmin Connect's hosts (TLS, see RawExchange), and hands
 * each request, by its path, to the part that stands in for the called service.
 * Runs reach it through -Djdk.net.hosts.file=stubs/hosts and trust it through
 * -Djavax.net.ssl.trustStore=target/stub-server/truststore.p12 (no password needed; it is "changeit").
 * System properties: stubserver.dir (key stores, default target/stub-server), stubserver.accounts
 * (importer accounts, default stubs/importer-accounts.json).
 */
public final class StubServer implements HttpHandler {

	public static final String STORE_PASSWORD = "changeit";
	private static final String RUNNING = "stubserver.running";
	/** The address of the hosts whose replies carry cookies (Garmin Connect); see RawExchange. */
	static final String RAW_ADDRESS = "127.0.0.2";

	private static StubServer instance;

	final Tracker tracker = new Tracker();
	final Importers importers = new Importers();
	final Forecast forecast = new Forecast();
	/** The headers of the last request to each path, as received. */
	final Map<String, Headers> lastHeaders = new ConcurrentHashMap<String, Headers>();

	/** Starts the server once per JVM; later calls return at once. */
	public static synchronized void start() {
		if (instance != null || System.getProperty(RUNNING) != null) {
			return;
		}
		try {
			final StubServer stub = new StubServer();
			File dir = new File(System.getProperty("stubserver.dir", "target/stub-server"));
			final SSLContext ssl = sslContext(dir);
			final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", stub);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
			}
			// Garmin Connect's hosts (127.0.0.2 in the hosts file) set cookies: answered with the header
			// names as real servers write them (RawExchange)
			final ServerSocket garmin = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(RAW_ADDRESS));
			final ExecutorService rawPool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server-raw");
				t.setDaemon(true);
				return t;
			});
			// the servers' dispatcher threads take the daemon state of the thread that starts them,
			// so started from a daemon thread they do not keep a test JVM alive
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
				rawPool.execute(() -> {
					while (true) {
						try {
							final Socket socket = garmin.accept();
							rawPool.execute(() -> {
								try {
									stub.handle(new RawExchange(socket));
								} catch (IOException e) {
									e.printStackTrace();
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			instance = stub;
			System.setProperty(RUNNING, "true");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start: " + e, e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80 and :443, 127.0.0.2:443; trust store "
				+ new File(System.getProperty("stubserver.dir", "target/stub-server"), "truststore.p12").getAbsolutePath());
		Thread.currentThread().join();
	}

	static StubServer get() {
		start();
		if (instance == null) {
			throw new IllegalStateException("the stub server runs in another class loader of this JVM;"
					+ " keep package stubserver out of Robolectric's sandbox (doNotAcquirePackage(\"stubserver.\"))");
		}
		return instance;
	}

	// ---- calls for tests (the server's own state) ----

	/** Forgets users, trips, sessions and the state set by tests; importer accounts are read again. */
	public static void reset() {
		StubServer s = get();
		s.tracker.reset();
		s.importers.reset();
		s.lastHeaders.clear();
	}

	/** The headers of the last request received for this path; null when none came since the reset. */
	public static Headers requestHeaders(String path) {
		return get().lastHeaders.get(path);
	}

	public static void addUser(String login, String password, String facebookId) {
		get().tracker.addUser(login, password, facebookId);
	}

	public static void markDonated(String login) {
		get().tracker.setDonated(login);
	}

	public static void setCurrentVersion(int versionCode) {
		get().tracker.currentVersion = versionCode;
	}

	/** gender: "male" or "female"; the date is now. */
	public static void setBodyParams(String login, double weight, int height, int age, String gender) {
		get().tracker.setBodyParams(login, weight, height, age, gender);
	}

	public static void makeFriends(String login1, String login2) {
		get().tracker.makeFriends(login1, login2);
	}

	public static void expireFacebookToken(String facebookId) {
		get().tracker.expireFacebookToken(facebookId);
	}

	/** The user's stored trips as the mytripslist JSON text. */
	public static String trips(String login) {
		return get().tracker.tripsOf(login);
	}

	/** Number of points received on the live stream of the trip with this uuid. */
	public static int livePointCount(String uuid) {
		return get().tracker.livePointCount(uuid);
	}

	// ---- dispatch ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			lastHeaders.put(path, ex.getRequestHeaders());
			if (path.startsWith("/seam/resource/restv1/") || path.startsWith("/restMultipartTripServlet/")
					|| path.startsWith("/tracksite")) {
				tracker.handle(ex, path);
			} else if (path.startsWith("/mobile/")) {
				importers.endomondo(ex, path);
			} else if (path.startsWith("/sso/") || path.startsWith("/post-auth/") || path.startsWith("/modern")
					|| path.startsWith("/proxy/")) {
				importers.garmin(ex, path);
			} else if (path.startsWith("/weatherapi/locationforecastlts/")) {
				forecast.handle(ex);
			} else {
				send(ex, 404, "text/plain", "no such resource: " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "server error: " + e);
		} finally {
			ex.close();
		}
	}

	// ---- helpers shared by the parts ----

	static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A request header, null when absent or empty. */
	static String header(HttpExchange ex, String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null || v.isEmpty() ? null : v;
	}

	/** Query (separated by '&' or ';') or url-encoded form parameters. */
	static Map<String, String> params(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null) {
			return map;
		}
		for (String pair : text.split("[&;]")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	static Map<String, String> query(HttpExchange ex) {
		return params(ex.getRequestURI().getRawQuery());
	}

	/** The values of a cookie named in the request's Cookie headers. */
	static List<String> cookies(HttpExchange ex, String name) {
		List<String> values = new ArrayList<String>();
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String h : headers) {
				for (String c : h.split(";")) {
					String[] kv = c.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals(name)) {
						values.add(kv[1]);
					}
				}
			}
		}
		return values;
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type + "; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Sends the reply, gzip-compressed when the request accepts gzip. */
	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		// Any Accept-Encoding that mentions gzip, even "gzip;q=0", gets a gzip reply, whereas HTTP
		// lets a client refuse gzip by giving it q=0.
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(zipped);
			gz.write(data);
			gz.close();
			data = zipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	/** Host of the request, for links back to this server. */
	static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return host == null ? "www.tracker.example" : host.replaceFirst(":\\d+$", "");
	}

	// ---- TLS ----

	/** The hosts file the JVM uses, or stubs/hosts. */
	static File hostsFile() {
		return new File(System.getProperty("jdk.net.hosts.file", "stubs/hosts"));
	}

	/** Host names for the certificate: those of the hosts file. */
	static List<String> hostNames() throws IOException {
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(hostsFile().toPath())) {
			String[] parts = line.replaceFirst("#.*", "").trim().split("\\s+");
			for (int i = 1; i < parts.length; i++) {
				if (!names.contains(parts[i])) {
					names.add(parts[i]);
				}
			}
		}
		return names;
	}

	/** Loads the server key, generating it and the trust store with keytool when they are missing or older than the hosts file. */
	static SSLContext sslContext(File dir) throws Exception {
		File keyStore = new File(dir, "server.p12");
		File trustStore = new File(dir, "truststore.p12");
		if (!keyStore.exists() || !trustStore.exists() || keyStore.lastModified() < hostsFile().lastModified()) {
			dir.mkdirs();
			keyStore.delete();
			trustStore.delete();
			File cert = new File(dir, "server.crt");
			StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
			for (String name : hostNames()) {
				san.append(",dns:").append(name);
			}
			keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=stub-server", "-ext", san.toString(),
					"-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
			keytool("-exportcert", "-rfc", "-alias", "stub", "-file", cert.getPath(),
					"-keystore", keyStore.getPath(), "-storepass", STORE_PASSWORD);
			// a trust store without integrity password, so the test JVM may give trustStorePassword or not
			keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
					"-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
					"-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, STORE_PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static void keytool(String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IOException("keytool " + String.join(" ", args) + " failed: " + out);
		}
	}
}
