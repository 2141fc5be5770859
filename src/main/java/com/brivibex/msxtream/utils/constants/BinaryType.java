/*
 * Lists five binary types, each carrying a fixed length, and offers them in declaration order
 * through a Kotlin EnumEntries list.
 */
package com.brivibex.msxtream.utils.constants;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BinaryType {
    STRING(20),
    FLOAT(8),
    INT32(4),
    SHORT(2),
    BYTE_ARRAY(1);

    private static final EnumEntries<BinaryType> entries = EnumEntriesKt.enumEntries(BinaryType.values());

    /**
     * Set per constant and never changed: STRING 20, FLOAT 8, INT32 4, SHORT 2, BYTE_ARRAY 1.
     */
    private final int length;

    BinaryType(int length) {
        this.length = length;
    }

    public final int getLength() {
        return length;
    }
    @NotNull
    public static EnumEntries<BinaryType> getEntries() {
        return entries;
    }
}
