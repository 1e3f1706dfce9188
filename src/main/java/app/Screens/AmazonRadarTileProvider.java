/*
 * Supplies tiles for an Amazon Maps tile overlay: for each tile coordinate it downloads a PNG,
 * redraws it with partial transparency and returns the re-encoded bytes. getTile fills the URL
 * template through buildUrl, decodes the download, passes it through applyPaint, which draws with
 * the shared Paint whose alpha setOpacity sets, and wraps the result in a 256 by 256 Tile. If any
 * step inside its try fails, getTile returns null.
 */
package app.Screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.amazon.geo.mapsv2.model.Tile;
import com.amazon.geo.mapsv2.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class AmazonRadarTileProvider implements TileProvider {

    /**
     * Shared by every applyPaint call of this instance; the constructor makes it fully opaque
     * through setOpacity(100).
     */
    private Paint paint = new Paint();

    private String urlTemplate;

    public AmazonRadarTileProvider(String urlTemplate) {

        this.urlTemplate = urlTemplate;

        setOpacity(100);
    }

    public void setOpacity(int value) {

        // Turns a percentage into the 0 to 255 alpha range: 100 gives 255, 50 gives round(127.5) =
        // 128, 0 gives 0.
        int opacity = (int) Math.round(value * 2.55);
        paint.setAlpha(opacity);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Built outside the try, so the AssertionError for a malformed URL reaches the caller
        // instead of producing a null tile.
        URL url = buildUrl(x, y, zoom);
        ByteArrayOutputStream stream = null;
        Tile tile = null;

        try {

            // Read a tile
            URLConnection con = url.openConnection();
            InputStream in = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in, 1024);
            Bitmap bmp = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();

            // A null result from applyPaint makes compress throw, and the catch below leaves tile
            // null.
            bmp = applyPaint(bmp);

            // Transform it to a byte array and return that
            stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] bitmapData = stream.toByteArray();

            tile = new Tile(256, 256, bitmapData);
            stream.close();

        } catch (IOException ex) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex_2) {
                }
            }

        } catch (Exception ex) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex_2) {
                }
            }

        } catch (OutOfMemoryError err) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex_2) {
                }
            }

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) { }
            }
        }

        return tile;
    }

    private URL buildUrl(int x, int y, int zoom) {

        // Plain text replacement: with x=3, y=5, zoom=4, a template ending in {z}/{x}/{y}.png ends
        // in 4/3/5.png.
        String url = urlTemplate
                .replace("{x}", Integer.toString(x))
                .replace("{y}", Integer.toString(y))
                .replace("{z}", Integer.toString(zoom));

        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        }
    }

    private Bitmap applyPaint(Bitmap bmp) {

        int w = 256;
        int h = 256;

        Bitmap resultBmp = null;

        try {

            // The target is fixed at 256 by 256 and the source is drawn at the top left, so a
            // larger source is cropped and a smaller one leaves transparent space.
            resultBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

            Canvas bmpRadarCanvas = new Canvas(resultBmp);
            bmpRadarCanvas.drawBitmap(bmp, 0, 0, paint);

            // Recycled only after a successful draw, so the caller is left holding just the faded
            // copy.
            bmp.recycle();

        } catch (Exception ex) {
            resultBmp = null;
        } catch (OutOfMemoryError err) {
            resultBmp = null;
        }

        return resultBmp;
    }
}
