/*
 * Receives time values from page JavaScript through a WebView bridge and keeps them in static
 * fields. When the end time arrives, the layer name and timeline are refreshed on the UI thread
 * from the stored start and end.
 */
package app;

import android.webkit.JavascriptInterface;

import app.log.Log2;
import app.Screens.ScreenMap;

public class JsInterface {

    /**
     * Both start at 0, so if receiveEnd comes before any receiveStart the timeline is built from a
     * start of 0.
     */
    public static long start = 0, end = 0;

    @JavascriptInterface
    public void receiveStart(long time) {
        start = time;

        Log2.log("JsInterface:"+ ScreenMap.WindyLayers.formatTime(time));
    }

    @JavascriptInterface
    public void receiveEnd(long time) {
        end = time;

        Log2.log("JsInterface:"+ ScreenMap.WindyLayers.formatTime(time));

        final RootActivity act = WeatherApp.getCurrentActivity();
        if (act != null) {
            // Bridge calls arrive off the UI thread, so view updates are posted to it; if no
            // activity is current, the update is dropped.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScreenMap.WindyLayers.updateLayerName();
                    ScreenMap.WindyLayers.setupTimeline(start, end);
                }
            });
        }
    }
}
