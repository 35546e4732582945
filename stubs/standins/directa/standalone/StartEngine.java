// Stand-in for the Darwin Command Line engine (DCL, Engine.jar), started by the launchers as
// "java -classpath Engine.jar:gson.jar directa.standalone.StartEngine <contattone>[test|demo|testint|demoint]".
// It has no broker connection: it listens on 127.0.0.1:10002, one thread per connection, and
// answers line commands: STATUS -> "STATUS;<prod|test|demo>;TRADING=ON;PREZZI=ON;STORICO=ON"
// (the connections it would open), CLOSE -> closes and exits, anything else -> "ERR;comando sconosciuto".
// Its start arguments are appended to avvii.log next to its jar.
package directa.standalone;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

public class StartEngine {
	static ServerSocket server;
	static String ambiente = "prod";

	public static void main(String[] args) throws Exception {
		String arg = args.length > 0 ? args[0] : "";
		if (arg.endsWith("testint") || arg.endsWith("test"))
			ambiente = "test";
		else if (arg.endsWith("demoint") || arg.endsWith("demo"))
			ambiente = "demo";
		Path jar = Path.of(StartEngine.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		try (PrintWriter log = new PrintWriter(new FileWriter(jar.resolveSibling("avvii.log").toFile(), true))) {
			log.println(jar.getFileName() + " " + String.join(" ", args));
		}
		try {
			server = new ServerSocket(10002, 50, InetAddress.getByName("127.0.0.1"));
		} catch (Exception e) {
			System.err.println("ENGINE - porta 10002 occupata, esco: " + e.getMessage());
			System.exit(1);
		}
		System.out.println("ENGINE - avviato " + arg + " server " + ambiente + " in ascolto su 127.0.0.1:10002");
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				new Thread(() -> servi(s)).start();
			} catch (Exception e) {
				// server chiuso da CLOSE
			}
		}
	}

	static void servi(Socket s) {
		try (s; BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
				PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
			String riga;
			while ((riga = in.readLine()) != null) {
				riga = riga.trim();
				if (riga.equals("STATUS")) {
					out.println("STATUS;" + ambiente + ";TRADING=ON;PREZZI=ON;STORICO=ON");
				} else if (riga.equals("CLOSE")) {
					System.out.println("ENGINE - CLOSE ricevuto, esco");
					server.close();
					System.exit(0);
				} else if (!riga.isEmpty()) {
					out.println("ERR;comando sconosciuto");
				}
			}
		} catch (Exception e) {
			System.err.println("ENGINE - connessione chiusa: " + e.getMessage());
		}
	}
}
