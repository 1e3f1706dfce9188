/*
 * Builds a ColorStateList from a selector XML resource. The public entry moves the parser to the
 * root tag, the next overload requires that tag to be a selector, and b reads each direct item
 * child into a state spec and a color. The specs and colors are kept in parallel arrays, so the
 * same index pairs a spec with its color.
 */
package android.support.v7.c.a;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.Xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

final class a_2
{
    public static ColorStateList a( Resources resources, XmlPullParser parser, Resources.Theme theme )
      throws IOException, XmlPullParserException
    {
        AttributeSet attrs = Xml.asAttributeSet( parser );
        int type;
        // XmlPullParser event 2 is a start tag and 1 is the end of the document, so reaching the
        // end first means the input has no root element.
        do
        {
            type = parser.next();
        } while ((type != 2) && (type != 1));
        if (type != 2)
            throw new XmlPullParserException("No start tag found");
        return a( resources, parser, attrs, theme );
    }

    private static ColorStateList a( Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme )
      throws IOException, XmlPullParserException
    {
        String name = parser.getName();
        if (!name.equals( "selector" ))
            throw new XmlPullParserException( parser.getPositionDescription() + ": invalid color state list tag " + name );
        return b( resources, parser, attrs, theme );
    }

    private static TypedArray a( Resources resources, Resources.Theme theme, AttributeSet attrs, int[] styleable )
    {
        // Without a theme, attributes are resolved from resources alone; with one, no default
        // style attribute or resource is applied.
        if (theme == null)
            return resources.obtainAttributes( attrs, styleable );
        return theme.obtainStyledAttributes( attrs, styleable, 0, 0 );
    }

    /**
     * Scales the color's own alpha and rounds: alpha 255 with alphaMod 0.5 gives round(127.5) =
     * 128, which is passed to the helper with the color.
     */
    private static int a( int color, float alphaMod )
    {
        int alpha = Color.alpha( color );
        return android.support.v4.c.a_2.b( color, Math.round( alphaMod * alpha ) );
    }

    private static ColorStateList b( Resources resources, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme )
      throws IOException, XmlPullParserException
    {
        // Only items one level below the selector are read. The loop stops at the end of the
        // document, or at an end tag (event 3) above this depth, which is the selector closing.
        int innerDepth = parser.getDepth() + 1;
        int[][] stateSpecList = new int[20][];
        int[] colorList = new int[stateSpecList.length];
        int listSize = 0;
        while (true)
        {
            int type = parser.next();
            if (type == 1)
                break;
            int depth = parser.getDepth();
            if ((depth < innerDepth) && (type == 3))
                break;
            if ((type == 2) && (depth <= innerDepth) && (parser.getName().equals( "item" )))
            {
                TypedArray array = a( resources, theme, attrs, android.support.v7.a.a_2.k.ColorStateListItem );
                int baseColor = array.getColor( android.support.v7.a.a_2.k.ColorStateListItem_android_color, -65281 );
                float alphaMod = 1.0F;
                // android:alpha takes precedence over the app alpha attribute; with neither,
                // alphaMod stays 1 and the color's alpha is unchanged.
                if (array.hasValue( android.support.v7.a.a_2.k.ColorStateListItem_android_alpha ))
                    alphaMod = array.getFloat( android.support.v7.a.a_2.k.ColorStateListItem_android_alpha, 1.0F );
                else if (array.hasValue( android.support.v7.a.a_2.k.ColorStateListItem_alpha ))
                    alphaMod = array.getFloat( android.support.v7.a.a_2.k.ColorStateListItem_alpha, 1.0F );
                // All values are read before recycling, because the TypedArray must not be used
                // afterwards.
                array.recycle();
                int stateCount = 0;
                int attributeCount = attrs.getAttributeCount();
                int[] stateSpec = new int[attributeCount];
                int index = 0;
                while (index < attributeCount)
                {
                    int stateResId = attrs.getAttributeNameResource( index );
                    // color and alpha attributes are not states
                    if ((stateResId != 16843173) && (stateResId != 16843551) && (stateResId != android.support.v7.a.a_2.a_3.alpha))
                    {
                        // Every other attribute is a state. A false value stores the negated id,
                        // so state_pressed="false" adds minus that id, meaning the state must be
                        // absent.
                        int nextCount = stateCount + 1;
                        if (!attrs.getAttributeBooleanValue( index, false ))
                            stateResId = -stateResId;
                        stateSpec[stateCount] = stateResId;
                        stateCount = nextCount;
                    }
                    index++;
                }
                // stateSpec was sized for every attribute, and trimming keeps only the first
                // stateCount entries.
                int[] trimmedSpec = StateSet.trimStateSet( stateSpec, stateCount );
                int color = a( baseColor, alphaMod );
                if ((listSize == 0) || (trimmedSpec.length != 0));
                colorList = c.a( colorList, listSize, color );
                stateSpecList = c.a( stateSpecList, listSize, trimmedSpec );
                listSize++;
            }
        }
        // Only the first listSize slots of the working arrays hold items, so they are copied into
        // arrays of exact length.
        int[] colors = new int[listSize];
        int[][] stateSpecs = new int[listSize][];
        System.arraycopy( colorList, 0, colors, 0, listSize );
        System.arraycopy( stateSpecList, 0, stateSpecs, 0, listSize );
        return new ColorStateList( stateSpecs, colors );
    }
}
