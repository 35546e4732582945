package directa.common.io;

import directa.common.info.InfoRegistry;
import directa.common.log.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lettura e scrittura del registro di Windows tramite i comandi reg query / reg add.
 */
public class RegManager {

	public static final String NOT_FOUND = "NOT_FOUND";

	/**
	 * Legge un valore del registro.
	 * 
	 * @return il valore, oppure "NOT_FOUND" se il valore o il comando reg mancano
	 */
	public static String get_from_win_registry(InfoRegistry info) {
		List<String> comando = new ArrayList<String>();
		comando.add("reg");
		comando.add("query");
		comando.add(info.getChiave());
		comando.add("/v");
		comando.add(info.getNome());

		List<String> righe = new ArrayList<String>();
		int esito = esegui(comando, righe);
		if (esito != 0) {
			Log.logmsg(0, "REG - valore non trovato: " + info.getChiave() + " " + info.getNome());
			return NOT_FOUND;
		}

		// riga del tipo: "    Path    REG_SZ    C:\Program Files\..."
		for (String riga : righe) {
			String r = riga.trim();
			int pos = r.indexOf(info.getTipo());
			if (r.startsWith(info.getNome()) && pos != -1) {
				String valore = r.substring(pos + info.getTipo().length()).trim();
				Log.logmsg(0, "REG - " + info.getChiave() + " " + info.getNome() + " = " + valore);
				return valore;
			}
		}
		Log.logmsg(0, "REG - valore non trovato: " + info.getChiave() + " " + info.getNome());
		return NOT_FOUND;
	}

	/**
	 * Legge il primo valore trovato tra quelli indicati.
	 */
	public static String get_from_win_registry(List<InfoRegistry> lista) {
		for (InfoRegistry info : lista) {
			String valore = get_from_win_registry(info);
			if (!valore.equals(NOT_FOUND)) {
				return valore;
			}
		}
		return NOT_FOUND;
	}

	/**
	 * Scrive un valore stringa nel registro (reg add ... /f).
	 */
	public static boolean set_to_win_registry(String chiave, String nome, String valore) {
		List<String> comando = new ArrayList<String>();
		comando.add("reg");
		comando.add("add");
		comando.add(chiave);
		comando.add("/v");
		comando.add(nome);
		comando.add("/d");
		comando.add(valore);
		comando.add("/f");

		int esito = esegui(comando, new ArrayList<String>());
		Log.logmsg(0, "REG - scrittura " + chiave + " " + nome + " esito: " + esito);
		return esito == 0;
	}

	/**
	 * Esegue il comando e ne raccoglie l'output; -1 se il comando non si avvia.
	 */
	private static int esegui(List<String> comando, List<String> righe) {
		try {
			ProcessBuilder pb = new ProcessBuilder(comando);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String riga;
				while ((riga = br.readLine()) != null) {
					righe.add(riga);
				}
			}
			return p.waitFor();
		} catch (Exception e) {
			Log.logmsg(0, "REG - comando reg non disponibile: " + e.getMessage());
			return -1;
		}
	}
}
