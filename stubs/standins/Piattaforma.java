// Stand-in for every trading platform program the launchers download and start: Darwin 2,
// Darwin 1, FlashBook, MultiBook, FlashBoard, VisualTrader, OptionRuler, the DW2 app and the
// save converter (convertitore.jar). It only shows that it was started and with what:
// prints one line and appends "<jar file name> <args>" to avvii.log next to its own jar.
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Path;

public class Piattaforma {
	public static void main(String[] args) throws Exception {
		Path jar = Path.of(Piattaforma.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		String nome = jar.getFileName().toString();
		String argomenti = String.join(" ", args);
		System.out.println("PIATTAFORMA - avviata " + nome + " con argomenti: " + argomenti);
		try (PrintWriter log = new PrintWriter(new FileWriter(jar.resolveSibling("avvii.log").toFile(), true))) {
			log.println(nome + " " + argomenti);
		}
	}
}
