/*
 * Pairs a request payload of any type with an app ID.
 */
package com.brivibex.network.model.request

data class BaseRequest<REQUEST>(var data: REQUEST, var appID: String)
