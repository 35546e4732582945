/*
 * Holds the user-interface strings for one language at a time in a static map, keyed by short
 * codes. init picks Italian or English from a language code and fills a fresh map. msg looks up a
 * code and falls back to Italian if init was never called. Both branches register the same keys,
 * so switching language never makes a code disappear. Because the map is static, each call to init
 * replaces the text every caller sees from then on; UserInfo.makeUserLoggedIn makes that call
 * after login.
 */
package jalraTia;

import java.util.HashMap;
import java.util.Map;

public class Translate {
	
	/**
	 * Shared by all callers and replaced, not cleared, on every init call; stays null until the
	 * first init or msg call.
	 */
	private static Map <String, String> mapTranslate;
	
	
	/**
	 * Rebuilds the whole table for the given code, so calling it again switches language. The code
	 * is upper-cased first, so "it", "It" and "IT" are the same. Only "", "I" and "IT" select
	 * Italian; any other value, e.g. "en" which becomes "EN", or "DE", selects English.
	 */
	public static void init (String lang) {
		
		// A new map rather than a clear, so keys from the previous language cannot survive into
		// the new one.
		mapTranslate = new HashMap<>();
		lang = lang.toUpperCase();
		
		//default pe- lang vale IT
		if (lang==null || lang.equals("") || lang.equals("I") || lang.equals("IT")) {
			
			// Italian branch, taken for the empty code too; msg relies on that when it calls
			// init("") as its fallback.
			System.out.println("TRANSLATE - setto lingua italiana");
			
			// Keys starting with "wait" name the progress text shown while a given app is
			// launched; the part after "wait" is the same in both languages, e.g. waitVT.
			mapTranslate.put("MSG1", "Messaggio Test");
			mapTranslate.put("version", "Version: DeveloperVersion");
			mapTranslate.put("waitDW2", "Attesa download e apertura Darwin");
			mapTranslate.put("waitFBK", "Attesa download e apertura FlashBook");
			mapTranslate.put("waitDW3", "Attesa download e apertura GUI 3");
			mapTranslate.put("waitVT", "Attesa download e apertura VisualTrader");
			mapTranslate.put("waitMBK", "Attesa download e apertura MultiBook");
			mapTranslate.put("waitFBD", "Attesa download e apertura FlashBoard");
			mapTranslate.put("waitNEWS", "Attesa apertura News");
			mapTranslate.put("waitDLITE", "Attesa apertura dLite");
			mapTranslate.put("waitNORMALE", "Attesa apertura directatrading.com");
			mapTranslate.put("waitExcelAPI", "Attesa apertura del servizio Excel API");
			// The "open" keys tell the user to close this launcher only after the external program
			// is done, rather than showing a wait text.
			mapTranslate.put("openMC", "Una volta finito di utilizzare Multicharts, chiudere la dGO");
			mapTranslate.put("openMedved", "Una volta finito di utilizzare MedvedTrader, chiudere la dGO");
			mapTranslate.put("waitDCL", "Attesa download e apertura Darwin Command Line");
			mapTranslate.put("openFMNav", "Una volta finito di utilizzare FMNavigator, chiudere la dGO");
			
			// Button labels keep a space on each side in both languages; the padding is part of
			// the text, so do not trim when editing.
			mapTranslate.put("avanti", " Avanti ");
			mapTranslate.put("indietro", " Indietro ");
			mapTranslate.put("salta", " Esci ");
			mapTranslate.put("proxpage", " Prossima Pagina ");
			mapTranslate.put("fine", " Fine ");
			mapTranslate.put("autosel", "Applicazione di Default");
			mapTranslate.put("guida", "Guida");
			mapTranslate.put("salva", "Salva");
			
			// Link and marketing captions; the key names stay Italian in both branches, so callers
			// always use these Italian keys.
			mapTranslate.put("diventacliente", "Diventa Cliente");
			mapTranslate.put("provatrading", "Prova il Trading");
			mapTranslate.put("maggioriinfo", "Maggiori Informazioni");
			mapTranslate.put("visitasito", "Visita il sito");
			mapTranslate.put("contattaci", "Contattaci");
			mapTranslate.put("persaperne", "Per saperne di più ...");
			
			// Captions of the three connection options; text5 below repeats the same captions
			// inside quotes, so rename both together.
			mapTranslate.put("staylogged", "Connessioni Multiple");
			mapTranslate.put("logoutonclose", "Logout in Chiusura");
			mapTranslate.put("closeonfirstlogin", "Chiudi dopo il primo Login");
			
			// The Text value ends with a space because the caller appends the account after it.
			mapTranslate.put("alertUserIdActiveTitle","Contatto già attivo per altre piattaforme");
			mapTranslate.put("alertUserIdActiveHeader","Sembra tu sia attualmente loggato con altre piattaforme su questa macchina.");
			mapTranslate.put("alertUserIdActiveText","Vuoi aprire altre applicazioni utilizzando il login effettuato al conto ");
	
			// textDCL2 refers to ON and OFF switch labels, so those words must match what the
			// switch shows.
			mapTranslate.put("textDCL1","Questa pagina indica lo status della Darwin Command Line");
			mapTranslate.put("textDCL2", "Gli switch indicano le relative connessioni ai nostri server. Se sono su 'ON' vuol dire che la connessione è attiva, su 'OFF' disattiva");
			
			mapTranslate.put("logout1", "Vuoi effettuare il Log Out?");
			mapTranslate.put("logout2", "Per effettuare il logout premere OK , altrimenti ANNULLA.");
			
			// The dataintro numbers skip 5, 8, 9 and 10 in both branches; msg on a skipped number
			// returns the code itself, e.g. msg("dataintro5") gives "dataintro5".
			mapTranslate.put("dataintro1","Avvia il tour guidato di dGO");
			mapTranslate.put("dataintro2","Fai clic sulla tessera per aprire l’applicazione");
			mapTranslate.put("dataintro3","Qui trovi tutte le novità e le notizie di Directa");
			mapTranslate.put("dataintro4","Tieni cliccato su una tessera e trascinala per cambiarle posizione");
			mapTranslate.put("dataintro6","Clicca qui per le altre pagine dGO");
			mapTranslate.put("dataintro7","Da qui accedi alle impostazioni");
			// These values contain <b> and <br> tags, so they read correctly only where the text
			// is shown as HTML.
			mapTranslate.put("dataintro11","<b>HOME</b> <br><br>Qui puoi selezionare le tessere della prima pagina");
			mapTranslate.put("dataintro12","<b>LOGIN</b> <br><br>Qui se lo desideri, puoi inserire Utente e Password e spuntare login automatico per aprire tutte le applicazioni senza ulteriori richieste di identificazione");
			mapTranslate.put("dataintro13","<b>DEFAULT</b> <br><br>Puoi decidere di aprire subito una applicazione senza passare dalla pagina iniziale");
			mapTranslate.put("dataintro14","Per salvare le tue impostazioni clicca qui");
			mapTranslate.put("dataintro15","Il tour guidato è finito, tramite questo bottone potrai sempre rivederlo. Premi 'Fine' per uscire");
			mapTranslate.put("dataintro16","<b>CONNECT</b> <br><br>Qui puoi decidere: <br><br>- se aprire più applicazioni contemporaneamente<br><br>- se uscire da tutte le applicazioni quando chiudi dGO");
			
			// text1 to text5 are the help lines of the settings pages: tiles, login, default app
			// and connections.
			mapTranslate.put("text1","Qui puoi personalizzare le Tessere della prima pagina.");
			mapTranslate.put("text2","Scegli dalla lista la Tessera da visualizzare nella posizione corrispondente.");
			
			mapTranslate.put("text3","Se inserisci utente e password e spunti 'Autologin', puoi aprire le applicazioni senza ulteriori richieste di identificazione.");
			
			mapTranslate.put("text4","Puoi decidere di aprire subito una applicazione senza passare dalla pagina iniziale.");
			// Uses \n line breaks instead of HTML, unlike the dataintro entries, so it suits a
			// plain-text display.
			mapTranslate.put("text5","'Connessioni multiple' permette di aprire più app contemporaneamente. \n"
								+ "'Logout in chiusura' effettua il logout da tutte le app quando chiudi dGO.\n"
								+ "'Chiudi dopo il primo login' chiude dGO all'apertura della prima app.");										
			
			mapTranslate.put("ute_passw", "Non hai utente e password ?");
			
			// Three parts of the same username message: short title, header, then the body with a
			// \n break.
			mapTranslate.put("err_nome1", "Il nome utente contiene il punto esclamativo '!'");
			mapTranslate.put("err_nome2", "Nome utente con caratteri non consentiti");
			mapTranslate.put("err_nome3", "Per utilizzare le piattaforme desktop Directa, devi avere un nome utente che non contenga punti esclamativi '!'. \nPuoi alternativamente utilizzare dLite o la Normale. ");
			
			// err_java3 ends with two newlines so whatever the caller appends (the update link)
			// starts on its own paragraph; err_java4 is the closing note.
			mapTranslate.put("err_java1", "Versione Java non aggiornata");
			mapTranslate.put("err_java2", "Versione Java Obsoleta");
			mapTranslate.put("err_java3", "Per utilizzare l'applicazione e' necessario aggiornare Java. Puoi farlo direttamente da qui:\n\n");
			mapTranslate.put("err_java4", "(se questo messaggio continuasse a comparire, contattare l'assistenza clienti Directa)");
			
			// Closing texts; chiusura3 also ends with "\n\n" so further text can follow on a new
			// paragraph.
			mapTranslate.put("chiusura1","Chiusura Launcher");
			mapTranslate.put("conf_chiusura","Conferma Chiusura");
			mapTranslate.put("chiusura2","Prima di chiudere l'applicazione, assicurati di aver concluso il lavoro ");
			mapTranslate.put("chiusura3","Se chiudi dGO, non avrai più accesso ai prezzi.\n\n");
			
			// sel_exe and situazione end with a space because a name is appended after them.
			mapTranslate.put("sel_exe","Seleziona l'EXE di ");
			mapTranslate.put("err_app1","Errore - Scarica la versione aggiornata dell'app");
			mapTranslate.put("err_app2","Versione App Obsoleta");
			mapTranslate.put("err_app3","Per utilizzare l'applicazione è necessario aggiornarla da qui:");
			// err_excel, situazione and consiglio deal with an Excel file being open; chiudi2 asks
			// to confirm closing while that work is open.
			mapTranslate.put("err_excel","Excel gia' aperto. Chiudere per proseguire!!");
			mapTranslate.put("situazione","Stai gestendo la situazione di ");
			mapTranslate.put("consiglio","Chiudere il file per gestire un nuovo consiglio.");
			
			mapTranslate.put("chiudi1","Chiudi");
			mapTranslate.put("chiudi2","Sei sicuro di voler chiudere l'applicazione prima di terminare il lavoro su Excel?\n\n");
						
		} else {	
			// English branch for every code that is not "", "I" or "IT"; the printed line shows
			// the upper-cased code that led here.
			System.out.println("TRANSLATE - setto lingua eng - lang vera:" + lang);
			mapTranslate.put("MSG1", "Test Message");
			// Unlike the Italian value, this one starts with three spaces, so lengths differ
			// between languages.
			mapTranslate.put("version", "   Version: DeveloperVersion");
			mapTranslate.put("waitDW2", "Waiting - Darwin Startup");
			mapTranslate.put("waitFBK", "Waiting - FlashBook Startup");
			mapTranslate.put("waitDW3", "Waiting - GUI 3 Startup");
			mapTranslate.put("waitVT", "Waiting - VisualTrader Startup");
			mapTranslate.put("waitMBK", "Waiting - MultiBook Startup");
			mapTranslate.put("waitFBD", "Waiting - FlashBoard Startup");
			mapTranslate.put("waitNEWS", "Waiting - News Startup");
			mapTranslate.put("waitDLITE", "Waiting - dLite Startup");
			mapTranslate.put("waitNORMALE", "Waiting - directatrading.com Startup");
			// The keys are added in a different order from the Italian branch, but the set is the
			// same; the order does not matter because the map is a HashMap.
			mapTranslate.put("openMC", "Close dGO app only after closing Multicharts");
			mapTranslate.put("openMedved", "Close dGO app only after closing MedvedTrader");
			mapTranslate.put("openFMNav", "Close dGO app only after closing FMNavigator");
			mapTranslate.put("waitExcelAPI", "Waiting - Excel API Startup");
			mapTranslate.put("waitDCL", "Waiting - Darwin Command Line Startup");
						
			// Same padded button labels as the Italian branch; "salta" becomes "Skip" here but
			// "Esci" in Italian.
			mapTranslate.put("avanti", " Next ");
			mapTranslate.put("indietro", " Back ");
			mapTranslate.put("salta", " Skip ");
			mapTranslate.put("proxpage", " Next Page ");
			mapTranslate.put("fine", " Done ");
			mapTranslate.put("autosel", "Default App");
			mapTranslate.put("guida", "Guide");
			mapTranslate.put("salva", "Save");
			
			mapTranslate.put("diventacliente", "Become our customer");
			mapTranslate.put("provatrading", "Try our Trading");
			mapTranslate.put("maggioriinfo", "More Infos");
			mapTranslate.put("visitasito", "Visit Website");
			mapTranslate.put("contattaci", "Contact Us");
			mapTranslate.put("persaperne", "To learn more ...");
			
			mapTranslate.put("staylogged", "Multiple Connections");
			mapTranslate.put("logoutonclose", "Logout on Closing");
			mapTranslate.put("closeonfirstlogin", "Close after first Login");

			// The Text value keeps a trailing space, as in Italian, for the account number
			// appended after it.
			mapTranslate.put("alertUserIdActiveTitle", "User ID already in use on other platforms");
			mapTranslate.put("alertUserIdActiveHeader", "It looks like you are currently logged into other platforms on this machine.");
			mapTranslate.put("alertUserIdActiveText", "Do you want to open other applications by using the same login to the account ");
			
			mapTranslate.put("textDCL1","This page display the status of the Darwin Command Line");
			mapTranslate.put("textDCL2", "The switches show the server connection. If they are 'ON' the connection is up, if they are 'OFF' is down");

			
			mapTranslate.put("logout1", "Do you want to Log Out?");
			mapTranslate.put("logout2", "To logout press OK , otherwise CANCEL.");
			
			mapTranslate.put("dataintro1","Start the guided tour of the dGO App");
			mapTranslate.put("dataintro2","Click on the tile to open the application");
			mapTranslate.put("dataintro3","Here you will find all the new features and news from Directa");
			mapTranslate.put("dataintro4","Click on a tile and hold it down to drag it to a new position on the page");
			mapTranslate.put("dataintro6","Click here for the other dGO pages");
			mapTranslate.put("dataintro7","From here you access settings");
			// HTML tags kept as in the Italian entries; only the words change.
			mapTranslate.put("dataintro11","<b>HOME</b> <br><br>From here you can select the tiles to show on the first page");
			mapTranslate.put("dataintro12","<b>LOGIN</b> <br><br>Here, if you wish, you can enter User and Password and check  the automatic login to open all the apps without further identification prompts");
			mapTranslate.put("dataintro13","<b>DEFAULT</b> <br><br>You can choose to open an application immediately without going through the home page");
			mapTranslate.put("dataintro14","To save your settings just click here");
			mapTranslate.put("dataintro15","The guided tour is over, through this button you can always rewatch it. Just hit 'Finish' to exit");
			mapTranslate.put("dataintro16","<b>CONNECT</b> <br><br>Here you can choose: <br><br> - if you want to open multiple applications at the same time <br><br>- if you want to quit all applications when you close dGO");
			
			mapTranslate.put("text1","Here you can customize the Tiles of the home page.");
			mapTranslate.put("text2","Choose from the list the Tile to display in the corresponding position.");
			
			mapTranslate.put("text3","If you type User and Password and tick on 'Autologin', you can open the apps without further identification prompts.");
			
			mapTranslate.put("text4","You can choose to open an application immediately without going through the start page.");
			// Same three captions as the staylogged, logoutonclose and closeonfirstlogin entries,
			// joined with \n.
			mapTranslate.put("text5","'Multiple connections' allow to use more applications simultaneously.\n"
					+ "'Logout on closing' will quit all applications when you close the dGO.\n"
					+ "'Close after first Login' will close dGO after opening first app.");
			
			mapTranslate.put("ute_passw", "You don't have user and password?");
			
			mapTranslate.put("err_nome1", "The user name contains the exclamation mark '!'");
			mapTranslate.put("err_nome2", "User name with characters not allowed");
			mapTranslate.put("err_nome3", "To use the Directa desktop platforms, your user name must not contain exclamation marks '!'. \nAlternatively you can use dLite or the Normale. ");
			
			mapTranslate.put("err_java1", "Java version not up to date");
			mapTranslate.put("err_java2", "Obsolete Java Version");
			// Ends with "\n\n" like the Italian value, so the appended link layout is the same in
			// both languages.
			mapTranslate.put("err_java3", "To use the application you need to update Java. You can do it directly from here:\n\n");
			mapTranslate.put("err_java4", "(if this message keeps appearing, contact Directa customer service)");
			
			mapTranslate.put("chiusura1","Launcher Closing");
			mapTranslate.put("conf_chiusura","Confirm Closing");
			mapTranslate.put("chiusura2","Before closing the application, make sure you have finished your work ");
			mapTranslate.put("chiusura3","If you close dGO, you will no longer have access to prices.\n\n");
			
			// Trailing space kept for the appended application name.
			mapTranslate.put("sel_exe","Select the EXE of ");
			mapTranslate.put("err_app1","Error - Download the updated version of the app");
			mapTranslate.put("err_app2","Obsolete App Version");
			mapTranslate.put("err_app3","To use the application you need to update it from here:");
			mapTranslate.put("err_excel","Excel already open. Close it to continue!!");
			mapTranslate.put("situazione","You are managing the situation of ");
			mapTranslate.put("consiglio","Close the file to manage a new advice.");
			
			mapTranslate.put("chiudi1","Close");
			mapTranslate.put("chiudi2","Are you sure you want to close the application before finishing your work on Excel?\n\n");
		}
	}	
	
	
	
	/**
	 * Returns the text for a code in the current language. A code that is not in the map is
	 * returned unchanged, e.g. msg("abc") gives "abc", so a missing key shows its code on screen
	 * instead of failing.
	 */
	public static String msg (String cod)
	{
		 // Lazy fallback: before any init, the first lookup builds the Italian table, because ""
		 // selects Italian.
		 if (mapTranslate==null){
			 System.out.println("errore - mappa non inizializzata, inizializzo IT");
			 Translate.init("");
		 }
		 
		 // Prints a console line for each lookup of an unknown code.
		 if (!mapTranslate.containsKey(cod)) {
			 System.out.println("la mappa non contiene il codice :" + cod);
			 return cod;
		 } else
			 return mapTranslate.get(cod);
	}
	
	
	/**
	 * Hands out the live map itself, typed as Object, so later init calls are not seen through a
	 * reference that was obtained earlier.
	 */
	public final static Object getMap () {
		return mapTranslate;
	}
	
}
