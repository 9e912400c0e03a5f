/*
 * Exposes platform blend mode constants as int positions and wraps two platform constructors that
 * take a BlendMode, so callers can reach these API 29 types through plain static calls. Each int
 * getter returns the constant's ordinal, its declaration position in android.graphics.BlendMode,
 * so the values only mean something when compared against ordinals of that same enum, for example
 * in a switch or a lookup keyed by ordinal.
 */
package androidx.compose.ui.graphics;

import android.graphics.ComposeShader;
import android.graphics.Shader;

public abstract class b {
  public static int A() {
    return android.graphics.BlendMode.EXCLUSION.ordinal();
  }

  public static int B() {
    return android.graphics.BlendMode.SRC.ordinal();
  }

  public static int C() {
    return android.graphics.BlendMode.MULTIPLY.ordinal();
  }

  public static int D() {
    return android.graphics.BlendMode.HUE.ordinal();
  }

  public static int a() {
    return android.graphics.BlendMode.COLOR_DODGE.ordinal();
  }

  /**
   * Builds a color filter that blends the given ARGB color, a packed int rather than a Compose
   * color value, into drawn pixels using mode.
   */
  public static android.graphics.BlendModeColorFilter e(int color, android.graphics.BlendMode mode) {
    return new android.graphics.BlendModeColorFilter(color, mode);
  }

  /**
   * Combines two shaders into one, with shaderA as the destination and shaderB as the source of
   * the blend.
   */
  public static ComposeShader g(Shader shaderA, Shader shaderB, android.graphics.BlendMode mode) {
    return new ComposeShader(shaderA, shaderB, mode);
  }

  public static int i() {
    return android.graphics.BlendMode.COLOR_BURN.ordinal();
  }

  public static int j() {
    return android.graphics.BlendMode.SATURATION.ordinal();
  }

  public static int k() {
    return android.graphics.BlendMode.COLOR.ordinal();
  }

  public static int l() {
    return android.graphics.BlendMode.LUMINOSITY.ordinal();
  }

  public static int m() {
    return android.graphics.BlendMode.DST.ordinal();
  }

  public static int n() {
    return android.graphics.BlendMode.SRC_OVER.ordinal();
  }

  public static int o() {
    return android.graphics.BlendMode.SRC_IN.ordinal();
  }

  public static int p() {
    return android.graphics.BlendMode.DST_IN.ordinal();
  }

  public static int q() {
    return android.graphics.BlendMode.SRC_OUT.ordinal();
  }

  public static int r() {
    return android.graphics.BlendMode.DST_OUT.ordinal();
  }

  public static int s() {
    return android.graphics.BlendMode.SRC_ATOP.ordinal();
  }

  public static int t() {
    return android.graphics.BlendMode.HARD_LIGHT.ordinal();
  }

  public static int u() {
    return android.graphics.BlendMode.DST_ATOP.ordinal();
  }

  public static int v() {
    return android.graphics.BlendMode.XOR.ordinal();
  }

  public static int w() {
    return android.graphics.BlendMode.PLUS.ordinal();
  }

  public static int x() {
    return android.graphics.BlendMode.SOFT_LIGHT.ordinal();
  }

  public static int y() {
    return android.graphics.BlendMode.DST_OVER.ordinal();
  }

  public static int z() {
    return android.graphics.BlendMode.DIFFERENCE.ordinal();
  }
}
