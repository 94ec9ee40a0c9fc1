/*
 * Collects the non-loopback IP addresses of network interfaces whose names start with a given
 * prefix. getDeviceIpByNetworkInfo picks that prefix from the network's type name: a WIFI type
 * maps to "wlan" interfaces and a MOBILE type to "rmnet" ones. The addresses go into a
 * LinkedHashSet, so duplicates collapse and enumeration order is kept. IPv6 addresses have their
 * zone suffix stripped first.
 */
package com.ralrorel.utils;

import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;

public class IpUtils {

	private static final String NETWORK_PREFIX_WIFI = "WIFI";
	private static final String NETWORK_PREFIX_MOBILE = "MOBILE";

	private static final String SCOPE_MOBILE = "rmnet";
	private static final String SCOPE_WIFI = "wlan";

	/**
	 * Returns null, not an empty set, when the type name starts with neither WIFI nor MOBILE, so
	 * callers must check for null.
	 */
	public static Set getDeviceIpByNetworkInfo(NetworkInfo networkInfo) throws SocketException {
		return isNetworkTypeWifi(networkInfo) ?
				getDeviceIpWiFiData() :
				(isNetworkTypeMobile(networkInfo) ?
						getDeviceIpMobileData() : null);
	}

	/**
	 * Get device ip addresses in a mobile data
	 * @return Set of device ip addresses
	 */
	public static Set getDeviceIpMobileData() throws SocketException {
		return getDeviceIpByScope(SCOPE_MOBILE);
	}

	/**
	 * Get device ip addresses in a WiFi
	 * @return Set of device ip addresses
	 */
	public static Set getDeviceIpWiFiData() throws SocketException {
		return getDeviceIpByScope(SCOPE_WIFI);
	}

	/**
	 * Get device ip addresses
	 *
	 * @return Set of device ip addresses
	 */
	public static Set getDeviceIpByScope(String scopePrefix) throws SocketException {
		Set<String> ips = new LinkedHashSet<>();
		String ip;
		InetAddress inetAddress;

		for (Enumeration<NetworkInterface> enIfaces = NetworkInterface.getNetworkInterfaces(); enIfaces.hasMoreElements(); ) {
			NetworkInterface networkInterface = enIfaces.nextElement();
			// Matching is by prefix, so the scope "wlan" selects both wlan0 and wlan1.
			if (networkInterface.getName().startsWith(scopePrefix)) {
				for (Enumeration<InetAddress> enAddr = networkInterface.getInetAddresses(); enAddr.hasMoreElements(); ) {
					inetAddress = enAddr.nextElement();
					// exclude loopback address
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress instanceof Inet4Address
								? inetAddress.getHostAddress()
								: removeScopeFromInet6Address(inetAddress.getHostAddress());
						ips.add(ip);
					}
				}
			}

		}
		return ips;
	}

	public static String removeScopeFromInet6Address(String inet6Address) {
		// Keeps only the text before the first '%'; a string without '%' is returned as is.
		int index = inet6Address.indexOf('%');
		return index != -1 ? inet6Address.substring(0, index) : inet6Address;
	}

	/**
	 * The comparison is case-sensitive, so a type name of "wifi" would not match.
	 */
	public static boolean isNetworkTypeWifi(NetworkInfo networkInfo) {
		return networkInfo.getTypeName().startsWith(NETWORK_PREFIX_WIFI);
	}

	public static boolean isNetworkTypeMobile(NetworkInfo networkInfo) {
		return networkInfo.getTypeName().startsWith(NETWORK_PREFIX_MOBILE);
	}
}
