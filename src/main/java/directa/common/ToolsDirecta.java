package directa.common;

import directa.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client del server di trading: login (contattone), listab, utente, piattaforme e logout.
 * Tutte le risposte sono righe di testo ISO-8859-1.
 */
public class ToolsDirecta {

	private static final String URL_SERVER_PUSH = "https://app1.broker.example/rs/serverpush.txt";
	private static final String SERVER_PUSH_DEFAULT = "www1.broker.example";
	/**
	 * The same limit applies to the connect and to each read, so a slow page can take longer than
	 * 5 seconds in total.
	 */
	private static final int TIMEOUT = 5000; // 5 secondi

	/**
	 * Legge le righe della pagina (GET, timeout di 5 secondi).
	 */
	private static Vector<String> leggiRighe(String indirizzo) throws IOException {
		Vector<String> righe = new Vector<String>();
		HttpURLConnection con = (HttpURLConnection) new URL(indirizzo).openConnection();
		con.setConnectTimeout(TIMEOUT);
		con.setReadTimeout(TIMEOUT);
		con.setRequestMethod("GET");
		// Every answer is decoded as ISO-8859-1; readLine drops the line terminators.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), StandardCharsets.ISO_8859_1))) {
			String riga;
			while ((riga = br.readLine()) != null) {
				righe.add(riga);
			}
		}
		return righe;
	}

	/**
	 * Prima riga non vuota della pagina (senza spazi), "" se non ce ne sono.
	 */
	private static String primaRiga(String indirizzo) throws IOException {
		for (String riga : leggiRighe(indirizzo)) {
			if (!riga.trim().isEmpty()) {
				return riga.trim();
			}
		}
		// Callers treat "" as no answer, whether the page was empty or held only blank lines.
		return "";
	}

	public static String codifica(String s) {
		// Form encoding in ISO-8859-1: a password like "pw+3&" is sent as "pw%2B3%26", so "+" and
		// "&" cannot split or alter the query.
		return URLEncoder.encode(s, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Nome host del server push.
	 * 
	 * @param conDefault se true in caso di errore restituisce il server di default, altrimenti ""
	 */
	public static String getServerPush(boolean conDefault) {
		String server = "";
		try {
			server = primaRiga(URL_SERVER_PUSH);
		} catch (Exception e) {
			Log.logmsg(0, "PUSH - errore lettura server push: " + e);
		}
		// An empty result covers both a read error and a blank page; only then is the default
		// used.
		if (server.isEmpty()) {
			server = conDefault ? SERVER_PUSH_DEFAULT : "";
		}
		Log.logmsg(0, "PUSH - server push: " + server);
		return server;
	}

	/**
	 * Login sul server: restituisce il contattone, oppure il messaggio bloccante (msg_._link)
	 * o di macchina bloccata (msg_.._); "" se il login e' rifiutato o in caso di errore.
	 */
	public static String getContatto(String url, String id, String pwd) {
		Log.logmsg(0, "LOGIN - richiesta contattone per " + id + " su " + url);
		try {
			String risposta = primaRiga(url + "/trading/login?USER=" + codifica(id) + "&PASSW=" + codifica(pwd));
			// A reply starting with "!" is a refusal and is turned into "", the same as no reply.
			if (risposta.isEmpty() || risposta.startsWith("!")) {
				Log.logmsg(0, "LOGIN - login rifiutato per " + id + ": " + risposta);
				return "";
			}
			// Block messages are returned as they are; telling them apart from a contattone is
			// left to the caller.
			if (risposta.contains("_._") || risposta.contains("_.._")) {
				Log.logmsg(0, "LOGIN - il server ha risposto con un blocco per " + id);
			} else {
				Log.logmsg(0, "LOGIN - contattone ottenuto per " + id);
			}
			return risposta;
		} catch (Exception e) {
			// solo il tipo di errore: il messaggio puo' contenere l'url con la password
			Log.logmsg(0, "LOGIN - errore nella richiesta del contattone: " + e.getClass().getSimpleName());
			return "";
		}
	}

	/**
	 * Dati del conto: tag (es. "&lt;PREZZI&gt;") -> righe della sezione.
	 * Tabella vuota in caso di errore o sessione non valida.
	 */
	public static Hashtable<String, Vector<String>> getListab(String url, String contatto) {
		Hashtable<String, Vector<String>> out = new Hashtable<String, Vector<String>>();
		try {
			String tag = null;
			for (String riga : leggiRighe(url + "/trading/listab?USER=" + codifica(contatto))) {
				String r = riga.trim();
				if (r.isEmpty()) {
					continue;
				}
				// Only a whole line in angle brackets opens a section; lines before the first
				// header are dropped, and a repeated header appends to the same list.
				if (r.startsWith("<") && r.endsWith(">")) {
					// inizio di una nuova sezione
					tag = r;
				} else if (tag != null) {
					Vector<String> valori = out.get(tag);
					if (valori == null) {
						valori = new Vector<String>();
						out.put(tag, valori);
					}
					valori.add(r);
				}
			}
			// All lines are read before parsing, so on a read error the table stays empty rather
			// than partly filled.
			Log.logmsg(0, "LISTAB - sezioni lette: " + out.keySet());
		} catch (Exception e) {
			Log.logmsg(0, "LISTAB - errore lettura listab: " + e);
		}
		return out;
	}

	/**
	 * Conto della sessione; "-1" sessione sconosciuta o errore, "-2" sessione chiusa.
	 */
	public static String getUtente(String url, String contatto) {
		String utente = "-1";
		try {
			String risposta = primaRiga(url + "/trading/utente?USER=" + codifica(contatto));
			// A blank reply keeps "-1", the same as an unknown session.
			if (!risposta.isEmpty()) {
				utente = risposta;
			}
		} catch (Exception e) {
			Log.logmsg(0, "UTENTE - errore lettura utente: " + e);
		}
		Log.logmsg(0, "UTENTE - risposta utente: " + utente);
		return utente;
	}

	/**
	 * Numero di login fatti con la sessione; 0 per sessione sconosciuta/chiusa o errore.
	 */
	public static int getLoggedPlatformNumber(String url, String contatto) {
		int numero = 0;
		try {
			// An empty or non-numeric reply throws NumberFormatException and ends up as 0.
			numero = Integer.parseInt(primaRiga(url + "/trading/piattaforme?USER=" + codifica(contatto)));
		} catch (Exception e) {
			Log.logmsg(0, "PIATTAFORME - errore lettura piattaforme: " + e);
		}
		Log.logmsg(0, "PIATTAFORME - piattaforme collegate: " + numero);
		return numero;
	}

	/**
	 * Chiude la sessione sul server.
	 * 
	 * @return true se il server ha risposto OK
	 */
	public static boolean logout(String url, String contatto) {
		try {
			String risposta = primaRiga(url + "/trading/logout?USER=" + codifica(contatto));
			Log.logmsg(0, "LOGOUT - risposta: " + risposta);
			// The reply is already trimmed, so " OK " also counts; any other text is false.
			return risposta.equals("OK");
		} catch (Exception e) {
			Log.logmsg(0, "LOGOUT - errore: " + e);
			return false;
		}
	}
}
