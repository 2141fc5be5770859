/*
 * Collects integration metas in insertion order, keeps duplicates, and exposes the live list.
 */
package storage

import app.sdk.IntegrationMeta

class MetaRegistry {

    private val metas = mutableListOf<IntegrationMeta>()

    fun getMetas(): List<IntegrationMeta> = metas

    fun addMeta(meta: IntegrationMeta) {
        metas.add(meta)
    }
}
