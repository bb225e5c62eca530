/*
 * Reads localized key=value strings from a text file in the app assets and returns them by key.
 * get reloads the file when nothing is cached or when the default locale's language differs from
 * the last one loaded. It then searches the raw lines, kept in a shared static list, with a
 * regular expression. The map returned by loadLorriviaStrings is kept only to decide whether a
 * load has happened.
 */
package com.lorrivia.xgen.core.drm.licensing;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssetsHelper {
	
	public static final String TAG = AssetsHelper.class.getSimpleName();
	
	/**
	 * Only its size is checked, in get; lookups read lines instead.
	 */
	private static HashMap<String, String> messageMap = new HashMap<String, String>();
	/**
	 * Raw lines of the last loaded file. Each load clears it first, so a failed load can leave it
	 * empty or holding only the lines read before the failure.
	 */
	private static ArrayList<String> lines = new ArrayList<String>();
	private static String llang = Locale.getDefault().getLanguage();
	
	
	
	/**
	 * Checks only that the default file can be opened; a missing language-specific file is not
	 * detected here.
	 */
	public static boolean isAssetsAvailable(Context context) {
		boolean result = true;
		
		Locale locale = Locale.getDefault();
		locale.getLanguage();
		String fileLangName = "LorriviaStrings.txt";
		AssetManager assets = context.getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assets.open(fileLangName);
		} catch(IOException ex) {
			Logger.printStackTrace(ex);
			Logger.error(TAG + ":isAssetsAvailable: FAILED TO DETECT DEFAULT ASSETS FILE [" + fileLangName +"]: " + "IOException: " + ex);
			result = false;
		}

		
		
		return result;
	}
	
	
	
    /**
     * This function loads the Strings from the LorriviaStrings file.
     * 
     * @throws Exception if file does not exist or some other problem occurs.
     */
    protected static HashMap<String, String> loadLorriviaStrings(Context context) throws Exception {
    	HashMap<String, String> dataList = new HashMap<String, String>();
		lines.clear();
		
		Locale locale = Locale.getDefault();
		llang = locale.getLanguage();
		String fileLangName = "LorriviaStrings_" + llang + ".txt";
		AssetManager assets = context.getAssets();
		InputStream inputStream = null;
		
		try {	
			// Tries the language file first, e.g. "LorriviaStrings_fr.txt" for French, then falls
			// back to the default file. If both are missing the exception propagates.
			inputStream = assets.open(fileLangName);
		} catch(Exception ex) {
			inputStream = assets.open("LorriviaStrings.txt");
		}

		InputStreamReader inputReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
		BufferedReader reader = new BufferedReader(inputReader); 
		
		String key = null;
		String value = null;
		
		try {
			String line = null;
			
			line = reader.readLine();
			// An empty file makes readLine return null here, and the resulting exception is
			// rethrown below as IOException.
			Logger.debug(TAG + ": loadLorriviaStrings: Line Length = "+ line.length());
			// The key is the text before the first "=" and the value is everything after it, both
			// trimmed for the map: "A = b=c" gives key "A" and value "b=c". A line without "=",
			// including a blank line, makes substring throw and aborts the load.
			key = line.substring(0,line.indexOf("="));
			value = line.substring(line.indexOf("=")+1,line.length());
			dataList.put(key.trim(), value.trim());
			Logger.debug(TAG + ": loadLorriviaStrings: (key,value)= (" + key + ", " + value + ")");
			lines.add(line);

		    while ((line = reader.readLine()) != null) {
		        key = line.substring(0,line.indexOf("="));
		        value = line.substring(line.indexOf("=")+1,line.length());
		        dataList.put(key.trim(), value.trim());
		    	lines.add(line);
		    }
		} catch (Exception e) {
		    // Every parse failure surfaces as IOException, which get logs and otherwise ignores.
		    throw new IOException(e.toString());
		} finally {
		    if (inputStream != null) {
		    	inputStream.close();
		    }
		}
		
		return dataList;
	}

    /**
     * Matches on string value and returns the actual value of the given key.
     * 
     * @param key
     * @return value
     */
	private static String match(String key) {
		String value = null;
		// The key is inserted unescaped, so regex characters in it are interpreted. It must be
		// followed directly by "=", with no space, unlike the trimmed map keys. For the line
		// "LORRIVIA_TITLE=  Hello  ", group 2 is "Hello". A line with nothing after "=" does not
		// match. \b keeps a key from matching inside a longer word such as "X_LORRIVIA_TITLE".
		String strPattern = "\\b(%s)=\\s*(.+?)\\s*$";
		Pattern pattern = Pattern.compile(String.format(Locale.getDefault(), strPattern, key));
		Matcher matcher = null;
		for(String entry : lines) {

			matcher = pattern.matcher(entry);
			if(matcher.find()) {
				String regexKey = matcher.group(0);;
				String tmpKey = matcher.group(1);			
				value = matcher.group(2);
				
				Logger.debug(regexKey + ","+ tmpKey + ":" + value);
				// The first matching line wins; the result stays null when no line matches.
				break;
			}
		}
		
		return value;
	}
    
    
	
	
	
	public static String get(Context context, String key) {
		Locale locale = Locale.getDefault();
		String clang = locale.getLanguage();

		// llang records the language of the last load attempt, so switching the default locale
		// from "en" to "fr" triggers a reload.
		if(messageMap == null || messageMap.size() == 0 || !clang.equalsIgnoreCase(llang)) {
			try {
				// On failure the exception is only logged and the old map kept, and the lookup
				// below still runs over whatever lines holds.
				messageMap = loadLorriviaStrings(context);
			} catch(Exception ex) {
				Logger.printStackTrace(ex);
			}
		}
		
		String value = match(key);
		Logger.debug(TAG + ": get: KEY= "+ key + ", VALUE= " + value);
		
		
		return value;
	}
	
}
