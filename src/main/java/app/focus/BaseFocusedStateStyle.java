/*
 * An immutable holder for a focused-state look: an optional Background, an optional Border and a
 * start-focus flag, all set once in the constructor and read through getters or the public final
 * fields.
 */
package app.focus;

import annotation.NonNull;
import annotation.Nullable;

import qe.Background;
import qe.Border;

/**
 * Does not override equals or hashCode, so two instances with equal parts still compare by
 * identity.
 */
public class BaseFocusedStateStyle {

    /**
     * background and border may be null, and toString then prints them as null.
     */
    public BaseFocusedStateStyle(@Nullable Background background, @Nullable Border border, boolean hasStartFocus) {
        this.background = background;
        this.border = border;
        this.hasStartFocus = hasStartFocus;
    }

    @Nullable
    public final Background getBackground() {
        return this.background;
    }

    @Nullable
    public final Border getBorder() {
        return this.border;
    }

    public final boolean getHasStartFocus() {
        return this.hasStartFocus;
    }

    @Nullable
    public final Background background;

    @Nullable
    public final Border border;

    public final boolean hasStartFocus;

    @Override
    @NonNull
    public String toString() {
        return "BaseFocusedStateStyle(background=" + this.background + ", border=" + this.border + ", hasStartFocus=" + this.hasStartFocus + ")";
    }
}
