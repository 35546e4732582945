/*
 * Drives Launcherinho through its HTML pages by running scripts that use the page's $ lookup by
 * id, waiting for each page in turn. It covers advisor and operator logins, client lists and the
 * spreadsheet requests written under .directa/excel. entra logs in on a fresh launcher and clic
 * runs a script and waits for the next page. errore waits for the error element, and richiesta
 * polls for a request file, returns its Testata header and deletes it. Expected requests are
 * compared as one pipe-joined string built by campi.
 */
package jalraTia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/**
 * dPro: login, risorse dell'advisor, operatori, clienti e richieste di consiglio per Excel.
 */
class LauncherinhoTest extends FxTest {

	static final Path EXCEL = HOME.resolve(".directa/excel");
	/**
	 * Script that returns the values of the clienti select, joined by commas.
	 */
	static final String CLIENTI = "Array.from($('clienti').options).map(o => o.value).join(',')";
	/**
	 * Order of the Testata fields joined by campi. IntestazioniColonne is appended last in its
	 * JSON form, quotes included.
	 */
	static final String CAMPI[] = { "TipoOperazione", "CodiceCliente", "NomeCliente", "Operatore", "NomeAdvisor", "ServerPush", "Server_dPro" };

	// login su un nuovo avvio di dPro (i test della classe condividono la JVM); attende la pagina
	static Launcherinho entra(String user, String pwd, String pagina) throws Exception {
		LauncherAbstract.utente = new UserInfo();
		Utilities.setUrlPush("https://www1.broker.example");
		// Set again on every login because it is a static field shared by all tests of the class.
		Launcherinho.baseUrlPromotori = "https://dpro.trading-host.example/axl";
		Launcherinho d = apri(new Launcherinho(), false);
		aspettaPagina(d, "login.html");
		// User and password go inside single-quoted script strings, so test values must not
		// contain a quote.
		js(d, "$('user').value='" + user + "';$('password').value='" + pwd + "';$('loginButton').click()");
		// With pagina null, the login is expected to fail; the caller checks the message with
		// errore.
		if (pagina != null)
			aspettaPagina(d, pagina);
		return d;
	}

	static void clic(Launcherinho d, String script, String pagina) throws Exception {
		js(d, script);
		aspettaPagina(d, pagina);
	}

	static void errore(Launcherinho d, String atteso) throws Exception {
		aspetta("errore", () -> {
			try {
				// Waits only until the text is non-empty, then requires an exact match, so a stale
				// message must be cleared first.
				return !testo(d, "error").isEmpty();
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals(atteso, testo(d, "error"));
	}

	// attende la richiesta per Excel, controlla la sua copia xlsx e la toglie
	static JsonObject richiesta() throws Exception {
		// A one-element array lets the polling lambda hand the parsed header back out.
		JsonObject[] t = new JsonObject[1];
		aspetta("richiesta per Excel", () -> {
			try (Stream<Path> s = Files.list(EXCEL)) {
				// findFirst().get() throws while no request exists yet, and the catch turns that
				// into another poll.
				Path j = s.filter(p -> p.getFileName().toString().matches("promoDirecta_\\d+\\.json")).findFirst().get();
				Path x = Paths.get(j.toString().replace(".json", ".xlsx"));
				t[0] = JsonParser.parseString(Files.readString(j)).getAsJsonObject().getAsJsonObject("Testata");
				// An xlsx file is a zip archive, whose first two bytes are PK. A missing or
				// half-written copy also throws here and is simply retried.
				assertEquals("PK", new String(Files.readAllBytes(x), 0, 2));
				// Both files are deleted so the next richiesta call cannot find this request
				// again.
				Files.delete(j);
				Files.delete(x);
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		return t[0];
	}

	static String campi(JsonObject t) {
		String r = "";
		for (String c : CAMPI)
			r += t.get(c).getAsString() + "|";
		// getAsString on a missing field throws, which fails the test.
		return r + t.get("IntestazioniColonne");
	}

	@Test
	void siApreSullaPaginaDiLogin() throws Exception {
		Launcherinho dpro = apri(new Launcherinho(), false);
		aspettaPagina(dpro, "login.html");
		assertEquals("img/dpro.png", js(dpro, "document.getElementById('logo').getAttribute('src')"));
		assertEquals("Codice Numerico Fintrava", js(dpro, "document.getElementById('user').placeholder"));
	}

	@Test
	void advisorConUnOperatoreVaAlMenuEGliAltriUtentiHannoIlLoroErrore() throws Exception {
		// An advisor account lands on the _ad menu. A D-prefixed account then goes straight to the
		// operator menu, without choosing an operator.
		entra("45678", "bianchi", "launcherpromo_p3_ad.html");
		Launcherinho d = entra("D47890", "gialli", "launcherpromo_p3.html");
		assertEquals("https://tw2.trading-host.example/axl/resource/get/gialli/logo.png", js(d, "$('logo').getAttribute('src')"));
		clic(d, "$('consiglio').click()", "launcherpromo_p4.html");
		assertEquals("G001 - Elisa Blu,G002 - Nicola D'Amico", js(d, CLIENTI));
		// These failing logins pass null as the page, so only the error text is checked.
		errore(entra("78901", "nonome", null), "Errore - Nome master mancante - Contattare dpro@broker-site.example!");
		errore(entra("89012", "verdi", null), "Errore - Conto non legato a nessun Consulente! \nChiudere e riprovare.");
	}

	@Test
	void advisorConPiuOperatoriSceglieLOperatore() throws Exception {
		Launcherinho d = entra("34567", "rossi", "launcherpromo_p2.html");
		assertEquals("op1,op2,op3", js(d, "Array.from($('operatori').options).map(o => o.value).join(',')"));
		// A wrong operator password stays on the page and shows the error.
		js(d, "$('operatori').value='op1';$('password').value='sbagliata';$('entra').click()");
		errore(d, "Login Error!");
		clic(d, "$('password').value='pw1';$('entra').click()", "launcherpromo_p3.html");
		// un operatore senza modelli va ai clienti (nuovo login: le risorse dell'advisor si ricaricano)
		d = entra("34567", "rossi", "launcherpromo_p2.html");
		// This password contains + and &, so the login succeeds only if both reach the server
		// unaltered.
		clic(d, "$('operatori').value='op3';$('password').value='pw+3&';$('entra').click()", "launcherpromo_p4.html");
		assertEquals("C001 - Mario Neri,C002 - Luca Bianco,C003 - Anna Verdi", js(d, CLIENTI));
	}

	@Test
	void modelloConsiglioEPercentualeScrivonoLaRichiestaPerExcel() throws Exception {
		Launcherinho d = entra("34567", "rossi", "launcherpromo_p2.html");
		clic(d, "$('operatori').value='op1';$('password').value='pw1';$('entra').click()", "launcherpromo_p3.html");
		// The fields after Operatore: NomeAdvisor, ServerPush and Server_dPro, each preceded by a
		// pipe, then the column header string.
		String server = "|rossi|https://www1.broker.example|dpro.trading-host.example|";
		String colonne = "\"Codice;Descrizione;Quantita;Prezzo;Controvalore;Peso %;\"";
		js(d, "$('modello').click()");
		// A modello request is of type master, for the advisor code, with an empty client name.
		assertEquals("master|34567||op1" + server + colonne, campi(richiesta()));
		clic(d, "$('consiglio').click()", "launcherpromo_p4.html");
		assertEquals("C001 - Mario Neri,C002 - Luca Bianco,C003 - Anna Verdi", js(d, CLIENTI));
		js(d, "$('clienti').value='C001 - Mario Neri';$('consiglia').click()");
		// A client request carries the code and the name split out of the selected option.
		assertEquals("figlio|C001|Mario Neri|op1" + server + colonne, campi(richiesta()));
		clic(d, "$('menu').click()", "launcherpromo_p3.html");
		clic(d, "$('percentuale').click()", "launcherpromo_p8.html");
		assertEquals("C001 - Mario Neri,C002 - Luca Bianco,C003 - Anna Verdi", js(d, CLIENTI));
		js(d, "$('clienti').value='C003 - Anna Verdi';$('consiglia').click()");
		assertEquals("percentuale|C003|Anna Verdi|op1" + server + colonne, campi(richiesta()));
		// la richiesta per Excel ha la password traderlink: all'uscita non resta
		js(d, "$('consiglia').click()");
		// Waits for the file but does not consume it, so stop still has a request file to deal
		// with.
		aspetta("nuova richiesta", () -> EXCEL.toFile().list((c, n) -> n.endsWith(".json")).length > 0);
		fx(() -> {
			// Run through fx so stop runs on the FX thread and finishes before the count below.
			d.stop();
			return null;
		});
		assertEquals(0, EXCEL.toFile().list((c, n) -> n.endsWith(".json")).length);
	}

	@Test
	void clienteSenzaMailENessunCliente() throws Exception {
		Launcherinho d = entra("34567", "rossi", "launcherpromo_p2.html");
		clic(d, "$('operatori').value='op2';$('password').value='pw2';$('entra').click()", "launcherpromo_p4.html");
		// For this client, a separate page opens instead of a request being written, as the exists
		// check at the end confirms.
		clic(d, "$('clienti').value='C002 - Luca Bianco';$('consiglia').click()", "launcherpromo_p5.html");
		clic(d, "$('indietro').click()", "launcherpromo_p4.html");
		clic(d, "$('menu').click()", "launcherpromo_p3.html");
		clic(d, "$('percentuale').click()", "launcherpromo_p8.html");
		clic(d, "$('clienti').value='C002 - Luca Bianco';$('consiglia').click()", "launcherpromo_p5_perc.html");
		clic(d, "$('indietro').click()", "launcherpromo_p8.html");
		// The folder is not even created when no request succeeds, since nuovaHome deleted
		// .directa.
		assertFalse(Files.exists(EXCEL));
		// Without the D prefix, 47890 is a login that has no clients.
		errore(entra("47890", "gialli", null), "ERROR - Nessun cliente associato!");
	}

	@Test
	void percentualeSuTestEDemoControllaDisclaimerEPortafoglio() throws Exception {
		// The T prefix selects the test server, which then shows up as the request's ServerPush.
		Launcherinho d = entra("T34567", "rossi", "launcherpromo_p2.html");
		clic(d, "$('operatori').value='op1';$('password').value='pw1';$('entra').click()", "launcherpromo_p3.html");
		clic(d, "$('percentuale').click()", "launcherpromo_p8.html");
		assertEquals(true, js(d, "document.querySelector('[onclick*=consigliaCliente32]') == null"), "nessun consiglio normale a 32 bit");
		assertEquals("C001 - Mario Neri,C002 - Luca Bianco,C003 - Anna Verdi,C004 - Piero Gallo", js(d, CLIENTI));
		js(d, "$('clienti').value='C004 - Piero Gallo';$('consiglia').click()");
		errore(d, "Errore - portafoglio utente C004 non utilizzabile con consiglio percentuale - titoli non consentiti: ENI, TIT");
		// showError('') clears the old message. Otherwise errore would see non-empty text at once
		// and compare it against the new expectation too early.
		js(d, "showError('');$('clienti').value='C003 - Anna Verdi';$('consiglia').click()");
		errore(d, "Errore - portafoglio utente C003 non utilizzabile con consiglio percentuale - CAUSA - Ordini in corso: 2");
		assertFalse(Files.exists(EXCEL));
		js(d, "$('clienti').value='C001 - Mario Neri';$('consiglia').click()");
		assertEquals("percentuale|C001|Mario Neri|op1|rossi|https://test.broker.example|tw2.trading-host.example|\"Codice;Descrizione;Quantita;Prezzo;Controvalore;Peso %;\"", campi(richiesta()));

		Launcherinho g = entra("D47890", "gialli", "launcherpromo_p3.html");
		clic(g, "$('percentuale').click()", "launcherpromo_p8.html");
		js(g, "$('clienti').value='G001 - Elisa Blu';$('consiglia').click()");
		errore(g, "Disclaimer non accettato - accettare dalla Dashboard");
		// Gives a wrongly written file time to appear. Files.list works here because the earlier
		// request already created the folder.
		Thread.sleep(1000);
		assertFalse(Files.list(EXCEL).anyMatch(p -> p.toString().endsWith(".json")));
	}

	/**
	 * Runs xdotool under timeout 20 so a stuck call cannot hang the test. Returns the trimmed
	 * standard output, read fully before waitFor.
	 */
	static String xdotool(String... a) throws Exception {
		String[] c = new String[a.length + 3];
		c[0] = "timeout";
		c[1] = "20";
		c[2] = "xdotool";
		System.arraycopy(a, 0, c, 3, a.length);
		Process p = new ProcessBuilder(c).start();
		String out = new String(p.getInputStream().readAllBytes()).trim();
		p.waitFor();
		return out;
	}

	// "Carica" sul cliente scelto e il file nella finestra di dialogo GTK (null: chiusa senza file)
	static void carica(Launcherinho d, String cliente, String file) throws Exception {
		// Not run through fx: the script opens the file dialog, and a blocking call would not
		// return while the dialog is open.
		Platform.runLater(() -> motore(d).executeScript("$('clienti').value='" + cliente + "';$('clienti').onchange();carica()"));
		// --sync waits until the GTK dialog is visible. The output may list several window ids,
		// and the first one is used.
		String w = xdotool("search", "--sync", "--onlyvisible", "--name", "Open Resource File");
		xdotool("windowfocus", "--sync", w.split("\\s+")[0]);
		if (file != null) {
			// ctrl+l opens the GTK location field so the path can be typed in.
			xdotool("key", "ctrl+l");
			xdotool("type", file);
		}
		// il primo Invio puo' solo chiudere il completamento del percorso
		for (int i = 0; i < 5 && !xdotool("search", "--onlyvisible", "--name", "Open Resource File").isEmpty(); i++) {
			Thread.sleep(500);
			// Escape closes the dialog without a file, Return confirms the typed path. There are
			// up to five tries, half a second apart, while the dialog is still visible.
			xdotool("key", file == null ? "Escape" : "Return");
		}
	}

	@Test
	void adeguatezzaCaricaIlPdfEPassaIlTokenAllaRichiesta() throws Exception {
		Launcherinho d = entra("45678", "bianchi", "launcherpromo_p3_ad.html");
		clic(d, "$('adeguatezzaPerc').click()", "launcherpromo_p6_perc.html");
		assertEquals("B001 - Giorgio Blu,B002 - Sara Rosa", js(d, CLIENTI));
		clic(d, "$('menu').click()", "launcherpromo_p3_ad.html");
		clic(d, "$('adeguatezza').click()", "launcherpromo_p6.html");
		assertEquals("B001 - Giorgio Blu,B002 - Sara Rosa", js(d, CLIENTI));
		// The file starts with the PDF signature and is later compared byte for byte with the copy
		// on the server.
		Path pdf = Files.write(HOME.resolve(".directa/questionario.pdf"), "%PDF-1.4 questionario B001".getBytes());
		carica(d, "B001 - Giorgio Blu", pdf.toString());
		aspetta("file caricato", () -> {
			try {
				return testo(d, "file").equals("File caricato: questionario.pdf");
			} catch (Exception e) {
				return false;
			}
		});
		// consiglia becomes enabled only once a file is loaded; cancelling for the second client
		// disables it again below.
		assertEquals(false, js(d, "$('consiglia').disabled"));
		js(d, "$('consiglia').click()");
		JsonObject t = richiesta();
		// This request has no Controvalore column in its header.
		assertEquals("figlio|B001|Giorgio Blu|op1|bianchi|https://www1.broker.example|dpro.trading-host.example|\"Codice;Descrizione;Quantita;Prezzo;Peso %;\"", campi(t));
		// The uploaded copy is stored under the advisor name as <token>_B001_op1.pdf, where the
		// token is the token_file value from the request header.
		Path caricato = STUBS_RUN.resolve("adeguatezza/bianchi/" + t.get("token_file").getAsString() + "_B001_op1.pdf");
		assertArrayEquals(Files.readAllBytes(pdf), Files.readAllBytes(caricato));
		carica(d, "B002 - Sara Rosa", null);
		errore(d, "Nessun file caricato!");
		assertEquals(true, js(d, "$('consiglia').disabled"));
	}

	@Test
	void dashboardNelBrowserEdExcelSenzaWindows() throws Exception {
		Launcherinho d = entra("45678", "bianchi", "launcherpromo_p3_ad.html");
		String url = "https://dpro.trading-host.example/axl/bianchi/dashboard/login.xhtml";
		// split with limit -1 keeps trailing empty parts, so the count is occurrences plus one: a
		// log holding the URL once splits into 2 parts.
		int prima = browser().split(url, -1).length;
		js(d, "$('dashboard').click()");
		aspetta("dashboard nel browser", () -> browser().split(url, -1).length > prima);
		// On a system without Windows, the bridge reports that no spreadsheet is open.
		assertEquals(false, js(d, "java.controlloExcelAperto()"));
		boolean[] avviato = { false };
		// downloadExcelLib returns false and never runs the callback here.
		assertEquals(false, UtilitiesExcel.downloadExcelLib(HOME.resolve("x.xlsx").toString(), () -> avviato[0] = true));
		assertFalse(avviato[0]);
	}
}
