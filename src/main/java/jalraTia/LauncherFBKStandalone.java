package jalraTia;

/**
 * Launcher di FlashBook: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherFBKStandalone extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "FlashBook";
	}

	@Override
	void initialize() {
		pathImg = "img/flashbook.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitFBK"));
		avviaPiattaforma("FBK", "flashbook.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
