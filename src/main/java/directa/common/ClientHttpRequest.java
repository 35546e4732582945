package directa.common;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Richiesta HTTP POST multipart/form-data: i parametri vengono scritti
 * man mano che si impostano, post() chiude la richiesta e restituisce la risposta.
 */
public class ClientHttpRequest {

	private final HttpURLConnection connessione;
	private final String boundary = "----DirectaBoundary" + Long.toHexString(System.nanoTime());
	private OutputStream os = null;

	public ClientHttpRequest(String url) throws IOException {
		connessione = (HttpURLConnection) new URL(url).openConnection();
		connessione.setDoOutput(true);
		connessione.setRequestMethod("POST");
		connessione.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	private void scrivi(String s) throws IOException {
		if (os == null) {
			os = connessione.getOutputStream();
		}
		os.write(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Parametro di testo.
	 */
	public void setParameter(String nome, String valore) throws IOException {
		scrivi("--" + boundary + "\r\n");
		scrivi("Content-Disposition: form-data; name=\"" + nome + "\"\r\n\r\n");
		scrivi(valore + "\r\n");
	}

	/**
	 * Parametro file: viene inviato il contenuto con il nome del file.
	 */
	public void setParameter(String nome, File file) throws IOException {
		scrivi("--" + boundary + "\r\n");
		scrivi("Content-Disposition: form-data; name=\"" + nome + "\"; filename=\"" + file.getName() + "\"\r\n");
		scrivi("Content-Type: application/octet-stream\r\n\r\n");
		os.write(Files.readAllBytes(file.toPath()));
		scrivi("\r\n");
	}

	/**
	 * Parametro JSON, inviato come testo.
	 */
	public void setParameter(String nome, JsonObject json) throws IOException {
		setParameter(nome, json.toString());
	}

	/**
	 * Chiude la parte multipart e restituisce lo stream della risposta.
	 */
	public InputStream post() throws IOException {
		scrivi("--" + boundary + "--\r\n");
		os.close();
		return connessione.getInputStream();
	}

	public void close() throws IOException {
		if (os != null) {
			os.close();
		}
		connessione.disconnect();
	}
}
