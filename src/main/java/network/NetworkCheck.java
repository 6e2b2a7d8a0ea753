package network;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkCheck {
	/** True when a network interface other than loopback is up. */
	public static boolean isAvailable() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.isUp() && !nif.isLoopback()) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
