package jalraTia;

/**
 * Launcher di Normale: dopo il login apre la piattaforma web per la sessione.
 */
public class LauncherNormale extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "Normale";
	}

	@Override
	void initialize() {
		pathImg = "img/normale.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitNORMALE"));
		openExternalPage(Utilities.getUrlPush() + "/trading/normale?USER=" + utente.contatto);
		tornaSoloMega();
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
