package directa.common;

/**
 * Risultato del calcolo di gain e recupero di una posizione (Gain_ext.calcolo_gain_recupero).
 */
public class datiCalcoloGain {

	public long gain_long = 0;
	public long gain_dopo_adeguamento = 0;
	public float recupero = 0f;
	public float recupero_dopo_adeguamento = 0f;
	public float gain_perc = 0f;
	public String gain_perc_str = "";
	public String gain = "";
}
