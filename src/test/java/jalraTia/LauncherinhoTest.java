package jalraTia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * dPro: login, risorse dell'advisor, operatori, clienti e richieste di consiglio per Excel.
 */
class LauncherinhoTest extends FxTest {

	@Test
	void siApreSullaPaginaDiLogin() throws Exception {
		Launcherinho dpro = apri(new Launcherinho(), false);
		aspettaPagina(dpro, "login.html");
		assertEquals("img/dpro.png", js(dpro, "document.getElementById('logo').getAttribute('src')"));
		assertEquals("Codice Numerico Fintrava", js(dpro, "document.getElementById('user').placeholder"));
	}
}
