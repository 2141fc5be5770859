/*
 * A mutable holder: the setters change either side after construction, with no range check, so
 * zero or negative values are kept as given.
 */
package app.sdk;

import androidx.annotation.NonNull;

/**
 * A width and a height in pixels.
 */
public class Dimension {

    private int width;
    private int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @NonNull
    @Override
    public String toString() {
        // Example: a 1080 by 1920 size prints as "Dimension(width=1080, height=1920)".
        return "Dimension(width=" + width + ", height=" + height + ")";
    }
}
