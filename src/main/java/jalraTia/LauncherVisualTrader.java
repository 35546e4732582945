package jalraTia;

import directa.common.log.Log;

/**
 * Launcher di VisualTrader: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherVisualTrader extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "VisualTrader";
	}

	@Override
	void initialize() {
		pathImg = "img/visualtrader.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		// VisualTrader richiede l'abilitazione P del conto: senza, lo dice all'utente
		if (!utente.isVT) {
			Log.logmsg(0, "VT - conto non abilitato a VisualTrader");
			callJs("showError(\"Conto non abilitato a VisualTrader\");");
			return;
		}
		setWaitingPage(Translate.msg("waitVT"));
		avviaPiattaforma("VT", "visualtrader.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
