/*
 * Holds one instrument record as string fields plus four string lists. It is filled either
 * positionally or from a Gson JsonObject whose member names match the field names. The JSON
 * constructor delegates to the positional one, reading every scalar through getStringNotNull so
 * absent or JSON-null members become "". It then parses the CodPrezzi, CodTrading, Tabelle and
 * Brokers arrays one by one and installs them through the setters. Callers read values through the
 * accessors: getCodiceP and getCodT take the first code of their list, and getTitTab tests
 * membership in Tabelle.
 */
package directa.common.anagrafica;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Strumento_json {

	String Codice;
	String CodDir;
	String Area;
	String Divisa;
	String Descriz;
	String Isin;
	String PrzRif;
	String Trend;
	String TickFisso;
	String TabTick;
	String TFase;
	String TFaseDesc;
	/**
	 * Brokers has no initializer, so it stays null after the no-argument constructor until
	 * setBrokers is called.
	 */
	List<String> Brokers;
	String TTipo;
	String tflg1;
	String MercNeg;
	String Moltip;
	String Short;
	String Long;
	String PrestAut;
	String Prestito;
	String Depositario;
	String MargTurbo;
	String LottoMin;
	String Segmento;
	String MargFisso;
	String MargPerc;
	String Scadenza;
	String NoCalcGain;
	String TipoStpLos;
	String FlagTobin;
	String Pir;
	/**
	 * The "" defaults here and the empty lists below only survive the no-argument constructor;
	 * both other constructors overwrite them with whatever is passed, null included.
	 */
	String CodAss = "";
	String FasiOrd = "";
	String TExch;

	List<String> CodPrezzi = new ArrayList<>();
	List<String> CodTrading = new ArrayList<>();
	List<String> Tabelle = new ArrayList<>();

	/**
	 * Stores each argument as given, keeping the caller's list references and applying no
	 * defaults, so null arguments stay null. The parameter order differs from the field order:
	 * MercNeg comes after tExch, then the three code lists.
	 */
	public Strumento_json(String codice, String codDir, String area, String divisa, String descriz, String isin, String przRif, String trend, String tickFisso, String tabTick, String tFase,
			String tFaseDesc, List<String> brokers, String tTipo, String tflg1, String moltip, String shortValue, String longValue, String prestAut, String prestito, String depositario,
			String margTurbo, String lottoMin, String segmento, String margFisso, String margPerc, String scadenza, String noCalcGain, String tipoStpLos, String flagTobin, String pir,
			String codAss, String fasiOrd, String tExch, String MercNeg, List<String> codPrezzi, List<String> codTrading, List<String> tabelle) {
		Codice = codice;
		CodDir = codDir;
		Area = area;
		Divisa = divisa;
		Descriz = descriz;
		Isin = isin;
		PrzRif = przRif;
		Trend = trend;
		TickFisso = tickFisso;
		TabTick = tabTick;
		TFase = tFase;
		TFaseDesc = tFaseDesc;
		Brokers = brokers;
		TTipo = tTipo;
		this.tflg1 = tflg1;
		Moltip = moltip;
		Short = shortValue;
		Long = longValue;
		PrestAut = prestAut;
		Prestito = prestito;
		Depositario = depositario;
		MargTurbo = margTurbo;
		LottoMin = lottoMin;
		Segmento = segmento;
		MargFisso = margFisso;
		MargPerc = margPerc;
		Scadenza = scadenza;
		NoCalcGain = noCalcGain;
		TipoStpLos = tipoStpLos;
		FlagTobin = flagTobin;
		Pir = pir;
		CodAss = codAss;
		FasiOrd = fasiOrd;
		TExch = tExch;

		CodPrezzi = codPrezzi;
		CodTrading = codTrading;
		Tabelle = tabelle;
		this.MercNeg=MercNeg;
		
		// Writes one line per instrument to standard output; when reached from the JSON
		// constructor it runs before any list has been parsed.
		System.out.println("LISTIT "+Codice + " - " + MercNeg+Segmento);

	}

	public Strumento_json() {

	}
	/**
	 * Returns "" when the member is absent (JsonObject.get gives null) or holds JSON null,
	 * otherwise the element's string form. Exceptions from getAsString, such as for an object
	 * value, are not caught here and leave the constructor.
	 */
	private static String getStringNotNull(JsonElement getstr) {
		if(getstr==null || getstr.isJsonNull()) {	return "";	}
		else {return getstr.getAsString();}
		
	}

	public Strumento_json(JsonObject titolo) {
		// Brokers and the three code lists are passed as empty placeholders and replaced below; a
		// missing scalar key such as "Isin" yields "" rather than null.
		this(getStringNotNull(titolo.get("Codice")), getStringNotNull(titolo.get("CodDir")), getStringNotNull(titolo.get("Area")), getStringNotNull(titolo.get("Divisa")),
				getStringNotNull(titolo.get("Descriz")), getStringNotNull(titolo.get("Isin")), getStringNotNull(titolo.get("PrzRif")), getStringNotNull(titolo.get("Trend")), getStringNotNull(titolo.get("TickFisso")),
				getStringNotNull(titolo.get("TabTick")), getStringNotNull(titolo.get("TFase")), getStringNotNull(titolo.get("TFaseDesc")), new ArrayList<>(), getStringNotNull(titolo.get("TTipo")), getStringNotNull(titolo.get("tflg1")),
				getStringNotNull(titolo.get("Moltip")), getStringNotNull(titolo.get("Short")), getStringNotNull(titolo.get("Long")), getStringNotNull(titolo.get("PrestAut")), getStringNotNull(titolo.get("Prestito")), getStringNotNull(titolo.get("Depositario")),
				getStringNotNull(titolo.get("MargTurbo")), getStringNotNull(titolo.get("LottoMin")), getStringNotNull(titolo.get("Segmento")), getStringNotNull(titolo.get("MargFisso")), getStringNotNull(titolo.get("MargPerc")), getStringNotNull(titolo.get("Scadenza")),
				getStringNotNull(titolo.get("NoCalcGain")), getStringNotNull(titolo.get("TipoStpLos")), getStringNotNull(titolo.get("FlagTobin")), getStringNotNull(titolo.get("Pir")), getStringNotNull(titolo.get("CodAss")), getStringNotNull(titolo.get("FasiOrd")),
				getStringNotNull(titolo.get("TExch")), getStringNotNull(titolo.get("MercNeg")), new ArrayList<>(),
				new ArrayList<>(), new ArrayList<>());
		// The lists are built locally and assigned only at the end, so each one keeps whatever
		// elements were read before any failure in its loop.
		List<String> cPrezzi = new ArrayList<>();
		List<String> cTrading = new ArrayList<>();
		List<String> cTabelle = new ArrayList<>();
		List<String> cBrokers = new ArrayList<>();

		// If "CodPrezzi" is missing, get returns null and the call throws; the exception is
		// printed and the list stays empty. An element that cannot be read as a string stops the
		// loop there and keeps the earlier codes, e.g. ["A","B",{...}] leaves [A, B].
		try {
			for (JsonElement codPrezzi : titolo.get("CodPrezzi").getAsJsonArray()) {
				cPrezzi.add(codPrezzi.getAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Each array is parsed in its own try block, so a fault in one does not skip the others.
		try {
			for (JsonElement codTrading : titolo.get("CodTrading").getAsJsonArray()) {
				cTrading.add(codTrading.getAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			for (JsonElement codTabella : titolo.get("Tabelle").getAsJsonArray()) {
				cTabelle.add(codTabella.getAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {

			// Brokers items come only from this array, since the positional call received an empty
			// list for them.
			for (JsonElement codBrokers : titolo.get("Brokers").getAsJsonArray()) {
				cBrokers.add(codBrokers.getAsString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The setters replace the placeholder lists, so after this constructor each list field is
		// a non-null ArrayList even when its JSON array was absent.
		try {
			setBrokers(cBrokers);
			setCodPrezzi(cPrezzi);
			setCodTrading(cTrading);
			setTabelle(cTabelle);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getCodice() {
		return Codice;
	}

	public void setCodice(String codice) {
		Codice = codice;
	}

	public String getCodDir() {
		return CodDir;
	}

	public void setCodDir(String codDir) {
		CodDir = codDir;
	}

	public String getArea() {
		return Area;
	}

	public void setArea(String area) {
		Area = area;
	}

	public String getDivisa() {
		return Divisa;
	}

	public void setDivisa(String divisa) {
		Divisa = divisa;
	}

	public String getDescriz() {
		return Descriz;
	}

	public void setDescriz(String descriz) {
		Descriz = descriz;
	}

	public String getIsin() {
		return Isin;
	}

	public void setIsin(String isin) {
		Isin = isin;
	}

	public String getPrzRif() {
		return PrzRif;
	}

	public void setPrzRif(String przRif) {
		PrzRif = przRif;
	}

	public String getTrend() {
		return Trend;
	}

	public void setTrend(String trend) {
		Trend = trend;
	}

	public String getTickFisso() {
		return TickFisso;
	}

	public void setTickFisso(String tickFisso) {
		TickFisso = tickFisso;
	}

	public String getTabTick() {
		return TabTick;
	}

	public void setTabTick(String tabTick) {
		TabTick = tabTick;
	}

	public String getTFase() {
		return TFase;
	}

	public void setTFase(String tFase) {
		TFase = tFase;
	}

	public String getTFaseDesc() {
		return TFaseDesc;
	}

	public void setTFaseDesc(String tFaseDesc) {
		TFaseDesc = tFaseDesc;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller alter this instance.
	 */
	public List<String> getBrokers() {
		return Brokers;
	}

	public void setBrokers(List<String> brokers) {
		Brokers = brokers;
	}

	public String getTTipo() {
		return TTipo;
	}

	public void setTTipo(String tTipo) {
		TTipo = tTipo;
	}

	public String getTflg1() {
		return tflg1;
	}

	public void setTflg1(String tflg1) {
		this.tflg1 = tflg1;
	}

	public String getMercNeg() {
		return MercNeg;
	}

	public void setMercNeg(String MercNeg) {
		this.MercNeg = MercNeg;
	}

	public String getMoltip() {
		return Moltip;
	}

	public void setMoltip(String moltip) {
		Moltip = moltip;
	}

	public String getShort() {
		return Short;
	}

	public void setShort(String shortValue) {
		Short = shortValue;
	}

	public String getLong() {
		return Long;
	}

	public void setLong(String longValue) {
		Long = longValue;
	}

	public String getPrestAut() {
		return PrestAut;
	}

	public void setPrestAut(String prestAut) {
		PrestAut = prestAut;
	}

	public String getPrestito() {
		return Prestito;
	}

	public void setPrestito(String prestito) {
		Prestito = prestito;
	}

	public String getDepositario() {
		return Depositario;
	}

	public void setDepositario(String depositario) {
		Depositario = depositario;
	}

	public String getMargTurbo() {
		return MargTurbo;
	}

	public void setMargTurbo(String margTurbo) {
		MargTurbo = margTurbo;
	}

	public String getLottoMin() {
		return LottoMin;
	}

	public void setLottoMin(String lottoMin) {
		LottoMin = lottoMin;
	}

	public String getSegmento() {
		return Segmento;
	}

	public void setSegmento(String segmento) {
		Segmento = segmento;
	}

	public String getMargFisso() {
		return MargFisso;
	}

	public void setMargFisso(String margFisso) {
		MargFisso = margFisso;
	}

	public String getMargPerc() {
		return MargPerc;
	}

	public void setMargPerc(String margPerc) {
		MargPerc = margPerc;
	}

	public String getScadenza() {
		return Scadenza;
	}

	public void setScadenza(String scadenza) {
		Scadenza = scadenza;
	}

	public String getNoCalcGain() {
		return NoCalcGain;
	}

	public void setNoCalcGain(String noCalcGain) {
		NoCalcGain = noCalcGain;
	}

	public String getTipoStpLos() {
		return TipoStpLos;
	}

	public void setTipoStpLos(String tipoStpLos) {
		TipoStpLos = tipoStpLos;
	}

	public String getFlagTobin() {
		return FlagTobin;
	}

	public void setFlagTobin(String flagTobin) {
		FlagTobin = flagTobin;
	}

	public String getPir() {
		return Pir;
	}

	public void setPir(String pir) {
		Pir = pir;
	}

	public String getCodAss() {
		return CodAss;
	}

	public void setCodAss(String codAss) {
		CodAss = codAss;
	}

	public String getFasiOrd() {
		return FasiOrd;
	}

	public void setFasiOrd(String fasiOrd) {
		FasiOrd = fasiOrd;
	}

	public String getTExch() {
		return TExch;
	}

	public void setTExch(String tExch) {
		TExch = tExch;
	}

	public List<String> getCodPrezzi() {
		return CodPrezzi;
	}
	/**
	 * Returns the first price code; throws IndexOutOfBoundsException when CodPrezzi is empty, for
	 * example when the JSON lacked "CodPrezzi".
	 */
	public String getCodiceP() {
		return CodPrezzi.get(0);
	}

	public void setCodPrezzi(List<String> codPrezzi) {
		this.CodPrezzi = codPrezzi;
	}

	public List<String> getCodTrading() {
		return CodTrading;
	}
	/**
	 * Same rule for CodTrading: the first trading code, or IndexOutOfBoundsException on an empty
	 * list.
	 */
	public String getCodT() {
		return CodTrading.get(0);
	}

	public void setCodTrading(List<String> codTrading) {
		this.CodTrading = codTrading;
	}

	public List<String> getTabelle() {
		return Tabelle;
	}

	public void setTabelle(List<String> tabelle) {
		Tabelle = tabelle;
	}

	// true se lo strumento appartiene alla tabella indicata
	public boolean getTitTab(String CodTab) {
		// Starts true and is cleared only when Tabelle lacks the code, so the result equals
		// Tabelle.contains(CodTab) using equals. A null Tabelle, possible after setTabelle(null),
		// throws NullPointerException.
		boolean ret = true;
		if (!Tabelle.contains(CodTab)) {
			ret = false;
		}
		return ret;
	}

}
