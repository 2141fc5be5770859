package app.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle

/**
 * A widget provider whose system updates are drawn with an (empty) extras bundle, the same entry
 * point that data-change broadcasts use.
 */
abstract class BaseWidgetProvider : android.appwidget.AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        onUpdate(context, appWidgetManager, appWidgetIds, Bundle())
    }

    abstract fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, widgetData: Bundle)
}
