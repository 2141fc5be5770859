/*
 * Holds an action with its title and target, each a nullable string defaulting to null.
 */
package com.brivibex.push.service

data class Actions(
    val action: String? = null,
    val title: String? = null,
    val target: String? = null
)
