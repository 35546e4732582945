package jalraTia;

/**
 * Azione da eseguire quando una pagina ha finito di caricarsi.
 */
public interface Command {

	void runCommand(String s);
}
