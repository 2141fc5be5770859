package request

import app.account.AccountMeta
import model.InAppAction

/**
 * An action of an in-app handed to the app's payload handler, with the campaign it came from.
 */
data class ActionRequest(val context: RequestContext, val action: InAppAction)

data class RequestContext(val payload: CampaignInfo, val deviceInfo: AccountMeta)

data class CampaignInfo(val campaignId: String, val campaignName: String, val campaignType: String)
