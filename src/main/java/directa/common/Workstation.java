package directa.common;

/**
 * Informazioni sulla postazione ricavate dalle proprieta' di sistema.
 */
public class Workstation {

	public static final String userlanguage = System.getProperty("user.language", "");
	public static final String os_name = System.getProperty("os.name", "");
	public static final String os_version = System.getProperty("os.version", "");
	public static final boolean isWin = os_name.toLowerCase().startsWith("windows");
	public static final boolean isMac = os_name.toLowerCase().startsWith("mac");

	/**
	 * Architettura a 64 bit (proprieta' os.arch, es. amd64, x86_64, aarch64).
	 */
	public static boolean is64bit() {
		return System.getProperty("os.arch", "").contains("64");
	}
}
