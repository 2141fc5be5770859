/*
 * Carries a device token with user, build and version details, all nullable and null by default.
 */
package com.brivibex.push.model.request

data class FcmPushRequest(
    val deviceToken: String? = null,
    val user: String? = null,
    val build: String? = null,
    val userType: String? = null,
    val appVersion: String? = null
)
