package view;

/**
 * Told when the stored widgets have changed.
 */
public interface WidgetData {
    void onWidgetsUpdated();
}
