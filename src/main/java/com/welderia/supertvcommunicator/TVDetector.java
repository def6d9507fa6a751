/*
 * Discovers TVs on the local network with two kinds of UDP probe and turns the replies into TV
 * objects. run opens two broadcast-enabled sockets and builds a vendor query aimed at the subnet
 * broadcast address and an SSDP M-SEARCH for the DIAL service. It then starts single-thread
 * executors: one resends the probes every five seconds until the probing duration passes, and up
 * to two block on receive, one per socket. Replies are checked against tvList by IP address,
 * numbered from a shared counter and posted to the listener on the main thread. stopTVSearch
 * closes both sockets, which ends the listening loops.
 */
package com.welderia.supertvcommunicator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class TVDetector implements Runnable {
	/**
	 * When false, only the vendor listener is started; sendProbes still sends the M-SEARCH either
	 * way.
	 */
	private final boolean ENABLE_MB100_DETECTION = true;
	/**
	 * Bound to the main looper, so every listener callback posted through it runs on the UI
	 * thread, whichever worker thread found the TV.
	 */
	private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
	
	private static final String TAG = "TVDetector";

	/** DIAL search target sent in M-SEARCH requests and expected in ST headers */
	private static final String SEARCH_TARGET = "urn:dial-multiscreen-org:service:dial:1";
	/** Response header carrying the DIAL application URL */
	private static final String HEADER_APPLICATION_URL = "Application-URL";
	/** System property that points both probes at one address, such as this machine's loopback */
	private static final String SEARCH_ADDRESS_PROPERTY = "tvsearch.address";

	/** Whether probes are being sent and responses are being listened for. */
	private boolean sendingProbes = false;

	/** The maximum time in milliseconds that self detection process will take. */
	private int probingDuration = 10000;
	/** Number of online TVs */
	private int numberOfTVs = 0;
	/** Dispatch TV found events to this listener */
	public TVDetectionListener tvDetectorListener;
	/** The prefix of the messages from other TVs in the local network */
	private final String MB90_BROADCAST_PREFIX = "vr_tv";

	/** Port of the MB90 server, waiting for broadcasted packets */
	private static final int MB90_SERVER_PORT = 4950;
	/** UDP Socket for sending the broadcasted packet in the network */
	private DatagramSocket mb90Socket = null;

	/** The prefix of the messages from MB100 and up TVs in the local network */
	private final String MB100_BROADCAST_PREFIX = "HTTP/1.1 200 OK";

	/**
	 * Standard SSDP port; replies come back to the ephemeral port of mb100Socket, the socket that
	 * sent the request.
	 */
	private static final int MB100_SERVER_PORT = 1900;
	/** UDP Socket for sending the broadcasted packet in the network */
	private DatagramSocket mb100Socket = null;
	/**
	 * Built once per run and resent unchanged on each round of the probing loop.
	 */
	private DatagramPacket mb90SendPacket;
	private DatagramPacket mb100SendPacket;
	public static final String VERSION_NAME_MB70 = "mb70";
	public static final String VERSION_NAME_MB90 = "mb90";
	public static final String VERSION_NAME_MB97 = "mb97";
	public static final String VERSION_NAME_MB100 = "mb100";

	/** Broadcast address for TCP TVs */
	private InetAddress mb90BroadcastIpAddress;
	private Context context;
	/**
	 * Created anew by each run; appended to under the detector's monitor by both listeners and
	 * searched by findByIpAddress.
	 */
	private ArrayList<TV> tvList;

	/**
	 * Constructor.
	 */
	public TVDetector(TVDetectionListener tvDetectorListener, Context context,
			int duration) {
		this.tvDetectorListener = tvDetectorListener;
		this.context = context;
		this.probingDuration = duration;
	}

	public TVDetector(TVDetectionListener tvDetectorListener, Context context) {
		// Defaults the probing duration to 10000 ms.
		this(tvDetectorListener, context, 10000);
	}

	/**
	 * Background operations and state changes related to the UI is done in this
	 * method.
	 */
	public void run() {
		tvList = new ArrayList<TV>();
		// Must be true before the three loops start, since each tests it first and would otherwise
		// exit at once.
		this.sendingProbes = true;
		Log.d(TAG, "Background operations start");

		try {
			// Both sockets bind to ephemeral ports, so replies arrive on the same socket that sent
			// the matching probe; setBroadcast is what permits sending to a subnet broadcast
			// address.
			this.mb90Socket = new DatagramSocket();
			this.mb90Socket.setBroadcast(true);

			this.mb100Socket = new DatagramSocket();
			this.mb100Socket.setBroadcast(true);
		} catch (SocketException e) {
			Log.d(TAG, "SocketException while setting broadcast(true)");
			e.printStackTrace();
		}

		InetAddress ip = Util.getIpAddress();

		mb90BroadcastIpAddress = Util.getBroadcast(ip);
		if (System.getProperty(SEARCH_ADDRESS_PROPERTY) != null) {
			// The port is ignored and only the resolved address is kept; if the name cannot be
			// resolved getAddress returns null, and sendProbes then skips the vendor probe.
			mb90BroadcastIpAddress = new InetSocketAddress(System.getProperty(SEARCH_ADDRESS_PROPERTY), 0).getAddress();
		}

		Log.d(TAG, "Broadcast address for TCP TVs = " + mb90BroadcastIpAddress);

		// Must follow the address setup above, because createMb90Packet reads
		// mb90BroadcastIpAddress when it builds the packet.
		mb90SendPacket = createMb90Packet();
		mb100SendPacket = createMb100Packet();

		// Each of these calls hands its loop to an executor and returns at once, so run finishes
		// quickly.
		sendProbes();
		startListening();
		if (ENABLE_MB100_DETECTION) {
			startListeningMB100();
		}
	}

	private void publishProgress(final TV tv) {
		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				tvDetectorListener.onTVFound(tv);
			}
		});
	}

	private void sendProbes() {
		Log.d(TAG, "sendProbes");
		// A fresh executor per call; shutdown right after execute lets its thread end once the
		// task returns.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				uiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						tvDetectorListener.onTvDetectionStarted();
					}
				});
				// elapsedTime starts at 0, so the first round always sends. With the default 10000
				// ms, rounds run at about 0 and 5 s, and at about 10 s only if no more than 10000
				// ms have passed yet, so the search lasts roughly 10 to 15 s.
				long startTime, elapsedTime = 0;
				startTime = System.currentTimeMillis();
				while (sendingProbes) {
					Log.d(TAG, "Sending probes inside while");
					if (elapsedTime > probingDuration) {
						Log.d(TAG, "Breaking probe while");
						break;
					}
					try {
						// The M-SEARCH goes out even when the broadcast address is null; only the
						// vendor probe depends on it.
						mb100Socket.send(mb100SendPacket);
						if (mb90BroadcastIpAddress != null) {
							mb90Socket.send(mb90SendPacket);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					try {
						// A stop requested by another thread is noticed only after this sleep
						// ends.
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					elapsedTime = System.currentTimeMillis() - startTime;
					Log.d(TAG, "Elapsed time = " + elapsedTime);
				}
				Log.d(TAG, "Ending probes");
				// Closing the sockets here makes the blocked receive calls throw, which is what
				// ends both listening loops. A search a caller already stopped is not reported again.
				if (sendingProbes) stopTVSearch(true);
			}
		});
		executor.shutdown();
	}

	private DatagramPacket createMb90Packet() {
		/*
		 * The packets are identical for every client tv, because we do not know
		 * which TV is target system.
		 */
		String sentence = "vr_query_tv_version_782";
		byte[] sendData = sentence.getBytes();
		// If mb90BroadcastIpAddress is null the packet is still built, but sendProbes never sends
		// it.
		return new DatagramPacket(sendData, sendData.length,
				mb90BroadcastIpAddress, MB90_SERVER_PORT);
	}

	private DatagramPacket createMb100Packet() {
		// SSDP discovery request: MX 10 lets devices delay their answer by up to 10 seconds, ST
		// limits answers to DIAL devices, and the empty line ends the headers.
		String sentence = "M-SEARCH * HTTP/1.1\r\n"
				+ "HOST: 239.255.255.250:1900\r\n" + "MAN: \"ssdp:discover\"\r\n"
				+ "MX: 10\r\n" + "ST: " + SEARCH_TARGET + "\r\n"
				+ "\r\n";

		byte[] sendData = sentence.getBytes();
		InetAddress ipAddress = null;
		try {
			// Defaults to the SSDP multicast group; the same system property used for the vendor
			// probe redirects it.
			ipAddress = InetAddress.getByName(System.getProperty(SEARCH_ADDRESS_PROPERTY, "239.255.255.250"));
		} catch (UnknownHostException e) {
			Log.d(TAG, "Unknown host");
			e.printStackTrace();
		}
		return new DatagramPacket(sendData, sendData.length, ipAddress,
				MB100_SERVER_PORT);
	}

	private void startListening() {
		Log.d(TAG, "Listening for TCP-implemented TVs");
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				while (sendingProbes) {
					Log.d(TAG, "Waiting for response from a TCP-TV");
					try {
						// A new zeroed buffer per receive; the String is built from the whole
						// buffer, and trim strips the trailing zero bytes along with whitespace.
						byte[] receiveData = new byte[4096];
						DatagramPacket receivePacket = new DatagramPacket(
								receiveData, receiveData.length);

						mb90Socket.receive(receivePacket);
						// For a received packet InetAddress.toString gives "/a.b.c.d", so
						// substring(1) drops the slash and leaves the literal address that
						// findByIpAddress compares.
						final String ipAddress = receivePacket.getAddress()
								.toString().substring(1);

						// Repeated probes make a TV answer several times; only the first reply
						// from an address becomes a TV.
						if (findByIpAddress(ipAddress) == null) {
							String modifiedSentence = new String(
									receivePacket.getData()).trim();
							Log.d(TAG, "TCP TV response = " + modifiedSentence);

							TV tv = null;
							// isTCPTV rejects replies naming MB1.. or MB97 versions, which this
							// listener leaves to the DIAL listener.
							if (modifiedSentence.contains(MB90_BROADCAST_PREFIX) &&
									isTCPTV(modifiedSentence)) {
								// An IOException from the follow-up query in
								// createMB90TVFromResponse is not caught here; it reaches the
								// outer catch and ends this listener.
								try {
									tv = createMB90TVFromResponse(modifiedSentence,
											ipAddress);
								} catch (RuntimeException e) {
									// A short or malformed reply is skipped, and listening goes on.
								}
							} else {
								Log.d(TAG,
										"The message came from a DIAL-implemented TV. Skipping. "
												+ modifiedSentence);
							}

							if (tv != null) {
								// The numberOfTVs counter is shared by both listeners, so IDs
								// start at 1 in discovery order; both take turns on the detector.
								synchronized (TVDetector.this) {
									tv.setTvId(++numberOfTVs);
									tvList.add(tv);
								}
								// Published outside the lock; the TV is already in tvList, so a
								// later reply from its address is ignored.
								publishProgress(tv);
							}
						}
						// Only an exception from the block above gets past this continue to the
						// break.
						continue;
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Any receive error ends listening
					break;
				}
			}
		});
		executor.shutdown();
	}

	/**
	 * Returns false only for a vr_tv_query_rsp reply with more than four space-separated fields
	 * whose third field starts with MB1 or contains MB97, ignoring case. Every other input,
	 * including strings shorter than 15 characters that make substring throw, counts as a TCP TV.
	 * Example: "vr_tv_query_rsp 5000 mb100 x 5001" gives false; the same with mb90 gives true.
	 */
	private boolean isTCPTV(String tvResponse) {
		try {
			if (tvResponse.substring(0, 15).compareTo("vr_tv_query_rsp") == 0) {
				String[] tvInfoString = tvResponse.split(" ");
				if (tvInfoString.length > 4) {
					String version = tvInfoString[2];
					if (version.toUpperCase().startsWith("MB1")) {
						// version is MB100 or MB110
						return false;
					} else if (version.toUpperCase().contains("MB97")) {
						// version is MB97
						return false;
					} else {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Mirrors startListening on the SSDP socket: any reply containing the HTTP 200 status line is
	 * parsed as a DIAL answer, and IDs come from the same counter.
	 */
	private void startListeningMB100() {
		Log.d(TAG, "Listening for Dial-implemented TVs");

		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				while (sendingProbes) {
					Log.d(TAG, "Waiting for response from a Dial-TV");
					try {
						byte[] receiveData = new byte[4096];
						DatagramPacket receivePacket = new DatagramPacket(
								receiveData, receiveData.length);
						mb100Socket.receive(receivePacket);
						final String ipAddress = receivePacket.getAddress()
								.toString().substring(1);
						if (findByIpAddress(ipAddress) == null) {
							String modifiedSentence = new String(
									receivePacket.getData()).trim();
							Log.d(TAG, "Dial TV response = " + modifiedSentence);
							TV tv = null;
							if (modifiedSentence.contains(MB100_BROADCAST_PREFIX)) {
								// Fetches the device description over HTTP on this thread, so
								// nothing more is received until it returns.
								tv = createMB100TVFromResponse(
										modifiedSentence, ipAddress);
							}

							if (tv != null) {
								synchronized (TVDetector.this) {
									tv.setTvId(++numberOfTVs);
									tvList.add(tv);
								}
								publishProgress(tv);
							}
						}
						continue;
					} catch (SocketException e) {
						e.printStackTrace();
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Any receive error ends listening
					break;
				}
			}
		});
		executor.shutdown();
	}

	/**
	 * Scans the SSDP reply line by line for the LOCATION value and for an ST line naming the DIAL
	 * search target; both are required before the description is fetched. Header names are matched
	 * case-sensitively.
	 */
	public static MB100TV createMB100TVFromResponse(String response, String ipAddress) {
		MB100TV tv = null;
		
		String[] tokens = response.split("\\n");
		String locationTag = "LOCATION";
		String stTag = "ST";
		String location = null;
		boolean foundSt = false;
		
		for (int i = 0; i < tokens.length; ++i) {
			String token = tokens[i].trim();
			if (token.startsWith(locationTag)) {
				location = token.substring(locationTag.length() + 2).trim();
			} else if (token.startsWith(stTag) && token.substring(stTag.length() + 2).trim().equals(SEARCH_TARGET)) {
				foundSt = true;
			}
		}
		
		// If either part is missing, the result is null and the listener adds nothing.
		if (foundSt && location != null) {
			tv = getDeviceDescription(location);
			if (tv != null) {
				// The sender address of the UDP reply, not the host in LOCATION, becomes the TV's
				// IP, which is the value findByIpAddress compares against.
				tv.setIpAddress(ipAddress);
			}
		} else {
			Log.w(TAG, "Malformed response: " + response);
		}
		
		return tv;
	}

	/**
	 * Fetches the device description from the given location.
	 *
	 * @return the TV built from the description, or null on failure
	 */
	static MB100TV getDeviceDescription(String location) {
		final String tag = "getDeviceDescription";
		MB100TV tv = null;
		
		DefaultHttpClient client = HttpUtilities.createHttpClient();
		HttpGet getDeviceDescription = new HttpGet(location);
		
		try {
			HttpResponse response = client.execute(getDeviceDescription);
			if (response != null) {
				int statusCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, tag + " Http status code = " + statusCode);
				// Any status other than 200 leaves tv null.
				if (statusCode == 200) {
					HttpEntity entity = response.getEntity();
					String appsUrl = null;
					// Application-URL is read from the description response, not from the SSDP
					// reply; when absent, appsUrl stays null.
					Header appsUrlHeader = response.getLastHeader(HEADER_APPLICATION_URL);
					
					if (appsUrlHeader != null) {
						appsUrl = appsUrlHeader.getValue();
						Log.d(TAG, "appsUrl = " + appsUrl);
					} 
						
					MB100Info info = new MB100Info(appsUrl, EntityUtils.toString(entity).trim());
					tv = convertMB100InfoToTV(info);
				}
			}
		} catch (Exception e) {
			// Network and runtime failures are printed and the method returns null; the finally
			// block shuts the client down on every path.
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		return tv;
	}
	
	/**
	 * Parses the device description XML into a TV.
	 *
	 * @return the TV read from the "locale" element, or null if none was found
	 */
	private static MB100TV convertMB100InfoToTV(MB100Info info) {
		Log.d(TAG, "dd.xml = " + info.deviceDescription);
		MB100TV tv = null;
		try {
			XmlPullParser xpp = Xml.newPullParser();
			// With namespace processing off, getName returns the raw tag text, so matching is on
			// the literal names root and locale.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xpp.setInput(new StringReader((info.deviceDescription)));
			xpp.nextTag();
			// If the document element is not root, require throws and null is returned.
			xpp.require(XmlPullParser.START_TAG, null, "root");
			// Walks only root's direct children: each child is either read as locale or skipped
			// whole, so the END_TAG that ends this loop is root's own.
			while (xpp.next() != XmlPullParser.END_TAG) {
				if (xpp.getEventType() == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					if (name.equals("locale")) {
						// If several locale elements appear, the last one read is returned.
						tv = readMB100TV(xpp);
						tv.setAppsUrl(info.appsUrl);
						tv.setOnline(true);
					} else {
						skip(xpp);
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tv;
	}

	/**
	 * Carries the Application-URL value and the raw description body from getDeviceDescription to
	 * convertMB100InfoToTV.
	 */
	static class MB100Info {
		private String appsUrl;
		private String deviceDescription;
		
		public MB100Info(String appsUrl, String deviceDescription) {
			this.appsUrl = appsUrl;
			this.deviceDescription = deviceDescription;
		}
	}

	/**
	 * Parses like isTCPTV but is true only when the third field equals tvVersion ignoring case;
	 * short, malformed or non-matching input gives false. Example: "vr_tv_query_rsp 5000 mb90 x
	 * 5001" with "MB90" is true.
	 */
	public boolean doesVRQueryResponseBelongToVersion(String vrQueryResponse,
			String tvVersion) {
		try {
			if (vrQueryResponse.substring(0, 15).compareTo("vr_tv_query_rsp") == 0) {

				String[] tvInfoString = vrQueryResponse.split(" ");
				if (tvInfoString.length > 4) {
					String version = tvInfoString[2];
					if (version.equalsIgnoreCase(tvVersion)) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Fields of a vr_tv_query_rsp reply by index: 1 port, 3 MAC, 4 status port, optional 5 3D flag
	 * and 6 browser, then name words and the software version last. Example: "vr_tv_query_rsp 5000
	 * MB90 mac 5001 1 1 Living_Room V1" gives port 5000, status port 5001, 3D on, OPERA and the
	 * name "Living Room Smart TV".
	 */
	public static MB90TV createMB90TVFromResponse(String response,
			String ipAddress) throws IOException {
		MB90TV tv = null;
		// A reply shorter than 15 characters throws StringIndexOutOfBoundsException, as does a
		// non-numeric field in parseInt with NumberFormatException; startListening catches both as
		// RuntimeException.
		if (response.substring(0, 15).compareTo("vr_tv_query_rsp") == 0) {
			String[] tvInfoString = response.split(" ");
			if (tvInfoString.length > 4) {
				tv = new MB90TV();
				tv.setPort(Integer.parseInt(tvInfoString[1]));
				tv.setMacAddress(tvInfoString[3]);
				tv.setStatusPort(Integer.parseInt(tvInfoString[4]));
				tv.setIpAddress(ipAddress);
				tv.setOnline(true);
				tv.setRawStringResponse(response);
				if (tvInfoString.length > 5) {
					if (tvInfoString[5].equals("1")) {
						tv.setIs3DActive(true);
					} else {
						tv.setIs3DActive(false);
					}
				}
				if (tvInfoString.length > 6) {
					TV.BrowserType browser = null;
					// Values other than 0 and 1 set the browser type to null.
					int browserInt = Integer.parseInt(tvInfoString[6]);
					if (browserInt == 0) {
						browser = TV.BrowserType.ACCESS;
					} else if (browserInt == 1) {
						browser = TV.BrowserType.OPERA;
					}
					tv.setBrowserType(browser);
				}
				// Name and software version are read only with at least nine fields; with fewer,
				// the name is "Smart TV".
				if (tvInfoString.length > 8) {
					int lastWordIndex = tvInfoString.length - 1;
					String softwareVersion = tvInfoString[lastWordIndex];
					tv.setSoftwareVersionCode(TV.calculateSoftwareVersionCode(softwareVersion));
					String name = "";
					// Words from index 7 up to, not including, the last field form the name; with
					// exactly nine fields this is the single word at index 7.
					for (int i = 7; i < lastWordIndex; i++) {
						name += tvInfoString[i];
						name += " ";
					}
					if (!name.equals("")) {
						name = name.replace("_", " ");
						name += "Smart TV";
					} else {
						name = "Smart TV";
					}
					tv.setName(name);
				} else {
					tv.setName("Smart TV");
				}
			}
		} else if (response.substring(0, 23).compareTo(
				"vr_query_tv_version_782") == 0) {
			// Reached when the reply echoes the query string itself: sends "vr_query_tv" from a
			// fresh socket to the sender on port 4950 and waits for one reply.
			DatagramSocket clientSocket = new DatagramSocket();
			InetAddress ipAdress = InetAddress.getByName(ipAddress);
			byte[] receiveData = new byte[1024];
			String sentence = "vr_query_tv";
			byte[] sendData = sentence.getBytes();
			DatagramPacket sendPacket = new DatagramPacket(sendData,
					sendData.length, ipAdress, MB90_SERVER_PORT);
			DatagramPacket receivePacket = new DatagramPacket(receiveData,
					receiveData.length);
			clientSocket.send(sendPacket);
			clientSocket.receive(receivePacket);
			tv = new MB90TV();
			tv.setName("Smart TV");
			tv.setIpAddress(ipAddress);
			tv.setOnline(true);
			String modifiedSentence = new String(receivePacket.getData());
			try {
				// Characters 16 to 19 of that reply are parsed as the port; if parsing fails, the
				// port is left unset and the TV is still returned.
				int tv_port_number = Integer.parseInt(modifiedSentence
						.substring(16, 20));

				tv.setPort(tv_port_number);
			} catch (Exception e) {
				Log.d(TAG, "Exception Not Suitable TV");
			}
			clientSocket.close();
		}
		return tv;
	}

	/**
	 * Synchronized on the detector like the list appends, so a lookup never runs while a listener
	 * is adding; matches exact address strings.
	 */
	private synchronized TV findByIpAddress(String ipAddress) {
		for (TV tv : tvList) {
			if (ipAddress.compareTo(tv.getIpAddress()) == 0) {
				return tv;
			}
		}
		return null;
	}

	/**
	 * @return the tvList containing the TV objects
	 */

	public ArrayList<TV> getTVList() {
		// Returns the live list that the listeners keep appending to, not a copy.
		return tvList;
	}

	/**
	 * Closing the sockets makes blocked receive calls throw, ending both listeners; the probing
	 * loop sees sendingProbes false after its current sleep. notifyUser is passed through to
	 * onTvDetectionStopped on the main thread.
	 */
	public synchronized void stopTVSearch(final boolean notifyUser) {
		Log.d(TAG, "stopTVSearch");

		if (mb90Socket != null) {
			mb90Socket.close();
		}
		if (mb100Socket != null) {
			mb100Socket.close();
		}

		sendingProbes = false;

		uiThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				tvDetectorListener.onTvDetectionStopped(notifyUser);
			}
		});
	}

	/**
	 * Must be called on a START_TAG; consumes that element and all it contains. On <a><b/></a>
	 * depth goes 1, 2, 1, 0 and the parser stops on </a>.
	 */
	private static void skip(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	// Reads the children of a "locale" element and builds the matching TV.
	// Unknown tags are skipped.
	private static MB100TV readMB100TV(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, null, "locale");
		String name = null;
		String is3DActive = null;
		String browserType = null;
		String tvVersion = null;
		String softwareVersion = null;
		String mac = null;
		// Kept as "1" when dial_version is missing or empty.
		String dialVersion = "1";
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String tagName = parser.getName();
			if (tagName.equals("name")) {
				// Each known tag reads its text, then nextTag moves to the tag's end so the outer
				// next() reaches the next sibling; an empty element returns END_TAG here and keeps
				// the default.
				if (parser.next() == XmlPullParser.TEXT) {
					name = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tagName.equals("is_3D_active")) {
				if (parser.next() == XmlPullParser.TEXT) {
					is3DActive = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tagName.equals("browser_type")) {
				if (parser.next() == XmlPullParser.TEXT) {
					browserType = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tagName.equals("tv_version")) {
				if (parser.next() == XmlPullParser.TEXT) {
					tvVersion = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tagName.equals("software_version")) {
				if (parser.next() == XmlPullParser.TEXT) {
					softwareVersion = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tagName.equals("mac")) {
				if (parser.next() == XmlPullParser.TEXT) {
					mac = parser.getText().trim();
					parser.nextTag();
				}
			} else if (tagName.equals("dial_version")) {
				if (parser.next() == XmlPullParser.TEXT) {
					dialVersion = parser.getText().trim();
					parser.nextTag();
				}
			} else {
				skip(parser);
			}
		}

		MB100TV tv;
		// Only a tv_version of exactly "mb97" (case-sensitive) gives MB97TV; any other or missing
		// value gives MB100TV with the DIAL version.
		if (VERSION_NAME_MB97.equals(tvVersion)) {
			tv = new MB97TV();
		} else {
			tv = new MB100TV(dialVersion);
			tv.setDialVersion(dialVersion);
		}

		tv.setName(name);
		// Only the text "1" turns 3D on; missing or other values mean off.
		tv.setIs3DActive(is3DActive != null && is3DActive.equals("1") ? true : false);
		// A browser_type of "1" maps to OPERA; any other value, or none, maps to ACCESS.
		tv.setBrowserType(browserType != null && browserType.equals("1") ? TV.BrowserType.OPERA : TV.BrowserType.ACCESS);
		tv.setSoftwareVersionCode(TV.calculateSoftwareVersionCodeMB100(softwareVersion));
		tv.setMacAddress(mac);

		return tv;
	}
}
