/*
 * Turns an in-app widget model into an Android View. createWidget2 picks a type-specific builder,
 * then applies shared setup to whichever view comes back. That setup assigns a view id offset from
 * the widget id, makes the view clickable, applies the widget properties and the style's
 * focusability, and marks the view accessible. It also wires actions and a focus listener through
 * addActionToWidget2. Focusability has to be set before addActionToWidget2, because that method
 * attaches the focus listener only when the view is already focusable.
 */
package app.widget2

import android.view.View
import android.widget.RelativeLayout
import app.inapp4.InAppUtils
import app.sdk.Dimension
import layout.LayoutUtils
import builders.ButtonWidgetBuilder
import builders.CloseButtonWidgetBuilder
import builders.ImageWidgetBuilder
import builders.RatingWidgetBuilder
import builders.TextWidgetBuilder
import builders.VideoWidgetBuilder
import model.Widget
import model.WidgetBuilderMeta
import enums.ParentOrientation
import enums.WidgetType2

internal class WidgetBuilder(val widgetBuilderMeta: WidgetBuilderMeta) {
    /**
     * Prefix for every log message from this class.
     */
    private val tag = "InApp_9.4.0_WidgetBuilder"

    fun createWidget2(widget: Widget, parentOrientation: ParentOrientation, primaryContainer: RelativeLayout, toExclude: Dimension, inAppView: View, updateStartFocusView: (View?) -> Unit): View {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults(){"$tag createWidget() : Creating widget:$widget"}
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults(){"$tag createWidget() : toExclude: $toExclude"}
        // The when has no else branch, so it must cover every WidgetType2 value, and a new type
        // needs a branch here. RATING and CUSTOM_RATING share one builder, which is told which
        // type it is building.
        val v = when(widget.type){
            WidgetType2.TEXT, WidgetType2.FEEDBACK_TEXT -> TextWidgetBuilder(widgetBuilderMeta,updateStartFocusView).createView(widget, parentOrientation, toExclude)
            WidgetType2.IMAGE -> ImageWidgetBuilder(widgetBuilderMeta,primaryContainer).createView(widget, parentOrientation, toExclude)
            WidgetType2.BUTTON -> ButtonWidgetBuilder(widgetBuilderMeta,updateStartFocusView).createView(widget, parentOrientation, toExclude)
            WidgetType2.RATING -> RatingWidgetBuilder(widgetBuilderMeta,WidgetType2.RATING,inAppView).createView(widget, parentOrientation, toExclude)
            WidgetType2.VIDEO -> VideoWidgetBuilder(widgetBuilderMeta,primaryContainer).createView(widget,parentOrientation,toExclude)
            WidgetType2.CUSTOM_RATING -> RatingWidgetBuilder(widgetBuilderMeta,WidgetType2.CUSTOM_RATING,inAppView).createView(widget, parentOrientation, toExclude)
            WidgetType2.CLOSE_BUTTON -> CloseButtonWidgetBuilder(widgetBuilderMeta).createView(widget, parentOrientation, toExclude);
        }
        // View id is derived from the widget id
        v.id = widget.id + 30000
        v.isClickable = true
        LayoutUtils.applyWidgetProperties(widgetBuilderMeta.sdkInstance,v,widget.properties)
        // The same style flag controls both normal focus and focus in touch mode.
        val focusable = widget.component.style.isFocusable
        v.isFocusable = focusable
        v.isFocusableInTouchMode = focusable
        // Runs after the focus flags are set, because it reads isFocusable to decide whether to
        // add the listener.
        addActionToWidget2(v,widget, inAppView)
        InAppUtils.setViewAccessible(v)
        return v
    }

    private fun addActionToWidget2(v: View, inAppWidget: Widget, inAppView: View) {
        widgetBuilderMeta.sdkInstance.logger.logWithDefaults(){"$tag addActionToWidget() : adding action to inAppWidget:$inAppWidget"}
        // Actions are attached to every widget, focusable or not, and receive the in-app root view
        // and the payload.
        LayoutUtils.addAction(widgetBuilderMeta.sdkInstance,v,inAppWidget.actions,inAppView,widgetBuilderMeta.payload)
        if (v.isFocusable) {
            widgetBuilderMeta.sdkInstance.logger.logWithDefaults(){"$tag addActionToWidget() : adding focus change listener"}
            // The lambda's v parameter shadows the outer v; both refer to the view this listener
            // is set on.
            v.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    try {
                        widgetBuilderMeta.sdkInstance.logger.logWithDefaults(){"$tag onFocusChange() : hasFocus: $hasFocus"}

                        // Focus handling runs only when focus is gained, while the focus state is
                        // updated on both gain and loss.
                        if (hasFocus) {
                            LayoutUtils.handleFocus(widgetBuilderMeta.context,widgetBuilderMeta.sdkInstance,v,inAppView,widgetBuilderMeta.payload)
                        }
                        LayoutUtils.updateFocusState(widgetBuilderMeta.sdkInstance,v, inAppWidget, hasFocus)
                    }catch (e:Throwable){
                        widgetBuilderMeta.sdkInstance.logger.logWithDefaults(1,e){"$tag onFocusChange() :"}
                    }
                }
        }
    }
}
