package jalraTia;

/**
 * Launcher di DW2: dopo il login converte i vecchi salvataggi, scarica la piattaforma e la avvia con la sessione.
 */
public class LauncherDW2 extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "DW2";
	}

	@Override
	void initialize() {
		pathImg = "img/dw2.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		setWaitingPage(Translate.msg("waitDW2"));
		// converte i vecchi salvataggi xml in json prima dell'avvio
		Utilities.conversioneXml_Json(folder_home + "/DW2/", utente);
		avviaPiattaforma("DW2", "darwin2.jar");
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
