// The TV stand-in's sockets, all bound to loopback addresses: the shared probe listeners (MB90
// query on 4950 and SSDP on 1900 at the probe address, each probe handed to every TV there, which
// replies from its own address), the MB90 TCP ports, and the HTTP server and websocket of MB100,
// MB97 and v2. Also the demo channel list server.
package tvstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

class Net {
	/** Where the library's probes arrive; null means the tvsearch.address property, else 127.0.0.1. */
	static String probeAddress;
	/** Shared probe listeners by port, each with the TVs that answer there. */
	private static final Map<Integer, DatagramSocket> hubs = new HashMap<>();
	private static final Map<Integer, Set<TvStandIn>> hubTvs = new HashMap<>();
	private static final Map<Integer, Thread> hubThreads = new HashMap<>();

	private final TvStandIn tv;
	private final List<Closeable> open = new CopyOnWriteArrayList<>();
	private final List<PrintWriter> statusConnections = new CopyOnWriteArrayList<>();
	/** The threads blocked on this TV's listening sockets. */
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	private DatagramSocket udp;
	private HttpServer http;
	private WebSocketServer ws;
	private ScheduledExecutorService later;

	Net(TvStandIn tv) {
		this.tv = tv;
	}

	interface Job {
		void run() throws Exception;
	}

	static Thread thread(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (IOException e) {
				// a closed socket ends its loop
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Waits for a thread blocked on a socket that was just closed: the socket's address is only
	 * free again once that thread has left the blocking call.
	 */
	private static void await(Thread t) {
		try {
			t.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static InetAddress loopback(String ip) {
		try {
			InetAddress a = InetAddress.getByName(ip);
			if (a instanceof Inet4Address && a.isLoopbackAddress()) {
				return a;
			}
		} catch (IOException e) {
		}
		throw new IllegalArgumentException("not a loopback address: " + ip);
	}

	static InetAddress probeAddress() {
		return loopback(probeAddress != null ? probeAddress : System.getProperty("tvsearch.address", "127.0.0.1"));
	}

	void start() throws Exception {
		InetAddress address = loopback(tv.ip);
		// A TV on the probe address hears probes through the shared listener; any other TV also
		// takes probes sent straight to its own address on 4950.
		boolean onProbeAddress = address.equals(probeAddress());
		udp = new DatagramSocket(new InetSocketAddress(address, onProbeAddress ? 0 : TvStandIn.QUERY_PORT));
		open.add(udp);
		if (!onProbeAddress) {
			DatagramSocket socket = udp;
			threads.add(thread(() -> receive(socket, Set.of(tv))));
		}
		join(TvStandIn.QUERY_PORT, tv);
		// Every model takes the touchpad connection; only MB90 sends its touches over it.
		listen(address, TvStandIn.TOUCHPAD_PORT, false, s -> lines(s, line -> {
			tv.rec("touch " + line);
			tv.handle("mouseevent", line);
		}));
		if (tv.mb90()) {
			// The command port reads its one-line connections one at a time, in the order they come.
			listen(address, tv.commandPort, true, s -> lines(s, line -> {
				tv.rec("key " + line);
				tv.handle("remote", line);
			}));
			listen(address, tv.statusPort, false, this::status);
			return;
		}
		join(TvStandIn.SSDP_PORT, tv);
		later = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress(address, tv.httpPort), 0);
		http.createContext("/", this::http);
		http.start();
		CountDownLatch started = new CountDownLatch(1);
		Exception[] failure = new Exception[1];
		ws = new WebSocketServer(new InetSocketAddress(address, tv.wsPort)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				tv.rec("ws open " + handshake.getResourceDescriptor());
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				tv.rec("ws " + message);
			}

			@Override
			public void onError(WebSocket conn, Exception e) {
				if (conn == null) {
					failure[0] = e;
					started.countDown();
				}
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		ws.setReuseAddr(true);
		ws.setDaemon(true);
		ws.start();
		started.await(5, TimeUnit.SECONDS);
		if (failure[0] != null) {
			stop();
			throw failure[0];
		}
	}

	void stop() {
		synchronized (Net.class) {
			for (Map.Entry<Integer, Set<TvStandIn>> e : hubTvs.entrySet()) {
				if (e.getValue().remove(tv) && e.getValue().isEmpty()) {
					hubs.remove(e.getKey()).close();
					await(hubThreads.remove(e.getKey()));
				}
			}
			hubTvs.values().removeIf(Set::isEmpty);
		}
		for (Closeable c : open) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
		open.clear();
		threads.forEach(Net::await);
		threads.clear();
		if (http != null) {
			http.stop(0);
		}
		if (later != null) {
			later.shutdownNow();
		}
		try {
			if (ws != null) {
				ws.stop(500);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Adds the TV to the shared listener on port at the probe address, opening it if needed. */
	private static synchronized void join(int port, TvStandIn tv) throws IOException {
		if (!hubs.containsKey(port)) {
			DatagramSocket socket = new DatagramSocket(new InetSocketAddress(probeAddress(), port));
			Set<TvStandIn> tvs = new CopyOnWriteArraySet<>();
			hubs.put(port, socket);
			hubTvs.put(port, tvs);
			hubThreads.put(port, thread(() -> receive(socket, tvs)));
		}
		hubTvs.get(port).add(tv);
	}

	private static void receive(DatagramSocket socket, Set<TvStandIn> tvs) throws IOException {
		while (true) {
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			socket.receive(p);
			String text = new String(p.getData(), 0, p.getLength(), ISO_8859_1);
			for (TvStandIn tv : tvs) {
				tv.net.probe(text, p.getSocketAddress());
			}
		}
	}

	/** Answers a probe from this TV's own address, to the port it came from. */
	private void probe(String text, SocketAddress from) throws IOException {
		tv.rec("udp " + text.trim());
		String reply = text.startsWith("vr_query_tv") ? tv.queryReply()
				: !tv.mb90() && text.startsWith("M-SEARCH") && text.contains(TvStandIn.SEARCH_TARGET) ? tv.ssdpReply()
				: null;
		if (reply != null) {
			byte[] b = reply.getBytes(ISO_8859_1);
			udp.send(new DatagramPacket(b, b.length, from));
		}
	}

	private void listen(InetAddress address, int port, boolean inTurn, Consumer<Socket> handler) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(address, port));
		open.add(server);
		threads.add(thread(() -> {
			while (true) {
				Socket s = server.accept();
				open.add(s);
				if (inTurn) {
					handler.accept(s);
				} else {
					thread(() -> handler.accept(s));
				}
			}
		}));
	}

	/** Hands each non-empty line to each, then closes the socket. */
	private void lines(Socket s, Consumer<String> each) {
		try (Socket socket = s;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty()) {
					each.accept(line.trim());
				}
			}
		} catch (IOException e) {
		}
		open.remove(s);
	}

	/** An MB90 status connection: each query line gets its answer line; pushes go to all. */
	private void status(Socket s) {
		PrintWriter out;
		try {
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8));
		} catch (IOException e) {
			return;
		}
		statusConnections.add(out);
		lines(s, line -> {
			String answer = tv.statusLine(line);
			if (answer != null && !answer.isEmpty()) {
				send(out, answer);
			}
		});
		statusConnections.remove(out);
	}

	private static void send(PrintWriter out, String line) {
		synchronized (out) {
			out.print(line + "\n");
			out.flush();
		}
	}

	void push(String message) {
		if (tv.mb90()) {
			statusConnections.forEach(out -> send(out, message));
		} else if (ws != null) {
			ws.broadcast(message);
		}
	}

	private void http(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		// The body is read in the charset its Content-Type names; HTTP's default is ISO-8859-1.
		String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
		String body = new String(x.getRequestBody().readAllBytes(), type.contains("charset=utf-8") ? UTF_8 : ISO_8859_1);
		tv.rec(x.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
		String answer = null;
		if (path.equals("/dd.xml")) {
			x.getResponseHeaders().add("Application-URL", tv.appsUrl());
			answer = tv.description();
		} else if (tv.model == TvStandIn.Model.MB100V2 && path.equals("/apps/SmartCenter")) {
			// v2 answers come on the websocket, a little after the HTTP reply, when the library
			// has begun waiting for them.
			String wsAnswer = tv.handle(TvStandIn.v2Op(body), body);
			if (wsAnswer != null && !wsAnswer.isEmpty()) {
				later.schedule(() -> ws.broadcast(wsAnswer), Math.max(0, tv.wsReplyDelayMs), TimeUnit.MILLISECONDS);
				// A negative delay: the HTTP reply goes out that long after the websocket answer.
				LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(-tv.wsReplyDelayMs));
			}
			answer = wsAnswer == null ? null : "";
		} else if (tv.model != TvStandIn.Model.MB100V2 && path.startsWith("/apps/vr/")) {
			answer = tv.handle(path.substring(9), body);
		}
		reply(x, answer);
	}

	private static void reply(HttpExchange x, String answer) throws IOException {
		byte[] b = (answer == null ? "not found" : answer).getBytes(UTF_8);
		x.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		x.sendResponseHeaders(answer == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	static HttpServer demo(String host, int port, List<TvStandIn.Channel> channels) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(loopback(host), port), 0);
		server.createContext("/demo_channels.xml", x -> reply(x, TvStandIn.channelList(channels, "Demo")));
		server.start();
		return server;
	}
}
