/*
 * Supplies tiles for a Google Maps tile overlay by fetching one PNG per tile coordinate, redrawing
 * it with the transparency set through setOpacity and returning the result as PNG bytes. getTile
 * builds the address with buildUrl, decodes the download, hands it to applyPaint, which draws
 * through the single Paint field, and wraps the encoded image in a 256 by 256 Tile. Any failure
 * inside its try gives a null tile.
 */
package app.Screens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GoogleRadarTileProvider implements TileProvider {

    /**
     * One paint for all tiles of this provider; setOpacity changes only tiles drawn after the
     * call.
     */
    private Paint paint = new Paint();

    private String urlTemplate;

    public GoogleRadarTileProvider(String urlTemplate) {

        this.urlTemplate = urlTemplate;

        setOpacity(100);
    }

    public void setOpacity(int value) {

        // Percentage to alpha: 100 becomes 255, 40 becomes 102, 50 becomes round(127.5) = 128.
        int opacity = (int) Math.round(value * 2.55);
        paint.setAlpha(opacity);
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // Called before the try, so an AssertionError from a malformed template escapes getTile.
        URL url = buildUrl(x, y, zoom);
        ByteArrayOutputStream stream = null;
        Tile tile = null;

        try {

            URLConnection con = url.openConnection();
            InputStream in = con.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in, 1024);
            Bitmap bmp = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();

            // If applyPaint fails it returns null, compress then throws, and tile stays null.
            bmp = applyPaint(bmp);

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

        // Each placeholder is replaced literally: x=3, y=5, zoom=4 turns {z}/{x}/{y}.png into
        // 4/3/5.png.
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

            // Fixed 256 by 256 output with the source drawn at the top left, so bigger sources are
            // cropped and smaller ones leave transparent edges.
            resultBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);

            Canvas bmpRadarCanvas = new Canvas(resultBmp);
            bmpRadarCanvas.drawBitmap(bmp, 0, 0, paint);

            // The source is freed only when drawing succeeded; only the faded copy is returned.
            bmp.recycle();

        } catch (Exception ex) {
            resultBmp = null;
        } catch (OutOfMemoryError err) {
            resultBmp = null;
        }

        return resultBmp;
    }
}
