/*
 * Parses numeric strings, returning 0 on any NumberFormatException, and turns a string list into
 * an array while printing its length.
 */
package directa.common;

import java.util.List;

public class Convert {

	public static long long_or_zero(String to_convert){
		try{
			// A null string also gives 0.
			return new Long (to_convert);
		}catch(NumberFormatException nfe){
			return 0;
		}
	}
	public static int int_or_zero(String to_convert){
		try{
			return new Integer (to_convert);
		}catch(NumberFormatException nfe){
			return 0;
		}
	}
	
	public static String[] list_to_array(List<String> input){
		String[] stringArray = input.toArray(new String[0]);
		System.out.println("lunghezza array: "+stringArray.length);
		return stringArray;
		
	}
}
