package directa.common.info;

import directa.common.log.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Impostazioni particolari per conto, lette dal file xml del server applicativo:
 * <pre>
 * &lt;settings&gt;&lt;account id="12345"&gt;&lt;tag&gt;DEV_EDP&lt;/tag&gt;...&lt;/account&gt;...&lt;/settings&gt;
 * </pre>
 */
public class Overrides {

	// conto (senza zeri iniziali) -> tag nella forma <TAG>
	private static Map<String, ArrayList<String>> perConto = new HashMap<String, ArrayList<String>>();

	/**
	 * Legge il file delle impostazioni; in caso di errore non ci sono impostazioni.
	 */
	public static void init(String url) {
		Map<String, ArrayList<String>> letti = new HashMap<String, ArrayList<String>>();
		try {
			URLConnection con = new URL(url).openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc;
			try (InputStream is = con.getInputStream()) {
				doc = builder.parse(is);
			}

			NodeList conti = doc.getElementsByTagName("account");
			for (int i = 0; i < conti.getLength(); i++) {
				Element conto = (Element) conti.item(i);
				ArrayList<String> tags = new ArrayList<String>();
				NodeList elencoTag = conto.getElementsByTagName("tag");
				for (int j = 0; j < elencoTag.getLength(); j++) {
					String tag = elencoTag.item(j).getTextContent().trim();
					if (!tag.isEmpty()) {
						tags.add("<" + tag + ">");
					}
				}
				letti.put(senzaZeri(conto.getAttribute("id")), tags);
			}
			Log.logmsg(0, "OVERRIDES - letti i settings di " + letti.size() + " conti da " + url);
		} catch (Exception e) {
			Log.logmsg(0, "OVERRIDES - impossibile leggere i settings da " + url + ": " + e);
		}
		perConto = letti;
	}

	/**
	 * Tag impostati per il conto; lista vuota se non ce ne sono.
	 */
	public static ArrayList<String> by_account_al(String conto) {
		ArrayList<String> out = new ArrayList<String>();
		if (conto == null) {
			return out;
		}
		ArrayList<String> tags = perConto.get(senzaZeri(conto));
		if (tags != null) {
			out.addAll(tags);
		}
		return out;
	}

	private static String senzaZeri(String conto) {
		return conto.trim().replaceFirst("^0+", "");
	}
}
