package directa.common;

import directa.common.log.Log;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Taskbar;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Icona del programma con il numero di conto.
 */
public class GraphicsManager {

	/**
	 * Legge l'icona dalle risorse e ci scrive sopra il conto, in basso.
	 * 
	 * @param iconResource risorsa dell'icona (es. /resources/img/icona.png); se manca un'immagine vuota 64x64
	 * @param conto        numero di conto da scrivere (nessuna scritta se vuoto)
	 * @param flag         true: scritta in rosso, false: scritta in bianco
	 */
	public static BufferedImage modifyImage(String iconResource, String conto, boolean flag) {
		BufferedImage icona = null;
		try {
			URL url = GraphicsManager.class.getResource(iconResource);
			if (url != null) {
				icona = ImageIO.read(url);
			}
		} catch (Exception e) {
			Log.logmsg(0, "ICONA - errore lettura " + iconResource + ": " + e.getMessage());
		}

		int larghezza = (icona != null) ? icona.getWidth() : 64;
		int altezza = (icona != null) ? icona.getHeight() : 64;
		BufferedImage out = new BufferedImage(larghezza, altezza, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		if (icona != null) {
			g.drawImage(icona, 0, 0, null);
		} else {
			Log.logmsg(0, "ICONA - risorsa non trovata: " + iconResource);
		}

		if (conto != null && !conto.isEmpty()) {
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, altezza / 4)));
			FontMetrics fm = g.getFontMetrics();
			int fascia = fm.getHeight();
			// fascia scura sotto la scritta per renderla leggibile
			g.setColor(new Color(0, 0, 0, 160));
			g.fillRect(0, altezza - fascia, larghezza, fascia);
			g.setColor(flag ? Color.RED : Color.WHITE);
			int x = Math.max(0, (larghezza - fm.stringWidth(conto)) / 2);
			g.drawString(conto, x, altezza - fm.getDescent());
		}
		g.dispose();
		return out;
	}

	/**
	 * Imposta l'icona del dock su macOS, dove supportato.
	 */
	public static void setIconOSX(BufferedImage img) {
		try {
			if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_IMAGE)) {
				Taskbar.getTaskbar().setIconImage(img);
			}
		} catch (Exception e) {
			Log.logmsg(0, "ICONA - impossibile impostare l'icona del dock: " + e.getMessage());
		}
	}
}
