package jalraTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * dGO: la home, le sue pagine, le impostazioni, il tour, banner e messaggi, l'uscita.
 */
class MegaLauncherTest extends FxTest {

	static final String TESSERE = "Array.from(document.querySelectorAll('.tile')).map(t => t.dataset.id).join(',')";

	@Test
	void homeConLeSeiTessereDiDefaultEClicSuUnaTessera() throws Exception {
		MegaLauncher mega = apri(new MegaLauncher(), false);
		aspettaPagina(mega, "megaLauncher.html");
		aspetta("tessere", () -> {
			try {
				return !js(mega, TESSERE).equals("");
			} catch (Exception e) {
				return false;
			}
		});
		assertEquals("dlite,dw2,normale,visualtrader,OptionRuler,directa", js(mega, TESSERE));

		js(mega, "document.querySelector('.tile[data-id=dw2]').click()");
		aspetta("finestra DW2", () -> {
			try {
				return finestra("DW2") != null;
			} catch (Exception e) {
				return false;
			}
		});
		Stage dw2 = finestra("DW2");
		assertNotNull(dw2);
		aspettaPagina(motore(dw2), "login.html");
		assertEquals("img/dw2.png", js(motore(dw2), "document.getElementById('logo').getAttribute('src')"));
	}
}
