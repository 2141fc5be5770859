package notification.handler

import org.json.JSONObject
import push.TemplateMeta

/** A [TemplateMeta] as the JSON text an intent carries. */
object TemplateMetaSerializer {

    fun serialize(meta: TemplateMeta): String = JSONObject()
        .put("templateName", meta.templateName)
        .put("baseTemplate", meta.baseTemplate)
        .put("templateExtension", meta.templateExtension)
        .toString()
}
