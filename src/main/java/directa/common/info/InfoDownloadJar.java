package directa.common.info;

/**
 * Jar da scaricare: percorso remoto (url) e percorso locale di destinazione.
 */
public class InfoDownloadJar {

	private final String percorso_remoto;
	private final String percorso_locale;

	public InfoDownloadJar(String percorso_remoto, String percorso_locale) {
		this.percorso_remoto = percorso_remoto;
		this.percorso_locale = percorso_locale;
	}

	public String getPercorso_remoto() {
		return percorso_remoto;
	}

	public String getPercorso_locale() {
		return percorso_locale;
	}
}
