/*
 * Stand-in for the network between the app and its services: with the setting weather.server
 * (system property, or environment variable WEATHER_SERVER) = host:port, every http or https
 * request to a host the app names (hosts under .example) goes to the weather service stand-in
 * (WeatherServer) as http://host:port/<named host><path>?<query>. This machine has no other
 * network: any other host is unknown. The app's code is unchanged; the launcher and tests install it.
 */
package standin;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class HostRedirect extends URLStreamHandler {

    /** Made before the factory is installed, so it keeps the JDK's own http handler. */
    private static final URL PLAIN = plain();

    private static URL plain() {
        try {
            return new URL("http://127.0.0.1/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in server's host:port from the setting, or null. */
    public static String server() {
        String value = System.getProperty("weather.server");
        return value != null ? value : System.getenv("WEATHER_SERVER");
    }

    /** Installs the redirect for http and https once per JVM. */
    public static synchronized void install() {
        if (System.getProperty("weather.redirect.installed") != null) return;
        URL.setURLStreamHandlerFactory(protocol ->
                "http".equals(protocol) || "https".equals(protocol) ? new HostRedirect() : null);
        System.setProperty("weather.redirect.installed", "true");
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        return openConnection(url, Proxy.NO_PROXY);
    }

    @Override
    protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        String server = server();
        boolean local = url.getHost().equals("127.0.0.1") || url.getHost().equals("localhost");
        if (server == null || !(local || url.getHost().endsWith(".example"))) {
            throw new UnknownHostException(url.getHost());
        }
        String target = local ? "http://" + url.getAuthority() + url.getFile()
                : "http://" + server + "/" + url.getHost() + url.getFile();
        return new URL(PLAIN, target).openConnection(Proxy.NO_PROXY);
    }
}
