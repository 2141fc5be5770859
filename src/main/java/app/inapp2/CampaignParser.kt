/*
 * Turns NetworkResponse values, such as those ApiManager returns, into ApiTask results, with
 * parsed models wrapped in Success and problems in Failure. Campaign lists are read entry by entry
 * with CampaignJsonMapper. Single payloads and campaign meta are read by HapticConfig, after the
 * inapp_type field picks HTML or native parsing. Depending on the method, a Failure carries
 * nothing, a CampaignError with code and body, or a user-facing message chosen from the HTTP code.
 * Not every method catches parse errors, so some JSON problems reach the caller as exceptions.
 */
package app.inapp2

import androidx.annotation.VisibleForTesting
import app.device.DeviceUtils
import app.sdk.ApiTask
import app.sdk.Failure
import app.sdk.SdkInstance
import app.sdk.Success
import campaign2.CampaignError
import campaign2.CampaignList
import inapp.CampaignJsonMapper
import inapp.model.CampaignData
import app.model.CampaignPayload
import types.InAppType
import network.NetworkFailure
import network.NetworkResponse
import network.NetworkSuccess
import org.json.JSONArray
import org.json.JSONObject

internal class CampaignParser(private val sdkInstance: SdkInstance) {

    private val tag = "InApp_9.4.0_Parser"

    @VisibleForTesting
    fun parseCampaignList(
        responseJson: JSONObject
    ): CampaignList {
        // syncInterval falls back to -1 when sync_interval is absent, but min_delay_btw_inapps is
        // read with getLong, so a missing key throws JSONException out of this method.
        return CampaignList(
            campaigns = parseCampaigns(responseJson),
            syncInterval = responseJson.optLong("sync_interval", -1),
            delayBetweenTwoCampaigns = responseJson.getLong(
                "min_delay_btw_inapps"
            )
        )
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun parseCampaigns(responseJson: JSONObject): List<CampaignData> {
        // An absent campaigns key and an empty array both give an empty list. Anything that breaks
        // outside the loop, such as campaigns not being an array, is logged and also gives an
        // empty list.
        try {
            if (!responseJson.has("campaigns")) {
                return emptyList()
            }

            val campaignsArray = responseJson.getJSONArray("campaigns")
            if (campaignsArray.length() == 0) {
                return emptyList()
            }
            DeviceUtils.logJsonArray(tag, campaignsArray)

            val campaignList = mutableListOf<CampaignData>()
            val jsonMapper = CampaignJsonMapper()
            for (index in 0 until campaignsArray.length()) {
                // Each entry has its own try, so a bad entry is logged and skipped: three entries
                // with the second malformed yield a list of two.
                try {
                    val campaignJson = campaignsArray.getJSONObject(index)
                    val campaign = jsonMapper.toEntity(campaignJson)
                    campaignList.add(campaign)
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) {
                        "$tag campaignsFromResponse() : "
                    }
                }
            }
            return campaignList
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) {
                "$tag campaignsFromResponse() : "
            }
            return emptyList()
        }
    }

    fun parseSyncResponse(response: NetworkResponse): ApiTask {
        return when(response) {
            is NetworkFailure -> Failure<Any>()
            is NetworkSuccess -> {
                // JSON errors here are not caught, so a malformed success body throws to the
                // caller; a failure response gives a Failure with no payload.
                val campaignList = parseCampaignList(JSONObject(response.body))
                Success(campaignList)
            }
        }
    }

    fun parseCampaignResponse(response: NetworkResponse): ApiTask {
        // A network failure gives a CampaignError with the response code, the body and false. A
        // success body that can't be parsed gives code 200 and true instead, which tells the two
        // cases apart.
        return when(response) {
            is NetworkFailure -> Failure(
                CampaignError(response.code, response.body, false)
            )
            is NetworkSuccess -> {
                return try {
                    parseCampaignPayload(JSONObject(response.body))
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) {
                        "$tag campaignFromResponse() : "
                    }
                    Failure(CampaignError(
                        200, response.body, true
                    ))
                }
            }
        }
    }

    fun parseUploadResponse(response: NetworkResponse): ApiTask {
        return when(response) {
            is NetworkSuccess -> Success(true)
            is NetworkFailure -> Failure<Any>()
        }
    }

    fun parseCampaignPayloadResponse(response: NetworkResponse): ApiTask {
        return when (response) {
            is NetworkFailure -> {
                val code = response.code
                when {
                    // -100 is the code ApiManager returns when a request throws, so it is shown as
                    // a connectivity problem; codes outside -100, 4xx and 5xx get the same
                    // message.
                    code == -100 -> {
                        Failure("No Internet Connection.\n Please connect to internet and try again.")
                    }
                    code in 500..599 -> {
                        Failure("Could not reach MoEngage Server.\n Please try again or contact MoEngage Support.")
                    }
                    code in 400..499 -> {
                        // For 4xx the message comes from the body's description field: a 404 with
                        // {"description":"Campaign expired"} gives Failure("Campaign expired"). A
                        // body without that field makes getString throw, and nothing here catches
                        // it.
                        val reason = JSONObject(response.body).getString("description")
                        Failure(reason)
                    }
                    else -> Failure("No Internet Connection.\n Please connect to internet and try again.")
                }
            }
            is NetworkSuccess -> parseCampaignPayload(JSONObject(response.body))
        }
    }

    fun parseRawResponse(response: NetworkResponse): ApiTask {
        return when (response) {
            is NetworkFailure -> {
                val code = response.code
                // Unlike parseCampaignPayloadResponse, 4xx codes fall through to the no-internet
                // message; on success the body is handed back as a JSONObject with no further
                // parsing.
                when {
                    code == -100 -> {
                        Failure("No Internet Connection.\n Please connect to internet and try again.")
                    }
                    code in 500..599 -> {
                        Failure("Could not reach MoEngage Server.\n Please try again or contact MoEngage Support.")
                    }
                    else -> Failure("No Internet Connection.\n Please connect to internet and try again.")
                }
            }
            is NetworkSuccess -> Success(JSONObject(response.body))
        }
    }

    fun parseCampaignPayload(json: JSONObject): Success<CampaignPayload> {
        val parser = HapticConfig()
        // inapp_type must name an InAppType constant exactly, HTML or NATIVE; any other value
        // makes valueOf throw IllegalArgumentException, and a missing key makes getString throw.
        val payload = when (InAppType.valueOf(json.getString("inapp_type"))) {
            InAppType.HTML -> parser.parseHtmlPayload(json)
            InAppType.NATIVE -> parser.parseNativePayload(json)
        }
        return Success(payload)
    }

    fun parseCampaignMetaResponse(response: NetworkResponse): ApiTask {
        return when (response) {
            is NetworkFailure -> {
                val code = response.code
                // As in parseRawResponse, 4xx codes get the no-internet message; a parse error on
                // a success body becomes CampaignError(200, body, true), as in
                // parseCampaignResponse.
                when {
                    code == -100 -> {
                        Failure("No Internet Connection.\n Please connect to internet and try again.")
                    }
                    code in 500..599 -> {
                        Failure("Could not reach MoEngage Server.\n Please try again or contact MoEngage Support.")
                    }
                    else -> Failure("No Internet Connection.\n Please connect to internet and try again.")
                }
            }
            is NetworkSuccess -> {
                return try {
                    val json = JSONObject(response.body)
                    val campaignMeta = HapticConfig().parseMetaPayload(json)
                    Success(campaignMeta)
                } catch (t: Throwable) {
                    sdkInstance.logger.log(1, t) {
                        "$tag campaignsFromResponse() : "
                    }
                    Failure(CampaignError(
                        200,
                        response.body,
                        true
                    ))
                }
            }
        }
    }

    /**
     * The payloads of several campaigns, from {"campaigns": [payload, ...]}; one that can't be read
     * is left out.
     */
    fun parseCampaignsResponse(response: NetworkResponse): ApiTask {
        return when (response) {
            is NetworkFailure -> Failure<Any>()
            is NetworkSuccess -> {
                // A missing or non-array campaigns value gives an empty array and so a Success
                // with an empty list, but a body that isn't a JSON object throws before the
                // per-entry try.
                val campaigns = JSONObject(response.body).optJSONArray("campaigns") ?: JSONArray()
                // Three entries where one has an unknown inapp_type give a list of two payloads,
                // kept in array order.
                Success((0 until campaigns.length()).mapNotNull {
                    try {
                        parseCampaignPayload(campaigns.getJSONObject(it)).data
                    } catch (t: Throwable) {
                        sdkInstance.logger.log(1, t) { "$tag parseCampaignsResponse() : " }
                        null
                    }
                })
            }
        }
    }
}
