package com.welderia.supertvcommunicator;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network and logging helpers of the library.
 */
class Util {

	static void logd(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * Asks the Wi-Fi manager whether the device shares its connection as a hotspot. The method is
	 * hidden, so it is called by reflection; any failure counts as not enabled.
	 */
	static boolean isTetheringEnabled(WifiManager wifiManager) {
		try {
			Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(wifiManager);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the body of the page at the URL, or null when it cannot be fetched.
	 */
	static String getStringFromURL(String url) {
		return HttpUtilities.sendHTTPGet(url);
	}

	/**
	 * Returns the first IPv4 address of this device that is not a loopback address, or null.
	 */
	static InetAddress getIpAddress() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address;
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns the broadcast address of the network the given address is on, or null.
	 */
	static InetAddress getBroadcast(InetAddress ipAddress) {
		try {
			NetworkInterface networkInterface = ipAddress == null ? null : NetworkInterface.getByInetAddress(ipAddress);
			if (networkInterface != null) {
				for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
					if (interfaceAddress.getBroadcast() != null) {
						return interfaceAddress.getBroadcast();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
