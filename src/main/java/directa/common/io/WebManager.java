/*
 * Static helpers for reading web pages, sending POST requests, downloading files, identifying the
 * local machine and firing usage counters. Most readers open a URLConnection, decode the body with
 * a given or default charset, and return lines, a string or a BufferedReader. They report failures
 * by printing the stack trace and returning null, an empty collection or -1 rather than throwing.
 * The POST helpers pass parameters to ClientHttpRequest or ClientHttpRequestJSON and echo the
 * response to standard output. The one mutable static, url_base_dpro, is filled by
 * getPageTimeout_redirect and read through getUrlBaseDpro.
 */
package directa.common.io;

import com.google.gson.JsonObject;

import directa.common.ClientHttpRequest;
import directa.common.ClientHttpRequestJSON;
import directa.common.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Every member is static, so callers use the class directly and share its single host field.
 */
public class WebManager {
	
	/**
	 * Starts empty, meaning "not yet known"; getPageTimeout_redirect fills it once with a host and
	 * keeps that value on later calls.
	 */
	private static String url_base_dpro = "";

	/**
	 * Unlike the other readers, failures propagate as exceptions; an http URL fails at the
	 * HttpsURLConnection cast with ClassCastException, and the body is decoded with the platform
	 * default charset, keeping blank lines.
	 */
	public static Vector<String> getPageHTTPS(final String url) throws MalformedURLException, IOException {
		final Vector<String> out = new Vector<String>();
		String inputLine;
		final URL myurl = new URL(url);
		final HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
		final InputStream ins = con.getInputStream();
		final InputStreamReader isr = new InputStreamReader(ins);
		try (final BufferedReader in = new BufferedReader(isr)) {
			while ((inputLine = in.readLine()) != null) {
				out.add(inputLine);
			}
		}
		return out;
	}

	/**
	 * Does not close the reader, so the caller owns it; the result holds trimmed non-blank lines,
	 * and null stands for a null reader, a read error, or a page with no non-blank line.
	 */
	public static Vector<String> buffer_2_string(final BufferedReader _buff) {
		if (_buff == null)
			return null;
		String line = null;
		final Vector<String> out = new Vector<String>();
		try {
			while ((line = _buff.readLine()) != null)
				if (!line.trim().equals(""))
					out.add(line.trim());
		} catch (IOException e) {
			System.out.println("error reading buffer");
			e.printStackTrace();
			return null;
		}
		// An empty result is turned into null, so callers test for null, not for size zero.
		return (out.size() != 0) ? out : null;
	}

	/**
	 * Connects directly without the system proxy and decodes as ISO-8859-1; the stream is not read
	 * here, and the caller must close the returned reader, which is null if opening failed.
	 */
	public static BufferedReader getPage(final String _url) {
		BufferedReader out = null;
		try {
			final URLConnection conn = new URL(_url).openConnection(Proxy.NO_PROXY);
			out = new BufferedReader(new InputStreamReader(conn.getInputStream(), "iso-8859-1"));
		} catch (IOException e) {
			System.out.println("error gettig page: " + _url);
			e.printStackTrace();
		}
		return out;
	}
	
	/**
	 * The time argument is in seconds and becomes a read timeout, e.g. 10 gives 10000 ms;
	 * redirects follow the connection's default, and any failure leaves the result null.
	 */
	public static BufferedReader getPageTimeout_redirect(final String _url, final int port, final int time, final String charset) {
		BufferedReader out = null;
		try {
			URL website = new URL(_url);
			HttpURLConnection huc = (HttpURLConnection) website.openConnection();
			huc.setReadTimeout(time * 1000);
			huc.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
			huc.addRequestProperty("User-Agent", "Mozilla");
			huc.addRequestProperty("Referer", "google.com");
			
			InputStream input;
			
			// When the normal stream fails, for example on an HTTP error status, the error body is
			// returned instead, so callers read the server's message rather than getting null.
			try {
				input = huc.getInputStream();
				out = new BufferedReader(new InputStreamReader(input, charset));
			} catch(IOException e) {
				System.out.println("response code " + huc.getResponseCode());
				
				input = huc.getErrorStream();
				out = new BufferedReader(new InputStreamReader(input, charset));
			}
			
			if(url_base_dpro.equals(""))
				url_base_dpro = huc.getURL().toString().split("/")[2];
		} catch (Exception e) {
			// Any pass= query value is masked as pass=*** before the URL is printed.
			System.out.println("error gettig page: " + _url.replaceAll("pass=[^&]*", "pass=***"));
			e.printStackTrace();
		}
		
		return out;
	}
	
	/**
	 * Returns "" until getPageTimeout_redirect has run far enough to store a host.
	 */
	public static String getUrlBaseDpro() {
		return url_base_dpro;
	}
	
	/**
	 * The time argument is in seconds and sets only the connect timeout; redirects are not
	 * followed, so a 3xx response yields its own body or an error instead of the target page.
	 */
	public static BufferedReader getPageTimeout(final String _url, final int port, final int time, final String charset) {

		BufferedReader out = null;

		try {

			URL url = new URL(_url);
			url = new URL(url.getProtocol(), url.getHost(), port, url.getFile());

			HttpURLConnection huc = (HttpURLConnection) url.openConnection();

			huc.setInstanceFollowRedirects(false);

			huc.setConnectTimeout(time * 1000);

			huc.setRequestMethod("GET");

			huc.setRequestProperty("User-Agent",
				"Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");

			huc.connect();

			// Any status that makes getInputStream throw lands in the catch below, so the caller
			// just gets null.
			final InputStream input = huc.getInputStream();

			out = new BufferedReader(new InputStreamReader(input, charset));

		}

		catch (final Exception e) {

			System.out.println("error gettig page: " + _url);
			e.printStackTrace();

		}

		return out;

	}

	/**
	 * Esegue una richiesta POST ad un sito web.
	 * 
	 * @param remote_url       Indirizzo web sul quale eseguire la richiesta
	 * @param stringhe         Tabella Hashtable contenente i parametri di tipo
	 *                         String da inserire nella richiesta HTTP POST.
	 * @param files            Tabella Hashtable contenente i files da inviare nella
	 *                         richiesta HTTP POST.
	 * @throws SocketException
	 * @throws IOException
	 */
	public static void http_post(final String remote_url, final Hashtable<String, String> stringhe,
		final Hashtable<String, File> files) throws SocketException, IOException {

		// The POST goes through ClientHttpRequest; string parameters are set before file
		// parameters.
		final ClientHttpRequest c = new ClientHttpRequest(remote_url);

		// forEach takes a Consumer, which cannot throw checked exceptions, so an IOException is
		// wrapped and leaves the method as UncheckedIOException, not as the declared IOException.
		stringhe.entrySet().forEach(entry -> {
			try {
				c.setParameter(entry.getKey(), entry.getValue());
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		});

		files.entrySet().forEach(entry -> {
			try {
				c.setParameter(entry.getKey(), entry.getValue());
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		});

		// The response is read to its end and printed line by line; nothing is returned to the
		// caller.
		try (final BufferedReader br = new BufferedReader(new InputStreamReader(c.post()))) {
			br.lines().forEach(System.out::println);
		}
	}
	
	/**
	 * Esegue una richiesta POST con parametri JSON ad un sito web.
	 * 
	 * @param remote_url       Indirizzo web sul quale eseguire la richiesta
	 * @param stringhe         Tabella Hashtable contenente i parametri di tipo
	 *                         String da inserire nella richiesta HTTP POST.
	 * @throws SocketException
	 * @throws IOException
	 */
	public static void http_post_json_tabelle(final String remote_url, final Hashtable<String, String> stringhe) throws SocketException, IOException {

		// Unlike http_post, a failing parameter is only printed and the loop goes on with the
		// rest.
		final ClientHttpRequestJSON c = new ClientHttpRequestJSON(remote_url);

		stringhe.entrySet().forEach(entry -> {
			try {
				c.setParameter(entry.getKey(), entry.getValue());
			} catch (final IOException e) {
				e.printStackTrace();
			}
		});
		
		// Called once, after every parameter has been set and before post, so all of them are in
		// place when the request is sent.
		c.write_param();
		
		try (final BufferedReader br = new BufferedReader(new InputStreamReader(c.post()))) {
			br.lines().forEach(System.out::println);
		}
	}
	
	/**
	 * Esegue una richiesta POST ad un sito web inviando un oggetto JSON.
	 * Se l'indirizzo è vuoto il JSON viene solo scritto nel log.
	 * 
	 * @param remote_url       Indirizzo web sul quale eseguire la richiesta
	 * @param nomeJson         Nome del parametro che contiene il JSON.
	 * @param json             Oggetto JSON da inviare.
	 * @throws SocketException
	 * @throws IOException
	 */
	public static void Json_post_php(final String remote_url, final String nomeJson, final JsonObject json) throws SocketException, IOException {
		// With an empty URL no request object is built and the JSON is only logged; a null URL
		// throws NullPointerException at equals.
		ClientHttpRequest c = null;
		if(!remote_url.equals("")) {
			Log.logMessaggio(0, "DBG", "Url: " + remote_url + " /----------/ nomeJSon: " + nomeJson, null);
			c = new ClientHttpRequest(remote_url);	
		}
		
		
		try {
			// The JSON is logged in every case, before any request is attempted.
			Log.logMessaggio(0, "DBG", "---------- Json Segnalazioni Grafico ----------", null);
			Log.logMessaggio(0, "DBG", "-> " + json.toString(), null);
			Log.logMessaggio(0, "DBG", "-----------------------------------------------", null);
			
			// An IOException while setting the parameter is printed and then rethrown to the
			// caller.
			if(!remote_url.equals("") && c != null) c.setParameter(nomeJson, json);
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		}
		
		// The request is sent and its response echoed only when a URL was given, the same test
		// that created c.
		if(!remote_url.equals("")) {
			try (final BufferedReader br = new BufferedReader(new InputStreamReader(c.post()))) {
				br.lines().forEach(System.out::println);
			}
		}
	}

	/**
	 * Calcola il codice MD5 composto da 12 caratteri. Viene calcolato sulla stringa
	 * costituita da username, nome host, nome del sistema operativo,
	 * numero di schermate, opzioni associate con ciascun numero di videata.
	 * 
	 * @param numScreens
	 * @param screens
	 * @return MD5 di lunghezza 12.
	 */
	public static String getMachineID(final int numScreens, final String screens) {
		// The three values are put in a map whose toString is hashed, so any change in user, host,
		// OS name, screen count or screen string gives a different ID.
		final Map<String, Object> jsonsession = new HashMap<String, Object>();

		final String username = System.getProperty("user.name");
		final String userAgent = "sys: " + System.getProperty("os.name") + " - " + "Numero schermi: "
			+ numScreens + " - " + screens;
		final String hostname = getHostName();

		jsonsession.put("username", username);
		jsonsession.put("hostname", hostname);
		jsonsession.put("UserAgent", userAgent);
		// MD5 yields 32 hex characters; only the first 12 are kept.
		return MD5(jsonsession.toString()).substring(0, 12);
	}

	/**
	 * Ricava il nome dell'host locale.
	 * 
	 * @return Stringa contenente il nome dell'host.
	 */
	public static String getHostName() {
		// Stays "" when the local host name cannot be resolved, so callers receive an empty string
		// instead of null.
		String hostname = "";
		try {
			final InetAddress localMachine = InetAddress.getLocalHost();
			hostname = localMachine.getHostName();
		} catch (final UnknownHostException e) {
			e.printStackTrace();
		}
		return hostname;
	}

	/**
	 * Recupera l'indirizzo ip o il MAC address dell'utente.
	 * 
	 * @param addressType String che rappresenta il tipo di indirizzo: ip / mac.
	 * @return Indirizzo IP o MAC.
	 */
	public static String GetAddress(final String addressType)
	{
		String address = "";
		Enumeration<NetworkInterface> net = null;
		InetAddress lanIp = null;
		try
		{
			String ipAddress = null;
			net = NetworkInterface.getNetworkInterfaces();
			
			// Scans all interfaces; those whose hardware address matches the isVMMac table skip
			// their addresses, and each site-local IPv4 found overwrites the last, so the last one
			// found wins.
			while (net.hasMoreElements()) 
			{
				final NetworkInterface element = net.nextElement();
				final Enumeration<InetAddress> addresses = element.getInetAddresses();
				while (addresses.hasMoreElements() && !isVMMac(element.getHardwareAddress()))
				{
					InetAddress ip = addresses.nextElement();
					if (ip instanceof Inet4Address && ip.isSiteLocalAddress())
					{
						ipAddress = ip.getHostAddress();
						// Resolving the literal text gives an InetAddress without a host name,
						// which the "ip" branch then strips of its leading slash.
						lanIp = InetAddress.getByName(ipAddress);
					}
				}
			}
			
			// With no site-local IPv4 on a non-listed interface the method returns null, while
			// errors later return "" or a partial address.
			if (lanIp == null)
				return null;
			
			if (addressType.equals("ip"))
			{
				address = lanIp.toString().replaceAll("^/+", ""); // toString returns: " /10.0.9.9" 
				return address;
			} else if (addressType.equals("mac"))
			{
				// The MAC is looked up from the interface owning the chosen IPv4 address.
				address = getMacAddress(lanIp);
				System.out.println("MAC address: " + address);
				return address;
			} else 
			{
				// An unknown type is thrown here and caught below, so the caller gets "" rather
				// than an exception.
				throw new Exception("Specify \"ip\" or \"mac\"");
			}
		} catch (UnknownHostException ex)
		{
			ex.printStackTrace();
		} catch (SocketException ex)
		{
			ex.printStackTrace();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return address;
	}
	/**
	 * Returns the hardware address as uppercase hex pairs with no separator, e.g. six bytes give
	 * 12 characters; a SocketException leaves null.
	 */
	private static String getMacAddress(final InetAddress ip) 
	{
		String address = null;
		try 
		{
			final NetworkInterface network = NetworkInterface.getByInetAddress(ip);
			final byte[] mac = network.getHardwareAddress();
			
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) 
			{
			    // %02X pads each byte to two digits; the second argument adds an empty string on
			    // both branches.
			    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "" : ""));       
			}
			address = sb.toString();
			return address;
		} catch (SocketException ex) 
		{
			ex.printStackTrace();
		}
		
		return address;
	}
	/**
	 * A null hardware address, as on interfaces without one, counts as not listed.
	 */
	private static boolean isVMMac(final byte[] mac) 
	{
        if(mac == null) return false;
        byte[][] invalidMacs = {
                {0x00, 0x05, 0x69},             // VMWare
                {0x00, 0x1C, 0x14},             // VMWare
                {0x00, 0x0C, 0x29},             // VMWare
                {0x00, 0x50, 0x56},             // VMWare
                {0x08, 0x00, 0x27},             // Virtualbox
                {0x0A, 0x00, 0x27},             // Virtualbox
                {0x00, 0x03, (byte)0xFF},       // Virtual-PC
                {0x00, 0x15, 0x5D}              // Hyper-V
        };
			
        // Only the first three bytes of the address are compared with each table entry; any match
        // returns true.
        for (byte[] invalid : invalidMacs)
        {
            if (invalid[0] == mac[0] && invalid[1] == mac[1] && invalid[2] == mac[2])
                return true;
        }
        return false;
	}

	
	/** Computes the MD5 of the given string.
	 * @param md5: <b>String</b>
	 * @return MD5 of the string in hexadecimal base: <b>String</b>
	 *
	 */
	public static String MD5(final String md5) 
	{
		try 
		{
			// MD5 is a standard JDK algorithm, so the null fallback below covers only a runtime
			// lacking it.
			final MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across platforms.
			final byte[] array = md.digest(md5.getBytes());
			
			final StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) 
			{
				// OR-ing 0x100 forces three hex digits so substring keeps a leading zero, e.g.
				// byte 0x0A gives "10a" and then "0a"; the result is 32 lowercase characters.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			return sb.toString();
			
		} catch (NoSuchAlgorithmException e) 
		{
			return null;
		}
	}
		
	/** Gets the page in string format from the given URL.
	 * @param  stringurl: <b>String</b>
	 * @return the document found at the url: <b>String</b>
	 */
	public static String Url2String(final String stringurl)
    {
		// Uses the system proxy settings, decodes as UTF-8 and joins lines with "\n", dropping the
		// final line break; null means the page could not be read.
		String pageText = null;
        
		try
		{
			final URL url = new URL(stringurl);
			final URLConnection conn = url.openConnection();
			
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)))
			{
				pageText = reader.lines().collect(Collectors.joining("\n"));
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return pageText;
    }
	
	/** Si connette senza passare dal proxy.
	 * 
	 * @param stringurl
	 * @return
	 */
	public static String Url3String(final String stringurl)
    {
		// Same as Url2String but connects without the proxy; null means failure.
		String pageText = null;
        
		try
		{
			final URL url = new URL(stringurl);
			final URLConnection conn = url.openConnection(Proxy.NO_PROXY);
			
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)))
			{
				pageText = reader.lines().collect(Collectors.joining("\n"));
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return pageText;
    }
	
	/** Si connette senza passare dal proxy.
	 * 
	 * @param stringurl
	 * @return
	 */
	public static String Url2StringProxy(final String stringurl)
    {
		// Connects without the proxy, exactly like Url3String; the counter updaters call it.
		String pageText = null;
        
		try
		{
			final URL url = new URL(stringurl);
			final URLConnection conn = url.openConnection(Proxy.NO_PROXY);
			
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)))
			{
				pageText = reader.lines().collect(Collectors.joining("\n"));
			} catch (IOException e) 
			{
				e.printStackTrace();
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return pageText;
    }
	
	/** 
	 * Scarica il file indicato dall'url. Restituisce il tempo impiegato, -1 se errore.
	 * @param remote_url: <b>String</b>
	 * @param local_path: <b>String</b>
	 * @return time: <b>long</b>
	 *
	 */
	public static long download(final String remote_url, final String local_path)
    {
		try
		{
			// Elapsed milliseconds cover opening the stream and writing the file, so 0 is a valid
			// success value and only -1 marks failure.
			final long time = System.currentTimeMillis();
			final URL website = new URL(remote_url);
			
			// Both channel and file are closed on exit; the local file is created or overwritten,
			// and a failure mid-copy can leave a partial file.
			try (final ReadableByteChannel rbc = Channels.newChannel(website.openStream());
				final FileOutputStream fos = new FileOutputStream(local_path)) {
				// On a blocking source channel, transferFrom with Long.MAX_VALUE copies until the
				// stream ends.
				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
			}
			
			return (System.currentTimeMillis()-time);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
    }
	
	/**
	 * Returns 1 on success instead of a duration; the connection follows redirects by default and
	 * waits at most 5000 ms on each read.
	 */
	public static long downloadJalraTia_redirect(final String remote_url, final String local_path)
	{
		try
		{
	        URL website = new URL(remote_url);
	        
	        HttpURLConnection huc = (HttpURLConnection) website.openConnection();
	        huc.setReadTimeout(5000);
	        
	        huc.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
	        huc.addRequestProperty("User-Agent", "Mozilla");
	        huc.addRequestProperty("Referer", "google.com");
    		
	        // getResponseCode sends the request, so the body is read only for status 200; any
	        // other code is printed and gives -1.
	        if(huc.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	        	final InputStream input = huc.getInputStream();
	        	
    			try (final ReadableByteChannel rbc = Channels.newChannel(input);
    				final FileOutputStream fos = new FileOutputStream(local_path)) {
    				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
    			}
    			
    			return 1;
	        }
    		else
	        {
    			System.out.println("DOWNLOAD - L'url " + remote_url + " ha restituito codice: " + huc.getResponseCode());
    			return -1;
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * 
	 * @param remote_url
	 * @param local_path
	 * @return -1 se errore
	 *          1 se tutto ok
	 */
	public static long downloadJalraTia(final String remote_url, final String local_path)
	{
		try
		{
	        // Differs from downloadJalraTia_redirect by not following redirects, so a 3xx answer
	        // returns -1; connect and read timeouts are both 5000 ms.
	        final URL website = new URL(remote_url);
	        final HttpURLConnection huc = (HttpURLConnection) website.openConnection();
	        huc.setInstanceFollowRedirects(false);
	        
	        huc.setConnectTimeout(5_000); // 5 secondi.
	        huc.setRequestMethod("GET");
	        // setRequestProperty sets User-Agent and the later addRequestProperty adds a second
	        // value to the same header.
	        huc.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2) Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)");
	        huc.setReadTimeout(5_000); // 5 secondi.
	        huc.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
	        huc.addRequestProperty("User-Agent", "Mozilla");
	        huc.addRequestProperty("Referer", "google.com");
	        huc.connect();
	        
	        if(huc.getResponseCode() == HttpURLConnection.HTTP_OK)
	        {
	        	final InputStream input = huc.getInputStream();
	        	
    			try (final ReadableByteChannel rbc = Channels.newChannel(input);
    				final FileOutputStream fos = new FileOutputStream(local_path)) {
    				fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
    			}
    			
    			return 1;
	        }
    		else
	        {
    			System.out.println("DOWNLOAD - L'url " + remote_url + " ha restituito codice: " + huc.getResponseCode());
    			return -1;
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Legge una pagina tramite socket con una richiesta HTTP/1.0 GET,
	 * saltando le intestazioni della risposta.
	 * 
	 * @param url_senza_porta
	 * @param porta
	 * @return
	 */
	public static Vector<String> get_page(final String url_senza_porta, final int porta){

		// Speaks HTTP/1.0 over a raw socket to the given port, ignoring any port in the URL, and
		// returns body lines after the header block.
		Socket s = null;
		OutputStreamWriter out = null;
		InputStreamReader isr = null;
		try{
			final URL u = new URL(url_senza_porta);// costruisco url per leggere il path per la stringa di IO
			s = new Socket(u.getHost(), porta);
			out = new OutputStreamWriter(s.getOutputStream());
			// getFile keeps the query string, and HTTP/1.0 lets the server close the connection
			// after the response, which ends the read loop below.
			out.write("GET " + u.getFile() + " HTTP/1.0\r\n");
			out.write("Accept: application/json, text/plain, text/html, text/* \r\n");
			out.write("Accept_Language: en\r\n");
			out.write("\r\n");
			out.flush();

			isr = new InputStreamReader(s.getInputStream(), "iso-8859-1");

			final BufferedReader buffered_page = new BufferedReader(isr);

			String line;
			// Skips the status line and headers up to the first blank line, so buffer_2_string
			// sees only the body.
			while((line = buffered_page.readLine()) != null && line.trim().length() != 0)
				;

			// The result can be null when the body has no non-blank line; the empty Vector at the
			// end is returned only after an exception.
			return buffer_2_string(buffered_page);
		}
		catch(final Exception e){
			e.printStackTrace();
		}
		finally{
			// Each close has its own try, so a stream still null after an early failure only
			// prints the exception while the others still close.
			try{
				isr.close();
			} catch(final Exception ex){
				System.err.println(ex);
			}

			try{
				out.close();
			} catch(final Exception ex){
				System.err.println(ex);
			}

			try{
				s.close();
			} catch(final Exception ex){
				System.err.println(ex);
			}
		}
		return new Vector<String>();
	}

	/**
	 * Controlla la validità dell'indirizzo IP.
	 * 
	 * @param ip Stringa contente l'indirizzo IP da controllare.
	 * @return true : se l'indirizzo IP è valido
	 * 				<br>
	 *         false : se l'indirizzo IP non è valido
	 */
	public static boolean checkIp(final String ip) {

		// cmd holds the current octet and zerocheck the running sum, at most 4 × 255, used to
		// reject 0.0.0.0.
		int cmd = 0;
		int zerocheck = 0;

		// String.split drops trailing empty parts, so "1.2.3.4." still yields four parts and is
		// accepted, while "1.2.3" fails the length check.
		final String numbers[] = ip.split("\\.");
		if (numbers.length != 4)
			return false;
		for (final String singolo : numbers)
		{
			try {
				// Non-numeric parts return false; parseInt accepts a sign, so "-1" parses and is
				// then rejected by the range check.
				cmd = Integer.parseInt(singolo);
			} catch (NumberFormatException e) {
				return false;
			}
			zerocheck += cmd;
			if (cmd < 0 || cmd > 255)
				return false;
		}
		// rifiuta 0.0.0.0
		return zerocheck != 0;
	}
	
	/** Legge la pagina riga per riga usando il proxy di sistema.
	 * 
	 * @param _url
	 * @return
	 */
	public static ArrayList<String> url2list(final String _url)
	{
		// Decodes with the platform default charset; on failure the list keeps whatever lines were
		// read, so an error gives an empty or partial list, never null.
		final ArrayList<String> arr = new ArrayList<String>();
		try
		{
			final URL myURL = new URL(_url);
			// The cast means a URL whose connection is not HTTP ends in the catch with an empty
			// list.
			final HttpURLConnection myURLConnection = (HttpURLConnection)myURL.openConnection();
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream())))
			{
				reader.lines().forEach(arr::add);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return arr;
	}
	
	/**
	 * Legge la pagina riga per riga senza passare dal proxy.
	 * 
	 * @param _url
	 * @return
	 */
	public static ArrayList<String> url3list(final String _url)
	{
		// Same as url2list but connects without the proxy and accepts any URLConnection type.
		final ArrayList<String> arr = new ArrayList<String>();
		try
		{
			final URL myURL = new URL(_url);
			final URLConnection myURLConnection = myURL.openConnection(Proxy.NO_PROXY);
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(myURLConnection.getInputStream())))
			{
				reader.lines().forEach(arr::add);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return arr;
	}

	/**
	 * Connects without the proxy, keeps only lines containing ';' and trims them, e.g. "  a;b  "
	 * becomes "a;b" and "abc" is dropped; IOExceptions reach the caller.
	 */
	public static List<String> getPageCharset(final String _url, final String charSetName) throws IOException {
		List<String> out = null;
		final URLConnection conn = new URL(_url).openConnection(Proxy.NO_PROXY);
		try (final BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), charSetName))) {
			out = br.lines().filter(WebManager::isValid).map(trimma).collect(Collectors.toList());
		}
		return out;
	}

	/**
	 * Tests the untrimmed line, so surrounding spaces never affect the filter.
	 */
	private static boolean isValid(final String rigalog) {
		return rigalog.contains(";");
	}

	/**
	 * Applied after the filter, so only lines that passed are trimmed.
	 */
	private static Function<String, String> trimma = rigalog -> rigalog.trim();
	
	/** Chiamata con Basic Auth.
	 * 
	 * @param _url
	 * @param username
	 * @param password
	 * @return
	 */
	public static final List<String> callUrlWithAuth(final String _url, final String username, final String password)
	{
		// Returns null on any failure, unlike url2list which returns an empty list.
		List<String> pageText = null;
		try
		{
			final URL url = new URL(_url);
			final URLConnection connection = url.openConnection();
			
			final HttpURLConnection httpConn = (HttpURLConnection)connection;
			
			// Basic auth sends "username:password" as UTF-8 encoded in Base64 in the Authorization
			// header.
			final String basicAuth = Base64.getEncoder().encodeToString((username+":"+password).getBytes(StandardCharsets.UTF_8));
			httpConn.setRequestProperty("Authorization", "Basic " + basicAuth);
			
			try (final BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(), StandardCharsets.UTF_8)))
			{
				pageText = reader.lines().collect(Collectors.toList());
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return pageText;
	}
		
	/** Aggiorno il contatore.
	 * 
	 * @param type
	 * @param user
	 */
	public static final void setCounterDB(final String type, final String user)
	{
		// Runs on a new thread so the caller never waits; the reply, or null on failure, is only
		// printed.
		new Thread(() ->
		{
			// Parameters are appended to the query as they are, without URL encoding.
			final String url = "https://app1.stats-host.example/counter/updatecounter.php?tipo="+type+"&conto="+user;
			final String response = Url2String(url);
			System.out.println("Ho provato ad aggiornare il contatore che ha risposto..."+response);
		}).start();
	}
	
	/**
	 * Aggiorno il contatore delle porte API del DB.
	 */
	public static final void DBAccessiPorteAPI(final String user, final String tipo, final String modo)
	{
		// Fire-and-forget like setCounterDB, but fetched through Url2StringProxy, so without the
		// proxy.
		new Thread(() ->
		{
			final String url = "https://app1.stats-host.example/apicounter/apiconnection.php?conto="+user+"&tipoConn="+tipo+"&app="+modo;
			final String response = Url2StringProxy(url);
			System.out.println("Aggiornamento DB api, risposta -> " + response);
		}).start();
	}
	
	/**
	 * Aggiorno il contatore giornaliero delle porte API del DB.
	 */
	public static final void DBaccessiPorteAPI_day(final String user, final String tipo, final String modo)
	{
		// Same pattern as DBAccessiPorteAPI with the daily endpoint and parameter names codice and
		// tipo.
		new Thread(() ->
		{
			final String url = "https://app1.stats-host.example/apicounter/apiconnection_day.php?codice="+user+"&tipo="+tipo+"&app="+modo;
			final String response = Url2StringProxy(url);
			System.out.println("Aggiornamento DB api_day, risposta -> " + response);
		}).start();
	}

	/**
	 * Aggiorno il contatore ESEGUITI delle API del DB.
	 */
	public static final void counterEseguitiAPI(final String user, final String tipo, final String plugin, final String ticker)
	{
		// Sends four values as query parameters on its own thread; the result is only printed.
		new Thread(() ->
		{
			final String url = "https://app1.stats-host.example/apicounter/apies.php?conto="+user+"&tipo="+tipo+"&plugin="+plugin+"&ticker="+ticker;
			final String response = Url2StringProxy(url);
			System.out.println("Aggiornamento DB eseguiti api, risposta -> " + response);
		}).start();
	}
	
	/**
	 * Aggiorno il contatore eseguiti day delle API del DB.
	 */
	public static final void counterEseguitiAPI_day(final String user)
	{
		// Sends only the user code; like the other counters it never reports back to the caller.
		new Thread(() ->
		{
			final String url = "https://app1.stats-host.example/apicounter/apies_day.php?codice="+user;
			final String response = Url2StringProxy(url);
			System.out.println("Aggiornamento DB eseguiti api day, risposta -> " + response);
		}).start();
	}

	public static final void setCounterDGO(final Map<String, Object> m, final String folder)
	{
		try
		{
			// The JSON is staged in a file under folder because putJsonOnline takes a file name.
			final String nomefile = folder +  "/counter.json";
			
			// The order is needed: the file must be written before the upload and removed only
			// afterwards; if the upload throws, the delete is skipped and the file stays.
			final String json = SaveManager.fromGson2String(m);
			FileManager.write2file(json, nomefile);
			
			final String url = "https://app1.stats-host.example/counter/updatecounter.php";
			SaveManager.putJsonOnline(nomefile, url, "", "");
			
			FileManager.deleteFile(nomefile);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static final List<String> getCookies(final String url)
	{
		// getHeaderFields sends the request; the result is the Set-Cookie values, or null when the
		// response sets none or the request fails.
		List<String> cookies = null;
		try
		{
			System.out.println("Cerco i cookie dalla URL: " + url);
			final URLConnection connection = new URL(url).openConnection();
			cookies = connection.getHeaderFields().get("Set-Cookie");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return cookies;
	}
	
	/**
	 * Esegue una richiesta POST ad un sito web.
	 * 
	 * @param remote_url       Indirizzo web sul quale eseguire la richiesta
	 * @param stringhe         Tabella Hashtable contenente i parametri di tipo
	 *                         String da inserire nella richiesta HTTP POST.
	 * @throws SocketException
	 * @throws IOException
	 */
	public static void chiamata_post(final String remote_url, final Hashtable<String, String> stringhe)
		throws SocketException, IOException 
	{

		// Same flow as http_post without file parameters; a failing parameter surfaces as
		// UncheckedIOException.
		final ClientHttpRequest c = new ClientHttpRequest(remote_url);

		stringhe.entrySet().forEach(entry -> 
		{
			try {
				c.setParameter(entry.getKey(), entry.getValue());
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		});

		// The response body is echoed to standard output and then discarded.
		try (final BufferedReader br = new BufferedReader(new InputStreamReader(c.post()))) {
			br.lines().forEach(System.out::println);
		}
	}
}
