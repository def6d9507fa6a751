// Stand-in for the smart TV (a device that can't be had here), for runs and tests on loopback
// (127.0.0.x) only. It speaks the three protocols as the library in com.welderia.supertvcommunicator
// reads and writes them: MB90 (UDP query on 4950, a TCP status port of text lines, a TCP command
// port taking one key code per connection, touchpad on TCP 4661), MB100 and MB97 (SSDP reply,
// device description with an Application-URL header, HTTP vr/... commands, status messages over a
// websocket) and MB100 v2 (HTTP POSTs to SmartCenter, answers and <event> status messages on the
// websocket at 7681). Its answers come from the small state below, which the commands change, and
// it records every command it receives. It also serves the demo channel list (demo()).
package tvstandin;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvStandIn {
	public enum Model { MB90, MB97, MB100, MB100V2 }

	/** Ports the library fixes. */
	public static final int QUERY_PORT = 4950, SSDP_PORT = 1900, TOUCHPAD_PORT = 4661, V2_WS_PORT = 7681;
	static final String SEARCH_TARGET = "urn:dial-multiscreen-org:service:dial:1";

	/** A service in the channel list, written as the library's VSMessageParser reads it. */
	public static class Channel {
		public int rsn, handle, onid = 1, tsid = 1, sid, type = 1;
		public String name;

		public Channel(int rsn, String name) {
			this.rsn = rsn;
			this.name = name;
			handle = 100 + rsn;
			sid = 1000 + rsn;
		}

		String xml() {
			return "<service rsn='" + rsn + "' name='" + name + "' handle='" + handle + "' onid='" + onid
					+ "' tsid='" + tsid + "' sid='" + sid + "' type='" + type + "'/>";
		}
	}

	/** A record or a reminder; start and end as "yyyy/MM/dd-HH:mm", the fields the TV was sent. */
	public static class Timed {
		public int id, rsn, sid;
		public String name, start, end, repeat;

		String xml(String tag) {
			// event_name must come just before start: the library's quote remover looks for that.
			return "<" + tag + " id='" + id + "' event_name='" + name + "' start='" + start + "' end='" + end
					+ "' repeat='" + repeat + "' sid='" + sid + "'/>";
		}
	}

	public final Model model;
	public final String ip;
	// Set before start(): what discovery reports and where the TV listens (a DIAL TV with a null
	// mac gives none).
	public String name, mac, softwareVersion, network = "Stand-in network";
	public int commandPort = 4630, statusPort = 4640, httpPort = 8080, wsPort = V2_WS_PORT;
	/** MB100 v2: how long after the HTTP reply the websocket answer goes out (negative: before it). */
	public int wsReplyDelayMs = 300;

	// The state. tvState is one of DEFAULT, PORTAL, TELETEXT, MEDIA_BROWSER, EPG, BACKLIGHT_OFF, STANDBY.
	public volatile int volume = 20, currentRsn = 1, keyboard, followTvError = -1, pointerX, pointerY, button;
	public volatile boolean muted, browserOpen, threeD, opera = true, followTv, followTvDevice;
	public volatile String tvState = "DEFAULT", browserUrl, ecoMode;
	public final StringBuilder typed = new StringBuilder();
	public final List<Channel> channels = new CopyOnWriteArrayList<>(defaultChannels());
	public final List<Timed> records = new CopyOnWriteArrayList<>(), reminders = new CopyOnWriteArrayList<>();
	public final Map<String, Boolean> apps = Collections.synchronizedMap(new LinkedHashMap<>());

	private final List<String> commands = new ArrayList<>();
	private int nextId = 1;
	private String digits = "";
	private long lastDigit;
	final Net net = new Net(this);

	public TvStandIn(Model model, String ip) {
		this.model = model;
		this.ip = ip;
		name = "Stand-in " + model;
		byte[] b = Net.loopback(ip).getAddress();
		mac = String.format("02:00:%02x:%02x:%02x:%02x", b[0], b[1], b[2], b[3]);
		softwareVersion = model == Model.MB90 ? "370" : "1.2.0";
		for (String app : new String[] { "OpenBrowser:1", "Netflix:1", "Skype:0", "PVR:1" }) {
			apps.put(app.split(":")[0], app.endsWith("1"));
		}
	}

	public static List<Channel> defaultChannels() {
		List<Channel> list = new ArrayList<>();
		String[] names = { "News", "Sport", "Movies", "Music", "Kids" };
		for (int i = 0; i < names.length; i++) {
			list.add(new Channel(i + 1, names[i]));
		}
		return list;
	}

	/** Starts a TV with default settings. */
	public static TvStandIn start(Model model, String ip) throws Exception {
		return new TvStandIn(model, ip).start();
	}

	public TvStandIn start() throws Exception {
		try {
			net.start();
		} catch (Exception e) {
			net.stop();
			throw e;
		}
		return this;
	}

	public void stop() {
		net.stop();
	}

	/** Serves the channel list at http://host:port/demo_channels.xml; stop it with stop(0). */
	public static HttpServer demo(String host, int port, List<Channel> channels) throws Exception {
		return Net.demo(host, port, channels);
	}

	boolean mb90() {
		return model == Model.MB90;
	}

	// ---- recorded commands

	void rec(String command) {
		synchronized (commands) {
			commands.add(command);
			commands.notifyAll();
		}
	}

	/** Every command received so far, e.g. "status GETVOLUME", "key 1016", "POST /apps/vr/remote <...>". */
	public List<String> commands() {
		synchronized (commands) {
			return new ArrayList<>(commands);
		}
	}

	public void clearCommands() {
		synchronized (commands) {
			commands.clear();
		}
	}

	/** The first recorded command containing part, waiting up to ms for it; null if none came. */
	public String waitFor(String part, long ms) throws InterruptedException {
		return waitFor(c -> c.contains(part), ms);
	}

	public String waitFor(Predicate<String> test, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		synchronized (commands) {
			while (true) {
				for (String c : commands) {
					if (test.test(c)) {
						return c;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				commands.wait(left);
			}
		}
	}

	// ---- status messages, in the form this model uses

	/** Sends a status message as is (MB100 v2 wraps it in <event>). */
	public void push(String message) {
		net.push(model == Model.MB100V2 ? "<event>" + message + "</event>" : message);
	}

	/** 0 closed, 1 widget keyboard open, 2 HTML keyboard open. */
	public synchronized void keyboard(int state) {
		keyboard = state;
		push("keyboard_open_status:" + state);
	}

	public synchronized void browser(boolean open) {
		browserOpen = open;
		push(mb90() ? "open_browser_status:" + bit(open) : "<open_browser_status value='" + bit(open) + "'/>");
	}

	public synchronized void portal(boolean on) {
		tvState = on ? "PORTAL" : "DEFAULT";
		push("tv_portal_status:" + bit(on));
	}

	public synchronized void tvState(String state) {
		tvState = state;
		push(mb90() ? "tv_state:" + mb90State() : "<tv_state value='" + mb100State() + "'/>");
	}

	public synchronized void shutDown() {
		tvState = "STANDBY";
		push("tv_status:0");
	}

	public synchronized void followTvStopped() {
		followTv = false;
		push("timeshift_started_status:0");
	}

	/** The list-changed messages exist for MB100, MB97 and v2 only; false for MB90. */
	public boolean recordsChanged() {
		return !mb90() && pushed("<record id='" + lastId(records) + "'/>");
	}

	public boolean remindersChanged() {
		return !mb90() && pushed("<timer id='" + lastId(reminders) + "'/>");
	}

	public boolean channelListChanged() {
		return !mb90() && pushed("<channel_list_changed/>");
	}

	/** The TV's question that the library answers with SETFOLLOWTVDEVICESTATUS; MB90 only. */
	public boolean askFollowTvDevice() {
		return mb90() && pushed("is_follow_tv_device_connected");
	}

	private boolean pushed(String message) {
		push(message);
		return true;
	}

	private static int lastId(List<Timed> list) {
		return list.isEmpty() ? 0 : list.get(list.size() - 1).id;
	}

	private static int bit(boolean b) {
		return b ? 1 : 0;
	}

	private int mb90State() {
		int i = Arrays.asList("EPG", "MEDIA_BROWSER", "TELETEXT", "PORTAL").indexOf(tvState);
		return i < 0 ? 0 : new int[] { 9, 12, 15, 20 }[i];
	}

	private String mb100State() {
		return tvState.equals("DEFAULT") ? "OTHER" : tvState;
	}

	// ---- discovery

	/** The reply to the MB90 query, read by TVDetector.createMB90TVFromResponse. */
	String queryReply() {
		return "vr_tv_query_rsp " + commandPort + " " + model.name().replace("V2", "").toLowerCase() + " " + mac + " "
				+ statusPort + " " + bit(threeD) + " " + bit(opera) + " " + name.trim().replaceAll("\\s+", "_") + " "
				+ softwareVersion;
	}

	String ssdpReply() {
		return "HTTP/1.1 200 OK\r\nLOCATION: http://" + ip + ":" + httpPort + "/dd.xml\r\nST: " + SEARCH_TARGET
				+ "\r\nUSN: uuid:" + mac + "::" + SEARCH_TARGET + "\r\n\r\n";
	}

	String appsUrl() {
		return "http://" + ip + ":" + httpPort + "/apps/";
	}

	/** The device description TVDetector.readMB100TV reads. */
	String description() {
		return "<?xml version=\"1.0\"?><root><locale><name>" + name.replace("&", "&amp;").replace("<", "&lt;")
				+ "</name><tv_version>" + (model == Model.MB97 ? "mb97" : "mb100") + "</tv_version><dial_version>"
				+ (model == Model.MB100V2 ? "2.0" : "1") + "</dial_version><is_3D_active>" + bit(threeD)
				+ "</is_3D_active><browser_type>" + bit(opera) + "</browser_type><software_version>"
				+ softwareVersion + "</software_version>" + (mac == null ? "" : "<mac>" + mac + "</mac>") + "</locale></root>";
	}

	// ---- commands

	private static final String[][] MB90_OPS = { { "GETINFO ACTIVECHANNELLIST", "activechannellist" },
			{ "GETSPECIALPORTALAPPS", "specialportalapps" }, { "GETVOLUME", "volume" },
			{ "GETINFO PROGRAM", "program" }, { "GETINFO TIMER_LIST", "timerlist" },
			{ "GETINFO RECORD_LIST", "recordlist" }, { "ADD_RECORD", "addrecord" }, { "ADD_TIMER", "addtimer" },
			{ "DELETE_RECORD", "deleterecord" }, { "DELETE_TIMER", "deletetimer" }, { "VOLUME", "setvolume" },
			{ "SETCHANNEL", "setcurrentchannel" }, { "SETURL", "browserseturl" },
			{ "STARTFOLLOWTV", "startfollowtv" }, { "CHANGECHANNELINFO", "changechannelinfo" },
			{ "BACKLIGHTDIM", "setdimmode" }, { "SETFOLLOWTVDEVICESTATUS", "followtvdevicestatus" } };

	/** A line on the MB90 status port: the answer line, or null or "" for none. */
	String statusLine(String line) {
		rec("status " + line);
		for (String[] op : MB90_OPS) {
			if ((line + " ").startsWith(op[0] + " ")) {
				return handle(op[1], line);
			}
		}
		return null;
	}

	/**
	 * Carries out one command, named as the MB100 paths name them (MB90 lines and v2 bodies are
	 * mapped to these names). Returns the answer, "" when the command has none, null if unknown.
	 */
	synchronized String handle(String op, String body) {
		Channel channel;
		switch (op) {
		case "activechannellist":
			return channelList(channels, network);
		case "specialportalapps":
			StringBuilder sb = new StringBuilder();
			synchronized (apps) {
				apps.forEach((app, on) -> sb.append(sb.length() > 0 ? "|" : "").append(app).append(':').append(bit(on)));
			}
			return sb.toString();
		case "volume":
			return "<volume level='" + (muted ? 0 : volume) + "'/>";
		case "program":
			channel = channel(currentRsn);
			return channel == null ? "<service/>" : channel.xml();
		case "timerlist":
			return list("timer_list", "timer", reminders);
		case "recordlist":
			return list("record_list", "record", records);
		case "addrecord":
			return add(records, body, "80003");
		case "addtimer":
			return add(reminders, body, "80044");
		case "deleterecord":
			return delete(records, body, "80003");
		case "deletetimer":
			return delete(reminders, body, "80044");
		case "setvolume":
			volume = Math.max(0, Math.min(100, num(arg(body, "level"))));
			muted = false;
			return "";
		case "setcurrentchannel":
			channel = channel(num(arg(body, "rsn")));
			if (channel != null) {
				currentRsn = channel.rsn;
			}
			return "";
		case "browserseturl":
			browserUrl = arg(body, "url");
			if (!browserOpen) {
				browser(true);
			}
			return "9876549";
		case "startfollowtv":
			if (followTvError >= 0) {
				return (mb90() ? "timeshift" : "followtv") + "_started_status:" + followTvError;
			}
			followTv = true;
			return "stream_url:rtsp://" + ip + ":" + (model == Model.MB100 || model == Model.MB100V2 ? 8554 : 5555)
					+ "/" + currentRsn;
		case "stopfollowtv":
			followTv = false;
			return "";
		case "tvstate":
			return "<tv_state value='" + mb100State() + "'/>";
		case "changechannelinfo":
			return changeChannelInfo(body);
		case "setdimmode":
			ecoMode = arg(body, "dim_value");
			return "";
		case "followtvdevicestatus":
			followTvDevice = body.trim().endsWith("1");
			return "followtv_device_status:" + bit(followTvDevice);
		case "remote":
			input(num(arg(body, "code")));
			return "";
		case "keyboard":
			input(num(arg(body, "value")));
			return "";
		case "mouseevent":
			pointerX += num(arg(body, "dx"));
			pointerY += num(arg(body, "dy"));
			button = num(arg(body, body.contains("\"buttons\"") ? "buttons" : "button"));
			return "";
		case "getwebsocketlink":
			return "ws://" + ip + ":" + wsPort + "/";
		default:
			return null;
		}
	}

	static String channelList(List<Channel> channels, String network) {
		if (channels.isEmpty()) {
			return "channel_list_size = 0";
		}
		StringBuilder sb = new StringBuilder("<active_list network='" + network + "'>");
		channels.forEach(c -> sb.append(c.xml()));
		return sb.append("</active_list>").toString();
	}

	private Channel channel(int rsn) {
		for (Channel c : channels) {
			if (c.rsn == rsn) {
				return c;
			}
		}
		return null;
	}

	private static String list(String root, String tag, List<Timed> list) {
		StringBuilder sb = new StringBuilder("<" + root + ">");
		list.forEach(t -> sb.append(t.xml(tag)));
		return sb.append("</" + root + ">").toString();
	}

	/** Answers carry the result code in the first quotes, where the parsers take it from. */
	private static String result(String code) {
		return "<result code='" + code + "'/>";
	}

	private String add(List<Timed> list, String body, String codePrefix) {
		String service = element(body, "service"), start = element(body, "start"), end = element(body, "end");
		Timed t = new Timed();
		t.rsn = num(arg(service, "rsn"));
		t.sid = num(arg(service, "sid"));
		t.name = arg(service, "event_name");
		t.start = date(start);
		t.end = date(end);
		t.repeat = arg(element(body, "pref"), "repeat");
		if (channel(t.rsn) == null) {
			return result(codePrefix + "003");
		}
		if (t.end.compareTo(t.start) <= 0) {
			return result(codePrefix + "002");
		}
		t.id = nextId++;
		list.add(t);
		return result(codePrefix + "009");
	}

	private String delete(List<Timed> list, String body, String codePrefix) {
		int id = num(arg(body, "id"));
		return result(codePrefix + (list.removeIf(t -> t.id == id) ? "009" : "000"));
	}

	private static String date(String element) {
		return arg(element, "y") + "/" + arg(element, "m") + "/" + arg(element, "d") + "-"
				+ String.format("%02d", num(arg(element, "h"))) + ":" + arg(element, "min");
	}

	private String changeChannelInfo(String body) {
		String oldService = element(body, "old_service"), newService = element(body, "new_service");
		Channel c = channel(num(arg(oldService, "rsn")));
		int newRsn = num(arg(newService, "rsn"));
		String newName = arg(newService, "channel_name");
		int code;
		if (c == null) {
			code = 8;
		} else if (newRsn != c.rsn && channel(newRsn) != null) {
			code = 4;
		} else {
			code = (newName.equals(c.name) ? 0 : 1) + (newRsn != c.rsn ? 2 : 0);
			if (code == 0) {
				code = 8;
			}
			if (currentRsn == c.rsn) {
				currentRsn = newRsn;
			}
			c.rsn = newRsn;
			c.name = newName;
		}
		return "<channel_information_is_changed='" + code + "'/>";
	}

	/** A key code (1000 and up) or a keyboard character (below 1000). */
	private void input(int code) {
		if (code < 0) {
			return;
		}
		if (code < 1000) {
			synchronized (typed) {
				if (code == 8) {
					typed.setLength(Math.max(0, typed.length() - 1));
				} else {
					typed.append((char) code);
				}
			}
		} else if (code <= 1009) {
			long now = System.currentTimeMillis();
			digits = (now - lastDigit > 2000 ? "" : digits) + (code - 1000);
			lastDigit = now;
			Channel c = channel(Integer.parseInt(digits));
			if (c != null) {
				currentRsn = c.rsn;
			}
		} else if (code == 1016 || code == 1017) {
			volume = Math.max(0, Math.min(100, volume + (code == 1016 ? 1 : -1)));
			muted = false;
		} else if (code == 1013) {
			muted = !muted;
		} else if ((code == 1032 || code == 1033) && !channels.isEmpty()) {
			int i = channels.indexOf(channel(currentRsn)) + (code == 1032 ? 1 : -1);
			currentRsn = channels.get(Math.floorMod(i, channels.size())).rsn;
		} else if (code == 1012) {
			tvState = tvState.equals("STANDBY") ? "DEFAULT" : "STANDBY";
		} else if (code == 1024) {
			followTv = false;
		}
	}

	private static final Pattern ELEMENT = Pattern.compile("<(\\w+)");

	/** The v2 command name of a SmartCenter body: <command>NAME</command> or the root element. */
	static String v2Op(String body) {
		Matcher m = ELEMENT.matcher(body);
		if (!m.find()) {
			return "";
		}
		return m.group(1).equals("command") ? body.replaceAll(".*<command>\\s*|\\s*</command>.*", "") : m.group(1);
	}

	private static String element(String body, String tag) {
		Matcher m = Pattern.compile("<" + tag + "\\s[^>]*>").matcher(body);
		return m.find() ? m.group() : "";
	}

	/**
	 * An attribute (name='v', name="v", "name":v), its XML escapes read back; without one, the last
	 * word of the body.
	 */
	static String arg(String body, String name) {
		Matcher m = Pattern.compile("[\\s<\"]" + name + "\"?\\s*[=:]\\s*(?:'([^']*)'|\"([^\"]*)\"|(-?\\w+))").matcher(body);
		if (m.find()) {
			String v = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
			return v.replace("&lt;", "<").replace("&gt;", ">").replace("&apos;", "'").replace("&quot;", "\"")
					.replace("&#10;", "\n").replace("&#13;", "\r").replace("&#9;", "\t").replace("&amp;", "&");
		}
		String[] words = body.trim().split("\\s+");
		return words[words.length - 1];
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Options: --tv MODEL@IP (mb90, mb97, mb100, mb100v2; repeatable; default one of each on
	 * 127.0.0.2 to 127.0.0.5), --name NAME, --3d, --sw VERSION (for the last --tv),
	 * --probe-address IP (where probes arrive; default the tvsearch.address property or 127.0.0.1),
	 * --demo HOST:PORT (default 127.0.0.1:8091), --no-demo. Each line on standard input is pushed
	 * as a status message, to the TV whose IP starts the line or else to all.
	 */
	public static void main(String[] args) throws Exception {
		List<TvStandIn> tvs = new ArrayList<>();
		String demo = "127.0.0.1:8091";
		for (int i = 0; i < args.length; i++) {
			TvStandIn last = tvs.isEmpty() ? null : tvs.get(tvs.size() - 1);
			switch (args[i]) {
			case "--tv":
				String[] tv = args[++i].split("@");
				tvs.add(new TvStandIn(Model.valueOf(tv[0].toUpperCase()), tv[1]));
				break;
			case "--name":
				last.name = args[++i];
				break;
			case "--3d":
				last.threeD = true;
				break;
			case "--sw":
				last.softwareVersion = args[++i];
				break;
			case "--probe-address":
				Net.probeAddress = args[++i];
				break;
			case "--demo":
				demo = args[++i];
				break;
			case "--no-demo":
				demo = null;
				break;
			default:
				System.err.println("unknown option " + args[i]);
				System.exit(2);
			}
		}
		if (tvs.isEmpty()) {
			for (Model m : Model.values()) {
				tvs.add(new TvStandIn(m, "127.0.0." + (2 + m.ordinal())));
			}
		}
		for (TvStandIn tv : tvs) {
			tv.start();
			System.out.println(tv.model + " at " + tv.ip + (tv.mb90() ? " command " + tv.commandPort + " status "
					+ tv.statusPort : " description http://" + tv.ip + ":" + tv.httpPort + "/dd.xml"));
		}
		if (demo != null) {
			demo(demo.split(":")[0], Integer.parseInt(demo.split(":")[1]), defaultChannels());
			System.out.println("demo channel list http://" + demo + "/demo_channels.xml");
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+", 2);
			for (TvStandIn tv : tvs) {
				if (words.length < 2 || !words[0].matches("[\\d.]+")) {
					tv.push(line.trim());
				} else if (tv.ip.equals(words[0])) {
					tv.push(words[1]);
				}
			}
		}
		Thread.currentThread().join();
	}
}
