/*
 * Runs the tile-based launcher home page: an HTML page in the app's web view calls the
 * JavaJsBridgeMega bridge, which serves tile lists and preferences as JSON, stores edited
 * preferences and turns tile ids into other launcher windows or external pages. Preferences live
 * in the static jsonPrefs map, loaded from a JSON file by leggiJson and written back by salvaJson
 * on a background thread. jsonPrefs, listTiles and daMettereDentroJSON are shared between threads
 * under the MegaLauncher class lock. initialize builds the banner tile, loads and rewrites the
 * preferences, and registers a close task that restores a held-back preferred action, can log out,
 * and saves the session contact. Page 1 shows the user's chosen tiles, and later pages show slices
 * of the remaining ones.
 */
package jalraTia;

import directa.common.ToolsDirecta;
import directa.common.Workstation;
import directa.common.io.FileManager;
import directa.common.io.SaveManager;
import directa.common.io.WebManager;
import directa.common.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

public class MegaLauncher extends LauncherAbstract {

	/**
	 * The last path segment of each page path is the key its command is registered under in
	 * urlMap.
	 */
	private static final String settingsPage = "/resources/megaPreferenze.html";
	private static final String wrapperPage = "/resources/wrapperPage.html";

	/**
	 * folder_home comes from the superclass, so the file sits under the user's launcher folder.
	 */
	private static final String fileSavedPrefs = folder_home + "/tmp/launcherAllHTML.json";

	/**
	 * Static and shared with the page thread; the keys listTile and listOthers are present only
	 * between saveJSON and the salvaJson that consumes them.
	 */
	private static Map<String, Object> jsonPrefs = new HashMap<String, Object>();
	/**
	 * Tiles from the global list that are not on page 1, kept in global-list order; pages 2 and
	 * later are slices of this list.
	 */
	private ArrayList<TileMetro> daMettereDentroJSON;
	/**
	 * Makes the remote-message check run only on the first load of the main page in this process.
	 */
	private static boolean remoteMessageEnabled = true;
	/**
	 * Ids of remote messages already seen, persisted under readMessages.
	 */
	private static ArrayList<String> arrayReadRemoteMessage = new ArrayList<String>();
	/**
	 * True when no tourGuidato key was ever saved, and set again by the page; getTourGuidato
	 * consumes it once.
	 */
	private static boolean tourGuidato = false;
	/**
	 * 1-based; page 1 uses listTiles, pages 2 and later use daMettereDentroJSON.
	 */
	private static int pageNumber = 1;
	private static int totalPages = 1;

	private static int maxTileFollowingPages = 12;
	private static int maxTileFirstPages = 6;

	/**
	 * Built by checkBanner and always first in getGlobalList, so checkBanner must run before
	 * leggiJson.
	 */
	TileMetro directaTile;

	/**
	 * Holds a preferredAction removed from jsonPrefs so it does not fire this session; the close
	 * task writes it back.
	 */
	private static String preferredActionCached = null;

	@Override
	void initialize() {
		// carichiamo l'apposita pagina html
		loginUrlPage = "/resources/megaLauncher.html";
		// The bridge is created here, before any page is loaded that could call it.
		bridge = new JavaJsBridgeMega();

		checkBanner();

		// salvaJson right after loading rewrites the file in the current shape: tile ids,
		// readMessages, tourGuidato and the encoded autologin password.
		leggiJson();
		salvaJson();

		// Must follow leggiJson because it inspects the preferences just loaded.
		checkCreatedOutside();

		lingua = Workstation.userlanguage;
		Translate.init(Workstation.userlanguage);

		Runnable onCloseTask = () -> {

			// Puts the held-back preferred action back, so it is saved and can run on the next
			// start.
			if (preferredActionCached != null) {

				Log.logmsg(0, "PREF..ACTION - Ho una azione preferita, la reimposto: " + preferredActionCached);

				synchronized (MegaLauncher.class) {
					jsonPrefs.put("preferredAction", preferredActionCached);
				}
				salvaJson();
			}

			Boolean b = (Boolean) jsonPrefs.get("logoutonclose");

			// The null test comes first because logoutonclose may never have been saved, and
			// unboxing null would throw.
			if (b != null && !utente.contatto.equals("") && b) {
				Log.logmsg(0, "LOGOUT - Effettuo la disconnessione del contattone");
				ToolsDirecta.logout(Utilities.getUrlPush(), utente.contatto);
			}

			// The contact is saved only while the server reports at least one logged platform, so
			// leggiJson on the next start can offer to reuse it.
			if (!utente.contatto.equals("") && stayLogged) {

				int loggedPlatform = ToolsDirecta.getLoggedPlatformNumber(Utilities.getUrlPush(), utente.contatto);

				if (loggedPlatform > 0) {
					synchronized (MegaLauncher.class) {
						jsonPrefs.put("userid", utente.contatto);
						jsonPrefs.put("conto", utente.conto);
						jsonPrefs.put("serverpush", Utilities.getUrlPush());
					}

					salvaJson();
				}
			}
		};

		// Registered under the key "mega"; a later put with the same key replaces it.
		onCloseTasks.put("mega", onCloseTask);
	}

	private void checkBanner() {

		// Defaults kept when the download or parse fails, or when the remote map lacks a key.
		String img = "img/directa.png";
		String link = "https://web2.acme-trading.example/DBAR/prod/webapp/dBarDGO.html?banner=false&css=darwin2";

		try {
			String response = WebManager.Url2String("https://app1.acme-trading.example/fileDarwin/bannerremoto/banner.json");

			Map<String, Object> m = SaveManager.getMapFromJson(response);

			Log.logmsg(0, "BANNER - Info map: " + m);

			if(m.containsKey("img")){
				img = (String) m.get("img");
			}
			if(m.containsKey("link")){
				link = (String) m.get("link");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		directaTile = new TileMetro("directa", img, "Acme");
		directaTile.setLink(link);
	}

	@Override
	void setType() {
		launcherType = "dGO";
	}

	@Override
	boolean initUrlMap() {
		try {
			String[] tmp = loginUrlPage.split("/");

			urlMap.put(tmp[tmp.length - 1], new Command() {

				@Override
				public void runCommand(String s) {

					boolean b = false;

					// The flag is cleared before the check, so even a failed check is not retried
					// on later loads.
					if (remoteMessageEnabled) {
						remoteMessageEnabled = false;
						b = checkRemoteMessage();
					}

					// When a message page was loaded instead, createPage is skipped for this load.
					if (!b)
						callJs("createPage();");
				}
			});

			tmp = settingsPage.split("/");

			urlMap.put(tmp[tmp.length - 1], new Command() {

				@Override
				public void runCommand(String s) {
					callJs("createPage();");
				}
			});

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Remote keys must be numeric strings, or Integer.valueOf throws. Every unseen key is marked
	 * read, but only the highest is shown: with remote keys 3 and 5 and "3" already read, 5 is
	 * shown and both end up read. Ids of 0 or less are never chosen because newMessage starts at
	 * 0.
	 */
	protected boolean checkRemoteMessage() {

		String response = WebManager.Url2String("https://app1.acme-trading.example/fileDarwin/messageLauncher.json");
		Map<String, Object> m = SaveManager.getMapFromJson(response);

		int newMessage = 0;

		synchronized (MegaLauncher.class) {
			for (String s : m.keySet()) {

				int v = Integer.valueOf(s);

				if (!arrayReadRemoteMessage.contains(s)) {

					Log.logmsg(0, "MSG - Nuovo messaggio da remoto: " + m.get(s));

					if (v > newMessage) {
						newMessage = v;
					}

					arrayReadRemoteMessage.add(s);
				}
			}
		}
		// Persists the updated read list through readMessages.
		salvaJson();

		if (newMessage == 0)
			return false;

		else {

			String urlMessage = (String) m.get(String.valueOf(newMessage));
			Log.logmsg(0, "MSG - Messaggio da visualizzare: " + urlMessage);

			// vuol dire che devo aprire un nuovo messaggio

			String[] tmp = urlMessage.split("/");

			// When the message page loads, its command only sets arrivoDaMessaggioBloccante.
			urlMap.put(tmp[tmp.length - 1], new Command() {

				@Override
				public void runCommand(String s) {
					arrivoDaMessaggioBloccante = true;
				}
			});

			loadPage(urlMessage);

			return true;
		}
	}

	private void checkCreatedOutside() {

		// When another launcher created this one, the saved automatic action is held back instead
		// of run, and kept for the close task.
		if (createdOutside) {
			Log.logmsg(0, "Cancello le eventuali preferenze di azione automatica");
			synchronized (MegaLauncher.class) {
				if (jsonPrefs.containsKey("preferredAction")) {
					preferredActionCached = (String) jsonPrefs.get("preferredAction");
					jsonPrefs.remove("preferredAction");
				}
			}
		}
	}

	/**
	 * Shows a modal error dialog with download links for each desktop platform, and stops the app
	 * only if OK is pressed.
	 */
	void checkProgramVersion() {

		Alert alert = new Alert(Alert.AlertType.ERROR);
		alert.setTitle("Errore - Scarica la versione aggiornata dell'app");
		alert.setHeaderText("Versione App Obsoleta");

		FlowPane fp = new FlowPane();

		Label lbl = new Label("Per utilizzare l'applicazione Ã¨ necessario aggiornarla da qui:\nWIN:\n");
		Hyperlink link = new Hyperlink("https://app1.acme-trading.example/launcher/htmlAll/setupAppdAll.exe");

		Label lbl2 = new Label("\nMAC:\n");
		Hyperlink link2 = new Hyperlink("https://app1.acme-trading.example/launcher/htmlAll/AllAppMac.zip");

		fp.getChildren().addAll(lbl, link, lbl2, link2);

		link.setOnAction((evt) -> openExternalPage(link.getText()));
		link2.setOnAction((evt) -> openExternalPage(link2.getText()));

		alert.getDialogPane().contentProperty().set(fp);

		Optional<ButtonType> closeResponse = alert.showAndWait();

		if (ButtonType.OK.equals(closeResponse.get())) {
			Log.logmsg(0, "APP vecchia, chiudo!");
			stop();
		}
	}

	// copia delle preferenze con la password di autologin oscurata, da usare nei log
	private static String prefsForLog(Map<String, Object> prefs) {
		if (prefs == null) {
			return "null";
		}
		// Masks a copy, so the caller's map keeps the real value.
		Map<String, Object> copy = new HashMap<>(prefs);
		if (copy.containsKey("autologinP")) {
			copy.put("autologinP", "***");
		}
		return SaveManager.fromGson2String(copy);
	}

	private void leggiJson() {

		try {
			// Defaults are used when the file cannot be read or parsed; a successful read replaces
			// them entirely.
			Map<String, Object> m = creaJsonDefault();

			String savedprops;
			try {
				savedprops = SaveManager.leggiDaFileJsonArray(fileSavedPrefs).toString();

				m = SaveManager.getMapFromJson(savedprops);
				if (m.containsKey("autologinP")) {
					// The file holds the password encoded; in memory it is kept decoded.
					m.put("autologinP", FileManager.decode((String) m.get("autologinP")));
				}
				Log.logmsg(0, "PROPS - Ho recuperato le proprietÃ  -> " + prefsForLog(m));
			} catch (Exception e) {
				System.err.println("Errore nel recuperare le proprietÃ ! - carico default");
			}

			ArrayList<TileMetro> globalList = getGlobalList();

			// The first page holds maxTileFirstPages tiles and later pages hold
			// maxTileFollowingPages. With the 27 non-developer tiles: ceil((27 - 6) / 12.0) + 1 =
			// ceil(1.75) + 1 = 3 pages.
			totalPages = (int) Math.ceil(((globalList.size() - maxTileFirstPages) / (double) maxTileFollowingPages)) + 1;

			System.out.println("PAGES - Ho " + globalList.size() + " tile e le distribuisco su " + totalPages + " pagine. La prima da " + maxTileFirstPages
					+ " tile, le successive da " + maxTileFollowingPages);

			ArrayList<String> savedTileID = (ArrayList<String>) m.get("listTile");

			// creo la lista delle altre tile
			daMettereDentroJSON = new ArrayList<TileMetro>(globalList);

			int i = 0;
			listTiles = new ArrayList<TileMetro>();

			for (String id : savedTileID) {
				// A dbar saved in the fifth position is swapped for OptionRuler.
				if (id.equals("dbar") && i == 4) {
					System.out.println("Dovremmo essere in una situazione di default spingiamo OptionRuler!");
					id = "OptionRuler";
				}

				// A probe holding only an id; indexOf and remove find tiles through
				// TileMetro.equals.
				TileMetro tile = new TileMetro(id, null, null);

				int index = globalList.indexOf(tile);

				if (index != -1) {
					listTiles.add(globalList.get(index));
				} else {
					System.out.println("TILE MANCANTE - Oh rabbia, non abbiamo piÃ¹ una tile (imposto darwin 2)");
					// An unknown id falls back to index 2 of the global list, the dw2 tile. That
					// tile is not removed from the other tiles, so it can appear on both.
					listTiles.add(globalList.get(2));
				}

				// Removes the first matching tile so it does not show on later pages; for an
				// unknown id nothing is removed.
				daMettereDentroJSON.remove(tile);

				i++;
			}

			// Merges over existing static values without clearing them first; the two tile lists
			// are rebuilt separately.
			for (String s : m.keySet()) {
				if (!s.equals("listTile") && !s.equals("listOthers")) {
					// non faccio il put anche della listTile o listOthers tanto quelle le
					// override successivamente io
					jsonPrefs.put(s, m.get(s));
				}
			}

			// The file's list is adopted only when nothing was gathered in memory yet.
			if (jsonPrefs.containsKey("readMessages") && arrayReadRemoteMessage.isEmpty()) {
				arrayReadRemoteMessage = (ArrayList<String>) jsonPrefs.get("readMessages");
			}

			// A missing key means preferences were never saved, so the guided tour is offered.
			if (!jsonPrefs.containsKey("tourGuidato")) {
				tourGuidato = true;
			}

			/* duplicato */
			if (jsonPrefs.containsKey("staylogged")) {
				stayLogged = (Boolean) jsonPrefs.get("staylogged");
			}

			if (jsonPrefs.containsKey("closeonfirstlogin")) {
				closeOnFirstLogin = (Boolean) jsonPrefs.get("closeonfirstlogin");
			}

			// All three keys are written together by the close task; a partial set is ignored and
			// left in the map.
			if (jsonPrefs.containsKey("userid") && jsonPrefs.containsKey("conto") && jsonPrefs.containsKey("serverpush")) {

				System.out.println("CONTATTO - recuperato contattone, controllo validitÃ  e possibilitÃ  di utilizzo");

				String contatto = (String) jsonPrefs.get("userid");
				String server = (String) jsonPrefs.get("serverpush");
				String conto = (String) jsonPrefs.get("conto");

				// Calls the server only for a contact that passes the local validity check.
				boolean contattoValido = Utilities.isContattoValido(contatto);

				if (contattoValido) {

					int loggedPlatform = ToolsDirecta.getLoggedPlatformNumber(server, contatto);

					if (loggedPlatform > 0) {
						System.out.println("CONTATTO - contattone valido e piattaforme ancora aperte, chiedo se valorizzare l'utenza");

						Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
						alert.setTitle(Translate.msg("alertUserIdActiveTitle"));
						alert.setHeaderText(Translate.msg("alertUserIdActiveHeader"));
						alert.setContentText(Translate.msg("alertUserIdActiveText") + conto + "?\n\n");

						// Blocks until the dialog closes; if it is dismissed without a button,
						// nothing happens.
						alert.showAndWait().ifPresent(response -> {
							if (response == ButtonType.OK) {
								utente.contatto = contatto;
								utente.conto = conto;
								utente.logged = true;
								Utilities.setUrlPush(server);

								Utilities.valorizeListAB(utente);

								Translate.init(utente.lingua_su_AS400);
								lingua = utente.lingua_su_AS400;
								setAppLoggedIn();
								// After restoring a login, the preferred action is held back so it
								// does not fire at once; the close task restores it.
								preferredActionCached = (String) jsonPrefs.get("preferredAction");
								jsonPrefs.remove("preferredAction");
							} else {
								System.out.println("USER - L'utente ha scelto di non confermare il login precedente");
							}
						});

					}
				}

				// Removed whatever the answer, so the next save does not write them; only the
				// close task writes them again.
				jsonPrefs.remove("userid");
				jsonPrefs.remove("conto");
				jsonPrefs.remove("serverpush");
			}

		} catch (Exception e) {
			System.err.println("Errore nel valorizzare le proprietÃ !");
			e.printStackTrace();
		}
	}

	private void salvaJson() {

		// Each call starts its own thread. Writes are serialized by the class lock, and a call
		// made while holding the lock, as in saveJSON, waits until the caller releases it.
		new Thread(() -> {
			// le preferenze e le liste delle tile sono condivise con il thread della grafica
			synchronized (MegaLauncher.class) {
				try {
					ArrayList arr = null;

					ArrayList<String> arrTilesID = new ArrayList<String>();

					// A list sent by the page arrives as maps of id, imgPath and description; it
					// rebuilds listTiles, and the file stores only ids.
					if (jsonPrefs.containsKey("listTile")) {
						arr = (ArrayList) jsonPrefs.get("listTile");

						listTiles.clear();

						for (Object t : arr) {

							Map<String, String> map = (Map<String, String>) t;

							arrTilesID.add(map.get("id"));

							listTiles.add(new TileMetro(map.get("id"), map.get("imgPath"), map.get("description")));
						}

						jsonPrefs.remove("listTile");
					} else {
						// Without a page-supplied list, the ids of the current listTiles are
						// stored.
						for (TileMetro tm : listTiles) {
							arrTilesID.add(tm.id);
						}
					}

					if (jsonPrefs.containsKey("listOthers")) {
						// The page's list of other tiles replaces daMettereDentroJSON and is then
						// dropped from the map.
						arr = (ArrayList) jsonPrefs.get("listOthers");

						daMettereDentroJSON.clear();

						for (Object t : arr) {

							Map<String, String> map = (Map<String, String>) t;

							daMettereDentroJSON.add(new TileMetro(map.get("id"), map.get("imgPath"), map.get("description")));
						}

						jsonPrefs.remove("listOthers");
					}
					jsonPrefs.put("readMessages", arrayReadRemoteMessage);
					jsonPrefs.put("tourGuidato", tourGuidato);

					// getJSONPrefs sends the translation map under lang, so it comes back with
					// saved preferences; it is dropped so it is not stored.
					jsonPrefs.remove("lang");

					// Works on a copy so encoding the password does not change the decoded value
					// kept in jsonPrefs.
					Map<String, Object> toSave = new HashMap<>(jsonPrefs);
					toSave.put("listTile", arrTilesID);

					// la password di autologin non va in chiaro nel file
					if (toSave.containsKey("autologinP")) {
						toSave.put("autologinP", FileManager.encode((String) toSave.get("autologinP")));
					}

					// Saving also updates the running flags from the new preferences.
					if (toSave.containsKey("staylogged")) {
						stayLogged = (Boolean) toSave.get("staylogged");
					}

					if (toSave.containsKey("closeonfirstlogin")) {
						closeOnFirstLogin = (Boolean) toSave.get("closeonfirstlogin");
					}

					SaveManager.salvaSuFileJSON(toSave, fileSavedPrefs);

					Log.logmsg(0, "Salvataggio json avvenuto correttamente");

				} catch (Exception e) {
					Log.logmsg(0, "Errore nel salvataggio json!");
					e.printStackTrace();
				}
			}
		}).start();
	}

	private ArrayList<TileMetro> getGlobalList() {

		// A new list on each call; its order sets the order of later pages, and index 2 is the
		// fallback tile in leggiJson.
		ArrayList<TileMetro> listTile = new ArrayList<TileMetro>();

		listTile.add(directaTile);

		// aggiungo i tile uno per volta
		listTile.add(new TileMetro("dlite", "img/dlite.png", "dLite"));
		listTile.add(new TileMetro("dw2", "img/dw2.png", "Darwin 2"));
		listTile.add(new TileMetro("normale", "img/normale.png", "Normale"));
		listTile.add(new TileMetro("visualtrader", "img/visualtrader.png", "VisualTrader"));
		listTile.add(new TileMetro("OptionRuler", "img/option-ruler.jpg", "OptionRuler"));
		listTile.add(new TileMetro("Simulator", "img/simulatore-opzioni.jpg", "Simulator"));
		listTile.add(new TileMetro("dbar", "img/dbar.png", "dBar"));
		listTile.add(new TileMetro("smsalert", "img/smsalert.png", "smsAlert"));
		listTile.add(new TileMetro("twbook", "img/twbook.png", "TWbook"));
		listTile.add(new TileMetro("dpro", "img/dpro.png", "dPro"));
		listTile.add(new TileMetro("api", "img/api.png", "API"));
		listTile.add(new TileMetro("apiexcel", "img/apiexcel.png", "API Excel"));
		listTile.add(new TileMetro("multicharts", "img/multicharts.png", "MultiCharts"));
		listTile.add(new TileMetro("mt4", "img/mt4.png", "MetaTrader4"));
		listTile.add(new TileMetro("medved", "img/medved.png", "Medved Trader"));
		listTile.add(new TileMetro("fmnavigator", "img/fmnavigator.png", "FMNavigator"));
		listTile.add(new TileMetro("dnews", "img/dnews.png", "Acme News"));
		listTile.add(new TileMetro("flashbook", "img/flashbook.png", "FlashBook"));
		listTile.add(new TileMetro("multibook", "img/multibook.png", "Multibook"));
		listTile.add(new TileMetro("flashboard", "img/flashboard.png", "FlashBoard"));
		listTile.add(new TileMetro("exante", "img/exante.png", "exAnte Plus"));
		listTile.add(new TileMetro("justetf", "img/justetf.png", "justETF"));
		listTile.add(new TileMetro("twalert", "img/twalert.png", "TWalert"));
		listTile.add(new TileMetro("sostrader", "img/sostrader.png", "SosTrader"));
		listTile.add(new TileMetro("stockpicking", "img/stockpicking.png", "Stock Picking Model"));
		listTile.add(new TileMetro("viewtrade", "img/viewtrade.png", "ViewTrade"));

		// Three more tiles in developer mode, giving 30: ceil(24 / 12.0) + 1 = 3 pages.
		if (developerMode) {
			listTile.add(new TileMetro("gui3", "img/gui3.png", "GUI 3"));
			listTile.add(new TileMetro("dw2app", "img/dw2app.png", "DW2 APP"));
			listTile.add(new TileMetro("darwin1", "img/darwin1.png", "Darwin 1"));
		}

		return listTile;
	}

	private HashMap<String, Object> creaJsonDefault() {

		HashMap<String, Object> m = new HashMap<>();
		ArrayList<String> listTile = new ArrayList<String>();

		// Six default ids, matching maxTileFirstPages; the fifth is already OptionRuler.
		listTile.addAll(Arrays.asList("dlite", "dw2", "normale", "visualtrader", "OptionRuler", "directa"));

		m.put("listTile", listTile);

		return m;
	}

	/**
	 * Registers a command that hands the url to the page's loadFrame once the wrapper page loads,
	 * then loads that page.
	 */
	public void caricaWrapperPage(final String url) {

		String[] tmp = wrapperPage.split("/");

		urlMap.put(tmp[tmp.length - 1], new Command() {
			@Override
			public void runCommand(String s) {
				callJs("loadFrame(\"" + url + "\");");
			}
		});
		caricaUrl(wrapperPage);
	}

	private void setAction(String id) {

		// Counts how often each id was chosen; the first use stores 1.
		if(mapAction.containsKey(id)){
			Integer n = (Integer) mapAction.get(id);
			n++;
			mapAction.put(id, n);
		}else{
			mapAction.put(id, 1);
		}
	}

	@Override
	void loginOK() {
	}

	@Override
	void loginKO() {
	}

	public static void main(String[] args) {

		launch(args);
	}

	/**
	 * Its public methods are the calls the HTML pages make into the app; shared state is read
	 * under the class lock.
	 */
	public class JavaJsBridgeMega extends JavaJsBridge {

		public String getJSON() {

			synchronized (MegaLauncher.class) {
				Map<String, Object> m = new HashMap<String, Object>();

				if(!isPaginaAltro()) {
				
					//vuol dire che sono nella pagina 1 ecco e devo passare quella 1
					m.put("listTile", listTiles);
				}else {
				
					// Page 2 starts at index 0 of the other tiles. Page 3 starts at 12, and with
					// 21 other tiles the end clamps from 24 to 21, giving tiles 12 to 20.
					int from = (pageNumber - 2)*maxTileFollowingPages;
				
					if(from < 0) {
						from = 0;
					}
				
					int to = from + maxTileFollowingPages;
				
					if(to > daMettereDentroJSON.size()) {
						to = daMettereDentroJSON.size();
					}
				
					Log.logmsg(0,  "TILES - Visualizzo tile secondarie da " + from + " a " + to);
					// subList is a view of daMettereDentroJSON, serialized before the lock is
					// released.
					List<TileMetro> otherPagesArray = daMettereDentroJSON.subList(from, to);
					m.put("listTile", otherPagesArray);
				}

				if(jsonPrefs.containsKey("preferredAction")) {
					m.put("preferredAction", jsonPrefs.get("preferredAction"));
					// The preferred action is also copied into mapAction under its own key.
					mapAction.put("preferredAction", jsonPrefs.get("preferredAction"));
				}
			
				m.put("lang", Translate.getMap());
				m.put("pageNumber", pageNumber);
				m.put("totalPages", totalPages);

				String js = SaveManager.fromGson2String(m);

				Log.logmsg(0, "JSON - il json inviato Ã¨ :" + js);

				return js;
			}
		}

		/**
		 * Sends every preference plus both tile lists and the translation map for the settings
		 * page.
		 */
		public String getJSONPrefs() {

			synchronized (MegaLauncher.class) {
				Map<String, Object> m = new HashMap<>(jsonPrefs);

				m.put("listTile", listTiles);
				m.put("listOthers", daMettereDentroJSON);

				m.put("lang", Translate.getMap());
				m.put("totalPages", totalPages);

				// An absent staylogged is shown as enabled.
				if (!m.containsKey("staylogged"))
					m.put("staylogged", true);

				// The held-back action is shown, so settings display the user's choice even when
				// it did not run this session.
				if (preferredActionCached != null) {
					m.put("preferredAction", preferredActionCached);
				}

				String js = SaveManager.fromGson2String(m);

				Log.logmsg(0, "il json preferenze inviato Ã¨ :" + prefsForLog(m));

				return js;
			}
		}

		public void saveJSON(String json) {
			synchronized (MegaLauncher.class) {
				// Replaces the whole map, so any key the page does not send is lost.
				jsonPrefs = SaveManager.getMapFromJson(json);

				Log.logmsg(0, "Provo a salvare : " + prefsForLog(jsonPrefs));

				// When the page no longer sends a preferred action, the cached one is dropped too,
				// so the close task does not restore it.
				if (!jsonPrefs.containsKey("preferredAction")) {
					preferredActionCached = null;
				}

				salvaJson();
			}
		}

		public void goToPage(int p) {
			// No range check; the main page is reloaded and getJSON slices for the new number.
			pageNumber = p;
			Log.logmsg(0, "PAGES - Vado a pagina " + pageNumber + " su " + totalPages);
			caricaUrl(loginUrlPage);
		}
		
		/**
		 * Turns on Java logging and opens a wrapper page whose target depends on darwinAppDev.
		 */
		public void specialMode(){
			utente.enableJavaLog = true;
			Log.logmsg(0, "SPCL - Entro in modalitÃ  SUPERSPECIALE!");
			
			if(darwinAppDev) {
				caricaWrapperPage("http://192.168.1.8");
			}else {
				caricaWrapperPage("https://chromedino.com/");
			}
		}

		public boolean isPaginaAltro() {

			if (pageNumber == 1)
				return false;
			else
				return true;
		}

		/**
		 * Sets the tour flag before opening settings, so the settings page can show the tour.
		 */
		public void introPage2() {
			tourGuidato = true;
			settings();
		}

		public void enableTourGuidato() {
			tourGuidato = true;
		}

		/**
		 * One-shot: returns true at most once per time the flag is set.
		 */
		public boolean getTourGuidato() {
			if (tourGuidato) {
				tourGuidato = false;
				return true;
			} else
				return false;
		}

		public void eseguiAzione(String id) {

			// Counted before dispatch, so ids with no matching case are counted too.
			setAction(id);

			switch (id) {

			case "darwin1":
				darwin1();
				break;

			case "dlite":
				dlite();
				break;
				
			case "sostrader":
				sostrader();
				break;
				
			case "exante":
				exante();
				break;

			case "justetf":
				justetf();
				break;
				
			case "dw2":
				launcherDW2();
				break;
				
			case "dw2app":
				launcherDW2app();
				break;

			case "angololettore":
				angololettore();
				break;
				
			case "twbook":
				twbook();
				break;
				
			case "twalert":
				twalert();
				break;
				
			case "normale":
				normale();
				break;
				
			case "OptionRuler":
				OptionRuler();
				break;

			case "Simulator":
				SimulatorOR();
				break;
				
			case "settings":
				settings();
				break;
				
			case "directa":
				directa();
				break;
				
			case "dpro":
				launcherDpro();
				break;
				
			case "gui3":
				launcherGUI3();
				break;
			
			case "fmnavigator":
				fmnavigator();
				break;

			case "visualtrader":
				visualtrader();
				break;

			case "mt4":
				mt4();
				break;
				
			case "medved":
				medved();
				break;
				
			case "multicharts":
				multicharts();
				break;
				
			case "stockpicking":
				stockpicking();
				break;

			case "dnews":
				launcherNews();
				break;

			case "viewtrade":
				viewtrade();
				break;

			case "api":
				api();
				break;

			case "apiexcel":
				apiexcel();
				break;

			case "homepage":
				homepage();
				break;

			case "smsalert":
				smsalert();
				break;

			case "gandalf":
				gandalf();
				break;

			case "flashbook":
				launcherFBK();
				break;

			case "multibook":
				multibook();
				break;

			case "flashboard":
				flashboard();
				break;
				
			case "dbar":
				dbar();
				break;

			case "powered":
				powered();
				break;

			case "youtube":
				youtube();
				break;

			case "facebook":
				facebook();
				break;

			case "twitter":
				twitter();
				break;

			case "instagram":
				instagram();
				break;

			case "linkedin":
				linkedin();
				break;
				
			case "telegram":
				telegram();
				break;

			default:
				Log.logmsg(0, "nessuna azione risponde ai criteri scelti - " + id);
			}
		}

		/**
		 * Each helper below maps one tile id either to a new launcher window through openLauncher
		 * or to a page in the external browser.
		 */
		private void launcherDpro() {
			openLauncher(new Launcherinho());
		}

		private void launcherDW2() {
			openLauncher(new LauncherDW2());
		}

		private void launcherFBK() {
			openLauncher(new LauncherFBKStandalone());
		}

		private void launcherDW2app() {
			openLauncher(new Launcher_DW2_App());
		}
		private void launcherGUI3() {
			openLauncher(new LauncherGui3());
		}

		private void multicharts() {
			openLauncher(new LauncherMulticharts());
		}

		private void fmnavigator() {
			openLauncher(new LauncherFMNavigator());
		}

		private void darwin1() {
			openLauncher(new LauncherDW1());
		}

		private void medved() {
			openLauncher(new LauncherMedvedTrader());
		}

		private void smsalert() {
			openExternalPage("https://servizi.acme-trading.example/CMS/index.php/dalert/");
		}

		private void twbook() {
			openExternalPage("https://www.twbook.it/");
		}

		private void twalert() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/servizi-avanzati-twalert/");
		}

		private void sostrader() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/dra-dynamic-rating-analysis/");
		}
		
		private void mt4() {
			openExternalPage("https://www.acme.example/pub2/it/piat/mt4.html");
		}
		
		private void stockpicking() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/stock-picking-2/");
		}
		
		private void gandalf() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/gandalfproject/");
		}
		
		private void exante() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/exante-plus/");
		}
		
		private void justetf() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/just-etf/");
		}

		private void angololettore() {
			openExternalPage("https://servizi.acme-trading.example/CMS/index.php/angolo-del-lettore-2/");
		}

		private void launcherNews() {
			openLauncher(new LauncherNews());
		}

		private void viewtrade() {
			openExternalPage("http://servizi.acme-trading.example/CMS/index.php/viewtrade/");
		}

		/**
		 * Resets to page 1 before reloading the main page.
		 */
		private void homepage() {
			pageNumber = 1;
			caricaUrl(loginUrlPage);
		}

		private void settings() {
			caricaUrl(settingsPage);
		}

		private void dlite() {
			openLauncher(new LauncherDLite());
		}

		private void OptionRuler() {
			openLauncher(new LauncherOR());
		}

		/**
		 * Passes the current language as a query parameter.
		 */
		private void SimulatorOR() {
			openExternalPage("https://www.acme.example/index.php?c=optionsym&l=" + lingua);
		}
		private void multibook() {
			openLauncher(new LauncherMBKStandalone());
		}

		private void normale() {
			openLauncher(new LauncherNormale());
		}

		private void flashboard() {
			openLauncher(new LauncherFBDStandalone());
		}

		private void visualtrader() {
			openLauncher(new LauncherVisualTrader());
		}

		private void apiexcel() {
			openLauncher(new LauncherExcelApi());
		}

		private void api() {
			openLauncher(new LauncherDCL());
		}

		/**
		 * Shown inside the wrapper page rather than in the external browser.
		 */
		private void dbar() {
			caricaWrapperPage("https://web2.acme-trading.example/DBAR/prod/webapp/dBarDGO.html?banner=false&css=darwin2");
		}

		private void directa() {
			System.out.println("Mi apri qua dentro????? per davvero????");
			// Opens the link set by checkBanner, which is the remote one when it was available.
			openExternalPage(directaTile.getLink());
		}

		private void powered() {
			openExternalPage("https://www.acme.example/");
		}

		private void facebook() {
			openExternalPage("https://www.facebook.com/acmetrading/");
		}

		private void instagram() {
			openExternalPage("https://www.instagram.com/acmetrading/");
		}

		private void twitter() {
			openExternalPage("https://twitter.com/acmetrading");
		}

		private void linkedin() {
			openExternalPage("https://www.linkedin.com/company/acme-trading");
		}

		private void youtube() {
			openExternalPage("https://www.youtube.com/user/acmetrading");
		}
		
		private void telegram() {
			openExternalPage("https://t.me/acmetrading");
		}

		public void openInBrowser(String url) {
			System.out.println("Apro url su browser esterno da wrapper page: " + url);
			openExternalPage(url);
		}

		/**
		 * Empty strings in the autologin keys count as absent and are passed as null. The new
		 * window gets this window's position, and this window is closed after the handoff.
		 */
		private void openLauncher(LauncherAbstract app) {
			Stage newStage = new Stage();

			String u = null;
			String p = null;
			Boolean autologin = null;

			if (jsonPrefs.containsKey("autologinU") && !jsonPrefs.get("autologinU").equals("")) {
				u = (String) jsonPrefs.get("autologinU");
			}

			if (jsonPrefs.containsKey("autologinP") && !jsonPrefs.get("autologinP").equals("")) {

				p = (String) jsonPrefs.get("autologinP");
			}

			if (jsonPrefs.containsKey("autologinEnabled") && !jsonPrefs.get("autologinEnabled").equals("")) {

				autologin = (Boolean) jsonPrefs.get("autologinEnabled");
			}

			app.setGUI(newStage, u, p, autologin, true, stage.getX(), stage.getY());
			closeStage();
		}
	}
}
