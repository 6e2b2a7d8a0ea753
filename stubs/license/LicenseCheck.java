// Stand-in for the store's licence check: this build has no licence server, so it always answers unpaid.
package license;

public class LicenseCheck {
	public static boolean isPaid() {
		return false;
	}
}
