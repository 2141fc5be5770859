package app.view;

/**
 * The SDK's view and JSON helpers under the name some callers use.
 */
public class ViewUtils extends util.ViewUtils {
}
