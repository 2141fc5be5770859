package app.plotline.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * The theme the app sets for the SDK's views, as JSON; apply merges the given keys over the
 * current theme and reads the colours, radii and sizes that the survey and option views use. A
 * colour the theme leaves out (or gives in a form Color.parseColor rejects) falls back to the
 * view's colour resource.
 */
public class StyleResolver {
    public static JSONObject values = new JSONObject();

    public static String backgroundColor;
    public static String primaryColor;
    public static String titleColor;
    public static String progressColor;
    public static String progressTrackColor;
    public static String buttonColor;
    public static String buttonTextColor;
    public static String textColor;
    public static String borderColor;
    public static String inputBorderColor;
    public static String inputBackgroundColor;
    public static String inputTextColor;
    public static int cornerRadius = 12;
    public static float progressTextSize = 12f;
    /** The submit buttons' width: -1 stretches them over the card, 0 wraps their text. */
    public static int buttonWidth = 0;
    public static Theme theme = new Theme();

    /** The highlight of a selected option and the radius cap of option cards. */
    public static class Theme {
        public String highlightColor;
        public String highlightContrastColor;
        public Integer maxBorderRadius;
    }

    /** The corner radius (dp) of buttons and inputs. */
    public static class ThemeRefs {
        public static int radius = 8;
    }

    public void apply(JSONObject json) {
        values = util.ViewUtils.mergeJson(values, json);
        backgroundColor = values.optString("backgroundColor", null);
        primaryColor = values.optString("primaryColor", null);
        titleColor = values.optString("titleColor", null);
        progressColor = values.optString("progressColor", null);
        progressTrackColor = values.optString("progressTrackColor", null);
        buttonColor = values.optString("buttonColor", null);
        buttonTextColor = values.optString("buttonTextColor", null);
        textColor = values.optString("textColor", null);
        borderColor = values.optString("borderColor", null);
        inputBorderColor = values.optString("inputBorderColor", null);
        inputBackgroundColor = values.optString("inputBackgroundColor", null);
        inputTextColor = values.optString("inputTextColor", null);
        cornerRadius = values.optInt("cornerRadius", cornerRadius);
        progressTextSize = (float) values.optDouble("progressTextSize", progressTextSize);
        buttonWidth = values.optInt("buttonWidth", buttonWidth);
        ThemeRefs.radius = values.optInt("buttonRadius", ThemeRefs.radius);
        theme.highlightColor = values.optString("highlightColor", null);
        theme.highlightContrastColor = values.optString("highlightContrastColor", null);
        theme.maxBorderRadius = values.has("maxBorderRadius") ? values.optInt("maxBorderRadius") : null;
    }

    public static boolean isValidColor(String color) {
        if (color == null || color.isEmpty()) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static int getColorValue(String color) {
        return isValidColor(color) ? Color.parseColor(color) : 0;
    }

    public static int resolveColor(Context context, String color, int colorRes) {
        return isValidColor(color) ? Color.parseColor(color) : context.getColor(colorRes);
    }

    /** The drawable resource, mutated, as the shape to recolour; a non-shape gives a new one. */
    public static GradientDrawable shape(Context context, int drawableRes) {
        Drawable drawable = context.getDrawable(drawableRes);
        if (drawable instanceof GradientDrawable) {
            return (GradientDrawable) drawable.mutate();
        }
        return new GradientDrawable();
    }

    public static Drawable tintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = context.getDrawable(drawableRes).mutate();
        drawable.setTint(color);
        return drawable;
    }

    public static Drawable outlineDrawable(Context context, int drawableRes, int color, int strokeDp) {
        GradientDrawable drawable = shape(context, drawableRes);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke((int) app.video.ViewUtils.dpToPx(strokeDp), color);
        return drawable;
    }

    public static Drawable createBorderBackground(Context context, int drawableRes, int fillColor, int strokeDp, int borderColor) {
        GradientDrawable drawable = shape(context, drawableRes);
        drawable.setColor(fillColor);
        drawable.setStroke((int) app.video.ViewUtils.dpToPx(strokeDp), borderColor);
        return drawable;
    }

    public static Drawable createBorderedBackground(Context context, int drawableRes, int borderColor, int strokeDp, int fillColor, int radiusDp) {
        GradientDrawable drawable = (GradientDrawable) createBorderBackground(context, drawableRes, fillColor, strokeDp, borderColor);
        drawable.setCornerRadius(app.video.ViewUtils.dpToPx(radiusDp));
        return drawable;
    }

    /** A filled shape; a positive stroke adds a border of the same colour. */
    public static Drawable createBackground(Context context, int drawableRes, int radiusDp, int fillColor, int strokeDp, int strokeColor) {
        GradientDrawable drawable = shape(context, drawableRes);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(app.video.ViewUtils.dpToPx(radiusDp));
        if (strokeDp > 0) {
            drawable.setStroke((int) app.video.ViewUtils.dpToPx(strokeDp), strokeColor);
        }
        return drawable;
    }

    /** The resource's own shape with its corners rounded by radiusDp. */
    public static Drawable createFilledBackground(Context context, int drawableRes, int radiusDp) {
        GradientDrawable drawable = shape(context, drawableRes);
        drawable.setCornerRadius(app.video.ViewUtils.dpToPx(radiusDp));
        return drawable;
    }

    /** A bordered card whose radius is the theme's cap, when one is set. */
    public static Drawable cardBackground(Context context, int drawableRes, int fillColor, int strokeDp, int borderColor, Integer maxRadiusDp) {
        GradientDrawable drawable = (GradientDrawable) createBorderBackground(context, drawableRes, fillColor, strokeDp, borderColor);
        if (maxRadiusDp != null) {
            drawable.setCornerRadius(app.video.ViewUtils.dpToPx(maxRadiusDp));
        }
        return drawable;
    }

    public static void setProgressColor(ProgressBar progressBar, int color) {
        progressBar.setProgressTintList(ColorStateList.valueOf(color));
    }

    public static void setProgressTrackColor(ProgressBar progressBar, int color) {
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    public static void tintCheckBox(CheckBox checkBox, int color) {
        checkBox.setButtonTintList(ColorStateList.valueOf(color));
    }
}
