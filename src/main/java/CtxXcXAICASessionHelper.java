import java.util.Hashtable;

/**
 * Turns the ICA values of a virtual-desktop session (the ctxreg Ica\Session keys) into the names
 * the VDA tests report: the receiver product, its category, the graphics mode and the encryption
 * level. A value of -5 means the session has no such key.
 */
public class CtxXcXAICASessionHelper {

	/**
	 * Receiver product id, as decimal text (ClientProductId "82" -> "Mac"), to the receiver's
	 * platform name.
	 */
	public static Hashtable clientProductHash = new Hashtable();

	static {
		clientProductHash.put("1", "Windows");
		clientProductHash.put("81", "Linux");
		clientProductHash.put("82", "Mac");
		clientProductHash.put("83", "iOS");
		clientProductHash.put("84", "Android");
		clientProductHash.put("257", "HTML5");
	}

	/**
	 * "Desktop" for receivers on desktop platforms, "Mobile" for those on phones and tablets, and
	 * "-" for an unknown or missing product; never null.
	 */
	public static String getClientCategory(String product) {
		if (product == null || product.trim().length() == 0 || product.equals("-")) {
			return "-";
		}
		if (product.equalsIgnoreCase("iOS") || product.equalsIgnoreCase("Android")) {
			return "Mobile";
		}
		if (clientProductHash.containsValue(product)) {
			return "Desktop";
		}
		return "-";
	}

	/** The GraphicsMode value as whole-number text; "-" when the session has none. */
	public static String getGraphicsMode(double mode) {
		if (mode < 0) {
			return "-";
		}
		return String.valueOf((long) mode);
	}

	/**
	 * The EncryptionLevel value by name: 1 Basic, 2 RC5 (128 bit) logon only, 3 RC5 (40 bit),
	 * 4 RC5 (56 bit), 5 RC5 (128 bit); other values as whole-number text, "-" when none.
	 */
	public static String getEncryptionLevel(double level) {
		if (level < 0) {
			return "-";
		}
		switch ((int) level) {
			case 1: return "Basic";
			case 2: return "RC5 (128 bit) logon only";
			case 3: return "RC5 (40 bit)";
			case 4: return "RC5 (56 bit)";
			case 5: return "RC5 (128 bit)";
			default: return String.valueOf((long) level);
		}
	}
}
