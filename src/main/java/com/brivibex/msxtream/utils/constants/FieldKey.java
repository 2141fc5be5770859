/*
 * Pairs each field constant with its string key and exposes every constant, in declaration order,
 * through a Kotlin EnumEntries list built once from values().
 */
package com.brivibex.msxtream.utils.constants;

import org.jetbrains.annotations.NotNull;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FieldKey {
    SYMBOL("symbol"),
    PRECISION("precision"),
    LTP("ltp"),
    OPEN("open"),
    HIGH("high"),
    LOW("low"),
    CLOSE("close"),
    CHANGE("chng"),
    CHANGE_PER("chngPer"),
    ATP("atp"),
    YEAR_HIGH("yHigh"),
    YEAR_LOW("yLow"),
    LTQ("ltq"),
    VOL("vol"),
    TTV("ttv"),
    UCL("ucl"),
    LCL("lcl"),
    OI("OI"),
    OI_CHANGE_PER("OIChngPer"),
    LTT("ltt"),
    TOT_BUY_QTY("totBuyQty"),
    TOT_SELL_QTY("totSellQty"),
    PRICE("price"),
    BID_PRICE("bidPrice"),
    ASK_PRICE("askPrice"),
    QTY("qty"),
    NO("no"),
    N_DEPTH("nDepth"),
    TIME("time"),
    N_LEN("nLen");


    /**
     * Keys differ from name() for every constant but OI: CHANGE is "chng", OI_CHANGE_PER is
     * "OIChngPer" and N_DEPTH is "nDepth", so name() cannot stand in for getValue().
     */
    @NotNull
    private final String value;

    @NotNull
    public final String getValue() {
        return value;
    }

    FieldKey(String value) {
        this.value = value;
    }

    private static final EnumEntries<FieldKey> entries = EnumEntriesKt.enumEntries(FieldKey.values());

    @NotNull
    public static EnumEntries<FieldKey> getEntries() {
        return entries;
    }
}
