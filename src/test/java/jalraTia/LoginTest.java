/*
 * Logs in through the LauncherDLite, Launcherinho and MegaLauncher pages. It checks the effects on
 * the static LauncherAbstract.utente, on the saved preference files and on browser.log; it also
 * calls Utilities.verifica_credenziali directly. accedi fills and submits the login form.
 * aspettaDLite counts a login as complete once browser.log shows the web platform URL with the
 * user's contatto. Tests that open a second launcher first reset utente and appLoggedIn, since
 * both are static and survive the previous login.
 */
package jalraTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import directa.common.ToolsDirecta;
import directa.common.io.FileManager;

import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.web.WebEngine;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * Login verso il server del broker (lo stand-in di stubs/): esito, preferenze salvate, server di
 * test e demo, dati di listab, messaggi bloccanti, sessione di dGO tenuta all'uscita.
 */
class LoginTest extends FxTest {

	static void accedi(WebEngine e, String user, String pwd, boolean ricorda, boolean autologin) throws Exception {
		// The error text is cleared first so that aspettaErrore waits for this attempt's message
		// and not a previous identical one.
		js(e, "document.getElementById('error').textContent='';"
				+ "document.getElementById('user').value=" + LauncherAbstract.js(user) + ";"
				+ "document.getElementById('password').value=" + LauncherAbstract.js(pwd) + ";"
				+ "document.getElementById('remember').checked=" + ricorda + ";"
				+ "document.getElementById('autologin').checked=" + autologin + ";"
				+ "document.getElementById('loginButton').click();");
	}

	static void aspettaErrore(WebEngine e, String testo) throws Exception {
		aspettaTesto(e, "error", testo);
	}

	// la piattaforma web aperta per la sessione (loginOK di dLite)
	static void aspettaDLite(String server) throws Exception {
		// Requires a non-empty contatto first; otherwise the contains check would match any URL
		// ending in USER=.
		aspetta("dLite aperta", () -> !LauncherAbstract.utente.contatto.isEmpty()
				&& browser().contains(server + "/dlite/?USER=" + LauncherAbstract.utente.contatto));
	}

	@Test
	void loginValidoErratoEUtenteVuoto() throws Exception {
		LauncherDLite dlite = apri(new LauncherDLite(), true);
		aspettaPagina(dlite, "login.html");

		// An empty user fails with the same message as a wrong password.
		accedi(motore(dlite), "", "pippo", false, false);
		aspettaErrore(motore(dlite), "Login Error!");
		accedi(motore(dlite), "12345", "sbagliata", false, false);
		aspettaErrore(motore(dlite), "Login Error!");
		assertFalse(LauncherAbstract.utente.logged);

		accedi(motore(dlite), "12345", "pippo", false, false);
		aspettaDLite("https://www1.broker.example");
		assertTrue(LauncherAbstract.utente.logged);
	}

	@Test
	void ricordaEAutologinAllaPartenzaSuccessiva() throws Exception {
		LauncherDLite dlite = apri(new LauncherDLite(), false);
		aspettaPagina(dlite, "login.html");
		accedi(motore(dlite), "12345", "pippo", true, true);
		aspettaDLite("https://www1.broker.example");

		// The saved file must not hold the password as plain text; FileManager.decode turns it
		// back into JSON with username, password and autologin.
		String salvato = leggi(HOME.resolve(".directa/tmp/pref_launcher_dLite.json"));
		assertFalse(salvato.contains("pippo"));
		String prefs = FileManager.decode(salvato);
		assertTrue(prefs.contains("\"username\":\"12345\"") && prefs.contains("\"password\":\"pippo\"") && prefs.contains("\"autologin\":true"), prefs);

		// nuova partenza: la pagina ripropone utente e password ed entra da sola
		String primo = LauncherAbstract.utente.contatto;
		// Counts the first session's occurrences in browser.log, plus one (see split with -1), so
		// a new opening shows as a higher count.
		long aperte = browser().split(primo, -1).length;
		LauncherAbstract.utente = new UserInfo();
		LauncherAbstract.appLoggedIn = false;
		LauncherDLite dopo = apri(new LauncherDLite(), false);
		aspettaPagina(dopo, "login.html");
		// The new launcher logs in by itself from the saved preferences and gets the same
		// contatto.
		aspetta("dLite aperta di nuovo", () -> browser().split(primo, -1).length > aperte);
		assertEquals(primo, LauncherAbstract.utente.contatto);
		assertEquals("12345", js(dopo, "document.getElementById('user').value"));
		assertEquals(true, js(dopo, "document.getElementById('remember').checked"));
	}

	@Test
	void contiDiTestDemoEFree() throws Exception {
		LauncherDLite dlite = apri(new LauncherDLite(), true);
		aspettaPagina(dlite, "login.html");
		// The T prefix routes the login to the test server and sets utente.test; the D prefix
		// below selects demo and sets utente.demo.
		accedi(motore(dlite), "T11111", "prova", false, false);
		aspettaDLite("https://test.broker.example");
		assertTrue(LauncherAbstract.utente.test);

		LauncherAbstract.utente = new UserInfo();
		LauncherAbstract.appLoggedIn = false;
		dlite = apri(new LauncherDLite(), true);
		aspettaPagina(dlite, "login.html");
		accedi(motore(dlite), "D22222", "demo", false, false);
		aspettaDLite("https://demo.broker.example");
		assertTrue(LauncherAbstract.utente.demo);

		LauncherAbstract.utente = new UserInfo();
		LauncherAbstract.appLoggedIn = false;
		Launcherinho dpro = apri(new Launcherinho(), false);
		aspettaPagina(dpro, "login.html");
		accedi(motore(dpro), "Z99999", "free", false, false);
		// The free account is refused before either utente.logged or appLoggedIn is set.
		aspettaErrore(motore(dpro), "DPro non compatibile con i conti Free.");
		assertFalse(LauncherAbstract.utente.logged || LauncherAbstract.appLoggedIn);
	}

	@Test
	void listabEOverridesRiempionoLUtente() throws Exception {
		UserInfo u = new UserInfo();
		// No window is involved: verifica_credenziali fills the given UserInfo from the server's
		// answer.
		assertTrue(Utilities.verifica_credenziali("12345", "pippo", u));
		assertEquals("tl12345", u.ute_traderlink);
		assertEquals("tlpw12345", u.psw_traderlink);
		assertEquals("2.5.1", u.distro_su_AS400);
		assertEquals("I", u.lingua_su_AS400);
		assertTrue(u.abilitazioni.contains("SERVIZIOPREZZI") && u.isVT && u.operatoreDefault);
		assertTrue(u.isEDP && u.sendLog);
		assertFalse(u.abilitatoAdvisor || u.isOptionRuler);

		u = new UserInfo();
		assertTrue(Utilities.verifica_credenziali("34567", "rossi", u));
		assertEquals("ROSSI", u.nome);
		assertTrue(u.abilitatoAdvisor);
		assertFalse(u.isEDP);

		// lingua non italiana: i testi passano all'inglese
		u = new UserInfo();
		assertTrue(Utilities.verifica_credenziali("23456", "pluto", u));
		assertTrue(u.isOptionRuler);
		// makeUserLoggedIn applies the account language to Translate; an empty parameter map is
		// enough for that.
		u.makeUserLoggedIn("dLite", new java.util.HashMap<String, String>());
		assertEquals("Waiting - Darwin Startup", Translate.msg("waitDW2"));
	}

	@Test
	void messaggioBloccanteEMacchinaBloccata() throws Exception {
		LauncherDLite dlite = apri(new LauncherDLite(), true);
		aspettaPagina(dlite, "login.html");
		accedi(motore(dlite), "56789", "blocco", false, false);
		// The blocking message from the server is shown verbatim in the error element.
		aspettaErrore(motore(dlite), "Conto sospeso, contattare l'assistenza https://www.broker-site.example/assistenza_e_contatti");
		accedi(motore(dlite), "67890", "macchina", false, false);
		aspettaErrore(motore(dlite), "Macchina non autorizzata");
		assertFalse(LauncherAbstract.utente.logged);
		// A refused login leaves contatto empty.
		assertEquals("", LauncherAbstract.utente.contatto);
	}

	@Test
	void sessioneDiDGOTenutaAllUscitaEUsataAllaPartenza() throws Exception {
		String prefs = HOME.resolve(".directa/tmp/launcherAllHTML.json").toString();
		// MegaLauncher preferences with staylogged on, so the session in use is saved at exit.
		FileManager.write2file("{\"listTile\":[\"dlite\",\"dw2\",\"normale\",\"visualtrader\",\"OptionRuler\",\"directa\"],\"tourGuidato\":false,\"readMessages\":[\"1\"],\"staylogged\":true}", prefs);

		MegaLauncher mega = apri(new MegaLauncher(), false);
		aspettaPagina(mega, "megaLauncher.html");
		// eseguiAzione opens the login in a separate Stage, found by its title.
		js(mega, "java.eseguiAzione('dlite')");
		WebEngine login = motore(aspettaFinestra("dLite"));
		aspettaPagina(login, "login.html");
		accedi(login, "12345", "pippo", false, false);
		aspettaDLite("https://www1.broker.example");
		String contatto = LauncherAbstract.utente.contatto;
		// After login, the login window closes and the launcher window titled dGO stays open.
		aspetta("ritorno a dGO", () -> {
			try {
				return finestra("dLite") == null && finestra("dGO") != null;
			} catch (Exception e) {
				return false;
			}
		});

		// uscita: la sessione ancora usata dalle piattaforme viene salvata
		fx(() -> {
			mega.stop();
			return null;
		});
		// stop may return before the file is rewritten, so the file is polled until it contains
		// contatto.
		aspetta("sessione salvata", () -> leggi(HOME.resolve(".directa/tmp/launcherAllHTML.json")).contains(contatto));
		String salvate = leggi(HOME.resolve(".directa/tmp/launcherAllHTML.json"));
		// Inserts logoutonclose before the final brace, keeping the saved session: ...true}
		// becomes ...true,"logoutonclose":true}.
		FileManager.write2file(salvate.trim().replaceFirst("\\}$", ",\"logoutonclose\":true}"), prefs);

		// nuova partenza: alla domanda si risponde OK e i launcher entrano senza login
		LauncherAbstract.utente = new UserInfo();
		LauncherAbstract.appLoggedIn = false;
		MegaLauncher dopo = new MegaLauncher();
		// apri runs on another thread because setGUI does not return while the session question is
		// open; the dialog is answered below.
		CompletableFuture<Void> avvio = CompletableFuture.runAsync(() -> {
			try {
				apri(dopo, false);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		aspetta("domanda sessione attiva", () -> {
			try {
				return fx(() -> {
					for (Window w : Window.getWindows())
						if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
							((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK)).fire();
							return true;
						}
					return false;
				});
			} catch (Exception e) {
				return false;
			}
		});
		// Rethrows any failure of apri, wrapped in ExecutionException.
		avvio.get();
		assertEquals(contatto, LauncherAbstract.utente.contatto);
		assertTrue(LauncherAbstract.appLoggedIn);

		long prima = browser().split(contatto, -1).length;
		aspettaPagina(dopo, "megaLauncher.html");
		js(dopo, "java.eseguiAzione('dlite')");
		aspetta("dLite senza login", () -> browser().split(contatto, -1).length > prima);

		// logoutonclose: all'uscita la sessione viene chiusa sul server
		fx(() -> {
			dopo.stop();
			return null;
		});
		// Once stop has run with logoutonclose, the server answers -2 for this contatto.
		assertEquals("-2", ToolsDirecta.getUtente("https://www1.broker.example", contatto).trim());
		// Closing the session does not remove the tmp folder.
		assertTrue(Files.exists(HOME.resolve(".directa/tmp")));
	}
}
