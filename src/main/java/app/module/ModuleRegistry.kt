package app.module

import android.content.Context
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The modules that registered themselves with the SDK; the SDK hands its lifecycle on to them.
 */
object ModuleRegistry {

    private val modules = CopyOnWriteArraySet<Module>()

    fun registerModule(module: Module) {
        modules.add(module)
    }

    fun onAppBackground(context: Context) {
        modules.forEach { it.onAppBackground(context) }
    }
}
