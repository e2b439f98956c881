/*
 * Stand-in for the datastore-refresh child program that RefreshDataStore starts, which logs in to
 * a virtual center's SDK with the vSphere SDK libraries and refreshes its datastores; neither is
 * here. Usage: RefreshDataStoreReal -url <sdk url> -user <user> -pass <encrypted password>. It
 * posts a RefreshDatastore request with that login to the url and prints "Status:true" when the
 * SDK (the REST stand-in) answers it with a document that holds no fault, else "Status:false".
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RefreshDataStoreReal {
	public static void main(String[] args) {
		String url = null, user = null, pass = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-url")) url = args[i + 1];
			else if (args[i].equals("-user")) user = args[i + 1];
			else if (args[i].equals("-pass")) pass = EgCrypt.decrypt(args[i + 1]);
		}
		boolean status = false;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			String body = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<RefreshDatastore xmlns=\"urn:vim25\"><userName>" + user + "</userName><password>" + pass
					+ "</password></RefreshDatastore></soapenv:Body></soapenv:Envelope>";
			try (OutputStream out = con.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (con.getResponseCode() == 200) {
				try (InputStream in = con.getInputStream()) {
					status = new String(in.readAllBytes(), StandardCharsets.UTF_8).indexOf("Fault") < 0;
				}
			}
		} catch (Exception e) {
			System.err.println("RefreshDataStoreReal: " + url + ": " + e);
		}
		System.out.println("Status:" + status);
	}
}
