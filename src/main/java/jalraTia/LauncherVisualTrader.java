package jalraTia;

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
		setWaitingPage(Translate.msg("waitVT"));
		avviaPiattaforma("VT", "visualtrader.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
