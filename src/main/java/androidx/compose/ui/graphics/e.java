/*
 * Gathers platform calls for fonts and text layout: typeface builders created from an asset path,
 * a file or a file descriptor, font variation axes, variation settings on a paint, and the
 * justification mode of a static layout builder, plus two color space ordinals.
 */
package androidx.compose.ui.graphics;

import android.content.res.AssetManager;
import android.graphics.ColorSpace;
import android.graphics.Typeface;
import android.graphics.fonts.FontVariationAxis;
import android.text.StaticLayout;

import java.io.File;
import java.io.FileDescriptor;

public abstract class e {
  public static int A() {
    return ColorSpace.Named.CIE_LAB.ordinal();
  }

  public static void C() {
  }

  public static int a() {
    return ColorSpace.Named.BT709.ordinal();
  }

  public static Typeface.Builder f(AssetManager assets, String path) {
    return new Typeface.Builder(assets, path);
  }

  public static Typeface.Builder h(File file) {
    return new Typeface.Builder(file);
  }

  public static Typeface.Builder i(FileDescriptor descriptor) {
    return new Typeface.Builder(descriptor);
  }

  /**
   * The tag "wght" is the standard OpenType weight axis, so a weight of 700 asks a variable font
   * for its bold instance.
   */
  public static FontVariationAxis l(float weight) {
    return new FontVariationAxis("wght", weight);
  }

  public static FontVariationAxis m(String tag, float value) {
    return new FontVariationAxis(tag, value);
  }

  public static void o() {
  }

  /**
   * Passing null clears any variation settings previously set on the paint.
   */
  public static void p(android.graphics.Paint paint) {
    paint.setFontVariationSettings(null);
  }

  public static void q(android.graphics.Paint paint, String settings) {
    paint.setFontVariationSettings(settings);
  }

  public static void r(StaticLayout.Builder builder, int mode) {
    builder.setJustificationMode(mode);
  }
}
