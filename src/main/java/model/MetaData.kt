package model

import android.content.Intent
import androidx.core.app.NotificationCompat
import sentinels.CampaignPayload

/**
 * What a rich-push template is built from: the campaign, the notification builder and the click
 * intent.
 */
class MetaData(val payload: CampaignPayload, val builder: NotificationCompat.Builder, val intent: Intent)
