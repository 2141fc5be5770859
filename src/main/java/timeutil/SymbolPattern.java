package timeutil;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Holds the symbol type of a format pattern.
 */
public final class SymbolPattern {

    private SymbolPattern() {}

    /**
     * One pattern symbol and how often it repeats. Subclasses pass null for the marker.
     */
    public abstract static class Symbol {

        public Symbol(DefaultConstructorMarker marker) {}

        public abstract int getCount();

        public abstract char getSymbol();
    }
}
