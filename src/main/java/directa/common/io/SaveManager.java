/*
 * Moves JSON-serialized maps between local files and a remote HTTP endpoint. Every request carries
 * "modo" (get or put), "id" and "pwd". Downloads also carry "app". The reply is read as text
 * lines, and a call succeeds only when no line holds an <ERROR>…</ERROR> pair. restorePcProperties
 * downloads through get_remote_file and then parses with leggiDaFileJsonArray and Gson.
 * savePcProperties writes through salvaSuFileJSON and then uploads through putJsonOnline and
 * put_remote_file. svecchiaSalvataggi deletes numbered files whose prefix is not the current
 * epoch.
 */
package directa.common.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import directa.common.ClientHttpRequest;
import directa.common.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SaveManager {

	/**
	 * Returns true only when the reply is non-empty and has no error line. Only then is
	 * target_file written, so on any error an existing target keeps its old content.
	 */
	public static boolean get_remote_file(String remote_url,
			String utente, String password, String remote_file_type,
			Path target_file) {

		try {
			List<String> risposta = new ArrayList<>();
			long numero_errori = 0;

			ClientHttpRequest url_get = new ClientHttpRequest(remote_url);

			url_get.setParameter("modo", "get");
			url_get.setParameter("id", utente);			
			url_get.setParameter("pwd", password);
			url_get.setParameter("app", remote_file_type);

			try (BufferedReader br = new BufferedReader(new InputStreamReader(
					url_get.post()))) {
				// The reader is closed by try-with-resources, and the request is closed in
				// finally, even when reading fails.
				risposta = br.lines().collect(Collectors.toList());
			} finally {
				url_get.close();
			}

			if (risposta.isEmpty()) {
				Log.log(75, "Hooooouuuustoooooon!!!");
				return false;
			}
			// Each line is tested on its own, so a single line such as "x<ERROR>bad</ERROR>"
			// counts as one error.
			numero_errori = risposta.stream().filter(s -> contiene_errore(s)).count();

			if (numero_errori == 0)	{

				// Missing parent directories are created first, because createFile fails when the
				// parent is absent; a bare file name has a null parent.
				if (Files.notExists(target_file))
				{
					Path tmp = target_file.getParent();
					if (tmp != null){
						Files.createDirectories(tmp);
					}	
					Files.createFile(target_file);	
				}

				try (FileWriter fw = new FileWriter(target_file.toString())) {
					// writeToFile wraps IOException as UncheckedIOException so it can escape the
					// lambda; the outer multi-catch turns it into a false result.
					risposta.forEach(line -> writeToFile(fw,line));
				}
			}

			if (numero_errori != 0){
				risposta.forEach(System.out::println);}

			if (numero_errori == 0){
				return true;}
			else{return false;}

		} catch (IOException | UncheckedIOException e) {
			Log.logMessaggio(0, "DBG", "errore processando url " + remote_url, null);
			e.printStackTrace();
			return false;
		}

	}

	private static void writeToFile(FileWriter fw, String line) {
		try {
			// %n writes the platform line separator, so the saved file may use different line
			// endings from the reply.
			fw.write(String.format("%s%n", line));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static boolean contiene_errore(String rigalog) {
		// Both tags must appear on the same line; "<ERROR>" on one line and "</ERROR>" on the next
		// gives no match.
		if (rigalog.contains("<ERROR>") && rigalog.contains("</ERROR>"))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unlike the download path, an empty reply has zero error lines and therefore returns true.
	 * The request carries the file itself instead of an "app" value.
	 */
	public static boolean put_remote_file(String remote_url, String utente,
			String password, Path local_file_to_upload) {

		List<String> risposta = new ArrayList<>();

		long numero_errori = 0;

		try {
			ClientHttpRequest put = new ClientHttpRequest(remote_url);
			put.setParameter("id", utente);
			put.setParameter("pwd", password);			
			put.setParameter("file", local_file_to_upload.toFile());
			put.setParameter("modo", "put");

			try (InputStreamReader in = new InputStreamReader(put.post());
					BufferedReader br = new BufferedReader(in)) {
				risposta = br.lines().collect(Collectors.toList());
			} finally {
				put.close();
			}
		} catch (IOException | UncheckedIOException e) {
			e.printStackTrace();
			return false;
		}

		numero_errori = risposta.stream().filter (s -> contiene_errore(s)).count();

		if (numero_errori != 0)
		{
			risposta.forEach(System.out::println);
		}
		if (numero_errori == 0){
			return true;}
		else{return false;}
	}

	/**
	 * Sends the same request as get_remote_file but only reports the outcome; nothing is saved. An
	 * empty reply returns false.
	 */
	public static boolean call_remote_file(String remote_url, String pUser, String pPwd,
			String parametroDiRicerca) {
		try {
			List<String> risposta = new ArrayList<>();
			long numero_errori = 0;

			ClientHttpRequest url_get = new ClientHttpRequest(remote_url);
			url_get.setParameter("modo", "get");
			url_get.setParameter("id", pUser);
			url_get.setParameter("pwd", pPwd);
			url_get.setParameter("app", parametroDiRicerca);

			try (BufferedReader br = new BufferedReader(new InputStreamReader(
					url_get.post()))) {
				risposta = br.lines().collect(Collectors.toList());
			} finally {
				url_get.close();
			}

			if (risposta.isEmpty()){
				System.out.println("Nessun errore quindi teoricamente tuttobbene");	
				return false;
			}

			numero_errori = risposta.stream().filter(s -> contiene_errore(s)).count();

			if (numero_errori == 0)	{
				System.out.println("andato tutto a buon fine ->" + risposta);}

			if (numero_errori != 0){
				risposta.forEach(System.out::println);}

			if (numero_errori == 0){
				return true;}
			else{
				return false;}

		} catch (IOException | UncheckedIOException e) {
			e.printStackTrace();
			return false;
		}
	}

	

	/**
	 * Returns null when the file is missing or cannot be parsed. This includes a top-level JSON
	 * array, because getAsJsonObject throws for anything other than an object.
	 */
	public static JsonObject leggiDaFileJsonArray(String nomefile)
	{
		JsonObject padre = null;

		try (FileReader fr = new FileReader(nomefile)){

			JsonParser parser = new JsonParser();
			padre = parser.parse(fr).getAsJsonObject();

		} catch (FileNotFoundException e) {
			System.err.println("file non trovato: " + nomefile );
			return null;
		} catch (Exception e) {
			System.err.println("errore nel leggere da file json object " + nomefile );
			return null;
		}

		return padre;		

	}

	public static boolean salvaJsonObjSuFileJSON(JsonObject json2, String nomefile) {

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(json2);
		File file = new File(nomefile);
		try {
			// A failure to create the file is only printed; the PrintWriter below then decides the
			// outcome.
			file.createNewFile();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		PrintWriter out = null;
		try {
			out = new PrintWriter(nomefile);
			// PrintWriter.println raises no IOException, so true means only that the file could be
			// opened.
			out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
		return true;
	}

	/**
	 * Wraps put_remote_file and only prints the result; the caller receives no success flag.
	 */
	public static void putJsonOnline(String name, String url, String pUser, String pPwd) {
		System.out.println(" ********* nome del file per file remoto *****--> " + name);
		Path path = Paths.get(name);

		boolean esito = put_remote_file(url, pUser, pPwd, path);

		if (esito) {
			System.out.println(" caricamento remoto andato a buon fine");
		} else {
			System.out.println("Errore nel caricamento del salvataggio in remoto");
		}

	}

	public static JsonObject leggiDaFileJsonScaricaTutto(String nomefile)
	{
		JsonObject padre;
		String result = "";
		// Collectors.joining keeps encounter order even on a parallel stream. For example, the
		// lines "  a(" and "b  " become "a(b".
		try (Stream<String> righe = Files.lines(Paths.get(nomefile))) {
			result = righe.parallel()
					.map(String::trim).collect(Collectors.joining());

			// Splits on the regex "\(.\(.\)" and keeps the second piece. If the pattern does not
			// occur, index 1 throws ArrayIndexOutOfBoundsException, which the IOException handler
			// does not catch.
			String jsonscelto = result.split("\\(.\\(.\\)")[1];

			JsonParser parser = new JsonParser();
			padre = parser.parse(jsonscelto).getAsJsonObject();

		} catch (IOException e) {
			e.printStackTrace();
			padre = null;
		}				

		return padre;		

	}

	/**
	 * Files whose name, up to the first underscore, is an integer different from epoch are
	 * deleted. With epoch 1800, "1700_a.json" is deleted, while "1800_b.json" and "abc_c.json" are
	 * kept. A name with no underscore is tested whole.
	 */
	public static void svecchiaSalvataggi(String nomefile, long epoch, String cartella) {
		System.out.println("faccio partire il thread di svecchiamento " + nomefile);

		try (Stream<Path> salvataggi = Files.list(Paths.get(cartella))) {
			//cancella vecchi salvataggi
			salvataggi.forEach(pathFile ->	{						
				String file = pathFile.getFileName().toString();
				String tmp = file.split("_")[0];

				if (tmp.matches("^-?\\d+$")) {  //se è un numero

					// A prefix longer than a long can hold makes valueOf throw
					// NumberFormatException. The outer catch then ends the whole sweep, including
					// the screenshot pass.
					if (Long.valueOf(tmp) != epoch) //se è diverso dall'epoch corrente
					{										
						try {
							Files.delete(pathFile);
							System.out.println("cancellato file -> " + pathFile);
						} catch (IOException e1) {
							System.out.println("errore eliminazione file");
							e1.printStackTrace();
						}														
					}
				}							
			});


			//cancella vecchi screenshot
			if (Files.exists (Paths.get(cartella + "screenshot/")))
			{

				// The path is built by plain concatenation, so cartella must end with a separator
				// for "screenshot/" to become a subfolder.
				try (Stream<Path> screenshot = Files.list(Paths.get(cartella + "screenshot/"))) {
				screenshot.forEach(pathFile ->	{						
					String file = pathFile.getFileName().toString();
					String tmp = file.split("_")[0];

					if (tmp.matches("^-?\\d+$")) {  //se è un numero

						if (Long.valueOf(tmp) != epoch) //se è diverso dall'epoch corrente
						{										
							try {
								Files.delete(pathFile);
								System.out.println("cancellato file -> " + pathFile);						
							} catch (IOException e1) {
								System.out.println("errore eliminazione file");
								e1.printStackTrace();
							}														
						}
					}							
				});	
				}
			}
		}
		catch (Exception e) {
			System.out.println("errore ciclo eliminazione file");
			e.printStackTrace();
		}
	}


	/**
	 * A null map does nothing. If writing the local file throws, the upload is skipped.
	 */
	public static void savePcProperties(Map<String, Object> properties, String path, String pUser, String pPwd, String url) {

		if (properties != null) {
			System.out.println("save - carico online: " + properties);
			String nomefile = path + ".json";

			try {
				salvaSuFileJSON(properties, nomefile);
				putJsonOnline(nomefile, url, pUser, pPwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Map<String, Object> restorePcProperties(String name, String cartella, String pUser, String pPwd, String url)
	{
		Map<String, Object> p = new HashMap<String, Object>();
		String nomefile = cartella + name + ".json";
		Path target = null;
		Boolean esito = null;

		try {

			target = Paths.get(nomefile);

			try {
				// A FileSystemException during the delete is only printed, and the download then
				// overwrites the file anyway.
				Files.deleteIfExists(target);
			}
			catch (java.nio.file.FileSystemException ee)
			{
				System.out.println("---> Non cancello properties" );
			}

			System.out.println("carico da " + url );
			// name is sent as the "app" parameter, so it selects which remote file is fetched.
			esito = get_remote_file(url, pUser, pPwd, name, target);

			if (esito) {
				System.out.println("Recupero remoto propriet\u00c3\u00a0 andato a buon fine");
			} else {
				System.out.println("Recupero remoto propriet\u00c3\u00a0 FALLITO");					
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		// esito stays null only when an IOException is thrown before get_remote_file returns. That
		// case, like a failed download, returns null.
		if (esito != null)	{
			if (esito) {

				JsonObject savedprops = SaveManager.leggiDaFileJsonArray(nomefile);
				Gson gs = new Gson();
				try {
					// If the file could not be parsed, savedprops is null and toString throws;
					// this catch then returns null. Gson maps JSON numbers to Double in this
					// untyped map.
					p = gs.fromJson(savedprops.toString(), p.getClass());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				return p;
			}
		} return null;

	}

	/**
	 * Unlike salvaJsonObjSuFileJSON, failures propagate to the caller. savePcProperties relies on
	 * this to skip the upload.
	 */
	public static void salvaSuFileJSON(Map<String, Object> p, String nomefile) throws Exception {
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(p);
		if (Files.notExists(Paths.get(nomefile)))
		{
			Path tmp = Paths.get(nomefile).getParent();
			if (tmp != null){
				Files.createDirectories(tmp);
			}	
			Files.createFile(Paths.get(nomefile));	
		}

		PrintWriter out = null;
		try {
			out = new PrintWriter(nomefile);
			out.println(json);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			if (out != null) {
				out.close();
			}
		}

	}

	/**
	 * Returns null when idmachine is already stored with the same hostname, username and
	 * UserAgent. In every other case, including when pcprops is null and a new map is made, the
	 * session is stored under idmachine and the map is returned.
	 */
	public static Map<String, Object> setPCprops(Map<String, Object> pcprops, String idmachine, Map<String,Object> jsonsession) {

		if (pcprops == null) {
			pcprops = new HashMap<String, Object>();
		}
		/******
		 * ANALISI PROPS:
		 */
		if (!pcprops.containsKey(idmachine))
		{//controllo se è un pc che riconosco

			// This loop only reports an identical machine stored under another id; the session is
			// still added under idmachine below.
			for (String s : pcprops.keySet())
			{
				@SuppressWarnings("unchecked")
				Map<String, Object> singlepc = (Map<String, Object>) pcprops.get(s);

				// Every stored entry must be a map with non-null hostname, username and UserAgent
				// strings; otherwise the cast or equals throws.
				String oldhost = (String) singlepc.get("hostname");

				String olduser = (String) singlepc.get("username");				

				String oldUA = (String) singlepc.get("UserAgent");

				if (oldhost.equals(jsonsession.get("hostname")) && olduser.equals(jsonsession.get("username"))
						&& oldUA.equals(jsonsession.get("UserAgent")))
				{
					System.out.println("tutto uguale, ho gi\u00c3\u00a0 un pc identico");
				}
			}
		}
		else 
		{//forzo il salvataggio
			// This cast is not covered by a @SuppressWarnings annotation like the one in the loop
			// above.
			Map<String, Object> singlepc = (Map<String, Object>) pcprops.get(idmachine);

			String oldhost = (String) singlepc.get("hostname");

			String olduser = (String) singlepc.get("username");				

			String oldUA = (String) singlepc.get("UserAgent");
			
			if (oldhost.equals(jsonsession.get("hostname")) && olduser.equals(jsonsession.get("username"))
					&& oldUA.equals(jsonsession.get("UserAgent")))
			{
				// stesso pc già registrato con gli stessi dati: nessun aggiornamento
				return null;
			}
		}

		pcprops.put(idmachine, jsonsession);

		System.out.println("pcprops: " +  pcprops);
		return pcprops;
	}
	
	/**
	 * Null input yields an empty map rather than null. Parsed numbers become Double.
	 */
	public final static Map<String, Object> getMapFromJson(String s)
	{
		Map<String, Object> m = new HashMap<>();
		
		if (s != null)
		{
			Gson gs = new Gson();
			m = gs.fromJson(s, m.getClass());
		}

		return m;
	}

	/**
	 * Gson omits null-valued entries by default, so keys that map to null do not appear in the
	 * string.
	 */
	public final static String fromGson2String(Map<String, Object> m)
	{
		Gson gson = new Gson();

		return gson.toJson(m);
	}
}
