/*
 * Text span that both draws and measures with a given Typeface, faking bold or italic when the
 * paint's previous typeface requested a style that the new one lacks.
 */
package ada.UI;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan {

	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		applyTypefaceStyle(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		applyTypefaceStyle(paint, typeface);
	}

	private static void applyTypefaceStyle(Paint paint, Typeface tf) {
		
		Typeface oldtf = paint.getTypeface();
		
		int oldStyle = oldtf == null ? 0 : oldtf.getStyle();
		// Keeps only the style bits the old typeface had and the new one lacks: old BOLD_ITALIC
		// (3) with new ITALIC (2) gives 1, so only bold is faked.
		int newStyle = oldStyle & ~tf.getStyle();
		
		if ( (newStyle & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);
		
		if ( (newStyle & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);

		paint.setTypeface(tf);
	}
}
