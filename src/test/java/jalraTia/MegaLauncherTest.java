package jalraTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import directa.common.io.WebManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javafx.scene.web.WebEngine;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * dGO: la home, le sue pagine, le impostazioni, il tour, banner e messaggi, l'uscita.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MegaLauncherTest extends FxTest {

	static final String TESSERE = "Array.from(document.querySelectorAll('.tile')).map(t => t.dataset.id).join(',')";
	static final String PREFS = ".directa/tmp/launcherAllHTML.json";

	static int tessere(LauncherAbstract l) throws Exception {
		return ((Number) js(l, "document.querySelectorAll('.tile').length")).intValue();
	}

	static void aspettaTessere(LauncherAbstract l, int n) throws Exception {
		aspetta(n + " tessere", () -> {
			try {
				return tessere(l) == n;
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(1)
	void primaPartenzaMessaggioTourTessereDiDefaultEBanner() throws Exception {
		MegaLauncher mega = apri(new MegaLauncher(), false);

		// il messaggio nuovo del server si vede una volta, e resta letto
		aspettaPagina(mega, "msg1.html");
		aspetta("messaggio letto", () -> leggi(HOME.resolve(PREFS)).contains("\"readMessages\":[\"1\"]"));
		js(mega, "document.querySelector('button').click()");

		aspettaPagina(mega, "megaLauncher.html");
		aspettaTessere(mega, 6);
		assertEquals("dlite,dw2,normale,visualtrader,OptionRuler,directa", js(mega, TESSERE));

		// tour guidato: avanti, indietro, esci, e di nuovo dal suo pulsante
		String primo = Translate.msg("dataintro1");
		assertEquals(primo, testo(mega, "tourText"));
		js(mega, "document.getElementById('tourNext').click()");
		assertEquals(Translate.msg("dataintro2"), testo(mega, "tourText"));
		js(mega, "document.getElementById('tourPrev').click()");
		assertEquals(primo, testo(mega, "tourText"));
		js(mega, "document.getElementById('tourSkip').click()");
		assertEquals(true, js(mega, "document.getElementById('tour').hidden"));
		js(mega, "document.getElementById('tourButton').click()");
		assertEquals(false, js(mega, "document.getElementById('tour').hidden"));

		// la tessera del banner: immagine e link dal server
		assertEquals("https://app1.acme-trading.example/fileDarwin/bannerremoto/banner.png",
				js(mega, "document.querySelector('.tile[data-id=directa] img').getAttribute('src')"));
		js(mega, "document.querySelector('.tile[data-id=directa]').click()");
		aspetta("link del banner", () -> browser().contains("https://web2.acme-trading.example/DBAR/prod/webapp/dBarDGO.html?banner=false"));

		// una tessera di launcher apre la sua finestra di login
		js(mega, "document.querySelector('.tile[data-id=dw2]').click()");
		aspettaPagina(motore(aspettaFinestra("DW2")), "login.html");

		// il messaggio e il tour non si ripresentano
		MegaLauncher dopo = apri(new MegaLauncher(), false);
		aspettaPagina(dopo, "megaLauncher.html");
		aspettaTessere(dopo, 6);
		assertNull(js(dopo, "document.getElementById('tour')"));
	}

	@Test
	@Order(2)
	void pagineSeguentiEAzioniDelleTessere() throws Exception {
		MegaLauncher mega = apri(new MegaLauncher(), false);
		aspettaPagina(mega, "megaLauncher.html");
		aspettaTessere(mega, 6);

		js(mega, "document.getElementById('page2').click()");
		aspettaPagina(mega, "megaLauncher.html");
		aspettaTessere(mega, 12);
		js(mega, "document.getElementById('page3').click()");
		aspettaPagina(mega, "megaLauncher.html");
		aspettaTessere(mega, 27 - 6 - 12);
		assertFalse(js(mega, TESSERE).toString().contains("dlite"));
		js(mega, "document.getElementById('page1').click()");
		aspettaPagina(mega, "megaLauncher.html");
		aspettaTessere(mega, 6);

		// pagina esterna nel browser
		js(mega, "java.eseguiAzione('twbook')");
		aspetta("twbook", () -> browser().contains("https://www.twbook.it/"));

		// id sconosciuto: solo nel log, la pagina resta
		js(mega, "java.eseguiAzione('sconosciuto')");
		assertTrue(String.valueOf(js(mega, "location.href")).endsWith("megaLauncher.html"));

		// dBar nella pagina wrapper
		js(mega, "document.querySelector('#pages').innerHTML=''; java.eseguiAzione('dbar')");
		aspettaPagina(mega, "wrapperPage.html");
		aspetta("frame dBar", () -> {
			try {
				return String.valueOf(js(mega, "document.getElementById('frame').src")).startsWith("https://web2.acme-trading.example/DBAR/prod/webapp/dBarDGO.html");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	@Order(3)
	void impostazioniSalvateRipresentateEApplicazioneDiDefault() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true) {
			@Override
			public void write(byte[] b, int off, int len) {
				super.write(b, off, len);
				console.write(b, off, len);
			}
		});
		try {
			MegaLauncher mega = apri(new MegaLauncher(), false);
			aspettaPagina(mega, "megaLauncher.html");
			js(mega, "document.getElementById('settings').click()");
			aspettaPagina(mega, "megaPreferenze.html");
			aspetta("pagina impostazioni", () -> {
				try {
					return "dlite".equals(js(mega, "document.getElementById('tile0').value"));
				} catch (Exception e) {
					return false;
				}
			});
			js(mega, "document.getElementById('tile5').value='dpro';"
					+ "document.getElementById('autologinU').value='12345';"
					+ "document.getElementById('autologinP').value='pippo';"
					+ "document.getElementById('autologinEnabled').checked=true;"
					+ "document.getElementById('preferredAction').value='dlite';"
					+ "document.getElementById('staylogged').checked=false;"
					+ "document.getElementById('logoutonclose').checked=true;"
					+ "document.getElementById('closeonfirstlogin').checked=false;"
					+ "document.getElementById('salva').click()");
			aspetta("impostazioni salvate", () -> leggi(HOME.resolve(PREFS)).contains("\"preferredAction\":\"dlite\""));
			String salvate = leggi(HOME.resolve(PREFS));
			assertTrue(salvate.contains("\"listTile\":[\"dlite\",\"dw2\",\"normale\",\"visualtrader\",\"OptionRuler\",\"dpro\"]"), salvate);
			assertTrue(salvate.contains("\"autologinU\":\"12345\"") && salvate.contains("\"autologinEnabled\":true"), salvate);
			assertFalse(salvate.contains("pippo"), "la password di autologin non va in chiaro nel file");
			assertTrue(salvate.contains("\"staylogged\":false") && salvate.contains("\"logoutonclose\":true"), salvate);

			// aperta da un altro launcher: niente applicazione di default, che torna salvata all'uscita
			MegaLauncher daFuori = apri(new MegaLauncher(), true);
			aspettaPagina(daFuori, "megaLauncher.html");
			aspettaTessere(daFuori, 6);
			assertEquals("dlite,dw2,normale,visualtrader,OptionRuler,dpro", js(daFuori, TESSERE));
			assertNull(finestra("dLite"));
			js(daFuori, "document.getElementById('settings').click()");
			aspettaPagina(daFuori, "megaPreferenze.html");
			assertEquals("12345", js(daFuori, "document.getElementById('autologinU').value"));
			assertEquals(true, js(daFuori, "document.getElementById('logoutonclose').checked"));
			assertEquals(false, js(daFuori, "document.getElementById('staylogged').checked"));
			fx(() -> {
				daFuori.stop();
				return null;
			});
			aspetta("azione preferita rimessa", () -> leggi(HOME.resolve(PREFS)).contains("\"preferredAction\":\"dlite\""));

			// nuova partenza: l'applicazione di default si apre da sola e entra con l'autologin di dGO
			MegaLauncher dopo = apri(new MegaLauncher(), false);
			WebEngine dlite = motore(aspettaFinestra("dLite"));
			aspetta("dLite con l'autologin", () -> !LauncherAbstract.utente.contatto.isEmpty()
					&& browser().contains("/dlite/?USER=" + LauncherAbstract.utente.contatto));
			assertTrue(dlite != null && dopo != null);

			// all'uscita i conteggi delle azioni arrivano al contatore
			String prima = WebManager.Url2String("https://app1.stats-host.example/counter/totali");
			fx(() -> {
				dopo.stop();
				return null;
			});
			aspetta("contatore", () -> !WebManager.Url2String("https://app1.stats-host.example/counter/totali").equals(prima));
		} finally {
			System.setOut(console);
		}
		assertFalse(log.toString().contains("pippo"), "la password di autologin non va nel log");
	}
}
