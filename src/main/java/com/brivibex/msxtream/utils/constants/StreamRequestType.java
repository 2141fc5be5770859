/*
 * Holds two request kinds whose values are "subscribe" and "unsubscribe"; the second has no
 * underscore, unlike its constant name UN_SUBSCRIBE, so getValue() and name() differ for it.
 */
package com.brivibex.msxtream.utils.constants;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum StreamRequestType {
   SUBSCRIBE("subscribe"),
   UN_SUBSCRIBE("unsubscribe");

    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return value;
    }

    StreamRequestType(String value) {
        this.value = value;
    }

    private static final EnumEntries<StreamRequestType> entries = EnumEntriesKt.enumEntries(StreamRequestType.values());

    @NotNull
    public static EnumEntries<StreamRequestType> getEntries() {
        return entries;
    }
}
