/*
 * Base for JavaFX launcher windows that show a bundled HTML page in a WebView and drive it through
 * JavaScript calls. setGUI picks the language, lets the subclass set its type, reads the saved
 * parameters, runs initialize and initUrlMap, then shows the stage and loads the login page. Each
 * time a page finishes loading, the bridge is exposed to it as window.java and the Command
 * registered in urlMap under the page's file name is run. The page calls back through
 * JavaJsBridge, whose login runs eseguiLogin on a new thread, which ends in the subclass's loginOK
 * or loginKO. The user, appLoggedIn, the close tasks and the action counter are static and shared
 * by every launcher in the process; the stage, page map and texts belong to each instance.
 */
package jalraTia;

import com.google.gson.Gson;

import directa.common.Downloader;
import directa.common.Workstation;
import directa.common.io.WebManager;
import directa.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.Window;
import netscape.javascript.JSObject;

/**
 * Base di ogni launcher: una finestra con una pagina html in una WebView, il bridge java esposto
 * alla pagina come "java", il login verso il server del broker e le azioni alla chiusura.
 */
public abstract class LauncherAbstract extends Application {

	/**
	 * Working folder in the user's home; platform jars are downloaded below it, and folder_tmp is
	 * handed to the counter upload on exit.
	 */
	protected static final String folder_home = System.getProperty("user.home") + "/.directa";
	protected static final String folder_tmp = folder_home + "/tmp";
	protected static final String app_server = "https://app1.broker.example";

	/**
	 * Static, so every launcher window in the same process sees the same user; setUserNotLoggedIn
	 * resets utente.logged and appLoggedIn together.
	 */
	protected static UserInfo utente = new UserInfo();
	protected static boolean appLoggedIn = false;
	protected static boolean stayLogged = true;
	/**
	 * When true, tornaSoloMega only closes this window and does not reopen a MegaLauncher window.
	 */
	protected static boolean closeOnFirstLogin = false;
	// le tessere di sviluppo (GUI 3, DW2 APP, Darwin 1) si vedono avviando con -DdeveloperMode=true
	protected static boolean developerMode = Boolean.getBoolean("developerMode");
	protected static boolean darwinAppDev = false;

	// azioni da eseguire una volta sola all'uscita del programma
	protected static Map<String, Runnable> onCloseTasks = new LinkedHashMap<String, Runnable>();
	// contatore delle azioni eseguite, inviato all'uscita
	protected static Map<String, Object> mapAction = new HashMap<String, Object>();

	protected Stage stage;
	/**
	 * The same bridge instance is attached to each new page's window in paginaCaricata.
	 */
	protected JavaJsBridge bridge = new JavaJsBridge();
	protected String loginUrlPage = "/resources/login.html";
	protected String launcherType = "";
	/**
	 * Maps a page's file name, without path or query, to the command run when that page finishes
	 * loading; filled by initUrlMap.
	 */
	protected Map<String, Command> urlMap = new HashMap<String, Command>();
	protected String pathImg = "";
	protected String programIcon = "/resources/img/icon.png";
	protected String textInfo1 = "";
	protected String textInfo2 = "";
	protected String urlInfo1 = "";
	protected String urlInfo2 = "";
	protected String userPassw = "";
	protected boolean hasInfoLoginPage = false;
	/**
	 * True when setGUI was called by other code rather than by start; only then does the login
	 * page reuse an existing login or the autologin credentials.
	 */
	protected boolean createdOutside = false;
	protected String lingua = "";
	protected ArrayList<TileMetro> listTiles = new ArrayList<TileMetro>();
	protected boolean arrivoDaMessaggioBloccante = false;

	WebEngine webEngine;
	/**
	 * Saved data read with launcherType as key in setGUI and passed back to makeUserLoggedIn after
	 * a successful login.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	// utente e password dell'autologin di dGO
	private String autoUser = null;
	private String autoPwd = null;

	/**
	 * Subclass hooks; setGUI calls setType, then initialize, then initUrlMap, while loginOK and
	 * loginKO are called from a separate login thread, not the JavaFX thread.
	 */
	abstract void initialize();

	abstract void setType();

	abstract boolean initUrlMap();

	abstract void loginOK();

	abstract void loginKO();

	@Override
	public void start(Stage primaryStage) {
		// Entry point as a JavaFX application: no credentials, not created by another launcher,
		// and -1 coordinates so the stage keeps its default position.
		setGUI(primaryStage, null, null, null, false, -1, -1);
	}

	public void setGUI(Stage stage, String user, String pwd, Boolean autologin, boolean createdOutside, double x, double y) {
		this.stage = stage;
		this.createdOutside = createdOutside;

		// Credentials are kept only when autologin is true and both user and pwd are given; the
		// login page uses them only if createdOutside is also true.
		if (autologin != null && autologin && user != null && pwd != null) {
			autoUser = user;
			autoPwd = pwd;
		}

		// Uses the language stored on the user when set, otherwise the system language.
		lingua = utente.lingua_su_AS400.isEmpty() ? Workstation.userlanguage : utente.lingua_su_AS400;
		Translate.init(lingua);

		// Order matters: launcherType must be set before readData uses it as the key, and urlMap
		// must be filled before any page can finish loading.
		setType();
		params = utente.readData(launcherType);
		initialize();
		initUrlMap();

		WebView webView = new WebView();
		webEngine = webView.getEngine();
		// Fires on every successful load, not only the first, so navigating to another bundled
		// page runs that page's command as well.
		webEngine.getLoadWorker().stateProperty().addListener((obs, vecchio, nuovo) -> {
			if (nuovo == Worker.State.SUCCEEDED) {
				paginaCaricata();
			}
		});

		stage.setScene(new Scene(webView, 1024, 700));
		stage.setTitle(launcherType);
		// Negative values mean no position; tornaSoloMega passes the previous stage's coordinates
		// so the new window opens in the same place.
		if (x >= 0 && y >= 0) {
			stage.setX(x);
			stage.setY(y);
		}
		try {
			Utilities.setIcon(stage, programIcon, utente.conto);
		} catch (Exception e) {
			Log.logmsg(0, "ICON - icona non impostata: " + e);
		}
		stage.show();

		// Loaded last, so the listener and urlMap are ready when the login page completes.
		caricaUrl(loginUrlPage);
	}

	// a pagina caricata: espone il bridge ed esegue il comando della pagina
	private void paginaCaricata() {
		// A newly loaded document has a fresh window object, so the bridge must be set again after
		// every load.
		JSObject window = (JSObject) webEngine.executeScript("window");
		window.setMember("java", bridge);

		String location = webEngine.getLocation();
		String pagina = nomePagina(location);
		Log.logmsg(0, "PAGE - " + launcherType + " caricata " + pagina);

		Command c = urlMap.get(pagina);
		if (c != null) {
			c.runCommand(location);
		}
	}

	// nome del file della pagina, chiave di urlMap
	private static String nomePagina(String indirizzo) {
		// Example: ".../resources/login.html?a=1" is cut at "?" and split on "/", leaving
		// "login.html" as the key.
		String[] tmp = indirizzo.split("\\?")[0].split("/");
		return tmp[tmp.length - 1];
	}

	// comando della pagina di login comune ai launcher; aperto da dGO, riusa la sua sessione o il suo autologin
	protected boolean initLoginPage() {
		// Keyed by the login page's file name, so this runs each time the login page loads.
		urlMap.put(nomePagina(loginUrlPage), s -> {
			if (utente.autologin)
				callJs("setAutologin(true," + js(utente.contoSaved) + "," + js(utente.passwordSaved) + ");");
			if (utente.remember)
				callJs("setRemember(true," + js(utente.contoSaved) + "," + js(utente.passwordSaved) + ");");
			setImage(pathImg);
			callJs("createBottom();");
			if (hasInfoLoginPage)
				callJs("createInfo();");

			// With a login already done in this process, the page's login is disabled and loginOK
			// runs on a new thread, leaving the JavaFX thread that fired the load event free.
			if (createdOutside && appLoggedIn) {
				// aperto da dGO gia' loggato: niente pagina di login
				Log.logmsg(0, "LOGIN - " + launcherType + " utente gia' loggato");
				callJs("disableLogin();");
				new Thread(() -> loginOK()).start();
			} else if (createdOutside && autoUser != null) {
				Log.logmsg(0, "LOGIN - " + launcherType + " autologin di dGO");
				// autoUser is cleared before logging in, so a later reload of the login page does
				// not repeat the autologin.
				String u = autoUser;
				autoUser = null;
				bridge.login(u, autoPwd, false, false);
			}
		});
		return true;
	}

	private void eseguiLogin(String user, String pwd, boolean remember, boolean autologin) {
		// A null user becomes empty and the user name is trimmed; the password is passed on as
		// given.
		user = user == null ? "" : user.trim();

		if (user.isEmpty()) {
			Log.logmsg(0, "LOGIN - " + launcherType + " utente vuoto");
			loginKO();
			return;
		}

		utente.userTxt = user;
		utente.passTxt = pwd;

		// On failure a blocking message is shown before a blocked-machine message; each is cleared
		// after being shown so the next attempt starts clean, and any other failure goes to
		// loginKO.
		if (Utilities.verifica_credenziali(user, pwd, utente)) {
			utente.remember = remember;
			utente.autologin = autologin;
			utente.makeUserLoggedIn(launcherType, params);
			lingua = utente.lingua_su_AS400;
			loginOK();
			// i launcher aperti dopo da dGO non chiedono piu' il login
			if (utente.logged)
				setAppLoggedIn();
		} else if (utente.blockingMessage != null) {
			Log.logmsg(0, "LOGIN - messaggio bloccante: " + utente.blockingMessage);
			callJs("showError(" + js(utente.blockingMessage + " " + utente.blockingLink) + ");");
			utente.blockingMessage = null;
		} else if (utente.blockedMachine) {
			Log.logmsg(0, "LOGIN - macchina bloccata: " + utente.blockedMachineMessage);
			callJs("showError(" + js(utente.blockedMachineMessage) + ");");
			utente.blockedMachine = false;
		} else {
			loginKO();
		}
	}

	// uscita: esegue una volta le azioni di chiusura, invia il contatore e chiude le finestre rimaste
	@Override
	public void stop() {
		// Tasks run in insertion order, as the map is a LinkedHashMap; clearing it means a second
		// stop runs none of them again.
		Log.logmsg(0, "EXIT - chiusura, eseguo " + onCloseTasks.keySet());
		for (Runnable r : onCloseTasks.values()) {
			r.run();
		}
		onCloseTasks.clear();

		// The counter is sent only when some action was recorded, then emptied.
		if (!mapAction.isEmpty()) {
			WebManager.setCounterDGO(mapAction, folder_tmp);
			mapAction.clear();
		}
		suFx(() -> {
			// The window list is copied into an array first, because hiding a window can change
			// the list being looped over.
			for (Window w : Window.getWindows().toArray(new Window[0]))
				w.hide();
		});
	}

	// esegue sul thread della grafica
	private static void suFx(Runnable r) {
		// Runs at once when already on the JavaFX thread, otherwise queues it; WebEngine and Stage
		// calls have to happen on that thread.
		if (Platform.isFxApplicationThread())
			r.run();
		else
			Platform.runLater(r);
	}

	// stringa come letterale javascript
	protected static String js(String s) {
		// Gson writes the string as a quoted, escaped JSON string, usable as a JavaScript literal;
		// for example O"K becomes "O\"K", and null becomes "".
		return new Gson().toJson(s == null ? "" : s);
	}

	public void callJs(String script) {
		suFx(() -> {
			try {
				// Script errors are only logged, because the script runs later on the JavaFX
				// thread, where the caller cannot catch them.
				webEngine.executeScript(script);
			} catch (Exception e) {
				Log.logmsg(0, "JS - errore in " + script + ": " + e.getMessage());
			}
		});
	}

	public void caricaUrl(String pagina) {
		// Turns a classpath path such as /resources/login.html into a URL the WebEngine can load.
		loadPage(getClass().getResource(pagina).toExternalForm());
	}

	public void loadPage(String url) {
		suFx(() -> webEngine.load(url));
	}

	public void setImage(String path) {
		callJs("setImage(" + js(path) + ");");
	}

	public void setWaitingPage(String messaggio) {
		callJs("showInfo(" + js(messaggio) + ");");
	}

	public void toFront() {
		suFx(() -> stage.toFront());
	}

	public void openExternalPage(String url) {
		Log.logmsg(0, "BROWSER - apro " + url);
		// Windows hands the URL to rundll32 with url.dll,FileProtocolHandler, macOS to open, any
		// other system to xdg-open; the process output is copied into the log.
		String[] comando = Workstation.isWin ? new String[] { "rundll32", "url.dll,FileProtocolHandler", url }
				: new String[] { Workstation.isMac ? "open" : "xdg-open", url };
		try {
			Log.logProcess(new ProcessBuilder(comando).start());
		} catch (Exception e) {
			Log.logmsg(0, "BROWSER - impossibile aprire " + url + ": " + e.getMessage());
		}
	}

	// dopo l'avvio di una piattaforma torna alla sola dGO, o chiude tutto se richiesto
	public void tornaSoloMega() {
		suFx(() -> {
			if (!closeOnFirstLogin) {
				new MegaLauncher().setGUI(new Stage(), null, null, null, true, stage.getX(), stage.getY());
			}
			closeStage();
		});
	}

	public void setUserNotLoggedIn() {
		utente.logged = false;
		appLoggedIn = false;
	}

	public void cleanDemoAccount() {
		utente.demo = false;
		utente.demo_free = false;
		utente.contatto = "";
	}

	public void setAppLoggedIn() {
		appLoggedIn = true;
	}

	public void closeStage() {
		suFx(() -> stage.close());
	}

	// ------------------ avvio delle piattaforme (comune ai launcher delle tessere) ------------------

	protected String ambiente() {
		// test takes precedence over demo; for a normal account the result is empty and no extra
		// argument is passed.
		return utente.test ? "test" : (utente.demo ? "demo" : "");
	}

	// scarica la piattaforma dall'app server in folder_home e la avvia con il contattone
	protected boolean avviaPiattaforma(String cartella, String jar) {
		// Example: cartella "gui" and jar "gui.jar" give folder_home/gui/gui.jar, downloaded from
		// app_server + "/app/gui/gui.jar".
		String locale = folder_home + "/" + cartella + "/" + jar;
		new File(folder_home + "/" + cartella).mkdirs();

		// A result of -1 is treated as a failed download; the error is shown on the page and
		// nothing is started.
		if (Downloader.downloadControllato(app_server + "/app/" + cartella + "/" + jar, locale, new Properties()) == -1) {
			Log.logmsg(0, "PIATTAFORMA - download fallito di " + jar);
			callJs("showError(" + js("Download di " + jar + " non riuscito") + ");");
			return false;
		}

		ArrayList<String> comando = new ArrayList<String>();
		// Starts the jar with the same Java installation as this program, passing the user's
		// contatto and, for test or demo accounts, the environment name.
		comando.add(System.getProperty("java.home") + "/bin/java");
		comando.add("-jar");
		comando.add(locale);
		comando.add(utente.contatto);
		if (!ambiente().isEmpty())
			comando.add(ambiente());

		try {
			Log.logmsg(0, "PIATTAFORMA - avvio " + jar);
			Log.logProcess(new ProcessBuilder(comando).start());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Only after the process has started does the launcher go back to the MegaLauncher window.
		tornaSoloMega();
		return true;
	}

	// avvia la Darwin Command Line e alla connessione esegue il task; alla chiusura la chiude.
	// L'engine richiede l'abilitazione del conto alle API: senza, lo dice all'utente
	protected void avviaEngine(String attesa, Runnable task) {
		// Checked first; without API enablement there is no waiting page, close task or download.
		if (!Utilities.isAbilitatoApi()) {
			Log.logmsg(0, "API - " + launcherType + " conto non abilitato alle API");
			callJs("showError(\"Conto non abilitato al servizio API\");");
			return;
		}
		setWaitingPage(Translate.msg(attesa));
		// Stored under a fixed key, so repeated starts keep a single close task.
		onCloseTasks.put("dcl", Utilities.onCloseTaskDCL);
		Utilities.downloadDCL(task);
	}

	// l'utente sceglie l'eseguibile del programma esterno, che viene avviato
	protected void scegliEseguibile(String programma, String nota) {
		// The file dialog must be shown on the JavaFX thread; a cancelled dialog returns null and
		// nothing is started.
		suFx(() -> {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle(Translate.msg("sel_exe") + programma);
			File file = fileChooser.showOpenDialog(stage);

			if (file == null) {
				Log.logmsg(0, "EXE - nessun eseguibile scelto per " + programma);
				return;
			}
			try {
				Log.logmsg(0, "EXE - avvio " + file);
				Log.logProcess(new ProcessBuilder(file.getAbsolutePath()).start());
				callJs("showInfo(" + js(Translate.msg(nota)) + ");");
			} catch (Exception e) {
				e.printStackTrace();
				callJs("showError(" + js(e.getMessage()) + ");");
			}
		});
	}

	/**
	 * Inner class, so calls from the page reach this launcher's fields and methods; its public
	 * methods are what the page's JavaScript can call through window.java.
	 */
	public class JavaJsBridge {

		public void login(String user, String pwd, boolean remember, boolean autologin) {
			// Runs on a separate thread so the credential check does not block the JavaFX thread
			// the page called from; page updates go back through callJs.
			new Thread(() -> eseguiLogin(user, pwd, remember, autologin)).start();
		}

		public String getInfo() {
			// Returns the info texts, their links and userPassw as one JSON object string for the
			// page to parse.
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("textInfo1", textInfo1);
			m.put("urlInfo1", urlInfo1);
			m.put("textInfo2", textInfo2);
			m.put("urlInfo2", urlInfo2);
			m.put("userPassw", userPassw);
			return new Gson().toJson(m);
		}

		public void apriPagina(String url) {
			openExternalPage(url);
		}
	}
}
