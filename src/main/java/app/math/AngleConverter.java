/*
 * Converts degrees to radians by multiplying by π/180, so 180 gives about 3.1416.
 */
package app.math;

public class AngleConverter {

    public static float toRadians(float angdeg) {
        float ang = 0.017453292f * angdeg;
        return ang;
    }
}
