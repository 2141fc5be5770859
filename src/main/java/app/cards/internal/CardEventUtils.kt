/*
 * Adds the attributes that card events carry to a PropertiesBuilder. Delivered events get every
 * campaign meta-data entry plus "card_category"; impressions get the same plus "card_id".
 */
package app.cards.internal

import app.cards.model.Card
import properties.PropertiesBuilder

/**
 * The attributes card events carry: the campaign's meta data, the card's category and id.
 */
internal object CardEventUtils {

    fun addDeliveredProperties(metaData: Map<String, Any>, category: String, properties: PropertiesBuilder) {
        metaData.forEach { (key, value) -> properties.addAttribute(key, value) }
        properties.addAttribute("card_category", category)
    }

    fun addImpressionProperties(card: Card, properties: PropertiesBuilder) = addCardProperties(card, properties)
}

/**
 * Builds on the delivered attributes, so an impression carries everything a delivery does plus the
 * id.
 */
internal fun addCardProperties(card: Card, properties: PropertiesBuilder) {
    CardEventUtils.addDeliveredProperties(card.metaData, card.category, properties)
    properties.addAttribute("card_id", card.id)
}
