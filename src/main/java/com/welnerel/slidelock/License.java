/*
 * Binds license rights to one device and one app. It downloads license text over HTTPS with a GET
 * request, then parses each "key:permissions" line into a table of Rights. Rights are looked up by
 * the hex MD5 of a Base64 string built from the feature name and a key derived from the device and
 * app identifiers. digest must run before getRights can return anything other than null. Each
 * digest clears both the rights table and the cache of computed tokens.
 */
package com.welnerel.slidelock;

import android.app.Activity;
import android.app.Service;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class License {
	private final String uniqueAppIdentifier;
	private final String uniqueDeviceIdentifier;
	private String private_k;
	/**
	 * Keyed by the text before the first colon of each license line. getRights looks entries up by
	 * computed hash, so those keys must be the hash strings.
	 */
	private final Hashtable<String,Rights> rights = new Hashtable<String,Rights>();
	/**
	 * Maps a feature name to its computed hash. An entry is stored even when no Rights match, so a
	 * later call skips hashing either way.
	 */
	private final Hashtable<String,String> tokensCache = new Hashtable<String,String>();
	private String displayName;
	/**
	 * Fixed header sent with every request; it has no parsed elements, so getElements returns an
	 * empty array.
	 */
	private static final Header userAgent = new Header() {
		public String getName() {
			return "User-Agent";
		}
		public String getValue() {
			return "SlideLock2";
		}
		public HeaderElement[] getElements() throws ParseException { return new HeaderElement[0]; }
	};
	
	/**
	 * Both identifiers must be non-blank or an Error (not an exception) is thrown. A null or blank
	 * display name becomes "Unnamed".
	 */
	private License(String displayName,String aUniqueAppIdentifier,String aDeviceUID){
		if(aUniqueAppIdentifier==null || "".equals(aUniqueAppIdentifier.trim())) 
			throw new Error("Inconsistent Unique Identifier");
		this.uniqueAppIdentifier = aUniqueAppIdentifier;
		if(aDeviceUID==null || "".equals(aDeviceUID.trim())) 
			throw new Error("Inconsistent Device Identifier");
		this.uniqueDeviceIdentifier = aDeviceUID;
		this.displayName = getName(displayName);
	}
	
	public License(String displayName,String aUniqueAppIdentifier,Activity mainActivity){
		// The device identifier is resolved before delegating, so an activity lacking both
		// services fails in getDeviceUID.
		this(displayName,aUniqueAppIdentifier,getDeviceUID(getTelephonyManager(mainActivity),getWifiManager(mainActivity)));
	}
	
	public License(String aUniqueAppIdentifier,Activity mainActivity){
		this(null,aUniqueAppIdentifier,mainActivity);
	}
	
	/**
	 * 
	 * @param displayName
	 * @param aUniqueAppIdentifier
	 * @param aTelephonyManager
	 * @param aWifiManager
	 * If neither manager yields a device identifier, an Error is thrown.
	 */
	public License(String displayName,String aUniqueAppIdentifier,TelephonyManager aTelephonyManager,WifiManager aWifiManager){
		this(getName(displayName),aUniqueAppIdentifier,getDeviceUID(aTelephonyManager,aWifiManager));
	}
	/**
	 * The same of calling License(null,aUniqueAppIdentifier,aTelephonyManager,aWifiManager);
	 * 
	 * @param aUniqueAppIdentifier
	 * @param aTelephonyManager
	 * @param aWifiManager
	 */
	public License(String aUniqueAppIdentifier,TelephonyManager aTelephonyManager,WifiManager aWifiManager){
		this(null,aUniqueAppIdentifier,aTelephonyManager,aWifiManager);
	}
	
	private static WifiManager getWifiManager(Activity mainActivity){
		if(mainActivity!=null) {
			Object ret = mainActivity.getSystemService(Service.WIFI_SERVICE);
			// Yields null instead of failing when the service is absent or of another type;
			// getDeviceUID then decides whether that is fatal.
			if(ret!=null && ret instanceof WifiManager) return (WifiManager)ret;
		}
		return null;
	}
	
	private static TelephonyManager getTelephonyManager(Activity mainActivity){
		if(mainActivity!=null){
			Object ret = mainActivity.getSystemService(Service.TELEPHONY_SERVICE);
			if(ret!=null && ret instanceof TelephonyManager) return (TelephonyManager)ret;
		}
		return null;
	}
	
	private static String getName(String displayName){
		if(displayName==null || "".equals(displayName.trim())) return "Unnamed";
		return displayName;
	}
	
	private static String getDeviceUID(TelephonyManager aTelephonyManager,WifiManager aWifiManager){
		// first check if there is a phone...
		if(aTelephonyManager!=null) {
			String deviceId = aTelephonyManager.getDeviceId();
			// A non-blank telephony device id wins, and Wi-Fi is only consulted when it is missing
			// or blank.
			if(deviceId!=null && !"".equals(deviceId.trim())) return deviceId;
		}
		
		// then check if there is a wifi
		if(aWifiManager==null) throw new Error("Could not retrieve unique identifier.");
		String mac = null;
		WifiInfo wifiInfo = aWifiManager.getConnectionInfo();
		// The assignment inside the condition keeps the MAC only when connection info exists and
		// the address is non-blank.
		if(wifiInfo!=null && (mac = wifiInfo.getMacAddress())!=null && !"".equals(mac.trim())) {
			// the mac may contains ':' (0x3A)
			if(mac.contains(":")){
				// Separators are removed so the identifier is plain hex, e.g. "00:11:22:AA:BB:CC"
				// becomes "001122AABBCC".
				mac = mac.replace(":", "");
			}
			// strip any spaces (0x20) from the mac address
			return mac.replaceAll(" ", "");
		}

		// if none of the previous methods succeed, throw an error.
		throw new Error("Could not retrieve unique identifier.");
	}
	
	public void digest(byte[] license) throws IOException, IllegalArgumentException {
		if(license == null) throw new IllegalArgumentException("Null license");
		// An empty array is rejected here, but an empty stream passed to the other overload is
		// accepted and leaves no rights.
		if(license.length == 0) throw new IllegalArgumentException("Invalid license");
		InputStream in = new ByteArrayInputStream(license);
		digest(in);
	}
	
	public void digest(InputStream license) throws IOException, IllegalArgumentException {
		if(license == null) throw new IllegalArgumentException("Invalid input stream");
		// Clearing the token cache too keeps stale feature-to-hash entries from outliving the data
		// they were checked against.
		rights.clear();
		tokensCache.clear();
		BufferedReader br = new BufferedReader(new InputStreamReader(license));
		int idx;
		String line = null;
		while((line = br.readLine())!=null){
			// Every line, including a blank one, must contain a colon; otherwise parsing stops
			// with an Error and the tables stay partly filled.
			if((idx = line.indexOf(':'))==-1) throw new Error("Altered license data.");
			// Splits at the first colon only, so "k:r:w" gives key "k" and permissions "r:w". A
			// repeated key replaces the earlier entry.
			rights.put(line.substring(0, idx), new Rights(line.substring(0, idx),line.substring(++idx)));
		}
	}
	
	public byte[] fetch() throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		fetch(output);
		output.flush();
		// Produces the byte form that digest(byte[]) accepts.
		return output.toByteArray();
	}
	
	public void fetch(OutputStream output) throws IOException, IllegalArgumentException {
		if(output == null) throw new IllegalArgumentException("Invalid output stream.");
		// The device identifier and then the app identifier form the request path, each
		// URL-encoded as UTF-8.
		InputStream is = httpGet(
			"https://welnerel.org/slidelock2/" + 
			URLEncoder.encode(uniqueDeviceIdentifier,"UTF-8") + "/" + 
			URLEncoder.encode(uniqueAppIdentifier,"UTF-8"),
			3);
		
		BufferedOutputStream buff = new BufferedOutputStream(output,1024);
		int r;
		while((r=is.read())!=-1) buff.write(r);
		buff.flush();
		try {
			is.close();
		} catch (Exception cause){
			// ignore exception
		}
	}
	
	/**
	 * The count i gives extra attempts, so 3 means up to four requests, each with a new client. A
	 * non-200 status or an IOException triggers the next attempt.
	 */
	private static InputStream httpGet(String url,int i) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpPost = new HttpGet(url);
		httpPost.addHeader(userAgent);
		IOException ioe = null;
		try {
			HttpResponse response = httpClient.execute(httpPost);
			if(response != null && (200 == response.getStatusLine().getStatusCode())) return response.getEntity().getContent();
		} catch (IOException cause){
			ioe = cause;
		}
		// Only the last attempt's exception can be rethrown, since each call keeps its own; if
		// that attempt merely got a non-200 status, null is returned.
		if(i>0) return httpGet(url,i-1);
		else if(ioe!=null) throw ioe;
		return null;
	}
	
	private void setDisplayName(String displayName){
		// A blank name becomes "Default", unlike the constructor's "Unnamed".
		if(displayName==null || "".equals(displayName.trim())){
			this.displayName = "Default";	
		} else {
			this.displayName = displayName;
		}
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public Rights getFullRights(){
		// The app identifier itself is used as the feature key, so its hash names the full-rights
		// line.
		return getRights(uniqueAppIdentifier);
	}
	
	/**
	 * 
	 * @param aFeatureKey
	 * @return null if no rights could be found for the specified resource.
	 */
	public Rights getRights(String aFeatureKey) throws IllegalArgumentException {
		
		if(aFeatureKey == null || "".equals(aFeatureKey.trim())){
			throw new IllegalArgumentException("Invalid feature");
		}
		
		String computed = tokensCache.get(aFeatureKey);
		// May still be null when a feature was computed earlier but has no rights.
		if(computed!=null) return rights.get(computed);
		return validate(aFeatureKey);
	}
	
	private Rights validate(String feature){
		String computed = compute(feature);
		tokensCache.put(feature, computed);
		Rights ret = rights.get(computed);
		return ret;
	}
	
	private String compute(String feature){
		// The per-instance key is computed once and reused. This is valid because both identifiers
		// are final.
		if(private_k==null){
			String bstr = this.uniqueDeviceIdentifier + ":" + this.uniqueAppIdentifier;
			String pk64 = encode_b64(bstr);
			this.private_k = md5(pk64);
		}
	   String str = feature+":"+private_k;
	   String b64 = encode_b64(str);
	   // Token is md5(base64(feature + ":" + private_k)), a 32-character lowercase hex string.
	   return md5(b64);
	}
	
	private static String md5(String feature) {
		String s = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(feature.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				final int value = messageDigest[i];
				// Masking turns the signed byte into 0..255 before formatting.
				final String hx = Integer.toHexString(value & 0xFF);
				final int len = hx.length();
				// Left-pads single-digit values, so byte 0x0A gives "0a" and every byte adds
				// exactly two characters.
				for(int j=2;j>len;j--) hexString.append("0");
				hexString.append(hx);
				
			}
			s = hexString.toString();
		} catch (NoSuchAlgorithmException cause) {
			// MD5 is always available
		}
		return s;
	}

  	private static String encode_b64(String data) {
  		return encode_b64(data.getBytes());
  	}
  	
  	private static String encode_b64(byte[] toEnc) {
  		return encode_b64(toEnc,0,toEnc.length);
  	}
  	
  	private static String encode_b64(byte[] data, int off, int len){
    	// A negative length means encode from off to the end of the array.
    	if (len < 0) {
    		len = data.length - off;
    	}
    	int char_count = 0;
    	int bits = 0;
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < len; i++) {
    		// core loop: code 3 8-bit bytes as 4 6-bit characters
    		bits |= data[off++] & 0xff;
    		if (++char_count == 3) {
    			sb.append(base64digits.charAt((bits >> 18) & MASK6));
    			sb.append(base64digits.charAt((bits >> 12) & MASK6));
    			sb.append(base64digits.charAt((bits >> 6) & MASK6));
    			sb.append(base64digits.charAt((bits >> 0) & MASK6));
    			char_count = bits = 0;
    		} else {
    			// Shifting after the first and second byte of a group places three bytes in bits
    			// 23..0; "Man" (4D 61 6E) gives 0x4D616E and "TWFu".
    			bits <<= 8;
    		}
    	}
    	// now worry about left overs
    	if(char_count != 0) {
    		// Aligns a partial group to 24 bits. One byte 0x4D becomes 0x4D0000 and encodes as
    		// "TQ==", while two bytes "Ma" give "TWE=".
    		bits <<= 16 - (8 * char_count);
    		sb.append(base64digits.charAt((bits >> 18) & MASK6));
    		sb.append(base64digits.charAt((bits >> 12) & MASK6));
    		// if only one byte, we stop here 
    		sb.append((char_count == 1)? EQUAL: base64digits.charAt((bits >> 6) & MASK6));
    		// no matter what, this gets filled
    		sb.append(EQUAL);
    	}
    	return sb.toString();
  	}
  	
  	private static int b64DecodeDigit(char ch) {
  		new License("", "", new Activity() {});
  		// The index in the alphabet is the character's 6-bit value.
  		int i = base64digits.indexOf(ch);
  		
  		if(i < 0){
  			if(ch == EQUAL) i = -1;
  			else i = -2;
  		}
  		
  		return i; // = -2 for error, = -1 for =, >= 0 for normal code
  	}
  	

	
	private static final int MASK6 = 0x3f; // 6 bits for 1 sextet
	private static final char EQUAL = '=';

	/**
	 * Standard Base64 alphabet, where each character's position is the value it encodes.
	 */
	private static final 
		String base64digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	@SuppressWarnings("unused")
	private static byte[] decode_b64(String str, int start, int end) throws IOException, UnsupportedEncodingException {

		if(start < 0) start = 0;
		// A negative start is clamped to zero, and an end of zero or below means the end of the
		// string.
		if(end <= 0) end = str.length();
		
		try {
  
  			// Capacity estimate of three output bytes per four input characters.
  			ByteArrayOutputStream s = new ByteArrayOutputStream(((end - start)*3 + 3) / 4);
  			int i = start;
  			int d1,d2,d3,d4;

  			while(i < end) {
    				d1 = b64DecodeDigit(str.charAt(i+0));
    				d2 = b64DecodeDigit(str.charAt(i+1));
    				d3 = b64DecodeDigit(str.charAt(i+2));
    				d4 = b64DecodeDigit(str.charAt(i+3));
    				
    				// The first two characters of a group must be real digits, because padding or
    				// invalid characters there make the group undecodable.
    				if(d1 < 0 || d2 < 0) throw new UnsupportedEncodingException();
    				s.write(((d1 << 2) | (d2 >> 4)) & 0xFF);
    				// Padding ends decoding. "TQ==" gives d1=19, d2=16, writes
    				// (19<<2)|(16>>4)=0x4D, then stops at the first '='.
    				if(d3 < 0) break;
    				s.write(((d2 << 4) | (d3 >> 2)) & 0xFF);
    				if(d4 < 0) break;
    				s.write(((d3 << 6) | d4) & 0xFF);

    				i += 4;
  			}
 			s.close();
 			return s.toByteArray();

		} catch (NullPointerException e) {
  			// A null string surfaces as an encoding failure instead of a NullPointerException.
  			throw new UnsupportedEncodingException();
		}

	}
	
	public final static class Rights {
		/**
		 * Holds the line key from the license, and permissions holds the text after its first
		 * colon.
		 */
		private String signature;
		private String permissions;
		
		private Rights(String signature, String permissions){
			this.signature = signature;
			this.permissions = permissions;
		}
	}
}
