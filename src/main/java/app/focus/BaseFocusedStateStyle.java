package app.focus;

import app.annotations.NonNull;
import app.annotations.Nullable;

import app.style.BackgroundStyle;
import app.style.BorderStyle;

/**
 * Immutable focused-state styling. Background and border may be null. The fields are public final
 * and also exposed through getters.
 */
public class BaseFocusedStateStyle {

    public BaseFocusedStateStyle(@Nullable BackgroundStyle background, @Nullable BorderStyle border, boolean hasStartFocus) {
        this.background = background;
        this.border = border;
        this.hasStartFocus = hasStartFocus;
    }

    @Nullable
    public final BackgroundStyle getBackground() {
        return this.background;
    }

    @Nullable
    public final BorderStyle getBorder() {
        return this.border;
    }

    public final boolean getHasStartFocus() {
        return this.hasStartFocus;
    }

    @Nullable
    public final BackgroundStyle background;

    @Nullable
    public final BorderStyle border;

    public final boolean hasStartFocus;

    @Override
    @NonNull
    public String toString() {
        // A null background or border prints as "null".
        return "BaseFocusedStateStyle(background=" + this.background + ", border=" + this.border + ", hasStartFocus=" + this.hasStartFocus + ")";
    }
}
