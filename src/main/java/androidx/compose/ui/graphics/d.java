/*
 * Returns ordinals of named platform color spaces and reads the value range of an RGB color
 * space's first component, all through static calls.
 */
package androidx.compose.ui.graphics;

import android.graphics.ColorSpace;

public abstract class d {
  public static int B() {
    return ColorSpace.Named.BT2020.ordinal();
}

public static int D() {
    return ColorSpace.Named.ADOBE_RGB.ordinal();
}

/**
 * Component 0 is the red channel; the min and max bound the values that space accepts there.
 */
public static float b(ColorSpace.Rgb rgb) {
    return rgb.getMinValue(0);
}

public static int c() {
    return ColorSpace.Named.SRGB.ordinal();
}

public static float m(ColorSpace.Rgb rgb) {
    return rgb.getMaxValue(0);
}

public static int n() {
    return ColorSpace.Named.PRO_PHOTO_RGB.ordinal();
}

public static int r() {
    return ColorSpace.Named.SMPTE_C.ordinal();
}

public static int v() {
    return ColorSpace.Named.ACES.ordinal();
}

public static int y() {
    return ColorSpace.Named.ACESCG.ordinal();
}
}
