/*
 * Gson root object whose "response" key holds the Response envelope.
 */
package app.portfolio

import com.google.gson.annotations.SerializedName

data class PortfolioResponse(

    @SerializedName("response") var response: Response? = Response()
)
