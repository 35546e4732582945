package jalraTia;

/**
 * Launcher di News: dopo il login apre la piattaforma web per la sessione.
 */
public class LauncherNews extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "News";
	}

	@Override
	void initialize() {
		pathImg = "img/dnews.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitNEWS"));
		openExternalPage(Utilities.getUrlPush() + "/news/?USER=" + utente.contatto);
		tornaSoloMega();
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
