package jalraTia;

import directa.common.Downloader;

/**
 * Launcher di MultiCharts: avvia l'engine, poi l'utente sceglie l'eseguibile del programma che viene avviato.
 */
public class LauncherMulticharts extends LauncherAbstract {

	@Override
	void setType() {
		launcherType = "MultiCharts";
	}

	@Override
	void initialize() {
		pathImg = "img/multicharts.png";
		programIcon = "/resources/" + pathImg;
	}

	@Override
	boolean initUrlMap() {
		return initLoginPage();
	}

	@Override
	void loginOK() {
		avviaEngine("waitDCL", () -> {
			Downloader.gestioneDownloadMultichartsPack(app_server + "/multicharts", folder_home);
			scegliEseguibile("MultiCharts", "openMC");
		});
	}

	@Override
	void loginKO() {
		callJs("showError(\"Login Error!\");");
	}
}
