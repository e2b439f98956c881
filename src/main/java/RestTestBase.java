import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The base of the tests that read a management host's REST API (the cloud, the virtualisation
 * manager, the HMC, the storage cluster): one request helper and the readers of its JSON and
 * XML answers. "-debug true" sets isDebugOn.
 */
public class RestTestBase extends GenericTest {
	public boolean isDebugOn = false;

	public RestTestBase(String[] args) {
		super(args);
		isDebugOn = debug;
	}

	/**
	 * The answer to a request (body null for none; headers as name, value pairs), or null when it
	 * failed or did not answer 2xx; the failure is logged.
	 */
	public String request(String method, String url, String body, String... headers) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(60000);
			con.setRequestMethod(method);
			for (int i = 0; i + 1 < headers.length; i += 2) con.setRequestProperty(headers[i], headers[i + 1]);
			if (body != null) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = con.getResponseCode();
			if (code / 100 != 2) throw new Exception("answered " + code);
			try (InputStream in = con.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] " + method + " " + url + ": " + e.getMessage());
			return null;
		}
	}

	/** "https://<target host>:<port>" ("-ssl false": http), the port from -port or else defaultPort. */
	public String hostUrl(int defaultPort) {
		boolean ssl = !"false".equalsIgnoreCase(getValueForParam("ssl"));
		return (ssl ? "https://" : "http://") + targetHost + ":" + (portNo.matches("\\d+") ? portNo : String.valueOf(defaultPort));
	}

	/** The JSON object in text, or null when text is not one. */
	public JsonObject getParsedJsonObject(String text) {
		try {
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			return null;
		}
	}

	public String replace(String text, String find, String with) {
		return findAndReplaceInfoString(text, find, with);
	}

	/**
	 * One Hashtable per element named tag in the XML: the text of each element below it without
	 * child elements under "parent:element", e.g. "vm:name", and each attribute under
	 * "element:attribute", e.g. "link:href"; the first of a key wins. Empty when xml is none.
	 */
	public ArrayList parsingValues(String xml, String tag) {
		ArrayList list = new ArrayList();
		if (xml == null) return list;
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())))
					.getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				Hashtable values = new Hashtable();
				addValues((Element) nodes.item(i), values);
				list.add(values);
			}
		} catch (Exception e) {
			logToErrorFile("ERROR", getClass().getName(), "[" + reportingName + "] not XML: " + e.getMessage());
		}
		return list;
	}

	private void addValues(Element e, Hashtable values) {
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			values.putIfAbsent(e.getNodeName() + ":" + attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (!(c instanceof Element)) continue;
			if (((Element) c).getElementsByTagName("*").getLength() == 0) {
				values.putIfAbsent(e.getNodeName() + ":" + c.getNodeName(), c.getTextContent().trim());
			}
			addValues((Element) c, values);
		}
	}
}
