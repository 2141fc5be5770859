package com.moengage.core.internal.storage.encrypted

import android.content.Context
import android.content.SharedPreferences
import app.sdk.InstanceConfig
import app.sdk.ModuleInfo

/**
 * The optional encrypted-storage module, loaded by class name when it is on the class path.
 */
interface EncryptedStorageHandler {

    fun getEncryptedSharedPreference(context: Context, instanceMeta: InstanceConfig): SharedPreferences?

    fun getModuleInfo(): List<ModuleInfo>
}
