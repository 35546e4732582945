package directa.common.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Log dell'applicazione: ogni riga viene scritta su standard output
 * preceduta da data e ora.
 */
public class Log {

	private static final SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Scrive una riga di log con data e ora.
	 * 
	 * @param livello livello del messaggio
	 * @param msg     testo del messaggio
	 */
	public static synchronized void logmsg(int livello, String msg) {
		System.out.println(formato.format(new Date()) + " [" + livello + "] " + msg);
	}

	public static void log(int livello, String msg) {
		logmsg(livello, msg);
	}

	/**
	 * Scrive una riga di log con un tag e, se presente, l'eccezione.
	 */
	public static void logMessaggio(int livello, String tag, String msg, Throwable e) {
		logmsg(livello, tag + " - " + msg);
		if (e != null) {
			logmsg(livello, tag + " - " + e.toString());
		}
	}

	/**
	 * Copia nel log l'output e gli errori del processo, su un thread dedicato.
	 */
	public static void logProcess(Process p) {
		Thread t = new Thread(() -> {
			copiaStream(p.getInputStream(), "OUT");
		});
		t.setDaemon(true);
		t.start();

		Thread te = new Thread(() -> {
			copiaStream(p.getErrorStream(), "ERR");
		});
		te.setDaemon(true);
		te.start();
	}

	private static void copiaStream(InputStream is, String tipo) {
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String riga;
			while ((riga = br.readLine()) != null) {
				logmsg(0, "PROCESS " + tipo + " - " + riga);
			}
		} catch (IOException e) {
			logmsg(0, "PROCESS - errore lettura output: " + e.getMessage());
		}
	}
}
