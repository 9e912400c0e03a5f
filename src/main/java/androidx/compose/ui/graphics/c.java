/*
 * Wraps RenderNode setters as static calls so layer properties such as transform, alpha,
 * elevation, clipping, outline and compositing can be applied to a node through one helper type. A
 * node comes from b(), and the setters then change it in place; RenderNode is an API 29 type.
 */
package androidx.compose.ui.graphics;

import android.graphics.RenderNode;

public abstract class c {
  public static void A(RenderNode node, float value) {
    node.setCameraDistance(value);
  }

  public static void B(RenderNode node, float value) {
    node.setElevation(value);
  }

  public static void C(RenderNode node, float value) {
    node.setTranslationX(value);
  }

  public static void D(RenderNode node, float value) {
    node.setRotationY(value);
  }

  /**
   * The string is only the node's debug name and has no effect on drawing.
   */
  public static RenderNode b() {
    return new RenderNode("graphicsLayer");
  }

  public static void c() {
  }

  public static void g(RenderNode node, float value) {
    node.setAlpha(value);
  }

  public static void h(RenderNode node, int color) {
    node.setAmbientShadowColor(color);
  }

  public static void j(RenderNode node, android.graphics.Outline outline) {
    node.setOutline(outline);
  }

  /**
   * Forces the node to render into an offscreen layer drawn with paint, so the paint's alpha,
   * blend mode or color filter apply to the whole composited layer at once; q passes false to turn
   * that layer off while still handing over a paint.
   */
  public static void k(RenderNode node, android.graphics.Paint paint) {
    node.setUseCompositingLayer(true, paint);
  }

  public static void l(RenderNode node, boolean clip) {
    node.setClipToBounds(clip);
  }

  public static void o(RenderNode node) {
    node.setHasOverlappingRendering(true);
  }

  public static void p(RenderNode node, float value) {
    node.setScaleX(value);
  }

  public static void q(RenderNode node, android.graphics.Paint paint) {
    node.setUseCompositingLayer(false, paint);
  }

  public static void r(RenderNode node, boolean clip) {
    node.setClipToOutline(clip);
  }

  public static void s(RenderNode node, float value) {
    node.setRotationZ(value);
  }

  public static void t(RenderNode node) {
    node.setHasOverlappingRendering(false);
  }

  public static void u(RenderNode node, float value) {
    node.setScaleY(value);
  }

  public static void v(RenderNode node) {
    node.resetPivot();
  }

  public static void w(RenderNode node, float value) {
    node.setRotationX(value);
  }

  public static void x(RenderNode node) {
    node.setClipToBounds(false);
  }

  public static void y(RenderNode node, float value) {
    node.setPivotX(value);
  }

  public static void z(RenderNode node, float value) {
    node.setPivotY(value);
  }
}
