import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A local table of where IP addresses are, kept in an XML file:
 *
 * <pre>
 * &lt;GeoLocations&gt;
 *   &lt;Location ip="10.1.0.0-10.1.255.255" country="India" state="Tamil Nadu" city="Chennai"
 *       region="South" latitude="13.08" longitude="80.27"/&gt;
 *   &lt;Default country="-" state="-" city="-" region="-" latitude="-" longitude="-"/&gt;
 * &lt;/GeoLocations&gt;
 * </pre>
 *
 * The ip attribute is one address or a range "first-last". A missing or unreadable file holds
 * no locations.
 */
public class GeoLocalXmlFile {
	private static final String[] FIELDS = {"country", "state", "city", "region", "latitude", "longitude"};
	private ArrayList locations = new ArrayList();
	private ArrayList defaultEntry = null;

	public GeoLocalXmlFile(String fileName) {
		try {
			File f = new File(fileName);
			if (!f.isFile()) return;
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getDocumentElement();
			NodeList list = root.getElementsByTagName("Location");
			for (int i = 0; i < list.getLength(); i++) locations.add(list.item(i));
			list = root.getElementsByTagName("Default");
			if (list.getLength() > 0) defaultEntry = toList((Element) list.item(0));
		} catch (Exception e) {
			locations = new ArrayList();
		}
	}

	/**
	 * [country, state, city, region, latitude, longitude] of the first entry that holds the
	 * address; else the default entry, which is null when the file has none.
	 */
	public ArrayList getLocation(String ip) {
		BigInteger addr = toNumber(ip);
		for (int i = 0; addr != null && i < locations.size(); i++) {
			Element e = (Element) locations.get(i);
			String[] range = e.getAttribute("ip").split("-", 2);
			BigInteger first = toNumber(range[0]);
			BigInteger last = range.length > 1 ? toNumber(range[1]) : first;
			if (first != null && last != null && addr.bitLength() <= 128 && sameFamily(ip, range[0])
					&& addr.compareTo(first) >= 0 && addr.compareTo(last) <= 0) {
				return toList(e);
			}
		}
		return defaultEntry;
	}

	/** True when the list is no location: the default entry, or null. */
	public boolean isDefault(ArrayList location) {
		return location == null || location == defaultEntry;
	}

	private static ArrayList toList(Element e) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < FIELDS.length; i++) {
			String v = e.getAttribute(FIELDS[i]).trim();
			list.add(v.length() == 0 ? "-" : v);
		}
		return list;
	}

	private static boolean sameFamily(String a, String b) {
		return (a.indexOf(':') < 0) == (b.indexOf(':') < 0);
	}

	/** The address as a number, or null when it is not an IP literal. */
	private static BigInteger toNumber(String ip) {
		if (ip == null) return null;
		String s = ip.trim();
		if (!com.eg.IPV6Helper.validateIPV4(s) && !com.eg.IPV6Helper.validateIPV6(s)) return null;
		try {
			return new BigInteger(1, InetAddress.getByName(s.replace("[", "").replace("]", "")).getAddress());
		} catch (Exception e) {
			return null;
		}
	}
}
