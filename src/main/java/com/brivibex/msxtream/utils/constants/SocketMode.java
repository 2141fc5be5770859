/*
 * Names two socket modes, TLS and TCP, whose string values equal their constant names, and exposes
 * both through a Kotlin EnumEntries list.
 */
package com.brivibex.msxtream.utils.constants;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SocketMode {
    TLS("TLS"),
    TCP("TCP");

    @NotNull
    private final String value;

    SocketMode(String value) {
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return value;
    }

    private static final EnumEntries<SocketMode> entries = EnumEntriesKt.enumEntries(SocketMode.values());

    @NotNull
    public static EnumEntries<SocketMode> getEntries() {
        return entries;
    }
}
