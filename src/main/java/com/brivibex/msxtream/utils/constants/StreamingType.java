/*
 * Enumerates five streaming types and their string values: QUOTE and QUOTE2 use the lowercase
 * constant name, L1S and L2S keep their capitals, and INTRADAY_OHLC becomes "intradayOHLC".
 */
package com.brivibex.msxtream.utils.constants;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StreamingType {
    QUOTE("quote"),
    QUOTE2("quote2"),
    L1S("L1S"),
    L2S("L2S"),
    INTRADAY_OHLC("intradayOHLC");

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return value;
    }

    StreamingType(String value) {
        this.value = value;
    }


    private static final EnumEntries<StreamingType> entries = EnumEntriesKt.enumEntries(StreamingType.values());

    @NotNull
    public static EnumEntries<StreamingType> getEntries() {
        return entries;
    }
}
