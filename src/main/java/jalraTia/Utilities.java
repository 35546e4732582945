/*
 * Static helpers for the launcher's login and startup. verifica_credenziali checks the user
 * against the push server, a test host or a demo host, chosen by the user's first letter. It then
 * stores the result in UserInfo, which valorizeListAB fills further from the account list tags and
 * the remote overrides. Other helpers list an advisor's clients, upload a file as multipart, read
 * saved files, convert saved settings by running an external jar, and gather PC specs. The shared
 * state is urlPush, set at login and read by later server calls, and the socket with its reader
 * and writer, which connettiDCL replaces and sendCommand and readLine use, so a connection must
 * exist first.
 */
package jalraTia;

import com.sun.management.OperatingSystemMXBean;

import directa.common.Downloader;
import directa.common.GraphicsManager;
import directa.common.StringManager;
import directa.common.ToolsDirecta;
import directa.common.Workstation;
import directa.common.info.Overrides;
import directa.common.io.FileManager;
import directa.common.io.WebManager;
import directa.common.log.Log;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.WritableImage;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * Holds only static state, so every caller shares one push URL and one local socket connection.
 */
public class Utilities {
	/**
	 * Filled from ToolsDirecta on each credential check; the login ends the process when it is
	 * null or empty.
	 */
	private static String serverPush;
	/**
	 * Default push URL; verifica_credenziali replaces it, and the account list, client and contact
	 * checks read it through getUrlPush.
	 */
	private static String urlPush = "https://www1.broker.example";

	/**
	 * Hosts for the test and demo environments; urlTest and urlDemo are chosen by the user prefix
	 * in verifica_credenziali.
	 */
	private static String serverTest = "test.broker.example";
	private static String urlTest = "https://"+serverTest;
	private static String serverTest_interno = "192.168.0.250";
	private static String urlTest_interno = "http://"+serverTest_interno;

	private static String serverDemo = "demo.broker.example";
	private static String urlDemo = "https://"+serverDemo;
	private static String serverDemo_interno = "192.168.0.251";
	private static String urlDemo_interno = "http://"+serverDemo_interno;
	
	//Connessione alla DCL-------------------------------------------
	private static Socket connessione;
	/**
	 * The writer and reader wrap the current socket and are replaced on each connettiDCL, so
	 * sendCommand and readLine always use the latest connection.
	 */
	private static PrintWriter out;
	private static BufferedReader in;
	/**
	 * Counts connection attempts on the scheduler thread; reset to 0 at the start of each
	 * gestioneDownloadMuteSchedulato.
	 */
	private static int numTentativi = 0;
	/**
	 * Set true by the scheduled task on success and read by the waiting caller once the future
	 * ends.
	 */
	private static boolean status_dcl = false;
	/**
	 * The future of the repeating connection task; cancelling it releases the caller blocked on
	 * get.
	 */
	private static ScheduledFuture<?> taskConnessione = null;
	
	
	/**
	 * Returns true only when the server returns a non-empty contact without a block marker, after
	 * which the padded account and password are stored and the account list is loaded; an empty
	 * contact or either marker gives false.
	 */
	public static final boolean verifica_credenziali(String user, String pwd, UserInfo utente) {
		
		serverPush = ToolsDirecta.getServerPush(true);

		if(serverPush == null || serverPush.isEmpty())
			System.exit(0);

		// An IP address gets plain http and a host name gets https.
		setUrlPush((WebManager.checkIp(serverPush) ? "http://" : "https://") + serverPush);
		
		// "Z" matches neither later prefix, so the final else asks for the contact again, with the
		// full user name, against urlDemo, which this block has just set.
		if(user.toUpperCase().startsWith("Z"))
		{
			String id = user.toUpperCase().trim();
			ToolsDirecta.getContatto(urlDemo, id, pwd);
			utente.demo = true;
			utente.demo_free = true;
			setUrlPush(urlDemo);
		}
		
		String id, contatto;
		if(user.toUpperCase().startsWith("T")) {
			// Drops the prefix letter, so "T123" is sent as id "123".
			id = user.substring(1,user.length());
			contatto = ToolsDirecta.getContatto(urlTest, id, pwd);
			utente.test = true ;
			setUrlPush(urlTest);
		}
		else if(user.toUpperCase().startsWith("D")) {
			id = user.substring(1,user.length());
			contatto = ToolsDirecta.getContatto(urlDemo, id, pwd);
			utente.demo = true ;
			setUrlPush(urlDemo);
			
		}
		
		else {
			id = user;
			contatto = ToolsDirecta.getContatto(getUrlPush(), id, pwd);
		}
		

		if (!contatto.isEmpty()) {

			// Each marker is checked in turn, and the first match ends the login with false before
			// any account data is stored.
			if (contatto.contains("_._")) {
				System.out.println("C'\u00c3\u00a8 un messaggio bloccante!");
				// The dot is escaped because split takes a regex; the part before the marker is
				// the message and the part after it is the link.
				String[] tmp = contatto.split("_\\._");
				String msg = tmp[0];
				String link = tmp[1];

				utente.blockingMessage = msg;
				utente.blockingLink = link;
				return false;
				
			} else if(contatto.contains("_.._")) {
				System.out.println("C'\u00c3\u00a8 un blocco impostato sulle macchine utente!");
				utente.blockedMachine = true;
				String[] tmp = contatto.split("_\\.\\._");		
				utente.blockedMachineMessage = tmp[0];
				return false;
			}
			
				
				String conto = id;
				String zeri = "";
				
				// Left-pads the id with zeros to five characters: "123" becomes "00123", and ids
				// of five or more characters stay unchanged.
				if (conto.length() < 5) {
					for (int i = 0; i < 5 - conto.length(); i++) {
						zeri = zeri + "0";
					}
				}
				conto = zeri + conto;
			
				utente.contatto = contatto;
				utente.conto = conto;	
				utente.password = pwd;
				// Must follow the assignments above, because the account list is requested with
				// utente.contatto from the current push URL.
				valorizeListAB(utente);
				return true;	 
		} else {
			return false;
		}

	}
	
	/**
	 * Reads the account list as tag to lines, and usually uses the first line of a tag split on
	 * ";". Any exception stops the rest of the filling and is only logged, so the user may be
	 * partly filled.
	 */
	protected static void valorizeListAB(UserInfo utente) {
		try {
			/*Utilizzo AB per reperire ute/pw traderlink*/
			
			Hashtable<String, Vector<String>> listab = ToolsDirecta.getListab(Utilities.getUrlPush(), utente.contatto);
			Vector<String> tag;
			if((tag = listab.get("<PREZZI>"))!=null)
			{
				for(String s: tag)
					System.out.println("-------------------------<PREZZI> "+ s +" size: ");
				// Needs at least three fields, with the first and third used as user and password:
				// "u;x;p" gives u and p.
				String prezzi[]=tag.firstElement().split("\\;");
				
				if(prezzi.length > 2) {
					utente.imposta_ute_pw_traderlink(prezzi[0].trim(), prezzi[2].trim());
				}
				else {
					Log.logmsg(0, "USER - url listab: "+Utilities.getUrlPush()+" no ute pasw traderlink!!!!");
				}	
			}
			else {
				Log.logmsg(0, "USER - url listab: "+Utilities.getUrlPush()+" no ute pasw traderlink!!!!");
			}
			
			if((tag = listab.get("<VERSIONE_DARWIN>"))!=null)
			{
				utente.distro_su_AS400 = tag.firstElement().split("\\;")[0].trim();
			}
			
			if((tag = listab.get("<LINGUA>"))!=null) //<LINGUA>
			{
				utente.lingua_su_AS400 = tag.firstElement().split("\\;")[0].trim();
			}	
			
			//<CONTO>
			if((tag = listab.get("<CONTO>"))!=null) 
			{
				// A first CONTO line starting with E, O or D marks the user as OptionRuler.
				if(tag.firstElement().trim().startsWith("E") || tag.firstElement().trim().startsWith("O")  || tag.firstElement().trim().startsWith("D")  ) {
					utente.isOptionRuler = true;
					System.out.println("Siamo OR!!");
				}
			}	
			
			// The line ";;" is skipped. Otherwise the second field, cut at its first space,
			// becomes the name ("A B" gives "A"), and a third field equal to "master" in any case
			// enables the advisor flag.
			if(listab != null && ((tag = listab.get("<DESFIN>"))!=null))
			{
				if(!listab.get("<DESFIN>").firstElement().equals(";;") ) {
				String appoggio[]=tag.firstElement().split("\\;");
				utente.nome = appoggio[1].trim();
					if(utente.nome.indexOf(" ") != -1) {
						utente.nome = utente.nome.substring(0, utente.nome.indexOf(" "));
					}
				
				Log.logmsg(0, "UTENTE - Advisor name: "+utente.nome);
				
				if(appoggio.length > 2) {
					if(appoggio[2].trim().toLowerCase().equals("master"))
					{
						utente.abilitatoAdvisor = true;
					}
					Log.logmsg(0, "UTENTE - Abilitato Launcher Promotori: "+utente.abilitatoAdvisor);
				}
				}
			}
			
			
			// Loads enablements only when none are present yet. After trimming and splitting, a
			// line whose first field is "m" gives its third field and any other line gives its
			// second, uppercased.
			if(utente.abilitazioni == null || utente.abilitazioni.size() == 0) {
				if((tag = listab.get("<ABILITAZIONI>"))!=null) {
					Log.logmsg(0, "USER - LISTAB - Lettura <ABILITAZIONI> ");
					tag.stream().filter(Utilities::isAb).map(StringManager.trimma).map(StringManager.splitta).forEach((String[] fields) ->  	utente.abilitazioni.add(fields[0].equals("m")?fields[2].toUpperCase():fields[1].toUpperCase()));
					
					Log.logmsg(0, "Verifica Abilitazioni mercato");
					
					Vector<String> verifica_mercati = listab.get("<ABILITAZIONI>");
					

					// This second pass covers every line, not only those isAb accepts: "P" or "p"
					// sets isVT and only uppercase "M" sets operatoreDefault.
					for(String s: verifica_mercati) {
							
							String[] leggo_abilitazione = s.split(";");
							
							switch (leggo_abilitazione[0]) {
							case "P":
							case "p":								
								utente.isVT = true;
								break;
							case "M":									
								Log.logmsg(0, "Mercato abilitato "+leggo_abilitazione[1]);
								utente.operatoreDefault = true;
								break;
							}		
						}
				}
			}
			Log.logmsg(0, "LISTAB - recuperati i mercati, provo a recuperare i settings da: https://app1.broker.example/rs/settingsNew.xml");
			// Overrides are looked up with the padded account; the DEV markers in the returned
			// value switch on EDP mode and sending diagnostics after login.
			Overrides.init("https://app1.broker.example/rs/settingsNew.xml");
			Log.logmsg(0, "LISTAB - override dei dati di conto");
			utente.devs = Overrides.by_account_al(utente.conto);
			if(utente.devs.contains("<DEV_EDP>")) {
				utente.isEDP = true;
				Log.logmsg(0, "EDP - Sono in modalit\u00c3\u00a0 utente EDP");
			}
			if(utente.devs.contains("<DEV_DIAG_LAUNCHER>")) {
				utente.sendLog = true;
				Log.logmsg(0, "DIAG - Dopo il login invier\u00c3\u00b2 la diagnostica");
			}
			
			Log.logmsg(0, "LISTAB - Fine richieste ListAb");
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.logmsg(0, "USER - problemi a reperire utente e password traderlink!!");
		}   	
	}
		
	/**
	 * Accepts lines starting with lowercase "m" only, or with "J" in either case.
	 */
	private static boolean isAb(String rigalog) {
		if(rigalog.startsWith("m") ||rigalog.toUpperCase().startsWith("J"))
			return true ;
		else
			return false ;
	}
	
	/**
	 * Returns the decoded content of the per-type file in the temp folder, or an empty string when
	 * the file is absent.
	 */
	protected static String leggiUtePw(String type) {
		String utePw = "";
		String fileName = LauncherAbstract.folder_tmp+"/"+"utePw_html_"+type+".txt";  
		
		if(FileManager.checkPath(fileName))
		{
			String f = FileManager.file2String(fileName);
			utePw = FileManager.decode(f);
		}	
		
		return utePw;
	}
	
	/**
	 * Same lookup for the launcher preference JSON, but read errors are caught and give an empty
	 * string.
	 */
	protected static String readSavedPrefs(String type) {
		String value = "";
		String fileName = LauncherAbstract.folder_tmp+"/"+"pref_launcher_"+type+".json";  
		
		try {
			if(FileManager.checkPath(fileName))
			{
				String f = FileManager.file2String(fileName);
				value = FileManager.decode(f);
			}			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		return value;
	}
	
	/**
	 * Returns the auto-login file as it is, without decoding, or an empty string.
	 */
	protected static String leggiAutoLogin() {
		String auto = "";
		String fileName = LauncherAbstract.folder_tmp+"/"+"autoLogin_html.txt";  
		
		if(FileManager.checkPath(fileName))
		{
	
			try { auto = FileManager.file2String(fileName); } catch (Exception ee) { ee.printStackTrace();}

		}	
		
		return auto;
	}
	/**
	 * Adds the icon, drawn with the account passed in, to the stage; on macOS the same image also
	 * goes to GraphicsManager.setIconOSX.
	 */
	public static void setIcon(Stage stage,String programIcon, String conto) {
		BufferedImage bufimg = GraphicsManager.modifyImage(programIcon,conto, false);
		
			WritableImage image = SwingFXUtils.toFXImage(bufimg, null);
			stage.getIcons().add(image);
			
			if(Workstation.isMac) {
				GraphicsManager.setIconOSX(bufimg);
			}			

	}

//	-------------------------------------------Altre Funzioni------------------------------------------
	public static boolean isAbilitatoApi() {
		// False with no user logged in; otherwise true only if the enablements hold exactly
		// "SERVIZIOPREZZI", which matches because valorizeListAB uppercases them.
		if(LauncherAbstract.utente != null) {
			if(LauncherAbstract.utente.abilitazioni.contains("SERVIZIOPREZZI")) {
				return true;
			}
			else {
				return false;
			}
			
		}else {
			return false;
		}
	}
	
	public static boolean isAdvisor() {
		// Reads the flag set from a "master" DESFIN line; needs a logged-in user.
		if (!LauncherAbstract.utente.abilitatoAdvisor) {
			return false;
		}
		return true;		
	}
	
	public static boolean hasName() {
		// True when valorizeListAB found a non-empty name.
		if(!LauncherAbstract.utente.nome.equals("")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Parses the overrides by splitting text, not by JSON. With a first object
	 * {"k":"v","names":["A","B"]}, the text before "}," splits on ":" to give ["A","B"]. Dropping
	 * the first and last two characters and splitting on commas leaves "A" and "B with the quotes
	 * removed, then each is compared exactly.
	 */
	public static boolean cerca_override(String advisor_name) {
		ArrayList<String> rispString = WebManager.url2list("https://app.broker.example/dpro_resources/dpro_overrides.json");
		String json_dgo = rispString.toString();
		String dgo_array = json_dgo.split("},")[0];
		String advisor_array = dgo_array.split(":")[2].trim();
		
		advisor_array = advisor_array.substring(1, advisor_array.length()-2); //tolgo il primo carattere e gli ultimi due
	
		String[] advisor_name_collection = advisor_array.split(",");
		
		for(String name: advisor_name_collection) {
			String n = name.replace("\"", "");
			
			if(n.equals(advisor_name)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static ArrayList<String> cercaClienti() {
		ArrayList<String> rispString =  new ArrayList<String>();

		// The contact loses its first character after a "3": a contact "K4567" gives USER=34567.
		String url_clienti = getUrlPush()+"/trading/consulc?USER=3"+LauncherAbstract.utente.contatto.substring(1)+"&TYPE=A";
		Log.logmsg(0, "CLIENTI - url per reperire i clienti: "+url_clienti);
		try {
			rispString = WebManager.url2list(url_clienti);
			
			
			// A first line holding "!99" is treated as no clients.
			if(rispString != null && rispString.size() > 0 && rispString.get(0).indexOf("!99")!=-1) {
				rispString =  new ArrayList<String>();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// No clients, or a failed request, gives null instead of an empty list.
		if(rispString.size()==0) {
			Log.logmsg(0, "CLIENTI - Nessun cliente trovato!!!!");
			return null;
		}
		
		return rispString;
	}

	
	/**
	 * Builds an ordered map from code to client out of "code;mail;name" lines. Lines with fewer
	 * than three fields keep only the code, and a repeated code replaces the earlier client at its
	 * first position. The function returns null when there are no clients.
	 */
	public static LinkedHashMap<String, Cliente> caricaListaClienti() {
		
		LinkedHashMap<String, Cliente> listClienti = new LinkedHashMap<String, Cliente>();
		
		Cliente nuovoCliente;
		ArrayList<String> rispString =  new ArrayList<String>();
			
		rispString = cercaClienti();
		
		if(rispString == null || rispString.size()==0) {
			Log.logmsg(0, "CLIENTI - Nessun cliente trovato!!!!");
			return null;
		}
		
		for(String elemento : rispString) {
			
			if(!elemento.trim().equals("") ) {
				nuovoCliente = new Cliente();
				
				String[] clienti = elemento.split("\\;");
				
				if(clienti.length>2) {
					nuovoCliente.setCodice(clienti[0]);
					nuovoCliente.setNome(clienti[2]);
					// The system mail address is not stored as the client's mail.
					if(!clienti[1].equals("system@broker.example")) {
						nuovoCliente.setMail(clienti[1]);
					}					
				}else {
					nuovoCliente.setCodice(clienti[0]);
				}
				
				
				listClienti.put(nuovoCliente.getCodice(), nuovoCliente);
				
				Log.logmsg(0, "CLIENTE - "+nuovoCliente.debugString());
			}
			
			
		}
		
		return listClienti;
	}

	/**
	 * Sends the file as a single multipart part and returns the first line of the response body on
	 * status 200. A write failure, any other status or an exception gives "false".
	 */
	public static String sendFileAdeguatezza(String path, String advisorName, String cliente, String user) {
		try {
		String url = "https://"+WebManager.getUrlBaseDpro()+"/axl/"+advisorName+"/adeguatezza?advisor="+advisorName+"&cliente="+cliente+"&user="+user;

		System.out.println("Url adeguatezza-> "+url);
		String charset = "UTF-8";
		String returnValue="false";
			    String param = "value";
			    File binaryFile = new File(path);
			    String boundary = Long.toHexString(System.currentTimeMillis()); // Just generate some unique value.
			    String CRLF = "\r\n"; // Line separator required by multipart/form-data.
		
			    URLConnection connection = new URL(url).openConnection();
			    connection.setDoOutput(true);
			    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		
			    try (
			        OutputStream output = connection.getOutputStream();
					PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, charset), true);
				) {
			        // Send binary file.
			        writer.append("--" + boundary).append(CRLF);
			        writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + binaryFile.getName() + "\"").append(CRLF);
			        writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(binaryFile.getName())).append(CRLF);
			        writer.append("Content-Transfer-Encoding: binary").append(CRLF);
			        writer.append(CRLF).flush();
			        // The file bytes bypass the writer, so the writer is flushed before and the
			        // raw stream after, which keeps headers, content and trailer in order.
			        Files.copy(binaryFile.toPath(), output);
			        output.flush(); // Important before continuing with writer!
			        writer.append(CRLF).flush(); // CRLF is important! It indicates end of boundary.
		
			        // End of multipart/form-data.
			        writer.append("--" + boundary + "--").append(CRLF).flush();
			    } catch (Exception e) {
					e.printStackTrace();
					return returnValue;
				}
	
			    // Request is lazily fired whenever you need to obtain information about response.
			    int responseCode = ((HttpURLConnection) connection).getResponseCode();
			    System.out.println("Evvai-> " + responseCode); // Should be 200
			    if(responseCode != 200) {
			    	return returnValue;
			    }
			    else {
			    	InputStream input = connection.getInputStream();
			    	// readLine returns null on an empty body, and that null is returned as it is.
			    	try (BufferedReader out = new BufferedReader(new InputStreamReader(input,charset))) {
			    		returnValue = out.readLine();
			    	}
			    	return returnValue;
			    }
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
	
	/**
	 * Starts the engine download and launch, then tries to connect to the local socket once a
	 * second for up to 40 attempts. The caller stays blocked until a connection succeeds or the
	 * attempts run out, and the result is status_dcl.
	 */
	public static boolean gestioneDownloadMuteSchedulato(boolean chiamante) {
		Downloader.gestioneDownloadMute(chiamante, LauncherAbstract.folder_home, "https://app1.broker.example" , LauncherAbstract.utente.contatto, LauncherAbstract.utente.test, LauncherAbstract.utente.testInterno, LauncherAbstract.utente.demo, LauncherAbstract.utente.demoInterno, LauncherAbstract.utente.isEDP);
		
		numTentativi = 0;
		status_dcl = false;
		// A single thread means attempts never overlap.
		ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
		
		Runnable task = () -> {
			// The 41st run finds the limit reached, so the wait lasts about 40 seconds at most.
			if(numTentativi < 40) {
				numTentativi++;

				boolean socket_valutation = connettiDCL();

				if(socket_valutation) {
					status_dcl = true;
					// alla prima esecuzione il future puo' non essere ancora assegnato: shutdown cancella comunque il task
					if(taskConnessione != null)
						taskConnessione.cancel(false);
					executor.shutdown();
				}	

			} else {
				// tentativi esauriti: sblocca l'attesa del chiamante
				taskConnessione.cancel(false);
				executor.shutdown();
			}
		};
		
		int initialDelay = 0;
		int period = 1;
		taskConnessione = executor.scheduleAtFixedRate(task, initialDelay, period, TimeUnit.SECONDS);
		
		try {
			// A periodic future never completes normally; get ends when it is cancelled or the
			// executor shuts down, and the exception is ignored because the result is read from
			// status_dcl.
			taskConnessione.get();
		} catch (InterruptedException | ExecutionException | CancellationException e) {}
		
		
		return status_dcl;
	}
	
	
	/**
	 * Closes any earlier socket, then opens a new one to localhost port 10002 and replaces both
	 * streams. On failure it returns false, and the old socket is already closed.
	 */
	private static boolean connettiDCL() {
		try {
			if(connessione != null)
				connessione.close();
			connessione = new Socket("localhost", 10002);	
			out = new PrintWriter(connessione.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(connessione.getInputStream()));
			
			
		} catch (Exception e) {
			System.err.println("Unable to connect to the CallHistory-Candle: " + e);
			return false;
		}
		return true;
	}
	
	public static void sendCommand(String cmd) {		
		// The writer autoflushes, so each command goes out at once; it needs a prior successful
		// connettiDCL.
		out.println(cmd);
	}
	
	public static void closeDclByWindow() {
		// Runs only if a connection was ever opened, and reconnects first so "CLOSE" goes over a
		// fresh socket.
		if(connessione != null) {
			boolean status_sock = connettiDCL();
			
			if(status_sock) {
				sendCommand("CLOSE");    				
			}else {
				Log.logmsg(0, "DCL - Non \u00c3\u00a8 stato possibile connettersi alla DCL");
			}		
		}
	}
		
	/**
	 * Suited to window close handlers.
	 */
	protected static Runnable onCloseTaskDCL = () -> Utilities.closeDclByWindow();

	public static String getUrlPush() {
		return urlPush;
	}
	
	/**
	 * Converts when the new folder is missing (it is created), when "j<account>.json" is missing,
	 * or when the old "z<account>.xml" is newer than that JSON. The jar is downloaded when it is
	 * absent or Downloader.checkDataandDimension returns true, then started with the account as
	 * its argument.
	 */
	public static final void conversioneXml_Json(String workingFolderNuova, UserInfo utente) {
		String workingFolder = System.getProperty("user.home")+"/.consoleJavaDirectaDW2/";
		File cartella = new File(workingFolderNuova);

		

		boolean converti = false;

		if(!cartella.exists()) {
			Log.logmsg(0, "CONVERTITORE - la cartella "+workingFolderNuova+" non esiste, convertir\u00c3\u00b2 i vecchi");
			cartella.mkdirs();
			converti = true;

		}else {
			Log.logmsg(0, "CONVERTITORE - la cartella "+workingFolderNuova+" esiste, devo controllare se convertire o meno");
			File salvataggiCliJson = new File(workingFolderNuova+"j"+utente.conto+".json");

			if(!salvataggiCliJson.exists()) {
				converti = true;

			}
			else {
				long lastJson = salvataggiCliJson.lastModified();

				String ambiente = "z"+utente.conto;
				String fn = workingFolder+ambiente+".xml";

				File salvataggiXml = new File(fn);
				if(salvataggiXml.exists()) {
					long lastXml = salvataggiXml.lastModified();

					if(lastXml > lastJson) {
						converti = true;
					}
					Log.logmsg(0, "CONVERTITORE - salvataggi Json modificati: "+lastJson+" salvataggi XML modificati: "+lastXml+" converti: "+converti);
				}
			}
		}

		if(converti) {
			Log.logmsg(0, "CONVERTITORE - scarico il jar per convertire");

			boolean scarica = false;

			String remote = "https://app1.broker.example/libraries/Convertitore/convertitore.jar";
			String local = LauncherAbstract.folder_tmp+"/"+"convertitore.jar";

			if(FileManager.checkPath(local)) {
				if(Downloader.checkDataandDimension(remote, local)) {
					scarica = true;
				}
			}else {
				scarica = true;
			}

			if(scarica) {
				Log.logmsg(0, "JAR - scarico convertitore");

				WebManager.download(remote, local);
			}
			Log.logmsg(0, "CONVERTITORE - d"+utente.conto+" --> j"+utente.conto+" converto i salvataggi in Json!!!!!");

			if(Workstation.isWin) {
				// The path is quoted on Windows only, before building the single command string.
				local = "\"" + local + "\"";
			}
			
			String comando = "java -jar "+local+" "+utente.conto;
			try {
				// The process is not waited for; Log.logProcess receives it straight away.
				Process p = Runtime.getRuntime().exec(comando);
				Log.logProcess(p);
			} catch (Exception e) { e.printStackTrace(); };

		}
	}
	
	/**
	 * Deletes the last-mode file and every promoDirecta_*.json request in the excel folder;
	 * listFiles returns null when the folder is missing, which the check below covers.
	 */
	public static final void removeExcelFile() {
		String path = LauncherAbstract.folder_home+"/excel/last_mode.txt";
		
		if(FileManager.checkPath(path))
			FileManager.deleteFile(path);

		// le richieste per Excel contengono la password traderlink
		File[] richieste = new File(LauncherAbstract.folder_home+"/excel").listFiles((d, n) -> n.startsWith("promoDirecta_") && n.endsWith(".json"));
		if(richieste != null)
			for(File f : richieste)
				FileManager.deleteFile(f.getPath());
	}
	
	public static final void downloadDCL(Runnable task) {
		// Runs the blocking connection wait on its own thread, so the caller returns at once; the
		// task starts on another thread only after a successful connection.
		new Thread(() -> {
			System.out.println("DCL - scarico pacchetto engine e lancio darwin muta");
			
			// This local variable hides the static field of the same name.
			boolean status_dcl = gestioneDownloadMuteSchedulato(true);
			
			System.out.println("DCL - status_dcl-> "+status_dcl);
			if(status_dcl) {
				System.out.println("DCL - Connesso alla DCL");
				new Thread(task).start();
			}
			else {
				System.out.println("DCL - Impossibile connettersi alla DCL");
			}
			
		}).start();
	}
	
	public static final void downloadEngine() {
		// Same download as the scheduled version, but with chiamante false and no socket
		// connection.
		Downloader.gestioneDownloadMute(false, LauncherAbstract.folder_home, "https://app1.broker.example" , LauncherAbstract.utente.contatto, LauncherAbstract.utente.test, LauncherAbstract.utente.testInterno, LauncherAbstract.utente.demo, LauncherAbstract.utente.demoInterno, LauncherAbstract.utente.isEDP);
	}

	public static final boolean isContattoValido(String contattone) {
		String response = ToolsDirecta.getUtente(Utilities.getUrlPush(), contattone);
		
		response = StringManager.ltrim(response).trim();
		
		// Only "-1" or "-2" after trimming means invalid; any other reply, including an empty one,
		// counts as valid.
		if(!response.equals("-1") && !response.equals("-2")) {
			System.out.println("CONTATTO - Il contattone \u00c3\u00a8 ancora valido");
			return true;
		}else {
			System.out.println("CONTATTO - Il contattone non \u00c3\u00a8 pi\u00c3\u00b9 valido");
			return false;
		}
	}
	
	public static final String getMonitorArea(Screen scr) {
		return "Monitor: " + scr.getBounds();
	}
	/**
	 * Collects keys into the map; an exception leaves it partly filled. RAM is rounded to whole
	 * gigabytes: 17000000000 bytes gives 15.83, which rounds to "16GB".
	 */
	public static final Map<String,Object> getPcSpecs() {
		Map<String,Object> m = new HashMap<>();
		int nCore = 0;
		try {
			nCore = Runtime.getRuntime().availableProcessors();
			// Casts to the com.sun extension to read physical memory; on a JVM without it, the
			// cast fails and is caught.
			OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
			long maxMemory = bean.getTotalPhysicalMemorySize();
			//lo fa in byte ma noi vorremmo in giga
			double ram = maxMemory/1073741824.0;
			ram = Math.round(ram);

			m.put("numCore", nCore);
			m.put("RAM", (int)ram+"GB");
			m.put("screenNumber", Screen.getScreens().size());
			m.put("javaVersion", System.getProperty("java.vm.version"));
			
			m.put("OS", Workstation.os_name +" - "+Workstation.os_version);
			m.put("OSBit", (Workstation.is64bit())?"64bit":"32bit");
			m.put("JVMBit",System.getProperty("sun.arch.data.model")+"bit");
			
			System.out.println("le specifiche del pc: "+m);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return m;
	}
	


	public static final void setUrlPush(String url) {
		urlPush = url;
	}


	
	public static final String readLine() {

		String s = "";
	
		try
		{
			// Blocks until the local socket sends a line and returns null at end of stream; on an
			// exception, the trace is printed and the empty string is kept.
			s = in.readLine();


		}catch(Exception e)
			{e.printStackTrace();}

		return s;  
	}


	public static final String readLine_dapi() {

		String s = "";

		try
		{
			s = in.readLine();
		}catch(Exception e)
		{
			// Unlike readLine, a failure returns this marker text so the caller can tell it from
			// data.
			s = "socket error";
		}

		return s;  
	}
	
	public static final Socket getSocket() {
		// Returns null before the first connection, and may return a closed socket after a failed
		// reconnect.
		return connessione;
	}
}
