package com.moengage.inapp.internal

import android.app.Activity
import nudge.InAppPosition
import java.lang.ref.WeakReference

/**
 * The in-app module's view of the screen: the activity in front, and per activity the nudge
 * positions taken by a shown nudge or by one being built.
 */
class d_2 {

    companion object a {

        /**
         * The most nudges shown on one screen.
         */
        private const val MAX_NUDGES_PER_SCREEN = 1

        private var currentActivity: WeakReference<Activity>? = null

        private val lock = Any()

        private val visibleNudges = mutableMapOf<String, MutableSet<InAppPosition>>()

        private val processingNudges = mutableMapOf<String, MutableSet<InAppPosition>>()

        fun onActivityShown(activity: Activity) {
            currentActivity = WeakReference(activity)
        }

        /**
         * Forgets the activity when it is the one in front.
         */
        fun onActivityHidden(activity: Activity) {
            if (currentActivity?.get() === activity) currentActivity = null
        }

        /**
         * The activity in front, null when none is.
         */
        fun L(): Activity? = currentActivity?.get()

        /**
         * The class name of the activity in front, null when none is.
         */
        fun N(): String? = L()?.javaClass?.name

        fun P(): String = N() ?: ""

        /**
         * Held while a nudge is picked and its position reserved.
         */
        fun Q(): Any = lock

        /**
         * True when the screen shows as many nudges as it may.
         */
        fun R(activityName: String): Boolean = synchronized(lock) {
            (visibleNudges[activityName]?.size ?: 0) >= MAX_NUDGES_PER_SCREEN
        }

        fun W(position: InAppPosition, activityName: String): Boolean = synchronized(lock) {
            visibleNudges[activityName]?.contains(position) == true
        }

        fun U(position: InAppPosition, activityName: String): Boolean = synchronized(lock) {
            processingNudges[activityName]?.contains(position) == true
        }

        /**
         * Reserves the position for a nudge being built.
         */
        fun E(position: InAppPosition, activityName: String) = synchronized(lock) {
            processingNudges.getOrPut(activityName) { mutableSetOf() }.add(position)
        }

        fun i0(position: InAppPosition, activityName: String) = synchronized(lock) {
            processingNudges[activityName]?.remove(position)
        }

        fun addVisibleNudge(position: InAppPosition, activityName: String) = synchronized(lock) {
            visibleNudges.getOrPut(activityName) { mutableSetOf() }.add(position)
        }

        fun k0(position: InAppPosition, activityName: String) = synchronized(lock) {
            visibleNudges[activityName]?.remove(position)
        }
    }
}
