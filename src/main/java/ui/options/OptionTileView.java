package ui.options;

import app.plotline.view.StyleResolver;
import app.plotline.view.ViewBinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.trigger2.AppResources;

import app.video.ViewUtils;

public class OptionTileView extends LinearLayout {

    /**
     * Views found by id in the inflated layout; container takes clicks and backgrounds, and
     * indicator is hidden when an image is shown.
     */
    public TextView indicator;
    public ImageView imageView;
    public TextView titleView;
    public LinearLayout container;

    /**
     * True when a non-empty image URL was given; it is set once, in the constructor.
     */
    public Boolean hasImage;

    /**
     * Receives the tapped tile's option id from the delayed task posted in onTileClick.
     */
    public interface Callback {
        void onSelected(String optionId);
    }

    /**
     * optionImageUrl must not be null, because isEmpty is called on it; imageSize is given in dp.
     */
    public OptionTileView(
            Context context,
            String optionId,
            String option,
            String optionImageUrl,
            int imageSize,
            Callback callback
    ) {
        super(context);

        // Inflates with this view as the root, so the findViewById calls below search the tile's
        // own children.
        View.inflate(getContext(), AppResources.LayoutNotifRes.optionTile, this);

        hasImage = !optionImageUrl.isEmpty();

        indicator = findViewById(AppResources.IdRes.optionIndicator);
        imageView = findViewById(AppResources.IdRes.optionImage);
        titleView = findViewById(AppResources.IdRes.optionText);
        container = findViewById(AppResources.IdRes.optionContainer);

        titleView.setText(option);
        
        // Gives the container a first card background from the text and border colors; the
        // setState("UNSELECTED") call at the end of the constructor replaces it.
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
            // The dp size is converted to pixels once and reused for both the Glide target and the
            // view height, which keeps the image box square.
            imageSize = (int) ViewUtils.dpToPx((float) imageSize);
            int cornerRadius = (int) ViewUtils.dpToPx(2);
            // override asks Glide for a square target of imageSize pixels, and fitCenter scales
            // the image to fit inside it without cropping; RoundedCorners then rounds it with a 2
            // dp radius converted to pixels.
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

            // Indicator is not needed
            indicator.setVisibility(View.GONE);
        } else {
            // No image: hide the image view and keep the indicator as the only selection mark.
            imageView.setVisibility(View.GONE);
        }

        // Applies the unselected look, which overwrites the container background set above.
        this.setState("UNSELECTED");

        // Only the container is clickable here, not the whole tile.
        container.setOnClickListener(v -> this.onTileClick(callback, optionId, v));

        ViewBinder.applyTouchFeedback(container, false);
    }

    /**
     * Switches to the selected look at once; nothing here switches back, and each click posts its
     * own delayed callback.
     */
    public final void onTileClick(Callback callback, String optionId, View v) {
        this.setState("SELECTED");

        // Report the selection after a short delay so the selected state is visible
        new Handler().postDelayed(() -> {
            callback.onSelected(optionId);
        }, 500);
    }

    /**
     * Any state other than "SELECTED" (compared case-sensitively) gets the unselected look, and a
     * null state throws on equals.
     */
    public void setState(String state) {
        final int textColor = StyleResolver.resolveColor(getContext(), StyleResolver.textColor, AppResources.ColorRes.textDefault);
        final int unselectedColor = StyleResolver.resolveColor(getContext(), StyleResolver.backgroundColor, AppResources.ColorRes.backgroundDefault);
        final int borderColor = StyleResolver.resolveColor(getContext(), StyleResolver.borderColor, AppResources.ColorRes.borderDefault);

        final Integer maxBorderRadius = StyleResolver.theme.maxBorderRadius;
        // If the theme highlight colors do not resolve, they fall back to the border default and
        // the text default.
        final int highlightColor = StyleResolver.resolveColor(getContext(), StyleResolver.theme.highlightColor, AppResources.ColorRes.borderDefault);
        final int selectedColor = StyleResolver.resolveColor(getContext(), StyleResolver.theme.highlightContrastColor, AppResources.ColorRes.textDefault);

        if (state.equals("SELECTED")) {
            // The selected indicator is tinted with the same contrast color that is used for the
            // title.
            indicator.setBackground(StyleResolver.tintedDrawable(getContext(), AppResources.DrawableRes.indicatorSelected, selectedColor));

            Drawable drawableSelected =
                    StyleResolver.cardBackground(getContext(), AppResources.DrawableRes.cardBackgroundSelected, highlightColor, 1, highlightColor, maxBorderRadius);
            // The selected branch draws the title in the contrast color.
            titleView.setTextColor(selectedColor);
            container.setBackground(drawableSelected);
        } else {
            // Change color of the text back
            titleView.setTextColor(textColor);

            // Draw border
            indicator.setBackground(StyleResolver.outlineDrawable(getContext(), AppResources.DrawableRes.indicatorOutline, textColor, 1));

            // The unselected card uses the theme background color, with the border color as its
            // outline.
            Drawable drawableUnSelected =
                    StyleResolver.cardBackground(getContext(), AppResources.DrawableRes.cardBackground, unselectedColor, 1, borderColor, maxBorderRadius);
            container.setBackground(drawableUnSelected);
        }
    }
}
