/*
 * Downloads runtime files from an HTTP server into local folders, decides when a download can be
 * skipped, and unpacks or launches what it fetched. The conditional paths (downloadControllato,
 * download_if_different, download) send a HEAD request and build a key from the Content-Length and
 * Last-Modified headers. They compare that key with the one stored under the file's name in a
 * Properties map, which the caller or the method itself loads from and saves to a .prp file. Every
 * real transfer goes through metodo_due, or get_jar for the parallel jar batch. The gestione*
 * methods chain these calls: load the timestamps file, download, unzip, store the timestamps file,
 * then start a process or set a registry value.
 */
package directa.common;

import directa.common.info.InfoDownloadJar;
import directa.common.info.InfoRegistry;
import directa.common.io.FileManager;
import directa.common.io.RegManager;

import java.awt.Desktop;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 
 * Classe di servizio per gestire il caricamento e l'update delle jar all'avvio
 * dei runnable.
 * 
 * 
 */

public class Downloader {
	/**
	 * Effettua il download della risorsa passata come argomento dando conto del
	 * tempo di download e gestendo le informazioni sulla risorsa da scaricare
	 * per valutare l'effettiva necessita' di scaricare la risorsa.
	 * 
	 * @param inUrl
	 *            ORIGINE DA CUI RECUPERARE LA RISORSA
	 * @param localPath
	 *            PERCORSO su locale DOVE MEMORIZZARE LA RISORSA
	 * @param prop
	 *            PROPERTIES DA CUI ESTRARRE LE INFORMAZIONI DI CONTROLLO
	 * @return 0 download avvenuto, 1 XX jar presente, -1
	 *         XX errore durante il download
	 */
	public static int downloadControllato(String inUrl, String localPath, Properties prop) {
		// result holds the elapsed milliseconds from metodo_due, or -1 on failure; the method
		// itself returns only 0, 1 or -1.
		long result = 0;
		// Splits on forward or back slashes so the last piece is the file name, which is the key
		// in prop; for "a/b/Engine.jar" the pieces are a, b, Engine.jar and name becomes
		// "Engine.jar".
		String[] pezzi = inUrl.split("[/\\\\]");
		// An inUrl ending in a slash gives no trailing empty piece (String.split drops it), so
		// name is the last non-empty segment instead.
		String name = pezzi[(pezzi.length - 1)];
		System.out.println("DOWNLOAD - " + inUrl + " TO >> " + localPath);
		boolean doit = true;
		String key = "";

		// The HEAD comparison runs only when localPath contains one of these substrings anywhere,
		// including in the folder part. For any other path doit stays true and key stays empty, so
		// the file is downloaded on every call and nothing is written back to prop.
		if ((localPath.indexOf("swt") != -1) || (localPath.indexOf("mchart") != -1)
				|| (localPath.indexOf("gson") != -1) || (localPath.indexOf("Engine") != -1)
				|| (localPath.indexOf("DirectaExcel") != -1)
				|| (localPath.indexOf("README") != -1)
				|| (localPath.indexOf("Apache") != -1)
				|| (localPath.indexOf("win") != -1)
				|| (localPath.indexOf("mac") != -1)
				|| (localPath.indexOf("PromotoriExcel") != -1)) {
			System.out.println("DOWNLOAD -  " + localPath + " ...controllo pro download");
			HttpURLConnection con;
			try {
				// Only opens the connection object; the request is actually sent by
				// getHeaderFields below, so a network failure there is not caught by these catch
				// blocks.
				con = (HttpURLConnection) new URL(inUrl).openConnection();
				// Redirects are not followed, so a redirected URL yields the redirect's own
				// headers, and its Content-Length/Last-Modified end up in the key.
				con.setInstanceFollowRedirects(false);
				// HEAD asks for headers only, so the size and timestamp can be compared without
				// transferring the body.
				con.setRequestMethod("HEAD");
			} catch (MalformedURLException e) { // url non corretta non
												// continuiamo
				System.out
						.println("DOWNLOAD - Problemi con la lettura della url non procediamo con il download");
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				System.out
						.println("DOWNLOAD - Problemi con la lettura della url non procediamo con il download");
				e.printStackTrace();
				return -1;
			}
			// confrontiamo sui metadati del file remoto e il local file
			Map<String, List<String>> p = con.getHeaderFields();
			List<String> clen = p.get("Content-Length");
			List<String> cts = p.get("Last-Modified");

			// res is the key stored after the last successful download of this name; null means
			// the file was never recorded, so it is downloaded.
			String res = prop.getProperty(name);
			System.out.println("DOWNLOAD - " + name + " = " + res);
			if (res == null) {
				System.out
						.println("DOWNLOAD - Nessuna corrispondenza per " + name + " quindi verra' scaricato");
			}

			// A key is built only when each header appears exactly once; with a duplicated or
			// missing header the file is downloaded and no key is stored.
			if ((clen != null) && (clen.size() == 1) && (cts != null) && (cts.size() == 1)) {
				// Example: Content-Length 2048 gives a key of "2048;" followed by the raw
				// Last-Modified text, and this exact string is what prop keeps for the name.
				key = clen.get(0) + ";" + cts.get(0);
				// Skipping needs all three: a stored key, an exact string match, and the local
				// file still existing, so a deleted local copy is fetched again even if the key
				// matches.
				if ((res != null) && (res.equals(key)) && FileManager.checkPath(localPath)) {
					doit = false;
				}
			}
		}

		// Return 1 tells callers the file is already current; the callers in this class treat any
		// result other than -1 as success.
		if (!doit) { // file locale corrispondente a quello remoto, nessun download
			System.out.println("DOWNLOAD -   ...matching " + key);

			System.out.println("DOWNLOAD - "+name+" non ha necessita' di essere scaricato");
			return 1;
		}
		System.out.println("DOWNLOAD - Dobbiamo scaricare il " + inUrl);

		// Any localPath containing "mac" (such as .../proton/mac.zip) first wipes the app bundle
		// under the user's home .directa/proton folder, so the fresh zip is extracted into an
		// empty tree; the path is built from user.home, not from localPath.
		if (localPath.indexOf("mac") != -1) {
			System.out.println("DOWNLOAD - Sono mac cancello tutto!");
			Path directory = Paths.get(System.getProperty("user.home") + "/" + ".directa" + "/proton/Proton.app");
			try {
				boolean fileexist = Files.exists(directory, LinkOption.NOFOLLOW_LINKS);
				if (fileexist) {
					// walkFileTree visits files before their parent directory's
					// postVisitDirectory, so each directory is already empty when Files.delete
					// removes it; a failure stops the walk and is only printed.
					Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
							Files.delete(file);
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
							Files.delete(dir);
							return FileVisitResult.CONTINUE;
						}

					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The third argument turns on timing output in metodo_due.
		result = metodo_due(inUrl, localPath, true);
		// metodo_due returns elapsed millis, so a result of 0 ms is also reported here as -1, like
		// a real failure.
		if (result <= 0) { //caso di errore durante il download 
			return -1;
		}
		
		// The key is saved only after a successful transfer, and the caller must store prop to
		// disk for it to persist across runs.
		if (key.length() > 0) {
			prop.put(name, key);
		}
		return 0;
	}
	
	/**
	 * Effettua il download diretto della risorsa passata come argomento dando conto del
	 * tempo di download. Questo metodo non tiene conto di un file gia presente quindi effettua un ripristino completo della risorsa.
	 * Il metodo puo' essere usato in caso di richiesta di aggiornamento forzato della stessa o in caso di eold in alternativa invece usare il downloadControllato.
	 * @param inUrl
	 *            ORIGINE DA CUI RECUPERARE LA RISORSA
	 * @param localPath
	 *            PERCORSO su locale DOVE MEMORIZZARE LA RISORSA
	 * @return 0 download avvenuto, -1 XX errore durante il download
	 */
	
	public static int downloadControllato_diretto(String inUrl, String localPath) {
		// Same flow as downloadControllato but with no skip: doit is never set to false, so the
		// HEAD request is sent but a matching file is still downloaded, and the result is only 0
		// or -1.
		long result = 0;
		String[] pezzi = inUrl.split("[/\\\\]");
		String name = pezzi[(pezzi.length - 1)];
		System.out.println("DOWNLOAD - " + inUrl + " TO >> " + localPath);
		boolean doit = true;
		String key = "";

		// For these paths a HEAD request is still made, so an unreachable or malformed URL returns
		// -1 before any download is attempted.
		if ((localPath.indexOf("swt") != -1) || (localPath.indexOf("mchart") != -1)
				|| (localPath.indexOf("gson") != -1) || (localPath.indexOf("Engine") != -1)
				|| (localPath.indexOf("DirectaExcel") != -1)
				|| (localPath.indexOf("README") != -1)
				|| (localPath.indexOf("Apache") != -1)
				|| (localPath.indexOf("win") != -1)
				|| (localPath.indexOf("mac") != -1)
				|| (localPath.indexOf("PromotoriExcel") != -1)) {
			System.out.println("DOWNLOAD -  " + localPath + " ...controllo pro download");
			HttpURLConnection con;
			try {
				con = (HttpURLConnection) new URL(inUrl).openConnection();
				con.setInstanceFollowRedirects(false);
				con.setRequestMethod("HEAD");
			} catch (MalformedURLException e) { // url non corretta non
												// continuiamo
				System.out
						.println("DOWNLOAD - Problemi con la lettura della url non procediamo con il download");
				e.printStackTrace();
				return -1;
			} catch (IOException e) {
				System.out
						.println("DOWNLOAD - Problemi con la lettura della url non procediamo con il download");
				e.printStackTrace();
				return -1;
			}
			// The header values are read but not compared, and no Properties map is involved in
			// this method.
			Map<String, List<String>> p = con.getHeaderFields();
			List<String> clen = p.get("Content-Length");
			List<String> cts = p.get("Last-Modified");

		}

		// doit is always true at this point, so this branch is never taken and the method goes
		// straight to the download.
		if (!doit) { // file locale corrispondente a quello remoto, nessun download
			System.out.println("DOWNLOAD -   ...matching " + key);

			System.out.println("DOWNLOAD - "+name+" non ha necessita' di essere scaricato");
			return 1;
		}
		System.out.println("DOWNLOAD - Dobbiamo scaricare il " + inUrl);

		// The same bundle wipe as in downloadControllato applies whenever localPath contains
		// "mac".
		if (localPath.indexOf("mac") != -1) {
			System.out.println("DOWNLOAD - Sono mac cancello tutto!");
			Path directory = Paths.get(System.getProperty("user.home") + "/" + ".directa" + "/proton/Proton.app");
			try {
				boolean fileexist = Files.exists(directory, LinkOption.NOFOLLOW_LINKS);
				if (fileexist) {
					Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
							Files.delete(file);
							return FileVisitResult.CONTINUE;
						}

						@Override
						public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
							Files.delete(dir);
							return FileVisitResult.CONTINUE;
						}

					});
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// As above, a 0 ms elapsed time counts as failure because of the <= 0 test.
		result = metodo_due(inUrl, localPath, true);
		if (result <= 0) { //caso di errore durante il download 
			return -1;
		}
		
		return 0;
	}

	/**
	 * Fetches the compact data zip into folder_home/excel and unzips it there, or falls back to
	 * the plain CSV file. The skip state is kept in excel/timestamps.prp, which is loaded before
	 * the download and rewritten afterwards.
	 */
	public static void gestioneDowloadAnagraficheCompatte(String radice_url, String folder_home, String file_anagcomp_zip, String file_anagcomp_csv) {
		long step_millis = System.currentTimeMillis();
		// The Properties map is shared with downloadControllato, which adds the new key to it; it
		// is written back at the end of the try block.
		final Properties timestampAnagCompatte = new Properties();
		String path_advisor = folder_home + "/excel";
		String prop_Mc = folder_home + "/excel/" + "timestamps.prp";
		boolean recuperato = false;

		try {
			// An unreadable or missing timestamps file means an empty map, so every file counts as
			// new.
			if (FileManager.checkPath(prop_Mc)) {
				try {
					FileReader fr = new FileReader(prop_Mc);
					timestampAnagCompatte.load(fr);
					fr.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				// The map is freshly created and already empty, so clear only makes that state
				// explicit.
				timestampAnagCompatte.clear();
			}
		
			// il seguente controllo crea la cartella excel se non
			// presente.
			if (!FileManager.checkPath(path_advisor)) {
				FileManager.makeFolder(path_advisor);
			}

			// The zip's localPath usually matches none of downloadControllato's substrings, and
			// then it is downloaded every time; it is checked against the stored key only when the
			// path contains one of them.
			int esito = downloadControllato(radice_url+file_anagcomp_zip,path_advisor + "/" + file_anagcomp_zip,timestampAnagCompatte);
			// Both 0 (downloaded) and 1 (already current) count as recovered, so an unchanged zip
			// is still extracted again over the folder.
			recuperato = esito==-1?false:true;
			if (recuperato) {
				System.out.println("DBG - ZIP RECUPERATO!");
				// unZipFile2 overwrites files with the same name in path_advisor.
				unZipFile2(path_advisor + "/" + file_anagcomp_zip,path_advisor);
			} else {
				//anagrafica compressa come zip non trovata proviamo a scaricare il file csv
				System.out.println("DBG - ZIP NON RECUPERATO!");
				// The CSV fallback copies text line by line into path_advisor and does not touch
				// the timestamps map.
				recuperato = recupera_via_web(file_anagcomp_csv,radice_url,path_advisor);
				if (recuperato){
					System.out.println("DBG - CSV RECUPERATO!");
				}else{
					System.out.println("DBG - CSV NON RECUPERATO!");
				}
			}
			
			System.out.println("DBG - Millis downloadEngine: "+ (System.currentTimeMillis() - step_millis));
			// The map is saved even when both the zip and the CSV failed, so earlier keys are kept
			// and nothing new is added.
			FileWriter fw3 = new FileWriter(prop_Mc);
			timestampAnagCompatte.store(fw3, "");
			fw3.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Il metodo qui presente consente di effettuare il download in modalita' MUTA dei file necessari per avviare il sistema engine.
	 */
	public static void gestioneDownloadMute(final boolean chiamante, String folder_home,String app_server,String contatto,final boolean test,final boolean testInterno,final boolean demo,final  boolean demoInterno,boolean utenteEDP) {
		// Downloads the engine jar, its gson dependency and two text files into
		// folder_home/engine, recording their keys in engine/timestampsEngine.prp. When chiamante
		// is true it then starts the engine in a new JVM.
		final Properties timestampsEngine = new Properties();
		long step_millis = System.currentTimeMillis();
		try {
			// The map is loaded before the four downloads and stored after them, so all four keys
			// land in one file.
			String prop_engine = folder_home + "/engine/" + "timestampsEngine.prp";
			if (FileManager.checkPath(prop_engine)) {
				FileReader fr = new FileReader(prop_engine);
				timestampsEngine.load(fr);
				fr.close();

			} else {
				timestampsEngine.clear();
			}
			boolean trovatoEngine = false;
			if (!FileManager.checkPath(folder_home + "/engine")) {
				FileManager.makeFolder(folder_home + "/engine");
				System.out.println("DOWNLOAD - Pacchetto Darwin Muta da scaricare");
			} else
				System.out.println("DOWNLOAD - Pacchetto DarwinMuta presente controllo download in corso...");
			
			// All four URLs share the same server folder; each localPath contains Engine, gson,
			// README or Apache, so each one gets the HEAD-based skip check.
			String url_engine = app_server + "/dcl/RilascioDCL/Engine.jar";
			String url_gson = app_server + "/dcl/RilascioDCL/gson.jar"; 
			String url_readme = app_server + "/dcl/RilascioDCL/README.md";
			String url_apache = app_server + "/dcl/RilascioDCL/ApacheLICENSE-2.0.txt";
			// Each download is independent: a failure is logged and the next file is still tried,
			// and trovatoEngine only reflects the last one.
			trovatoEngine = (downloadControllato(url_engine, folder_home + "/engine" + "/Engine.jar",timestampsEngine) == -1)?false:true;
			if (trovatoEngine) {
				System.out.println("DBG - RECUPERATO .jar Engine --> " + url_engine);
			} else {
				System.out.println("DBG - NON recuperato .jar Engine --> " + url_engine);
			}
			
			trovatoEngine = (downloadControllato(url_gson, folder_home + "/engine" + "/gson.jar",timestampsEngine) ==-1)?false:true;
			if (trovatoEngine) {
				System.out.println("DBG - RECUPERATO gson library --> " + url_gson);
			} else {
				System.out.println("DBG - NON recuperato gson library --> " + url_gson);
			}
			
			trovatoEngine = (downloadControllato(url_readme, folder_home + "/engine" + "/README.md",timestampsEngine) ==-1)?false:true;
			if (trovatoEngine) {
				System.out.println("DBG - RECUPERATO file readme --> " + url_readme);
			} else {
				System.out.println("DBG - NON recuperato file readme --> " + url_readme);
			}
			
			trovatoEngine = (downloadControllato(url_apache, folder_home + "/engine" + "/ApacheLICENSE-2.0.txt",timestampsEngine) ==-1)?false:true;
			if (trovatoEngine) {
				System.out.println("DBG - RECUPERATO file ApacheLICENSE-2.0 --> " + url_apache);
			} else {
				System.out.println("DBG - NON recuperato file ApacheLICENSE-2.0 --> " + url_apache);
			}

			
			
			// Saving happens before the launch, so the keys are persisted even if starting the
			// process fails.
			System.out.println("DBG - Millis downloadEngine: "+ (System.currentTimeMillis() - step_millis));
			FileWriter fw2 = new FileWriter(prop_engine);
			timestampsEngine.store(fw2, "");
			fw2.close();
			
			// The launch command uses fixed paths under user.home/.directa/engine, not
			// folder_home, so it only finds the jars when folder_home is that folder.
			if (chiamante) { //e' stata richiesta l'apertura di darwin da riga di comando.
				String command_go = "";
				// The mode suffix is appended straight after contatto with no space: test wins
				// over testInterno, then demo, then demoInterno, else nothing; with contatto "X"
				// and test true the argument is "Xtest".
				if (!Workstation.isWin)
					command_go = "java -classpath " + System.getProperty("user.home") + "/.directa/engine/Engine.jar" + ":" + System.getProperty("user.home") +"/.directa/engine/gson.jar"+ " directa.standalone.StartEngine " + contatto + ((test)?"test":((testInterno)?"testint":((demo)?"demo":(demoInterno)?"demoint":"")));
				else{//win
					
					// The home path is wrapped in quotes because it is joined into a cmd command
					// line and may contain spaces.
					String home_path = "\""+System.getProperty("user.home")+"\"";
					// utenteEDP picks java, which keeps a console window, instead of javaw; cmd /C
					// start opens it as a separate window.
					if (utenteEDP){ //su windows lanciamo con console client edp se richiesto
						command_go = "cmd /C start java -classpath "+home_path+"\\.directa\\engine\\Engine.jar;"+home_path+"\\.directa\\engine\\gson.jar  directa.standalone.StartEngine "+ contatto +((test)?"test":((testInterno)?"testint":((demo)?"demo":(demoInterno)?"demoint":"")));
					}else
						command_go = "cmd /C start javaw -classpath "+home_path+"\\.directa\\engine\\Engine.jar;"+home_path+"\\.directa\\engine\\gson.jar  directa.standalone.StartEngine "+ contatto +((test)?"test":((testInterno)?"testint":((demo)?"demo":(demoInterno)?"demoint":"")));
				}
				
				System.out.println("CMD - "+command_go);
				// exec starts the process without waiting for it; its output streams are not read
				// here.
				Runtime.getRuntime().exec(command_go);
			}
		} catch (Exception e) {
			e.printStackTrace();

			System.out.println("BYE - Mute - Uscito dopo problema");
		}

		// Printed whenever chiamante is true, including after the exception path above.
		if (chiamante) {
			System.out.println("BYE + Mute - Uscito volontariamente");
		}
	}
	
	/**
	 * Il metodo seguente implementa il download del pack Excel
	 * @param apriEsempio
	 * @param nomeBranch
	 * @param folder_home
	 * @param app_server
	 * @param folder_xl
	 * @param nomePlugin_xl
	 * @param nomePlugin_xl_32
	 * @param is32
	 * @return true (ok)
	 */
	public static boolean gestioneDownloadPackExcel(boolean apriEsempio,String nomeBranch,String folder_home,String app_server,String folder_xl,String nomePlugin_xl,String nomePlugin_xl_32, boolean is32) {
		
		// Unlike the other pack methods, this one uses downloadControllato_diretto, so the zip is
		// always fetched again and esito is 0 or -1.
		try { 
			//eseguiamo un controllo preliminare per verificare l'esistenza della cartella .directa/excel e in caso la creiamo.
			if (!FileManager.checkPath(folder_home + "/excel")) {
				FileManager.makeFolder(folder_home + "/excel");
				System.out.println("EXCEL - Pacchetto Excel mancante procedo con il Download e preparazione properties");
			} else
				System.out.println("EXCEL - Pacchetto Excel presente verifico i download");
			
					// nomeBranch is concatenated directly after app_server, so it must supply its
					// own leading slash.
					String url_xl_zip = app_server + nomeBranch + "/PromotoriExcel.zip";
					int esito = Downloader.downloadControllato_diretto(url_xl_zip, folder_home + "/excel" + "/PromotoriExcel.zip");
					// On success the old packed .xll add-ins and the JSON dll in folder_home/excel
					// are removed before extraction, so a file dropped from the new zip does not
					// survive from an older one.
					if (esito==0) {
						System.out.println("DBG - RECUPERATO .zip excel su server --> " + url_xl_zip);
						//cancello le precedenti versioni dei file .xll prima di procedere alla unzip
						Files.deleteIfExists(Paths.get(folder_home + "/excel/" + "/Directa Add-In-AddIn64-packed.xll"));
						// The two deletes use slightly different separators ("/excel/" + "/..."
						// gives a double slash), which still resolves to the same folder.
						Files.deleteIfExists(Paths.get(folder_home + "/excel" + "/Directa Add-In-AddIn-packed.xll"));
						try{
							Files.deleteIfExists(Paths.get(folder_home + "/excel/Newtonsoft.Json.dll"));
						}catch (Exception e_json_lib) {
							System.out.println("Nessuna lib json nel pacchetto excel...prosegui....");
						}
						unZipFile2(folder_home+"/excel/PromotoriExcel.zip",folder_home + "/excel");
					}else if (esito==-1) {
						System.out.println("DBG - problemi nel funziona download esito:--> " + esito);
					} else {
						System.out.println("DBG - NON recuperato .zip excel su server --> " + url_xl_zip);
					}
					
					
					//cancelliamo la precedente versione del plugin excel
					Files.deleteIfExists(Paths.get(folder_xl + "/Directa Add-In-AddIn64-packed.xll"));
					// These deletes in the target folder run whatever esito is, so a failed
					// download still removes the installed add-ins from folder_xl.
					Files.deleteIfExists(Paths.get(folder_xl + "/Directa Add-In-AddIn-packed.xll"));
					//cancelliamo anche la precedente libreria json
					try{
						Files.deleteIfExists(Paths.get(folder_xl + "/Newtonsoft.Json.dll"));
					}catch(Exception e_json_lib){
						System.out.println("Nessuna lib json nel pacchetto excel...prosegui....");
					}
					// Only after a fresh download are the add-ins copied and registered; otherwise
					// the method goes straight to the optional example file.
					if (esito==0) {
						System.out.println("----> gli AddIns DEVONO essere aggiornati ---> esito download:"+ esito);
						//cancelliamo la precedente versione del plugin excel e procediamo in ogni caso.
						Files.deleteIfExists(Paths.get(folder_xl + "/Directa-Add-In-AddIn64-packed.xll"));
						// Removes the hyphenated file names as well as the spaced ones above,
						// clearing both spellings before the copy.
						Files.deleteIfExists(Paths.get(folder_xl + "/Directa-Add-In-AddIn-packed.xll"));
						
						//copiamo il plugin excel dal pacchetto scompattato alla cartella excel
						File source = new File(folder_home + "/excel" + "/Directa Add-In-AddIn64-packed.xll"); //utilizziamo nomi "originali"
						//controllo se esistente la cartella excel in caso di mancanza procediamo con la creazione.
						if (!FileManager.checkPath(folder_xl)) {
							System.out.println("Creo cartella " + folder_xl);
							FileManager.makeFolder(folder_xl);
						}
						
						// The copied add-in is renamed to nomePlugin_xl, and that name is the one
						// written to the registry below.
						File dest = new File(folder_xl + "/" + nomePlugin_xl);
						
						// If a source file is missing from the zip, the copy error goes to the
						// outer catch and the method returns false.
						FileManager.copyFileUsingFileChannels(source, dest);
						
						// The 32-bit add-in is always copied too, whatever the detected bitness,
						// so both are present in folder_xl.
						File source32 = new File(folder_home + "/excel" + "/Directa Add-In-AddIn-packed.xll"); //utilizziamo nomi "originali"
						File dest32 = new File(folder_xl + "/" + nomePlugin_xl_32);
						
						FileManager.copyFileUsingFileChannels(source32, dest32);
						// The JSON dll is optional: any failure copying it is logged and the
						// method continues.
						try{//cancello prima di eventuale libreria json dll e ricopio da zip
							Files.deleteIfExists(Paths.get(folder_xl + "/Newtonsoft.Json.dll"));

							File source_json_lib = new File(folder_home + "/excel" + "/Newtonsoft.Json.dll");
							File dest_json_lib = new File(folder_xl + "/Newtonsoft.Json.dll");
							FileManager.copyFileUsingFileChannels(source_json_lib, dest_json_lib);
							System.out.println("Libreria json excel caricata correttamente!"+dest_json_lib.getAbsolutePath());
						}catch (Exception e_json_lib){
							System.out.println("Nessuna lib json nel pacchetto excel...prosegui....");
						}
						
						//handling plugin settings registry? ms office
						try{
							 // Version detection starts from "16.0" and falls back to "15.0" when
							 // an install root for 15.0 is found in the registry.
							 String nomeChiave = null;
							 String valore = null;
							 String verExcel = null;
							 String verExcelPrec = "15.0";
							 verExcel = "16.0";
							 boolean ver32bit = false;
							 //gestione registry
							 //check office? check excel? stabiliamo versione 
							 String path = RegManager.get_from_win_registry(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Office\\"+verExcelPrec+"\\Excel\\InstallRoot","Path","REG_SZ"));
							 // get_from_win_registry signals a missing key with the string
							 // "NOT_FOUND", so these checks compare against that value.
							 if (!path.equals("NOT_FOUND")) {
								 verExcel = verExcelPrec;
							     System.out.println("EXCEL - Trovata installazione excel: "+verExcel);
							 }
							 
							 // A key under WOW6432Node means a 32-bit install on a 64-bit system,
							 // so finding 15.0 there sets both the version and ver32bit.
							 path = RegManager.get_from_win_registry(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Microsoft\\Office\\"+verExcelPrec+"\\Excel\\InstallRoot","Path","REG_SZ"));
							 if (!path.equals("NOT_FOUND")) {
								 verExcel = verExcelPrec;
								 ver32bit = true;//ho trovato un 32 bit excel x86 quindi siamo in 32 bit
							     System.out.println("EXCEL - Trovata installazione excel a 32 bit: "+verExcel);
							 }else {
								 // Only when no 32-bit 15.0 install is found is the 32-bit 16.0
								 // location checked; this one sets bitness but keeps verExcel.
								 path = RegManager.get_from_win_registry(new InfoRegistry("HKEY_LOCAL_MACHINE\\SOFTWARE\\WOW6432Node\\Microsoft\\Office\\"+verExcel+"\\Excel\\InstallRoot","Path","REG_SZ"));
								 if (!path.equals("NOT_FOUND")) {
									 ver32bit = true;//ho trovato un 32 bit excel x86 quindi siamo in 32 bit
								     System.out.println("EXCEL - Trovata installazione excel a 32 bit: "+verExcel);
								 }
							 }
							 //recovery previous 32 bit check
							 System.out.println("Abbiamo fatto tutti i controlli, ma ne manca uno! "+is32+" "+System.getProperty("os.arch"));
							 // The is32 argument can force 32-bit but never force 64-bit; it only
							 // matters when the registry showed no 32-bit install.
							 if (!ver32bit){
								 System.out.println("Fino a questo punto non ci pare un 32 bit!");
								 if (is32){
									 System.out.println("Forziamo il 32 bit!!");
									 ver32bit = true;
								 }
							 }
							 //gestiamo qui le due versioni 32 bit o 64 bit
							 
							 nomeChiave = "HKEY_CURRENT_USER\\SOFTWARE\\Microsoft\\Office\\"+verExcel+"\\Excel\\Options";
							 // The options key is chosen by the detected version, for example
							 // ...\Office\16.0\Excel\Options when no 15.0 install was found.
							 System.out.println("EXCEL - Attivo plugin Excel: "+(ver32bit?nomePlugin_xl_32:nomePlugin_xl)+" chiave: "+nomeChiave);
							 valore = "\"/R "+(ver32bit?nomePlugin_xl_32:nomePlugin_xl)+"\"";
						     System.out.println("EXCEL - valore chiave: "+valore);
						     // Writes the OPEN value, so any existing OPEN entry under that key is
						     // replaced; registry errors are printed and do not change the return
						     // value.
						     RegManager.set_to_win_registry(nomeChiave, "OPEN", valore);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}else
						System.out.println("----> gli AddIns non devono essere aggiornati ---> esito download:"+ esito);
			// Opens the example workbook from the fixed user.home path even when the download
			// failed.
			if (apriEsempio)
				Desktop.getDesktop().open(new File(System.getProperty("user.home")+"/.directa/excel/esempioDirecta.xlsx"));
		}catch(NullPointerException e1) {
			// A NullPointerException is reported separately but also returns false, like any other
			// exception.
			System.out.println("----> "+e1);
			System.out.println("BYE Excel - Excel Ã¨ aperto");
			return false;
		}catch (Exception e) {
			System.out.println("BYE Excel - Uscito dopo errore");
			return false;
		}
		return true;
	}
	
	/**
	 * Streams inUrl straight into localPath and returns the elapsed milliseconds, or -1 on any
	 * URL, file or I/O error; an existing file is truncated and overwritten.
	 */
	public static long metodo_due(String inUrl, String localPath,boolean log) {
		long time = System.currentTimeMillis();
		URL website;
		try {
			website = new URL(inUrl);
			// Proxy.NO_PROXY bypasses any configured system proxy, unlike the HEAD requests
			// elsewhere in this class.
			HttpURLConnection connection = (HttpURLConnection) website.openConnection(Proxy.NO_PROXY);
			// An HTTP error status makes getInputStream throw IOException, so a 404 returns -1 and
			// the local file is left untouched because it is not opened yet.
			try (ReadableByteChannel rbc = Channels.newChannel(connection.getInputStream());
					FileOutputStream fos = new FileOutputStream(localPath)) {
				// transferFrom with Long.MAX_VALUE copies until the stream ends, starting at
				// position 0 of the freshly created file.
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			}
			// The measured time covers connecting and writing, and is computed only on success.
			time = (System.currentTimeMillis() - time);
			if (log)
				System.out.println("DWL - metodo 2 - il download di " + inUrl + " e' durato "+time+" millis");
			
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return -1;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return -1;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// The value can be 0 for a very fast transfer; download and download_if_different treat
		// only negative values as failure.
		return time;
	}

	/**
	 * Metodo di recupero via web file passati come parametro nella cartella target ipotizzando esistente su un server di repository precedentemente introdotto.
	 * @param toDownload
	 * @param url
	 * @param localDirectory
	 * @return lista dei files recuperati correttamente.
	 */
	public static ArrayList<String> recupera_via_web(List<String> toDownload,String url,String localDirectory) {
		// Downloads each name from url+name into localDirectory and returns the names that
		// succeeded, in input order; a failure on one file does not stop the rest.
		ArrayList<String> downloaded = new ArrayList<String>();
			// url must end with a separator because file is appended directly to it.
			for (String file : toDownload) {
				System.out.print("Recupero file "+file+" "+url);
				try {
					Instant t0 = Instant.now();
					// The connection bypasses the system proxy, as in metodo_due.
					final URLConnection conn = new URL(url+file).openConnection(Proxy.NO_PROXY);
					// The local file is created before any line is read, so it exists even if
					// reading fails midway.
					try (BufferedReader out = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							final PrintStream p = new PrintStream(new FileOutputStream(localDirectory+"/"+file))) {
						// Copies text line by line with the default charset; println rewrites line
						// endings with the platform separator, so the output is not a
						// byte-for-byte copy and suits text files only.
						out.lines().forEach(p::println);
					}
					downloaded.add(file);
					// toMinutes truncates, so any download under a minute prints "0 min".
					System.out.println(" recuperato in "+Duration.between(t0, Instant.now()).toMinutes()+" min\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return downloaded;
	}
	
	/**
	 * Metodo overload del precedente con parametro singolo! (file)
	 * @param toDownload
	 * @param url
	 * @param localDirectory
	 * @return file scaricato.
	 */
	public static boolean recupera_via_web(String toDownload,String url,String localDirectory) {
		// Wraps the list version for one file; true means the one file was written without an
		// exception.
		boolean res = false;
		// The list holds at most one name here, so size is either 0 or 1.
		ArrayList<String> storicoDownload = recupera_via_web(Arrays.asList(new String[]{toDownload}),url,localDirectory);
		if (storicoDownload.size()!=0)
			res = true;
		return res;
	}

	
	/**
	 * Extracts every entry of nomeFile into target_path, overwriting files with the same name.
	 * Entry names are joined directly to target_path and no subfolders are created, so the archive
	 * should hold plain files or use folders that already exist.
	 */
	public static void unZipFile2(String nomeFile, String target_path) {
		try {
			System.out.println("DBG - Scompatterei "+nomeFile+" in "+target_path);
			
			//verifichiamo se preventivamente presente o meno.
			if(!FileManager.checkPath(target_path)){
				// Only target_path itself is created; parent folders of entries are not.
				System.out.println("Devo creare la cartella "+target_path);
				FileManager.makeFolder(target_path);
			}
			
			// Any IOException, from opening the zip or from any entry, stops the whole extraction
			// and is printed; entries already written stay on disk.
			final ZipFile zipFile = new ZipFile(nomeFile);
			final Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				System.out.println("Extracting file: " + target_path + "/" + entry.getName());
					// copyInputStream closes both streams, so each entry's output file is closed
					// before the next entry is opened.
					copyInputStream(
									
									zipFile.getInputStream(entry),
									new BufferedOutputStream(new FileOutputStream(target_path + "/" + entry.getName())));
			}
			zipFile.close();
		} catch (final IOException ioe) {
			System.out.println("Unhandled exception:");
			ioe.printStackTrace();
			return;
		}
	}

	/**
	 * Copies in to out until end of stream, then closes both; each caller hands over ownership of
	 * the two streams.
	 */
	private static final void copyInputStream(final InputStream in, final OutputStream out) throws IOException {
		
		// A buffer of about one megabyte is allocated per call, so each extracted entry costs one
		// such allocation.
		final byte[] buffer = new byte[1000000];
		int len;
		// read returns -1 only at end of stream; a read of 0 bytes keeps looping.
		while ((len = in.read(buffer)) >= 0)
			out.write(buffer, 0, len);
		in.close();
		out.close();
	}

	/**
	 * Delegates extraction to the system unzip tool: -o overwrites existing files without asking
	 * and -q silences the per-file listing.
	 */
	public static void extractFolderMac(String zipFile, String extractFolder) {
		try {
			// Runtime.exec(String) splits the command on whitespace, so zipFile and extractFolder
			// must not contain spaces.
			String comando = "unzip -o -q " + zipFile + " -d " + extractFolder;
			System.out.println(comando);
			// waitFor blocks until unzip ends, so the files are in place when this returns; the
			// exit code is not checked.
			Runtime.getRuntime().exec(comando).waitFor();

		} catch (IOException | InterruptedException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Java-only extraction used for the Windows pack; it creates folders for directory entries and
	 * for each file's parent, so nested archives unpack fully.
	 */
	public static void extractFolderWin(String zipFile, String extractFolder) {
		try {
			ZipFile zip = new ZipFile(zipFile);

			for (Enumeration<?> enu = zip.entries(); enu.hasMoreElements();) {
				ZipEntry zipEntry = (ZipEntry) enu.nextElement();

				String name = zipEntry.getName();
				long size = zipEntry.getSize();
				long compressedSize = zipEntry.getCompressedSize();
				System.out.printf("name: %-20s | size: %6d | compressed size: %6d\n", name, size, compressedSize);

				// Entry names are joined straight under extractFolder, so the archive's folder
				// layout is kept.
				File file = new File(extractFolder + "/" + name);
				// Directory entries end with "/"; they are only created as folders, with no stream
				// opened.
				if (name.endsWith("/")) {
					file.mkdirs();
					continue;
				}

				// Creating the parent folder first lets file entries appear before their directory
				// entry in the zip.
				File parent = file.getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}

				InputStream is = zip.getInputStream(zipEntry);
				FileOutputStream fos = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int length;
				// Copies with a 1 KB buffer until read returns -1; an error ends the whole
				// extraction and is only printed.
				while ((length = is.read(bytes)) >= 0) {
					fos.write(bytes, 0, length);
				}
				is.close();
				fos.close();

			}
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one jar from its remote path to its local path and returns elapsed millis or -1; it
	 * uses the default proxy settings via openStream.
	 */
	static long get_jar(final InfoDownloadJar jar) {
		long time = System.currentTimeMillis();
		URL website;

		try {
			// A malformed remote path fails before any local file is created.
			website = new URL(jar.getPercorso_remoto());
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return -1;
		}
		// The local file is opened only after the remote stream opens successfully, so an
		// unreachable URL leaves any existing local file unchanged.
		try (final ReadableByteChannel rbc = Channels.newChannel(website.openStream());
				final FileOutputStream fos = new FileOutputStream(jar.getPercorso_locale())) {
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);

			time = (System.currentTimeMillis() - time);
		} catch (final Exception ex) {
			ex.printStackTrace();
			return -1;
		}
		return time;
	}

	/**
	 * Downloads all jars in parallel and blocks until they finish; it always returns true, because
	 * individual failures are only printed inside get_jar.
	 */
	public static boolean get_multiple_jar(final ArrayList<InfoDownloadJar> jars) {

		// A new executor pool is created for each call and shut down when the batch ends.
		final MultiExecutorService multi = new MultiExecutorService();
		multi.eseguiUrl(jars);
		return true;
	}

	/**
	 * Runs one get_jar per entry on a fixed pool and waits for every task before returning.
	 */
	public static class MultiExecutorService {

		/**
		 * At most 30 jars download at the same time; longer lists queue until a thread is free.
		 */
		private static final int MYTHREADS = 30;


		/**
		 * The list is read by index in the calling thread only; each worker receives its own
		 * InfoDownloadJar.
		 */
		public void eseguiUrl(final ArrayList<InfoDownloadJar> toDL) {
			long time = System.currentTimeMillis();
			// A fixed pool reuses its threads, so with 40 jars the first 30 start right away and
			// the other 10 start as threads free up.
			final ExecutorService executor = Executors.newFixedThreadPool(MYTHREADS);
			for (int i = 0; i < toDL.size(); i++) {
				final Runnable worker = new MyRunnable(toDL.get(i));
				executor.execute(worker);
			}
			// This will make the executor accept no new threads
			// and finish all existing threads in the queue
			executor.shutdown();
			// Wait until all threads are finish
			while (!executor.isTerminated()) {
			}
			
			// Elapsed time covers the whole batch, measured after every worker has ended.
			time = (System.currentTimeMillis() - time);
			System.out.println("DWL - metodo NEW - il download TOTALE di " + toDL.size() + " e' durato "+time+" millis");

			System.out.println("\nFinished all threads");
		}

		/**
		 * Inner (non-static) class, so each instance is tied to the MultiExecutorService that
		 * creates it.
		 */
		public class MyRunnable implements Runnable {
			private final InfoDownloadJar informazioni;

			MyRunnable(final InfoDownloadJar jar) {
				informazioni = jar;
			}

			/**
			 * The time or -1 from get_jar is ignored; failures appear only as printed stack
			 * traces.
			 */
			@Override
			public void run() {
				get_jar(informazioni);
			}
		}
	}

	/**
	 * Downloads the operating-system-specific zip pack into folder_home/proton, keeping the skip
	 * keys in proton/timestampProton.prp, and extracts it with the matching extractor. Linux is
	 * not handled.
	 */
	public static void GestioneDownloadProtonPack(String folder_home,String app_server) {

		try {
			long step_millis = System.currentTimeMillis();
			final Properties timestampProton = new Properties();
			
			// The timestamps file is read before the proton folder is created, so on a first run
			// it simply does not exist and the map stays empty.
			String prop_Proton = folder_home + "/proton/" + "timestampProton.prp";
			final File file_prop_proton = new File(prop_Proton);
			
			if (file_prop_proton.exists()) {
				FileReader fr = new FileReader(prop_Proton);
				timestampProton.load(fr);
				fr.close();

			} else {
				timestampProton.clear();
			}
			
			// creazione cartella
			if(!FileManager.checkPath(folder_home +"/proton")){
				(new File(folder_home + "/proton")).mkdirs();
				// mkdirs above creates any missing parent folders as well.
				System.out.println("Pacchetto Pronto mancante procedo con il Download e preparazione properties");
			}else{
				System.out.println("Pacchetto Proton presente verifico i download");
			}

			//Da questa sezione effettuaimo il download dei files relativi al proton distinti per versioni di sistema operativo Win,Mac o ...
			if (Workstation.isMac) {
				// The localPath contains "mac", so downloadControllato also checks the headers and
				// wipes the existing app bundle before a new download.
				String url_proton_zip_mac = app_server + "/app/PROTON/mac.zip";
				// esito is kept because on this platform only a fresh download (0) is extracted.
				int esito = downloadControllato(url_proton_zip_mac, folder_home + "/proton" + "/mac.zip",timestampProton);
				boolean trovato = (esito == -1)?false:true;
				if (trovato) {
					System.out.println("DBG - RECUPERATO .zip excel su server --> " + url_proton_zip_mac);
					// A result of 1 means the zip is unchanged and the bundle is still in place,
					// so extraction is skipped.
					if (esito == 0) // 1: zip invariato, gia' scompattato
						extractFolderMac(folder_home + "/proton" + "/mac.zip", folder_home + "/proton");
				} else {
					System.out.println("DBG - NON recuperato .zip proton su server --> " + url_proton_zip_mac);
				}
			} else if (Workstation.isWin) {
				// The path contains "win", so the header check applies here too.
				String url_proton_zip_win = app_server + "/app/PROTON/win.zip";
				// Here both 0 and 1 count as found, and the zip is extracted on either.
				boolean trovato = (downloadControllato(url_proton_zip_win, folder_home + "/proton" + "/win.zip",timestampProton) ==-1)?false:true;
				if (trovato) {
					System.out.println("DBG - RECUPERATO .zip excel su server --> " + url_proton_zip_win);
					// extractFolderWin overwrites existing files, so re-extracting an unchanged
					// zip restores any deleted files.
					extractFolderWin(folder_home + "/proton" + "/win.zip", folder_home + "/proton");
				} else {
					System.out.println("DBG - NON recuperato .zip proton su server --> " + url_proton_zip_win);
				}
			} else {
				System.out.println("linux non gestito per proton");
			}

			System.out.println("Millis downloadEngine: " + (System.currentTimeMillis() - step_millis));
			// Stored even on Linux or after a failed download, when the map is unchanged.
			FileWriter fw3 = new FileWriter(prop_Proton);
			timestampProton.store(fw3, "");
			fw3.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads inUrl to localPath unless the stored Content-Length;Last-Modified key still
	 * matches, keeping the keys in timestamps.prp beside localPath. It returns true when the local
	 * file is current or was just downloaded.
	 */
	public static boolean download_if_different(String inUrl, String localPath) {

		final Properties timestamps = new Properties();
		// The properties file sits in localPath's own folder, so every file saved in the same
		// folder shares one timestamps.prp.
		String prop_file = new File(localPath).getParent() + "/timestamps.prp";
		// As in downloadControllato, name is the last segment of the URL and is the key in the
		// properties file.
		String[] pezzi = inUrl.split("[/\\\\]");
		String name = pezzi[(pezzi.length - 1)];
		System.out.println("DiD - " + inUrl + " --> " + localPath);

		boolean doit = true;
		String key = "";

		System.out.println("----> " + localPath + " ...controllo pro download");
		try {
			// Unlike downloadControllato, the HEAD check runs for every path, with no substring
			// filter.
			HttpURLConnection con = (HttpURLConnection) new URL(inUrl).openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("HEAD");
			Map<String, List<String>> p = con.getHeaderFields();
			List<String> clen = p.get("Content-Length");
			List<String> cts = p.get("Last-Modified");

			// The file is loaded inside the same try block as the HEAD request, so an error in
			// either leaves doit true and leads to a download.
			if (FileManager.checkPath(prop_file)) {
				try (FileReader fr = new FileReader(prop_file)) {
					timestamps.load(fr);
				}
			}
			// A missing name gives null, which never matches, so the file is downloaded.
			String res = timestamps.getProperty(name);

			// controlla la presenza remota dei files
			if (clen == null) { // file non presente in remoto su server
				// A response without Content-Length, such as a missing remote file, returns false
				// with no download attempt; any existing local file stays as it is.
				return false;
			}

			// controlla i dettagli per la corrispondenza di new file remoto e
			// local file
			if ((clen != null) && (clen.size() == 1) && (cts != null) && (cts.size() == 1)) {
				// Same key form as in downloadControllato: for example "2048;" followed by the
				// Last-Modified text.
				key = clen.get(0) + ";" + cts.get(0);
				// Requires the local file to exist, so a deleted copy is downloaded again even if
				// the key matches.
				if ((res != null) && (res.equals(key)) && (new File(localPath).exists())) {
					doit = false;
				}
			}
		} catch (final Exception e) { // problema con il download con errore
			// After an exception doit is still true and key may be empty, so the method downloads
			// anyway and stores nothing.
			e.printStackTrace();
		}

		// The kept file counts as success, the same as a fresh download.
		if (!doit) { // file locale corrispondente a quello remoto, lo teniamo
			System.out.println("DiD - " + name + " matching (" + key + ") --> we keep the file");
			return true;
		}

		System.out.println("DiD - " + name + " NOT matching --> download");
		// Only a negative result fails here, so a 0 ms transfer counts as success.
		if (metodo_due(inUrl, localPath, true) < 0) {
			return false;
		}
		// The properties file is rewritten only when a key was built, that is when both headers
		// appeared exactly once; a write error is printed and true is still returned.
		if (key.length() > 0) {
			timestamps.put(name, key);
			try (FileWriter fw = new FileWriter(prop_file)) {
				timestamps.store(fw, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	
	/**
	 * Reads a version string from the jar manifest's main attributes and returns null when the jar
	 * cannot be opened or no version attribute exists.
	 */
	public static String read_jar_version(final String  path) {
		String output = null;
		try (JarFile jarfile = new JarFile(path)){
			
			// A jar without a manifest makes getManifest return null, and the NullPointerException
			// that follows is not caught here.
			final Attributes attrs = jarfile.getManifest().getMainAttributes();
			
			//ipotesi di trovare la versione
			
			output = attrs.getValue("Bundle-Version");
			// Bundle-Version takes priority; Implementation-Version is used only when it is
			// absent.
			if(output == null){
				output = attrs.getValue("Implementation-Version");
			}
				
			if (output == null){
				System.out.println("Informazioni Versione ASSENTI per "+path);
				//stampiamo tutto
				attrs.entrySet().forEach(aentry -> {
					System.out.println("Dettaglio MANIFEST - Attributo: "+aentry.getKey()+"	-> valore: "+aentry.getValue());
				});

			}else{
				// Example: "b1.2.3-SNAPSHOT " is trimmed, loses the leading b to give
				// "1.2.3-SNAPSHOT", and is cut at the first hyphen to "1.2.3".
				output = output.trim();
				if (!output.isEmpty()) {
					// Only one leading b or B is removed, and only when the trimmed value is not
					// empty.
					if (output.startsWith("b") || output.startsWith("B"))
						output = output.substring(1);
					// Everything from the first hyphen onward is dropped, so "2.0-rc-1" becomes
					// "2.0".
					if (output.contains("-"))
						output = output.substring(0, output.indexOf("-")).trim();
				}

			}
		} catch (IOException e) {
			System.out.println("jar NON PRESENTE: "+path);
		}
		return output;
	}
	
	/**
	 * A variant of download_if_different that runs the header check only for swt, mchart, gson or
	 * Engine paths, downloading all other paths every time; the keys go to timestamps.prp next to
	 * localPath.
	 */
	public static boolean download(String inUrl, String localPath) {
		String[] pezzi = inUrl.split("[/\\\\]");
		String name = pezzi[(pezzi.length - 1)];
		final Properties timestampsEngine = new Properties();
		// getParent returns null for a bare file name, which would give the path
		// "null/timestamps.prp".
		String prop_file = new File(localPath).getParent() + "/timestamps.prp";
		
		boolean doit = true;
		String key = "";

		// Other paths keep doit true and an empty key, so they are always fetched and never
		// recorded.
		if ((localPath.indexOf("swt") != -1) || (localPath.indexOf("mchart") != -1)
				|| (localPath.indexOf("gson") != -1) || (localPath.indexOf("Engine") != -1)) {
			System.out.println("----> " + localPath + " ...controllo pro download");
			try {
				// Any error in the HEAD request or in loading the properties is printed and leads
				// to a download, not a failure.
				HttpURLConnection con = (HttpURLConnection) new URL(inUrl).openConnection();
				con.setInstanceFollowRedirects(false);
				con.setRequestMethod("HEAD");
				Map<String, List<String>> p = con.getHeaderFields();
				List<String> clen = p.get("Content-Length");
				List<String> cts = p.get("Last-Modified");
	
				if (FileManager.checkPath(prop_file)) {
					try (FileReader fr = new FileReader(prop_file)) {
						timestampsEngine.load(fr);
					}
				}
				String res = timestampsEngine.getProperty(name);
	
				if ((clen != null) && (clen.size() == 1) && (cts != null) && (cts.size() == 1)) {
					key = clen.get(0) + ";" + cts.get(0);
					if ((res != null) && (res.equals(key)) && (new File(localPath).exists())) {
						doit = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Matching key and existing file: nothing is transferred and true is returned.
		if (!doit) {
			System.out.println("   ...matching " + key);
			return true;
		}
		// we have to download
		if (metodo_due(inUrl, localPath,true) < 0) {
			// Only a negative metodo_due result is a failure; 0 ms counts as success.
			return false;
		}
		// update properties for the location
		System.out.println("gestione key--> " + key.length());
		// The properties file is written only when both headers gave a key; write errors are
		// printed and do not change the result.
		if (key.length() > 0) {
			System.out.println("---> " + name + "  " + key);
			timestampsEngine.put(name, key);
			try (FileWriter fw = new FileWriter(prop_file)) {
				timestampsEngine.store(fw, "");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Brings the charting table zip into folder_home/multicharts through the key-checked download,
	 * extracting it both to tmp and to the multicharts folder; if the zip fails it falls back to
	 * the CSV. It then probes the zip URL again and, if it opens, downloads a second copy into tmp
	 * and unzips it there.
	 */
	public static void gestioneDownloadMultichartsPack(String radice_url, String folder_home) {

		String url_mc_zip = radice_url + "/mchart_table.zip";
		String file_mc_zip = "mchart_table.zip";
		String file_csv = "mchart_table.csv";
		// file_zip starts with a slash, so radice_url must not end with one and the local path
		// gets a double slash, which resolves to the same file.
		String file_zip = "/mchart_table.zip";
		// The tmp folder is not created here; unZipFile2 creates it if missing.
		String folder_tmp = folder_home + "/" + "tmp";
		String folder_mc = folder_home + "/" + "multicharts";

		// creazione cartella
		if (!FileManager.checkPath(folder_mc)) {
			FileManager.makeFolder(folder_mc);
		}

		// The zip's timestamps.prp lives in the multicharts folder because that is localPath's
		// parent.
		boolean recuperato = download_if_different(radice_url + file_zip, folder_mc + "/" + file_zip);
		if (recuperato) {
			System.out.println("DBG - ZIP RECUPERATO!");
			// Extraction runs on both "downloaded" and "already current" results, so both folders
			// are refreshed on every call.
			unZipFile2(folder_mc + "/" + file_zip, folder_tmp); // cartella temporanea per estrazione del .zip per controllo
			unZipFile2(folder_mc + "/" + file_zip, folder_mc); // cartella multicharts per presenza dei files.
		} else {
			System.out.println("DBG - ZIP NON RECUPERATO!");
			// The fallback writes the CSV into the multicharts folder, not into tmp.
			recuperato = recupera_via_web(file_csv,radice_url,folder_mc);
			if (recuperato){
				System.out.println("DBG - CSV RECUPERATO!");
			}else{
				System.out.println("DBG - CSV NON RECUPERATO!");
			}
		}
		
		// Set only when the zip URL can actually be opened for reading.
		boolean da_unzippare = false;
		try {
			// Here the zip URL comes from radice_url plus "/mchart_table.zip", the same file as
			// radice_url + file_zip above.
			final URL url = new URL(url_mc_zip);
			// The connection object created here is discarded; openStream below opens its own
			// connection with the default proxy settings.
			url.openConnection(Proxy.NO_PROXY);
			// openStream throws rather than returning null when the server cannot serve the file,
			// so failure reaches the catch block and da_unzippare stays false.
			final InputStream reader = url.openStream();
			if (reader != null) {
				System.out.println("ZIP - devo unzippare: " + url_mc_zip);
				da_unzippare = true;
				reader.close();
			}
			else{
				System.out.println("ZIP - non ho trovato lo zip");
			}
		} catch (Exception e) {
			System.out.println("ERRORE - zip file: " + e.toString());
		}
		// This copy goes to tmp/mchart_table.zip, which has its own timestamps.prp in tmp.
		if (da_unzippare) {
			String path_zip = folder_tmp + "/" + file_mc_zip;
			// The path contains "mchart", so download applies its header check and skips the
			// transfer when the tmp copy is current; the boolean result is not checked before
			// unzipping.
			download(url_mc_zip, path_zip);
			unZipFile2(path_zip, folder_tmp);
		} else {
			System.out.println("ERROR - Caricamento fallito dello .zip");
		}

	}


	/***
	 * Confronto sulla data di ultima modifica per stabilire se scaricare o meno su local il file.
	 * @param remoteFile percorso file su server.
	 * @param localFile percorso locale del file in oggetto.
	 */
	public static final boolean checkDataandDimension(String remoteFile, String localFile){
		// Returns true when the remote file differs in size from the local one, or has the same
		// size but a later Last-Modified. Any error, including a missing local file or header,
		// also returns true.
		try {
			//calcolo dimensione local file
			long dimR = 0, dimL = 0;
			// Reading the local file first means a missing local file throws at once and goes
			// straight to the download-needed result.
			FileTime ftl = Files.getLastModifiedTime(Paths.get(localFile));
			dimL = Files.size(Paths.get(localFile));
			
			// A GET connection is opened; the headers are read, but the body is not.
			URLConnection connection = new URL(remoteFile).openConnection();
			String lastModRemote = connection.getHeaderField("Last-Modified");
	
		    // Parses the RFC 1123 HTTP date form with English day and month names, independent of
		    // the default locale.
		    DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
		    // A missing Last-Modified header makes parse throw, so the method returns true.
		    ZonedDateTime zdt = ZonedDateTime.parse(lastModRemote, formatter);
		    long millis = zdt.toInstant().toEpochMilli();
		    
		    FileTime ftr = FileTime.fromMillis(millis);

			// getContentLength returns -1 when the length is unknown, which never equals a real
			// local size, so the file counts as changed.
			dimR = connection.getContentLength();

			boolean toDownload = false;
			// Size is checked first; for example 100 bytes remote against 120 local means
			// download, whatever the dates.
			if (dimR!=dimL)
				toDownload = true;
			else{
				// With equal sizes only a strictly newer remote timestamp triggers a download; an
				// equal or older one does not.
				if (ftr.compareTo(ftl)>0)
					toDownload = true;
			}
			
			System.out.println("dim remota:"+dimR+" - dim locale:"+dimL+" --- data ultima modifica remoto:"+ftr+" - e locale:"+ftl+" -> devo scaricare?"+toDownload);
			return toDownload;
			
		}catch(Exception e){
			e.printStackTrace();
		}

		// Reached only after an exception, so an unknown state defaults to downloading.
		return true;
	}
	
	/**
	 * Starts the chat client as a separate Java Web Start process and returns at once, without
	 * waiting for it.
	 */
	public static final void openDirectaChat(){
		System.out.println("provo ad aprire la directa chat");
		// javaws must be on the PATH; if it cannot be started, exec throws an IOException, which
		// is only printed.
		String launcher = "javaws";
		String str_run = launcher +" "+"https://chat.example/java/launcher/chat.php";
 		try {
			// The process output is not read and its exit status is not checked.
			Runtime.getRuntime().exec(str_run);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
