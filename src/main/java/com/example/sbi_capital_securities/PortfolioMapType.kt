/*
 * Gives Gson the Map<String,String> type that updateWidget decodes portfolio JSON into.
 */
package com.example.sbi_capital_securities

import com.google.gson.reflect.TypeToken

class PortfolioMapType : TypeToken<Map<String,String>>()
