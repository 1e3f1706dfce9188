/*
 * Performs a blocking HTTP GET and reports the outcome twice: as the returned string and as a
 * numeric code in fetchCode. The do-while(false) block lets each early case break straight to the
 * return.
 */
package app.util;

import android.content.Context;

import app.weather.RequestHeaders;
import app.log.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class UrlFetcher {

    /**
     * fetchCode ends as 3 for a URL with an empty city parameter or a socket timeout, 1 when
     * offline or on success, 2 for a non-200 reply and 4 for other I/O errors; the result is the
     * body, the status message, the exception message or null.
     */
    public static String fetchUrl(final Context context, int timeout, int readTimeout,
        RequestHeaders.AppType appType, String url, org.apache.commons.lang3.mutable.MutableObject fetchCode) {
        Log2.log("needUpdate url:" + url);
        String urlContent = null;
        do {
            // Rejected before any network use, with the same code 3 as a timeout and a null
            // result.
            if (url != null && url.contains("&city=&")) {
                fetchCode.setValue(3);
                break;
            }
            fetchCode.setValue(1);
            if (!DeviceUtils.isNetworkConnected(context)) {
                break;
            }
            try {
                URL fetchURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) fetchURL.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(readTimeout);

                // header info
                if (context != null) {
                    RequestHeaders.setHeaders(context, conn, appType);
                }

                conn.connect();
                int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream iStream = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "UTF-8"));
                    StringBuilder str = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so a body of "a\nb" comes back as "ab".
                    while ((line = reader.readLine()) != null) {
                        str.append(line);
                    }
                    urlContent = str.toString();
                    if (iStream != null) {
                        iStream.close();
                    }
                } else {
                    fetchCode.setValue(2);
                    urlContent = conn.getResponseMessage();
                }
            } catch (SocketTimeoutException e) {
                fetchCode.setValue(3);
                urlContent = null;
            } catch (IOException e) {
                fetchCode.setValue(4);
                if (e != null) {
                    urlContent = e.getLocalizedMessage();
                }
            }
        } while (false);
        return urlContent;
    }
}
