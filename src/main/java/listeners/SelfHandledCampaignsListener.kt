/*
 * Callback that receives the data of the available self-handled campaigns.
 */
package listeners

import campaigndata.CampaignsData

fun interface SelfHandledCampaignsListener {
    fun onAvailable(data: CampaignsData)
}
