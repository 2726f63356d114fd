/*
 * Posts XML over HTTP or HTTPS and returns the response text, and fetches bitmaps through a file
 * cache. post logs the request in 100-character chunks, sends it as UTF-8, and decompresses gzip
 * replies. It returns the lines joined with "\n", or OFFLINE on a malformed URL or IO failure.
 * getCachedBitmap looks for a file named by the url's hash in LocalStorage.IMAGE_CACHE_DIR before
 * downloading.
 */
package com.daldavel.hub.httpclient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.daldavel.hub.api.resource.LocalStorage;
import com.daldavel.hub.internal.CSHubInternal;
import com.daldavel.hub.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class RosemaryHttp {

	public static final String TIMEOUT = "timeout";
	public static final String UNKNOWNHOST = "unknownhost";
	public static final String OFFLINE = "offline";
	public static final String UNKNOWN = "unknown";

	/**
	 * Defers to whatever platform default verifier is current at the moment of each check.
	 */
	static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Milliseconds, so 20 seconds for both connect and read.
	 */
	public static final int mTIMEOUT =  20000;

	public String post(String requestURL, String requestXML) {

		HttpURLConnection connObj = null;
		URL url = null;
		StringBuffer buffer = null;
		String response = "";
		OutputStream os = null;
		OutputStreamWriter out = null;
		PrintWriter pw = null;
		int nLength = 100;
		int i = 0;
		int line = 0;
		int lineLen=0;
		String protocol = null;
		InputStream is = null;
		GZIPInputStream gis = null;
		InputStreamReader isr = null;
		BufferedReader in = null;
		try {
			url = new URL(requestURL);
			protocol = url.getProtocol().toLowerCase();

			if (protocol.equals("https")) {
				// Runs before openConnection, because an HttpsURLConnection takes the default
				// socket factory when it is created.
				installDefaultSSLContext();
				connObj = (HttpsURLConnection) url.openConnection();				
				((HttpsURLConnection)connObj).setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
			} else {
				connObj = (HttpURLConnection) url.openConnection();
			}
			
			connObj.setDefaultUseCaches(false);
			connObj.setDoInput(true);
			connObj.setDoOutput(true);

			connObj.setRequestMethod("POST");
			connObj.setRequestProperty("Content-Type", "text/xml");
			connObj.setRequestProperty("Accept-Encoding", "gzip, deflate");
			
			// These set process-wide system properties; the per-connection timeouts below apply to
			// this request itself.
			System.setProperty("sun.net.client.defaultConnectTimeout", String.valueOf(mTIMEOUT));
			System.setProperty("sun.net.client.defaultReadTimeout", String.valueOf(mTIMEOUT));

			connObj.setConnectTimeout(mTIMEOUT);
			connObj.setReadTimeout(mTIMEOUT);

			//////////////////////////// LOG ////////////////////////////
			//log request xml in chunks of nLength characters
			lineLen = requestXML.length();
			// For 250 characters, line = 3 and off = 50, so the chunks logged are [0,100),
			// [100,200) and [200,250). Texts under 100 characters are logged whole.
			line = lineLen / nLength + 1;
			
			int off = lineLen % nLength;

			if (requestXML.length() >= 100) {
				for (i = 0; i < line; i++) {
					if (i == line -1) {
						CSHubInternal.log("mj", requestXML.substring(i * nLength, i * nLength + off));
					} else {
						CSHubInternal.log("mj", requestXML.substring(i * nLength, (i + 1) * nLength));
					}
				}
			} else {
				CSHubInternal.log("mj", requestXML);
			}
			CSHubInternal.log("mj", "---------------------------------------------");
			//////////////////////////// LOG ////////////////////////////

			buffer = new StringBuffer();
			buffer.append(requestXML);

			os = connObj.getOutputStream(); 

			out = new OutputStreamWriter(os,"UTF-8"); 
			pw = new PrintWriter(out);

			pw.write(buffer.toString());
			pw.flush();

			is = connObj.getInputStream();

			// Decompresses only when the server marks the body as gzip. The Accept-Encoding header
			// above asks for it.
			if ("gzip".equals(connObj.getContentEncoding())){
				gis = new GZIPInputStream(is);
				isr = new InputStreamReader(gis,"UTF-8");
			} else {
				isr = new InputStreamReader(is,"UTF-8");
			}
			in = new BufferedReader(isr);

			String temp = null;

			String xml = "";
			CSHubInternal.log("mj", "Response XML---------------------------------");
			// readLine strips line terminators and each is rebuilt as "\n", so a body "a\r\nb"
			// becomes "a\nb\n".
			while((temp = in.readLine()) != null){
				xml += temp + "\n";
				CSHubInternal.log("mj", temp);
			}
			CSHubInternal.log("mj", "Response XML---------------------------------");

			response = xml;

		} catch (MalformedURLException e){ 
			e.printStackTrace();
			response = OFFLINE;
		} catch (IOException e) {	
			e.printStackTrace();
			response = OFFLINE;
		} finally {
			// Closes readers before their underlying streams and disconnects last. An IOException
			// while closing is ignored, so the response already built is still returned.
			try {
				if (in != null) {
					in.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (gis != null) {
					gis.close();
				}
				if (is != null) {
					is.close();
				}
				if (pw != null) {
					pw.close();
				}
				if (out != null) {
					out.close();
				}
				if (os != null) {
					os.close();
				}
				if (connObj != null) {
					connObj.disconnect();
				}
			} catch (IOException e) { }
		}

		return response;
	}

	/**
	 * Null key and trust managers make SSLContext use the platform defaults. The factory it
	 * installs is global for later HttpsURLConnections. A failure is only printed, leaving the
	 * previous default in place.
	 */
	private void installDefaultSSLContext() {
		// Install an SSL context backed by the platform's default trust managers
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same hashCode naming as ImageLoader, but in LocalStorage.IMAGE_CACHE_DIR. Network
	 * failures throw IOException, a stream that does not decode yields null, and the downloaded
	 * bitmap is returned without being written to the file.
	 */
	public Bitmap getCachedBitmap(String url) throws IOException {

        Bitmap b = null;

        String filename = String.valueOf(url.hashCode());
        File file = new File(LocalStorage.IMAGE_CACHE_DIR, filename);

        b = Util.decodeFile(file);

        if (null == b) {
            Bitmap bmp = null;
            URL urlObj = new URL(url);
            URLConnection conn = urlObj.openConnection();

            conn.connect();

            int nSize = conn.getContentLength();
            // getContentLength returns -1 when unknown; BufferedInputStream takes only a size above
            // 0, so its default size is used then.
            BufferedInputStream bis = nSize > 0 ? new BufferedInputStream(conn.getInputStream(), nSize) : new BufferedInputStream(conn.getInputStream());
            bmp = BitmapFactory.decodeStream(bis);
            bis.close();

            b = bmp;
        }

        return b;
    }
}
