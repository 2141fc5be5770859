package app.request

import network.BaseRequest2
import org.json.JSONObject

/** A card sync: the ids of the cards held and when they were last synced. */
class CardsRequest(val baseRequest: BaseRequest2, val body: JSONObject)

/** The user's card states sent to the server. */
class CardUserRequest(val baseRequest: BaseRequest2, val body: JSONObject)

/** The ids of the cards the user deleted. */
class CardCategoriesRequest(val baseRequest: BaseRequest2, val body: JSONObject)
