package directa.common.io;

import directa.common.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Operazioni di servizio su file e cartelle.
 */
public class FileManager {

	/**
	 * Controlla l'esistenza di un file o di una cartella.
	 */
	public static boolean checkPath(String path) {
		return new File(path).exists();
	}

	/**
	 * Crea la cartella indicata (e quelle superiori mancanti).
	 */
	public static boolean makeFolder(String path) {
		boolean esito = new File(path).mkdirs();
		Log.logmsg(0, "FILE - creazione cartella " + path + " esito: " + esito);
		return esito;
	}

	public static boolean deleteFile(String path) {
		boolean esito = new File(path).delete();
		Log.logmsg(0, "FILE - cancellazione " + path + " esito: " + esito);
		return esito;
	}

	/**
	 * Legge tutto il file come stringa (righe separate da \n, senza a capo finale).
	 * In caso di errore restituisce la stringa vuota.
	 */
	public static String file2String(String path) {
		List<String> righe = leggiFile(path);
		return String.join("\n", righe);
	}

	/**
	 * Scrive il contenuto nel file, creando le cartelle mancanti.
	 */
	public static boolean write2file(String contenuto, String path) {
		try {
			File file = new File(path);
			File padre = file.getParentFile();
			if (padre != null && !padre.exists()) {
				padre.mkdirs();
			}
			Files.write(file.toPath(), contenuto.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			Log.logmsg(0, "FILE - errore scrittura " + path + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Legge il file riga per riga; lista vuota se il file manca o non si legge.
	 */
	public static List<String> leggiFile(String path) {
		List<String> righe = new ArrayList<String>();
		// InputStreamReader sostituisce i byte non UTF-8 invece di fallire
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String riga;
			while ((riga = br.readLine()) != null) {
				righe.add(riga);
			}
		} catch (IOException e) {
			Log.logmsg(0, "FILE - errore lettura " + path + ": " + e.getMessage());
		}
		return righe;
	}

	public static void copyFileUsingFileChannels(File source, File dest) throws IOException {
		try (FileChannel inputChannel = new FileInputStream(source).getChannel();
				FileChannel outputChannel = new FileOutputStream(dest).getChannel()) {
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		}
	}

	/**
	 * Codifica la stringa (Base64 dei byte UTF-8).
	 */
	public static String encode(String testo) {
		return Base64.getEncoder().encodeToString(testo.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Decodifica una stringa prodotta da encode; "" se il testo non e' codificato.
	 */
	public static String decode(String testo) {
		try {
			return new String(Base64.getDecoder().decode(testo.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			Log.logmsg(0, "FILE - testo non decodificabile");
			return "";
		}
	}
}
