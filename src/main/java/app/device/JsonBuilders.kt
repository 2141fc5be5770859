/*
 * Creates JsonObjects from a fresh CardsController, optionally configured by a receiver lambda
 * before build().
 */
package app.device

import kotlinx.serialization.json.JsonObject

internal fun buildJsonObject(builderAction: CardsController.() -> Unit): JsonObject =
    CardsController().apply(builderAction).build()

internal fun emptyJsonObject(): JsonObject {
    return CardsController().build()
}
