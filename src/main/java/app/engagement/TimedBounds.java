package app.engagement;

import android.graphics.RectF;

// Bounds with a label and a timestamp
public class TimedBounds {
  public RectF bounds;
  public String label;
  public Long timestamp;

  /**
   * Argument order is label, bounds, timestamp, unlike the field order.
   */
  public TimedBounds(String label, RectF bounds, Long timestamp) {
    this.label = label;
    this.bounds = bounds;
    this.timestamp = timestamp;
  }
}
