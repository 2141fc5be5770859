package timeutil;

/** Symbol with count. */
public final class SymbolCount extends SymbolPattern.Symbol {

    /** The character representation. */
    public final char symbol;
    /** The count of the symbol. */
    public final int count;

    public SymbolCount(char symbol, int count) {
        super(null);
        this.symbol = symbol;
        this.count = count;
    }

    /**
     * Returns the count of the symbol.
     */
    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public char getSymbol() {
        return this.symbol;
    }
}
