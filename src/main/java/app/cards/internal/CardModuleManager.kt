/*
 * Registers the cards module once with ModuleRegistry and, when the app goes to background,
 * forwards that event to the card handler of every known SDK instance.
 */
package app.cards.internal

import android.content.Context
import app.module.Module
import app.module.ModuleRegistry
import app.log.Logger
import core.device.SdkInstanceRegistry

internal object CardModuleManager : Module {

    private const val tag = "CardsCore_3.1.3_CardModuleManager"

    private var isInitialised = false

    private val lock = Any()

    fun initialise() {
        if (isInitialised) return
        synchronized(lock) {
            // This check is repeated inside the lock, so two threads that both pass the first
            // check still register the module only once.
            if (isInitialised) return
            Logger.logVerbose { "${CardModuleManager.tag} initialiseModule() : Initialising Cards module" }
            ModuleRegistry.registerModule(this)
            isInitialised = true
        }
    }

    override fun onAppBackground(context: Context) {
        Logger.logVerbose { "$tag onAppBackground() : " }
        // getCardHandler creates a handler for any instance that has none yet.
        SdkInstanceRegistry.allInstances().values.forEach {
            CardRegistry.getCardHandler(it).onAppBackground(context,)
        }
    }
}
