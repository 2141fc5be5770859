/*
 * Defines three format options, COMMA, DATE and NONE, and keeps them in a Kotlin EnumEntries list
 * built once from values() for getEntries.
 */
package com.brivibex.msxtream.utils.constants;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BinaryFormatType {
    COMMA,
    DATE,
    NONE;

    private static final EnumEntries<BinaryFormatType> entries = EnumEntriesKt.enumEntries(BinaryFormatType.values()) ;

    @NotNull
    public static EnumEntries<BinaryFormatType> getEntries() {
        return entries;
    }
}
