/*
 * Builds one multi-select option row: a title, an optional Glide-loaded image, and a checkbox that
 * is hidden when an image is shown. Selection lives in the selected field, and every route that
 * changes it (the constructor, container clicks and checkbox changes) goes through setIsSelected,
 * which repaints the row and then calls the listener's check. Because setIsSelected also sets the
 * checkbox, a changed value fires the checkbox listener and re-enters setIsSelected once with the
 * same value. isSelected reports the field, not View's own selected flag.
 */
package ui.options;

import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;

import app.poll.view.MultiChoiceCard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.trigger2.AppResources;

import app.video.ViewUtils;

public class OptionView extends LinearLayout {

    /**
     * Returned by getOptionId, so the owner can tell which row changed.
     */
    public String optionId;
    /**
     * Called through check at the end of every setIsSelected call; it may be null.
     */
    public MultiChoiceCard.SelectionCallback listener;

    public CheckBox checkBox;
    public ImageView imageView;
    public TextView titleView;
    public LinearLayout container;

    /**
     * Boxed. It is set to false in the constructor and unboxed by isSelected and by the branch in
     * setIsSelected, so null must never be stored here.
     */
    public Boolean selected;
    public Boolean hasImage = false;

    /**
     * listener is stored before setIsSelected runs, so it receives one check call during
     * construction; optionImageUrl must not be null.
     */
    public OptionView(
            Context context,
            String optionId,
            String option,
            String optionImageUrl,
            int imageSize,
            MultiChoiceCard.SelectionCallback listener
    ) {
        super(context);

        this.optionId = optionId;
        this.selected = false;
        this.listener = listener;

        // Inflates with this view as the root, so the lookups below find the row's own children.
        View.inflate(getContext(), AppResources.LayoutNotifRes.optionItem, this);

        hasImage = !optionImageUrl.isEmpty();

        checkBox  = findViewById(AppResources.IdRes.optionIndicator);
        imageView = findViewById(AppResources.IdRes.optionImage);
        titleView = findViewById(AppResources.IdRes.optionText);
        container = findViewById(AppResources.IdRes.optionContainer);

        titleView.setText(option);

        // This first background is replaced when setIsSelected runs later in the constructor.
        if (container != null) {
            final int color =
                    StyleResolver.resolveColor(getContext(), StyleResolver.textColor, AppResources.ColorRes.textDefault);
            final int borderColor =
                    StyleResolver.resolveColor(getContext(), StyleResolver.borderColor, AppResources.ColorRes.borderDefault);
            final Integer maxBorderRadius = StyleResolver.theme.maxBorderRadius;
            Drawable drawable =
                    StyleResolver.cardBackground(getContext(), AppResources.DrawableRes.cardBackground, color, 1, borderColor, maxBorderRadius);
            container.setBackground(drawable);
        }

        final int color = StyleResolver.resolveColor(getContext(), StyleResolver.textColor, AppResources.ColorRes.textDefault);

        ViewBinder.styleText(titleView, option, color, "TEXT_TYPE_OPTION_TEXT");

        if (hasImage) {
            // The pixel size drives both the square Glide target and the view height, keeping the
            // image box 1:1.
            imageSize = (int) ViewUtils.dpToPx((float) imageSize);
            int cornerRadius = (int) ViewUtils.dpToPx(2);
            RequestOptions options = new RequestOptions()
                    .override(imageSize)
                    .fitCenter();
            RoundedCorners roundedCorners = new RoundedCorners(cornerRadius);


            Glide
                .with(context)
                .load(optionImageUrl)
                .apply(options)
                .transform(roundedCorners)
                .into(imageView);

            // Set 1:1 aspect
            imageView.getLayoutParams().height = imageSize;

            // Checkbox is not needed
            checkBox.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Runs before the checkbox listener is registered, so setChecked(false) here cannot
        // re-enter this method.
        setIsSelected(selected);

        // registers events for both the card and the checkbox
        container.setOnClickListener(v -> this.toggleSelection(v));
        // Trace: a card tap runs toggleSelection, which calls setIsSelected(true); its
        // checkBox.setChecked(true) is a change, so it fires onCheckChanged and then
        // setIsSelected(true) again, whose setChecked(true) changes nothing and stops there, so
        // check runs twice. A direct checkbox tap enters setIsSelected once and calls check once.
        checkBox.setOnCheckedChangeListener((cb, isChecked) -> this.onCheckChanged(cb, isChecked));

        ViewBinder.applyTouchFeedback(container, false);
    }

    /**
     * Works in the image layout too, where the hidden checkbox still follows the field.
     */
    public final void toggleSelection(View v) {
        // Toggle the selected state
        this.setIsSelected(!selected);
    }

    public final void onCheckChanged(CompoundButton v, boolean isChecked) {
        // Follow the checkbox state
        this.setIsSelected(isChecked);
    }

    public String getOptionId() {
        return this.optionId;
    }

    /**
     * Returns the field kept by setIsSelected; calling View.setSelected does not change this
     * result.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * v is unboxed by the branch below, so passing null throws; the field is assigned first, so
     * re-entry through the checkbox sees the new value.
     */
    public void setIsSelected(Boolean v) {
        selected = v;

        final int textColor = StyleResolver.resolveColor(getContext(), StyleResolver.textColor, AppResources.ColorRes.textDefault);
        final int unselectedColor = StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.backgroundDefault);
        final int borderColor = StyleResolver.resolveColor(getContext(), StyleResolver.borderColor, AppResources.ColorRes.borderDefault);

        // If the theme highlight colors do not resolve, they fall back to the border default and
        // the text default.
        final int highlightColor = StyleResolver.resolveColor(getContext(), StyleResolver.theme.highlightColor, AppResources.ColorRes.borderDefault);
        final Integer maxBorderRadius = StyleResolver.theme.maxBorderRadius;
        final int highlightContrastColor = StyleResolver.resolveColor(getContext(), StyleResolver.theme.highlightContrastColor, AppResources.ColorRes.textDefault);

        // The selected branch draws the title in the contrast color.
        if (selected) {
            // If selected, check the box
            checkBox.setChecked(true);

            // switch card background color
            Drawable drawableSelected =
                    StyleResolver.cardBackground(getContext(), AppResources.DrawableRes.cardBackgroundSelected, highlightColor, 1, highlightColor, maxBorderRadius);
            // Selected look: highlight-colored card, with the title and checkbox tinted in the
            // contrast color.
            container.setBackground(drawableSelected);
            titleView.setTextColor(highlightContrastColor);

            // Tint the checkbox
            StyleResolver.tintCheckBox(checkBox, highlightContrastColor);
        } else {
            // If not selected, update the state
            checkBox.setChecked(false);

            // Reset the title color
            titleView.setTextColor(textColor);

            // Restore the unselected card background
            Drawable drawableUnSelected =
                    StyleResolver.cardBackground(getContext(), AppResources.DrawableRes.cardBackground, unselectedColor, 1, borderColor, maxBorderRadius);
            // Unselected look: theme background card with the border color, and the title and
            // checkbox in the text color.
            container.setBackground(drawableUnSelected);

            // Tint the checkbox
            StyleResolver.tintCheckBox(checkBox, textColor);
        }

        // Runs after repainting, so the listener sees the new state through isSelected.
        if (listener != null) {
            listener.check();
        }
    }
}
