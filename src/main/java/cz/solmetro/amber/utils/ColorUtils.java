package cz.solmetro.amber.utils;

public class ColorUtils {

    /**
     * The colour with its HSL lightness moved by delta (-1..1), kept within 0..1.
     */
    public static int getLightnessColor(int color, float delta) {
        float[] hsl = new float[3];
        androidx.core.graphics.ColorUtils.colorToHSL(color, hsl);
        hsl[2] = Math.max(0f, Math.min(1f, hsl[2] + delta));
        return androidx.core.graphics.ColorUtils.HSLToColor(hsl);
    }
}
