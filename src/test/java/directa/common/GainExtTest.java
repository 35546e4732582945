/*
 * Checks Gain_ext.calcolo_Json by giving it a JSON object whose titoli array holds positions, then
 * parsing the returned JSON array. The output holds one object per input entry, in input order.
 * Prices are integers scaled by one million, so 12000000 stands for 12.0. The helper verifica
 * compares titolo exactly, gain as a long, and recupero as a float within 0.0001.
 */
package directa.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

/**
 * Gain e recupero calcolati da Gain_ext.calcolo_Json (prezzi a 6 decimali fissi).
 */
public class GainExtTest {

	@Test
	public void calcoloSuLongShortEOpzione() {
		// Each entry's comment gives its expected numbers. The optional fields moltiplicatore,
		// Tfase, margine_fisso and isOpzioni are what separate the short and option cases from the
		// plain long one.
		String input = "{\"titoli\":["
			// long senza campi facoltativi: gain (12-10)*100 = 200, recupero 0 -> controvalore 12*100 = 1200
			+ "{\"titolo\":\"ENI\",\"prezzo_target\":12000000,\"prezzo_medio\":10000000,\"qtaPort\":100},"
			// short con margine fisso: gain (1.0-1.2)*(-500) = 100, recupero 0.5*500 + 100 = 350
			+ "{\"titolo\":\"TIT\",\"prezzo_target\":1000000,\"prezzo_medio\":1200000,\"qtaPort\":-500,"
			+ "\"moltiplicatore\":1,\"Tfase\":\"I\",\"margine_fisso\":0.5},"
			// opzione: gain (2.5-2.0)*100*2 = 100, recupero |2.5*100*2| = 500
			+ "{\"titolo\":\"OPZ\",\"prezzo_target\":2500000,\"prezzo_medio\":2000000,\"qtaPort\":2,"
			+ "\"moltiplicatore\":100,\"Tfase\":\"I\",\"isOpzioni\":true}"
			+ "]}";

		JsonArray out = JsonParser.parseString(Gain_ext.calcolo_Json(input)).getAsJsonArray();
		assertEquals(3, out.size());
		// For the long entry without a margin, the expected recupero is the countervalue 12*100 =
		// 1200, not zero.
		verifica(out.get(0).getAsJsonObject(), "ENI", 200, 1200f);
		verifica(out.get(1).getAsJsonObject(), "TIT", 100, 350f);
		verifica(out.get(2).getAsJsonObject(), "OPZ", 100, 500f);
	}

	@Test
	public void voceSenzaNomeOQuantita() {
		// la voce senza nome e quella senza quantita' non fanno perdere le altre
		String input = "{\"titoli\":["
			+ "{\"prezzo_target\":12000000,\"prezzo_medio\":10000000,\"qtaPort\":100},"
			+ "{\"titolo\":\"ENI\",\"prezzo_target\":12000000,\"prezzo_medio\":10000000}"
			+ "]}";

		JsonArray out = JsonParser.parseString(Gain_ext.calcolo_Json(input)).getAsJsonArray();
		assertEquals(2, out.size());
		verifica(out.get(0).getAsJsonObject(), "", 200, 1200f);
		// An entry without qtaPort is still returned, with gain and recupero both zero. An entry
		// without titolo comes back with an empty string, not a missing field, since verifica
		// calls getAsString on it.
		verifica(out.get(1).getAsJsonObject(), "ENI", 0, 0f);
	}

	@Test
	public void inputNonJson() {
		// Unparsable input gives an empty string, not an exception or an empty array.
		assertEquals("", Gain_ext.calcolo_Json("questo non e' json"));
	}

	private static void verifica(JsonObject tit, String nome, long gain, float recupero) {
		assertEquals(nome, tit.get("titolo").getAsString());
		assertEquals(gain, tit.get("gain").getAsLong());
		assertEquals(recupero, tit.get("recupero").getAsFloat(), 0.0001f);
	}
}
