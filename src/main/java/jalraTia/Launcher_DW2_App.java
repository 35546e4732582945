package jalraTia;

/**
 * Launcher di DW2APP: dopo il login scarica la piattaforma e la avvia con la sessione.
 */
public class Launcher_DW2_App extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "DW2APP";
	}

	@Override
	void initialize() {
		pathImg = "img/dw2app.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitDW2"));
		avviaPiattaforma("DW2APP", "darwin2app.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
