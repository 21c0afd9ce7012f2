package com.dravevia.bithdayapp.view.utils;

import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * HTTP and URL helper methods.
 */
public final class Util {
	
	private static String TAG = Util.class.getSimpleName();

	private static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * Generate a UrlQueryString of key/value pairs from the Bundle.
	 * 
	 * @param parameters
	 *            the string parameters to encode
	 * @return Query string (e.g. "access_token=TOKEN"), empty string if no parameter is generated,
	 *         pairs are separated by "&", i.e. "access_token=TOKEN&expires_in=0"
	 */
	public static String encodeUrl(Bundle parameters) {
		// A null bundle produces an empty query string.
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
        // The separator is placed before every key except the first, so {a=1,b=2} becomes
        // "a=1&b=2".
        for (String key : parameters.keySet()) {
            if (first)
                first = false;
            else
                sb.append("&");
			// Values are read with getString, so non-string bundle entries encode as null and make
			// encode throw.
			try {
            	sb.append(URLEncoder.encode(key, DEFAULT_ENCODING) + "="
                        + URLEncoder.encode(parameters.getString(key), DEFAULT_ENCODING));
			} catch (UnsupportedEncodingException e) {
			    // On an encoding failure the pair is dropped but its "&" separator has already
			    // been appended.
			    Crashlytics.logException(e);
	        	Log.e(TAG, e.getMessage(), e);
			}
        }
        return sb.toString();
	}

	/**
	 * Connect to an HTTP URL and return the response as a string.
	 * 
	 * For GET requests with parameters, the parameters are appended to the URL as a query string.
	 * 
	 * @param url
	 * @param method
	 * @param parameters
	 * @return the response body, or the error body if the response has none
	 * @throws java.io.IOException
	 * @throws java.net.MalformedURLException
	 */
	public static String openUrl(String url, String method, Bundle parameters) throws IOException {
		// Parameters are only added for GET; for other methods they are ignored.
		if (method.equals("GET") && parameters != null) {
			url = url + "?" + encodeUrl(parameters);
		}
		URL u = new URL(url);
				
		Log.d(TAG, "SEND URL is: " + u.toExternalForm());
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        
        conn.setRequestProperty("User-Agent", System.getProperties().getProperty("http.agent") + " BirthdayApp");
        
		// HttpURLConnection throws FileNotFoundException for 404-type responses, so the error body
		// is read instead.
		try {
			return read(conn.getInputStream());
		} catch (FileNotFoundException e) {
			// Fall back to the error body; without one the error itself is thrown
			InputStream errorStream = conn.getErrorStream();
			if (errorStream == null) {
				throw e;
			}
			return read(errorStream);
		}
	}

	/**
	 * Reads an InputStream into a String.
	 * 
	 * @param in
	 *            The InputStream to read from.
	 * @return The String representation of the InputStream.
	 * @throws java.io.IOException
	 *             if the InputStream cannot be read.
	 */
	public static String read(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		// Lines are joined without line breaks, so multi-line bodies lose their newlines; the
		// reader uses the platform default charset.
		BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
		try {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line);
			}
		} finally {
			// The stream is closed whether reading succeeds or fails.
			in.close();
		}
		return sb.toString();
	}
}
