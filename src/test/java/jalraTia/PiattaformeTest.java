package jalraTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import directa.common.ToolsDirecta;

import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Le tessere di dGO avviano le loro piattaforme (stand-in di stubs/: browser, piattaforme, engine DCL).
 */
class PiattaformeTest extends FxTest {

	static final Path DIRECTA = HOME.resolve(".directa");
	static MegaLauncher dgo;

	@AfterEach
	void ripristina() throws Exception {
		LauncherAbstract.developerMode = false;
		LauncherAbstract.closeOnFirstLogin = false;
		// chiude l'engine DCL rimasto acceso
		try (Socket s = new Socket("127.0.0.1", 10002); PrintWriter o = new PrintWriter(s.getOutputStream(), true)) {
			o.println("CLOSE");
		} catch (Exception e) {
		}
		aspetta("porta 10002 libera", () -> !engineAcceso());
	}

	static boolean engineAcceso() {
		try (Socket s = new Socket("127.0.0.1", 10002)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean vero(WebEngine e, String script) {
		try {
			return Boolean.TRUE.equals(js(e, script));
		} catch (Exception ex) {
			return false;
		}
	}

	// dGO (quella aperta o una nuova): cerca la tessera nelle pagine, la clicca e rende la finestra del launcher
	static Stage tessera(String id, String titolo) throws Exception {
		Stage home = finestra("dGO");
		WebEngine e = home != null ? motore(home) : motore(dgo = apri(new MegaLauncher(), false));
		String sel = "document.querySelector('.tile[data-id=" + id + "]')", msg = "location.href.endsWith('msg1.html')";
		aspetta("dGO", () -> vero(e, "document.querySelector('.tile') != null || (" + msg + " && window.java != undefined)"));
		if (vero(e, msg)) {
			// il messaggio remoto della prima apertura: Continua
			js(e, "document.querySelector('button').click()");
			aspetta("tessere", () -> vero(e, "document.querySelector('.tile') != null"));
		}
		for (int p = 1; !vero(e, sel + " != null"); p++) {
			if (vero(e, "document.getElementById('page" + p + "').className == 'on'"))
				continue;
			js(e, "document.getElementById('page" + p + "').click()");
			String pag = "page" + p;
			aspetta("pagina " + p + " di dGO", () -> vero(e, "document.getElementById('" + pag + "').className == 'on' && document.querySelectorAll('.tile').length > 0"));
		}
		js(e, sel + ".click()");
		// gia' loggato, il launcher puo' avviare e richiudersi subito: si tiene la finestra vista
		Stage[] s = new Stage[1];
		aspetta("finestra " + titolo, () -> (s[0] = trova(titolo)) != null);
		return s[0];
	}

	static Stage trova(String titolo) {
		try {
			return finestra(titolo);
		} catch (Exception e) {
			return null;
		}
	}

	// login dalla pagina del launcher, se la sessione non e' gia' aperta
	static WebEngine accedi(Stage s, String user, String pwd) throws Exception {
		WebEngine e = motore(s);
		aspettaPagina(e, "login.html");
		if (!LauncherAbstract.appLoggedIn)
			js(e, "document.getElementById('user').value='" + user + "';document.getElementById('password').value='" + pwd
					+ "';document.getElementById('loginButton').click()");
		aspetta("login", () -> LauncherAbstract.appLoggedIn);
		return e;
	}

	static void aspettaFile(Path p, String riga) throws Exception {
		aspetta(p + " con " + riga, () -> leggi(p).contains(riga));
	}

	@Test
	void dLiteNormaleENewsApronoLaPiattaformaWebNelBrowser() throws Exception {
		Path browser = STUBS_RUN.resolve("browser.log");
		String[][] casi = { { "dlite", "dLite", "/dlite/?USER=" }, { "normale", "Normale", "/trading/normale?USER=" },
				{ "dnews", "News", "/news/?USER=" } };
		for (String[] c : casi) {
			accedi(tessera(c[0], c[1]), "12345", "pippo");
			aspettaFile(browser, "https://www1.broker.example" + c[2] + LauncherAbstract.utente.contatto);
			aspetta("ritorno a dGO da " + c[1], () -> trova("dGO") != null && trova(c[1]) == null);
		}
	}

	@Test
	void lePiattaformeVengonoScaricateEAvviateConLaSessioneEPoiTornaDGO() throws Exception {
		LauncherAbstract.developerMode = true;
		String[][] casi = { { "dw2", "DW2", "DW2/darwin2.jar" }, { "dw2app", "DW2APP", "DW2APP/darwin2app.jar" },
				{ "darwin1", "DW1", "DW1/darwin1.jar" }, { "flashbook", "FlashBook", "FBK/flashbook.jar" },
				{ "multibook", "MultiBook", "MBK/multibook.jar" }, { "flashboard", "FlashBoard", "FBD/flashboard.jar" },
				{ "visualtrader", "VisualTrader", "VT/visualtrader.jar" }, { "OptionRuler", "OptionRuler", "OR/optionruler.jar" } };
		// il log, letto anche dal test: la dGO che torna non e' una pagina di login
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				log.write(b);
			}
		}, true));
		try {
			for (String[] c : casi) {
				accedi(tessera(c[0], c[1]), "12345", "pippo");
				Path jar = DIRECTA.resolve(c[2]);
				aspettaFile(jar.resolveSibling("avvii.log"), jar.getFileName() + " " + LauncherAbstract.utente.contatto);
				aspetta("ritorno a dGO da " + c[1], () -> trova("dGO") != null && trova(c[1]) == null);
			}
		} finally {
			System.setOut(out);
		}
		assertFalse(log.toString().contains("JS - errore"));
		// Darwin 2 ha prima convertito i vecchi salvataggi del conto
		aspettaFile(DIRECTA.resolve("tmp/avvii.log"), "convertitore.jar 12345");
	}

	@Test
	void visualTraderRifiutatoSenzaAbilitazioneEConCloseOnFirstLoginDGONonTorna() throws Exception {
		WebEngine e = accedi(tessera("visualtrader", "VisualTrader"), "23456", "pluto");
		aspettaTesto(e, "error", "Conto non abilitato a VisualTrader");
		assertFalse(Files.exists(DIRECTA.resolve("VT")));

		nuovaHome();
		Stage vt = tessera("visualtrader", "VisualTrader");
		LauncherAbstract.closeOnFirstLogin = true;
		accedi(vt, "12345", "pippo");
		aspettaFile(DIRECTA.resolve("VT/avvii.log"), "visualtrader.jar " + LauncherAbstract.utente.contatto);
		aspetta("nessuna finestra", () -> trova("VisualTrader") == null);
		Thread.sleep(1000);
		assertNull(finestra("dGO"));
	}

	@Test
	void ogniTestoHaAncheLaSuaTraduzioneInglese() {
		Translate.init("I");
		Set<String> italiano = new HashSet<String>(((Map<String, String>) Translate.getMap()).keySet());
		Translate.init("E");
		assertEquals(italiano, ((Map<String, String>) Translate.getMap()).keySet());
	}

	@Test
	void gui3SuLinuxDiceCheNonHaPacchetto() throws Exception {
		LauncherAbstract.developerMode = true;
		WebEngine e = accedi(tessera("gui3", "GUI3"), "12345", "pippo");
		aspettaTesto(e, "error", "GUI 3 non disponibile per Linux");
		assertTrue(Files.exists(DIRECTA.resolve("proton")));
		assertFalse(Files.exists(DIRECTA.resolve("proton/win.zip")) || Files.exists(DIRECTA.resolve("proton/mac.zip")));
		assertTrue(trova("GUI3") != null && trova("dGO") == null);
	}

	@Test
	void apiRifiutataSenzaAbilitazioneAltrimentiEngineConStatoEChiusoConDGO() throws Exception {
		WebEngine e = accedi(tessera("api", "DCL"), "23456", "pluto");
		aspettaTesto(e, "error", "Conto non abilitato al servizio API");
		assertFalse(Files.exists(DIRECTA.resolve("engine")));

		nuovaHome();
		e = accedi(tessera("api", "DCL"), "12345", "pippo");
		aspettaTesto(e, "info", Translate.msg("textDCL1"));
		aspettaTesto(e, "info", "STATUS;prod;TRADING=ON;PREZZI=ON;STORICO=ON");
		assertTrue(leggi(DIRECTA.resolve("engine/avvii.log")).contains("Engine.jar " + LauncherAbstract.utente.contatto));
		// uscita da dGO: l'engine viene chiuso
		fx(() -> {
			dgo.stop();
			return null;
		});
		aspetta("engine chiuso", () -> !engineAcceso());
		// sessione chiusa: la dGO dei test seguenti non propone di riusarla
		ToolsDirecta.logout(Utilities.getUrlPush(), LauncherAbstract.utente.contatto);
	}

	@Test
	void excelApiAvviaEngineESegueIlPacchettoExcel() throws Exception {
		cancella(HOME.resolve("AppData"));
		WebEngine e = accedi(tessera("apiexcel", "ExcelAPI"), "12345", "pippo");
		aspettaFile(DIRECTA.resolve("engine/avvii.log"), "Engine.jar " + LauncherAbstract.utente.contatto);
		aspetta("add-in copiato", () -> Files.exists(HOME.resolve("AppData/Roaming/Microsoft/AddIns/Directa-Add-In-AddIn64-packed.xll")));
		assertTrue(Files.exists(DIRECTA.resolve("excel/Directa Add-In-AddIn-packed.xll")));
		// senza Excel (Linux) lo dice
		aspettaTesto(e, "error", "Excel non disponibile su questo sistema");
		assertTrue(engineAcceso());
	}

	@Test
	void programmiEsterniRifiutatiSenzaApiAltrimentiEngineSceltaEseguibileAvvioENota() throws Exception {
		assertEquals(0, xdotool("version"), "xdotool sceglie il file nel dialogo GTK");
		// senza abilitazione API: niente engine, niente dialogo
		aspettaTesto(accedi(tessera("medved", "MedvedTrader"), "23456", "pluto"), "error", "Conto non abilitato al servizio API");
		Thread.sleep(1000);
		assertFalse(engineAcceso());
		assertEquals(1, xdotool("search", "--name", "Medved Trader"));
		nuovaHome();

		Path log = HOME.resolve("programma.log"), exe = HOME.resolve("programma.sh");
		Files.deleteIfExists(log);
		Files.writeString(exe, "#!/bin/sh\necho \"avviato $*\" >> " + log + "\n");
		exe.toFile().setExecutable(true);
		String[][] casi = { { "multicharts", "MultiCharts", "MultiCharts", "openMC" }, { "medved", "MedvedTrader", "Medved Trader", "openMedved" },
				{ "fmnavigator", "FMNavigator", "FMNavigator", "openFMNav" } };
		int n = 0;
		for (String[] c : casi) {
			// ogni launcher con il suo login: finche' il dialogo GTK e' aperto il thread grafico non risponde al test
			LauncherAbstract.appLoggedIn = false;
			WebEngine e = accedi(tessera(c[0], c[1]), "12345", "pippo");
			String titolo = Translate.msg("sel_exe") + c[2];
			aspetta("dialogo " + titolo, () -> xdotool("search", "--name", titolo) == 0);
			assertTrue(engineAcceso());
			Thread.sleep(1000);
			assertEquals(0, xdotool("search", "--name", titolo, "windowfocus", "--sync"));
			xdotool("key", "ctrl+l");
			xdotool("type", "--delay", "20", exe.toString());
			Thread.sleep(500);
			for (int i = 0; i < 5 && xdotool("search", "--name", titolo) == 0; i++) {
				xdotool("key", "Return");
				Thread.sleep(1000);
			}
			int righe = ++n;
			aspetta(c[2] + " avviato", () -> leggi(log).lines().count() == righe);
			aspettaTesto(e, "info", Translate.msg(c[3]));
			apri(new MegaLauncher(), false);
		}
		assertTrue(Files.exists(DIRECTA.resolve("multicharts/mchart_table.csv")));
	}

	static int xdotool(String... argomenti) {
		try {
			String[] cmd = new String[argomenti.length + 1];
			cmd[0] = "xdotool";
			System.arraycopy(argomenti, 0, cmd, 1, argomenti.length);
			return new ProcessBuilder(cmd).inheritIO().start().waitFor();
		} catch (Exception e) {
			return -1;
		}
	}
}
