/*
 * Limits a float to the closed range between minV and maxV.
 */
package ada.Carousel;

public class ClampUtils
{
    public static float clamp(float v, float minV, float maxV)
    {
        return Math.min(maxV, Math.max(minV, v));
    }
}
