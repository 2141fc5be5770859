package storage

import android.content.Context
import core.storage.StorageKeys

/**
 * Tells the first visit after install from the later ones.
 */
internal object DismissConfig {

    fun getDismissChecker(): FirstVisitChecker = FirstVisitChecker

    object FirstVisitChecker {

        /**
         * True until a second visit has started.
         */
        fun isEligible(context: Context): Boolean =
            getCommonPreferences(context).getBoolean(StorageKeys.coreIsFirstAppOpenKey, true)
    }
}
