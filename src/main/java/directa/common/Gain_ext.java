/*
 * Computes trading figures for positions whose prices are fixed-point longs scaled by 10^6. The
 * figures are a net gain (price difference times multiplier and quantity, minus a per-unit
 * commission), a recovery amount and a percentage gain. Recovery comes from a fixed or percentage
 * margin, or from market value for options. calcolo_Json reads a JSON list of positions, runs
 * calcolo_gain and calcolo_recupero on each and returns a JSON array. The static helpers do the
 * decimal shifts and scaling, and other helpers save JSON to files and read it back.
 */
package directa.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

public class Gain_ext {
    
  /**
   * Implied decimal places in fixed-point values, so 1500000 reads as 1.5.
   */
  private final static int defaultPrecisionLong = 6;
      
  public Gain_ext(){

  }
  
  /**
   * Forecast variant that fills a datiCalcoloGain with gain and recovery before and after an
   * adjusted average price, plus percentage gain against controvalore_medio_euro; -1.0f in
   * margine_fisso or margine_perc means that margin is not given.
   */
  public datiCalcoloGain calcolo_gain_recupero(long prezzo_target,long prezzoMedio_target, long prezzoMedioAdeguato,int qtaPortafoglio,float moltiplicatore, int tipo_cambio, Object cambio, long commissione_teorica, String Tfase,float margine_fisso,float margine_perc,double controvalore_medio_euro,boolean isOpzioni){//previsione
		
		long  g_cmd = 0;
		long  g_cmd_adeguato = 0;

		datiCalcoloGain gainLoss=new datiCalcoloGain();
		BigDecimal moltiplicatore_bd = new BigDecimal(moltiplicatore);
		int shift=(Tfase.equals("Q") || Tfase.equals("B") || Tfase.equals("T"))?2:0;  // per le fasi Q, B e T 2 cifre dopo la virgola altrimenti 0
		
		double dgain_adeguato=0.0;
	 
		// Difference times multiplier times quantity is computed in float, cut to long, shifted by
		// shift digits and scaled by 10^6; e.g. 1100000-1000000, multiplier 1, qty 10, shift 0
		// gives 1000000, hence 1.0, while shift 2 gives 10000, hence 0.01.
		double dgain=fixed_to_float(shifta_sx(((long)((prezzo_target-prezzoMedio_target)*moltiplicatore_bd.multiply(new BigDecimal(qtaPortafoglio)).floatValue())), shift));
		if(prezzoMedioAdeguato!=0)
		  dgain_adeguato=fixed_to_float(shifta_sx(((long)((prezzo_target-prezzoMedioAdeguato)*moltiplicatore_bd.multiply(new BigDecimal(qtaPortafoglio)).floatValue())), shift));
						  
		// Rounded gains are set only when cambio is null; otherwise both stay 0.
		if(cambio==null){
		  // rint rounds halves to even, so 2.5 becomes 2 before round makes it a long.
		  g_cmd=Math.round(Math.rint(dgain));
		  g_cmd_adeguato=Math.round(Math.rint(dgain_adeguato));
		}
		
		//sottraiamo la commissione teorica
		
		gainLoss.gain_long=g_cmd-(commissione_teorica!=0?commissione_teorica*qtaPortafoglio:commissione_teorica);
	  
		gainLoss.gain_dopo_adeguamento=g_cmd_adeguato;
		
		
		// Fixed margin takes precedence over the percentage one; recovery adds margin per unit of
		// absolute quantity to the net gain.
		if(margine_fisso!=-1.0f){
		  gainLoss.recupero=margine_fisso*Math.abs(qtaPortafoglio)+gainLoss.gain_long;
		  gainLoss.recupero_dopo_adeguamento=margine_fisso*Math.abs(qtaPortafoglio)+gainLoss.gain_dopo_adeguamento;
		}
		else if(margine_perc!=-1.0f) //calcolo postprezzoprenotazione,
		{
		  // moltiplica scales average price times percent times multiplier down by 10^6, and
		  // dividing by 100 turns the percent into a fraction.
		  gainLoss.recupero=moltiplica(prezzoMedio_target,margine_perc*moltiplicatore)*Math.abs(qtaPortafoglio)/100+gainLoss.gain_long;
		  gainLoss.recupero_dopo_adeguamento=moltiplica(prezzoMedioAdeguato,margine_perc*moltiplicatore)*Math.abs(qtaPortafoglio)/100+gainLoss.gain_dopo_adeguamento;
		  
		}
		//calcolo margine teorico per le posizioni short fuori dalla fase I
		else if(!Tfase.equals("I")){
		  // With no margin and a phase other than I, only short positions get recovery equal to
		  // their gain.
		  if(qtaPortafoglio<0){
			gainLoss.recupero=0f+gainLoss.gain_long;
			gainLoss.recupero_dopo_adeguamento=0f+gainLoss.gain_dopo_adeguamento;
		  }
		  
		}
		double controvalore_realtime = controvalore(prezzo_target,qtaPortafoglio, shift);
		//controlla segno della quantità per differenziare posizioni long/short
		//qta maggiore zero =POSIZIONI LONG
		if(qtaPortafoglio>0){
		  // Long: value 1100 against average 1000 gives 10%.
		  gainLoss.gain_perc=(float) (((controvalore_realtime/controvalore_medio_euro)-1.0)*100);
		}
		//qta minore zero =POSIZIONI SHORT
		else if(qtaPortafoglio < 0){
		  // Short positions gain when value falls, so the ratio is inverted: 900 against 1000
		  // gives about 11.11%.
		  gainLoss.gain_perc=(float) (((controvalore_medio_euro/controvalore_realtime)-1.0)*100);
		}
		else // qta = 0
		  gainLoss.gain_perc=0.0f;
		
		// Two decimals, using the default locale's separator.
		gainLoss.gain_perc_str=new DecimalFormat("0.00").format(gainLoss.gain_perc);
		// A zero net gain is shown as "=".
		gainLoss.gain=gainLoss.gain_long==0?"=":String.valueOf(gainLoss.gain_long);
		gainLoss.gain_dopo_adeguamento=g_cmd_adeguato;
		
		// For options recovery ignores margins and gain: it is the absolute value of target price
		// times multiplier times quantity.
		if (isOpzioni){
		  gainLoss.recupero=Math.abs(moltiplica(prezzo_target,moltiplicatore)*qtaPortafoglio);
		  gainLoss.recupero_dopo_adeguamento=gainLoss.recupero;
		  
		}
		return gainLoss;
	  
  }
  // se il recupero calcolato è zero viene restituito il controvalore
  public static Float calcolo_recupero(long prezzo_target,long prezzoMedio_target,int qtaPortafoglio,float moltiplicatore,int tipo_cambio, Object cambio, long commissione_teorica, String Tfase,float margine_fisso,float margine_perc,boolean isOpzioni){ //consuntivo
	  
	  // Returns only the recovery; with prezzoMedio_target 0 the gain stays 0 and the percentage
	  // margin uses prezzo_target instead.
	  long g_cmd=0;
	  Float recuperoRet=0f;
	  long gain_long=0;
	  
	  BigDecimal moltiplicatore_bd = new BigDecimal(moltiplicatore);
	  
	  int shift=(Tfase.equals("Q") || Tfase.equals("B") || Tfase.equals("T"))?2:0;  // per le fasi Q, B e T 2 cifre dopo la virgola altrimenti 0
	  double dgain=0.0;
	  if (prezzoMedio_target!=0)
		dgain=fixed_to_float(shifta_sx(((long)((prezzo_target-prezzoMedio_target)*moltiplicatore_bd.multiply(new BigDecimal(qtaPortafoglio)).floatValue())), shift));									  
	  if(cambio==null)
		g_cmd=Math.round(Math.rint(dgain));		
	  
	  
	  if (prezzoMedio_target!=0)
		gain_long=g_cmd-(commissione_teorica!=0?commissione_teorica*qtaPortafoglio:commissione_teorica);
	  
	  
	  
	  // Same precedence as calcolo_gain_recupero: fixed margin, then percentage margin, then
	  // shorts outside phase I.
	  if(margine_fisso!=-1.0f)
		recuperoRet=Math.abs(qtaPortafoglio)*margine_fisso+gain_long;					
	  else if(margine_perc!=-1.0f) //calcolo postprezzoprenotazione,
	  {
		recuperoRet=moltiplica((prezzoMedio_target!=0?prezzoMedio_target:prezzo_target),margine_perc*moltiplicatore)*Math.abs(qtaPortafoglio)/100+gain_long;
	  }
	  else if(!Tfase.equals("I")){
		if(qtaPortafoglio<0)
		  recuperoRet=0f+gain_long;
	  }
	  
	  
	  
	  
	  if (isOpzioni){
		recuperoRet=Math.abs(moltiplica(prezzo_target,moltiplicatore)*qtaPortafoglio);
		
	  }
	  double controvalore_realtime = controvalore(prezzo_target,qtaPortafoglio, shift);
	  
	  // A zero result, such as a long position with no margin, falls back to the position's market
	  // value.
	  if (recuperoRet==0f)
		recuperoRet=(float)controvalore_realtime;
	  return recuperoRet;
	}
	
	/**
	 * Returns 0 for empty positions; otherwise the rounded fixed-point gain minus commission times
	 * quantity, and a non-null cambio leaves the rounded part at 0.
	 */
	public static long calcolo_gain(long prezzo_target,long prezzoMedio_target,int qtaPortafoglio,float moltiplicatore,int tipo_cambio, Object cambio, long commissione_teorica, String Tfase){ //consuntivo
		
		long g_cmd=0;
		//calcolo gain per posizioni vuote: non ha senso: il prezzo medio è a zero
		if (prezzoMedio_target ==0)
		 return 0;
		BigDecimal moltiplicatore_bd = new BigDecimal(moltiplicatore);
		
		int shift=(Tfase.equals("Q") || Tfase.equals("B") || Tfase.equals("T"))?2:0;  // per le fasi Q, B e T 2 cifre dopo la virgola altrimenti 0
		
		double dgain=fixed_to_float(shifta_sx(((long)((prezzo_target-prezzoMedio_target)*moltiplicatore_bd.multiply(new BigDecimal(qtaPortafoglio)).floatValue())), shift));									  
		if(cambio==null)
		  g_cmd=Math.round(Math.rint(dgain));		
		// Commission is per unit: commission 2 and qty 5 subtracts 10.
		return g_cmd-(commissione_teorica!=0?commissione_teorica*qtaPortafoglio:commissione_teorica);
	}
	
	
  /**
   * Expects {"titoli":[...]} and returns an array of {titolo, gain, recupero}; any exception while
   * parsing or computing yields an empty string.
   */
  public static String calcolo_Json(String datiInput){
	String datiJsonRet = "";
	Vector <Titolo> listaTitoli = new Vector <Titolo>();
	JsonArray arrayTitoli = new JsonArray();
	JsonParser parser = new JsonParser();
	try{
	  // Input that is not a JSON object, or a missing titoli key, throws and is caught below.
	  JsonObject par = parser.parse(datiInput).getAsJsonObject();
	  if(par != null){
		JsonElement elem = par.get("titoli");
		arrayTitoli = elem.getAsJsonArray();
		for (JsonElement tit : arrayTitoli){
		  JsonObject dati = tit.getAsJsonObject();
		  if(dati != null){
			Titolo titol = new Titolo();
			System.out.println("---->>>Titoli: "+dati.get("titolo")+" qta port.: "+dati.get("qtaPort"));
			// Each field is read on its own and a missing or unparsable value is skipped, keeping
			// the Titolo default, so one bad field does not drop the position.
			try{
			  titol.titolo = dati.get("titolo").getAsString(); 
			}catch(Exception e){}
			try{
			  // getAsString then new Long accepts 1500000 or "1500000", but 12.5 fails and is
			  // skipped.
			  titol.prezzo_target = new Long(dati.get("prezzo_target").getAsString());
			}catch(Exception e){}
			try{
			  titol.prezzo_medio =  new Long(dati.get("prezzo_medio").getAsString());
			}catch(Exception e){}
			try{
			  titol.qtaPort = new Integer(dati.get("qtaPort").getAsString());
			}catch(Exception e){}
			try{
			  titol.moltiplicatore = new Float(dati.get("moltiplicatore").getAsString());
			}catch(Exception e){}
			try{
			  titol.tipo_cambio = new Integer(dati.get("tipo_cambio").getAsString());
			}catch(Exception e){}
			try{
			  titol.commissione_teorica =  new Long(dati.get("commissione_teorica").getAsString());
			}catch(Exception e){}
			try{
			  titol.Tfase = dati.get("Tfase").getAsString();
			}catch(Exception e){}
			try{
			  titol.margine_fisso = new Float(dati.get("margine_fisso").getAsString());
			}catch(Exception e){}
			try{
			  titol.margine_perc_derivati = new Float(dati.get("margine_perc_derivati").getAsString());
			}catch(Exception e){}
			try{
			  titol.isOpzioni = dati.get("isOpzioni").getAsBoolean();
			}catch(Exception e){}
			
			listaTitoli.add(titol);
			
		  }
		}
		
		arrayTitoli = new JsonArray();
		
		for (Titolo tito : listaTitoli){
		  System.out.println("----> parametri passati per il titolo: "+tito.titolo+" "+tito.prezzo_target+" "+tito.prezzo_medio+" "+tito.qtaPort+" "+tito.moltiplicatore+" "+tito.tipo_cambio+" "+null+" "+tito.commissione_teorica+ " "+tito.Tfase);
		  // cambio is passed as null so the rounded gain is kept.
		  long gain = calcolo_gain(tito.prezzo_target,tito.prezzo_medio,tito.qtaPort,tito.moltiplicatore,tito.tipo_cambio, null, tito.commissione_teorica, tito.Tfase);
		  System.out.println("Gain calcolato per il titolo: "+tito.titolo+" gain: "+gain);
		  Float recupero = calcolo_recupero(tito.prezzo_target,tito.prezzo_medio,tito.qtaPort,tito.moltiplicatore,tito.tipo_cambio, null, tito.commissione_teorica, tito.Tfase, tito.margine_fisso, tito.margine_perc_derivati, tito.isOpzioni);
		  System.out.println("Recupero calcolato per il titolo: "+tito.titolo+" recupero: "+recupero);
		  JsonObject output = new JsonObject();
		  output.addProperty("titolo", tito.titolo);
		  output.addProperty("gain", gain);
		  output.addProperty("recupero", recupero);
		  arrayTitoli.add(output);
		}
		
		Gson gson = new Gson(); 
		datiJsonRet = gson.toJson(arrayTitoli);
	  }
 
		
	}catch(Exception e){
	  e.printStackTrace();
	}
	return datiJsonRet;
  }
  
  public static void main(String[] arg) throws Exception
  {  
	// The JSON input must be the first argument.
	String JsonInput = arg[0];
	String gsonOutput = calcolo_Json(JsonInput);
	System.out.println("---->>> Dati calcolati: "+gsonOutput);
  }
  
  //salva l'oggetto passato come json su file
  public static void salvaSuFileJSON(JsonObject json, String nomefile) throws Exception
  {
	FileWriter fw = new FileWriter(nomefile);
	JsonWriter writer = new JsonWriter(fw);
	writer.setIndent(" ");
	Gson gson = new Gson();
	gson.toJson(json, writer);
	writer.close();
	fw.close();
  }
  
  //salva la stringa passata su file
  public static void salvaSuFileJSON(String json, String nomefile) throws Exception
  {
	
	// Overwrites any existing file with the string as is, without checking it is JSON.
	FileWriter fw = new FileWriter(nomefile);
	
	fw.write(json);
	fw.close();
  }
  
  //apri il file json con il nome specificato
  public static JsonObject leggiDaFileJson(String nomefile)
  {
	try {
	  try (FileReader fr = new FileReader(nomefile))
	  {
		JsonParser parser = new JsonParser();
		JsonObject padre = parser.parse(fr).getAsJsonObject();	
		return padre;
	  }
	}
	catch (FileNotFoundException e)
	{ e.printStackTrace();}
	catch (Exception e)
	{  e.printStackTrace();  }
	// Null means the file was missing, unreadable or not a JSON object; callers must check for it.
	return null;
  }
  
  /**
   * Divides by 10^6 exactly in BigDecimal before the float conversion, e.g. 1234567 gives
   * 1.234567.
   */
  public static float fixed_to_float(long l){
	return new BigDecimal(l).movePointLeft(defaultPrecisionLong).floatValue();
  }
  
  /**
   * Moves the point left and truncates toward zero: 12345 with 2 positions gives 123, -12345 gives
   * -123.
   */
  public static long shifta_sx(long dividendo, int posizioni_a_destra)
  {
	if(posizioni_a_destra==0)
	  return dividendo;
	return new BigDecimal(dividendo).movePointLeft(posizioni_a_destra).longValue();
  }
  
  public static double controvalore(long p,int qta,int shift)
  {
	// Shifts the price first, then takes the absolute product so short positions also give a
	// positive value.
	return fixed_to_float(Math.abs(shifta_sx(p, shift) * qta));  
  }
  
  public static float moltiplica(long fixed,float non_fixed){
	// long times float is computed in float, so large values lose precision before scaling;
	// 2000000 times 1.5 gives 3.0.
	return new BigDecimal(fixed*(non_fixed)).movePointLeft(defaultPrecisionLong).floatValue(); 
  }
  
}
