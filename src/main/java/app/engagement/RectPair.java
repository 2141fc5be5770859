/*
 * Pairs an anchor and a base rectangle; paddedRect derives a shifted copy of the base.
 */
package app.engagement;

import android.graphics.RectF;

import app.video.ViewUtils;

public class RectPair {
  public RectF anchorRect;
  public RectF baseRect;

  public RectPair(RectF anchorRect, RectF baseRect) {
    this.anchorRect = anchorRect;
    this.baseRect = baseRect;
  }

  /**
   * Shifts the copy left by xOffset dp and down by yOffset dp, converted to pixels; its size and
   * baseRect itself stay unchanged.
   */
  public RectF paddedRect(Integer xOffset, Integer yOffset) {
    RectF paddedRect = new RectF(baseRect);
    return new RectF(paddedRect.left - ViewUtils.dpToPx(xOffset),
      paddedRect.top + ViewUtils.dpToPx(yOffset),
      paddedRect.right - ViewUtils.dpToPx(xOffset),
      paddedRect.bottom + ViewUtils.dpToPx(yOffset));
  }
}
