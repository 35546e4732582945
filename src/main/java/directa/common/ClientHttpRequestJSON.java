/*
 * Sends a POST whose body is a single JSON object built from the collected parameters. Calls must
 * go in order: setParameter for each value, then write_param to write the whole object into the
 * request body, then post to close the body and get the response stream. Parameters added after
 * write_param are not sent.
 */
package directa.common;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Richiesta HTTP POST con i parametri inviati come un unico oggetto JSON (application/json).
 */
public class ClientHttpRequestJSON {

	private final HttpURLConnection connessione;
	/**
	 * Collects the parameters until write_param; setting the same name again replaces the earlier
	 * value, because addProperty overwrites an existing member.
	 */
	private final JsonObject parametri = new JsonObject();
	private OutputStream os = null;

	public ClientHttpRequestJSON(String url) throws IOException {
		connessione = (HttpURLConnection) new URL(url).openConnection();
		connessione.setDoOutput(true);
		connessione.setRequestMethod("POST");
		connessione.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
	}

	public void setParameter(String nome, String valore) throws IOException {
		parametri.addProperty(nome, valore);
	}

	/**
	 * Scrive il JSON dei parametri nel corpo della richiesta.
	 */
	public void write_param() throws IOException {
		os = connessione.getOutputStream();
		os.write(parametri.toString().getBytes(StandardCharsets.UTF_8));
	}

	public InputStream post() throws IOException {
		if (os != null) {
			os.close();
		}
		return connessione.getInputStream();
	}
}
