/*
 * Static helpers for view layout, screen and window measurement, dp/px conversion, media loading,
 * user-template filling and cache file paths. Sizes come either from system display metrics or
 * from an activity's root view; the root-view lookups retry once through the SDK's current
 * activity and fall back to display metrics when anything throws. Media helpers build views sized
 * like their container and hand loading to Glide or the Lottie cache, and the callback loader
 * posts results to the main thread. The two template methods share one placeholder regex, and the
 * file helpers name files by SHA-256 hex.
 */
package app.video;

import app.engagement.ImageConfig;

import app.plotline.view.DebugLog;
import app.plotline.view.LottieCache;
import app.trigger2.CampaignTrigger;
import app.trigger2.PlotlineSdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public final class ViewUtils {

    /**
     * Returns the view's own params when they already carry margins, so edits change the view
     * directly. Other params are wrapped in a new, unattached copy. With no params, it builds from
     * getWidth/getHeight, which are 0 before layout.
     */
    public static ViewGroup.MarginLayoutParams getMarginLayoutParams(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                return (ViewGroup.MarginLayoutParams) lp;
            } else {
                return new ViewGroup.MarginLayoutParams(lp);
            }
        }
        return new ViewGroup.MarginLayoutParams(view.getWidth(), view.getHeight());
    }

    /**
     * Screen position plus measured size. For example, a view at (10, 20) measured 100x50 gives
     * the rect (10, 20, 110, 70).
     */
    public static RectF getViewRectOnScreen(View view) {
        final int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        return new RectF(
            viewLocation[0],
            viewLocation[1],
            viewLocation[0] + view.getMeasuredWidth(),
            viewLocation[1] + view.getMeasuredHeight()
        );
    }

    public static float getScreenHeightDp() {
        return pxToDp(getScreenHeight());
    }

    /**
     * On API 30+, when the current activity is in full-screen landscape, the width comes from the
     * window's current bounds. Otherwise, or after any exception, it comes from system display
     * metrics.
     */
    public static int getScreenWidth() {
        int width;
        try {
            Activity activity = PlotlineSdk.getInstance().getCurrentActivity();
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R && activity != null && app.plotline.view.ViewUtils.isFullScreenLandscape(activity)) {
                android.graphics.Rect screenSize = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
                width = screenSize.width();
            } else {
                width = Resources.getSystem().getDisplayMetrics().widthPixels;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
        }

        return width;
    }

    /**
     * Unlike the width, this height always comes from system display metrics, with no landscape
     * branch.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidthDp() {
        return pxToDp(getScreenWidth());
    }

    /**
     * Divides by density; 300 px at density 2.0 gives 150 dp.
     */
    public static float pxToDp(final float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }

    // 0 - end, 1 - center, 2 - start, 3 - top
    public static int toGravityCode(int gravity) {
        // Matches exact values only. A combined value such as START|TOP matches no case and goes
        // to the default below.
        switch (gravity) {
            case Gravity.START -> {
                return 2;
            }
            case Gravity.CENTER -> {
                return 1;
            }
            case Gravity.END -> {
                return 0;
            }
            case Gravity.TOP -> {
                return 3;
            }
            // BOTTOM shares code 1 with CENTER.
            case Gravity.BOTTOM -> {
                return 1;
            }
        }  //Default is center actually
        // Any unmatched gravity is logged and treated as center (1).
        DebugLog.logMessage("Gravity must have be CENTER, START, END, TOP or BOTTOM. Setting Default CENTER");
        return 1;
    }


    /**
     * Multiplies by density; 16 dp at density 2.75 gives 44.0 px, and callers truncate by casting
     * to int.
     */
    public static float dpToPx(final float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The view must already hold non-null FrameLayout.LayoutParams, or the cast or the field
     * writes throw. Width and height get the same value, so the view is square. Note that
     * setMargins takes left, top, right, bottom, while this method's own parameters run top,
     * right, bottom, left.
     */
    public static void setSizeAndMargins(View childView, int viewSize, int top, int right, int bottom, int left) {
        //General function to set size and margins of the button
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
        layoutParams.width = viewSize;
        layoutParams.height = viewSize;
        layoutParams.setMargins(left, top, right, bottom);
        childView.setLayoutParams(layoutParams);
    }

    /**
     * The float width is truncated by the cast. With no existing params, the height is taken from
     * getHeight, which is 0 before layout.
     */
    public static void setViewWidth(View view, final float width) {
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        if (viewLayoutParams == null) {
            viewLayoutParams = new ViewGroup.LayoutParams((int) width, view.getHeight());
        } else {
            viewLayoutParams.width = (int) width;
        }
        view.setLayoutParams(viewLayoutParams);
    }

    /**
     * setX positions the view through its translation relative to its left edge.
     */
    public static void setViewX(View view, int x) {
        view.setX(x);
    }

    /**
     * Context.getColor resolves the color against the context's theme and needs API 23 or newer.
     */
    public static int getColorCompat(Context context, @ColorRes int resId) {
        return context.getColor(resId);
    }

    /**
     * Matching is exact and case-sensitive. Unknown names fall to CENTER_CROP, while a null
     * scaleType throws from the string switch.
     */
    public static ScaleType toScaleType(ImageConfig imageConfig) {
        switch (imageConfig.scaleType) {
            case "FIT_XY":
                return ScaleType.FIT_XY;
            case "CENTER_INSIDE":
                return ScaleType.CENTER_INSIDE;
            case "CENTER":
                return ScaleType.CENTER;
            case "FIT_CENTER":
                return ScaleType.FIT_CENTER;
            case "FIT_END":
                return ScaleType.FIT_END;
            case "FIT_START":
                return ScaleType.FIT_START;
            case "CENTER_CROP":
                return ScaleType.CENTER_CROP;
            default:
                return ScaleType.CENTER_CROP;
        }
    }


    /**
     * Removes the listener from the view's current ViewTreeObserver.
     */
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(onGlobalLayoutListener);
    }


    /**
     * The fn argument counts retries. A width of 0 or less on the first call (fn 0) triggers one
     * retry with the SDK's current activity and fn 1. The second call returns its width as is,
     * even 0, so the recursion is at most one level deep.
     */
    public static int getRootViewWidth(Context context, int fn) {
        //This function returns the width of the root view
        try {
            Activity activity;

            if (context instanceof Activity) {
                activity = ((Activity) context);
            } else {
                // For non-activity contexts the activity comes from CampaignTrigger. A null result
                // makes the next line throw, which lands in the catch.
                activity = CampaignTrigger.getResumedActivity(context);
            }

            // getRootView climbs from the content view to the top of the hierarchy, so the width
            // includes the window decor and not just the content area.
            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

            int rootWidth = rootView.getWidth();

            if (rootWidth <= 0 && fn <= 0) {
                //Get any activity
                Activity activity1 = PlotlineSdk.getInstance().getCurrentActivity();
                return getRootViewWidth(activity1, fn + 1);
            }

            return rootWidth;

        } catch (Exception e) {
            // Any failure, such as a missing activity or window, falls back to the display-metrics
            // width.
            return getScreenWidth();
        }
    }

    /**
     * Same resolve, retry-once and fallback steps as getRootViewWidth, but reading the root view's
     * height. The fallback here is getScreenHeight.
     */
    public static int getWindowHeight(Context context, int fn) {
        // This function returns the window height of the device including decorView
        try {
            Activity activity;

            if (context instanceof Activity) {
                activity = ((Activity) context);
            } else {
                activity = CampaignTrigger.getResumedActivity(context);
            }

            View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();

            int rootHeight = rootView.getHeight();

            if (rootHeight <= 0 && fn <= 0) {
                //Get any activity
                Activity activity1 = PlotlineSdk.getInstance().getCurrentActivity();
                return getWindowHeight(activity1, fn + 1);
            }

            return rootHeight;

        } catch (Exception e) {
            return getScreenHeight();
        }
    }

    /**
     * Like getViewRectOnScreen, but the origin is the view's window rather than the whole screen.
     */
    public static RectF getViewRectInWindow(final View view) {
        final int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        return new RectF(
            viewLocation[0],
            viewLocation[1],
            viewLocation[0] + view.getMeasuredWidth(),
            viewLocation[1] + view.getMeasuredHeight()
        );
    }

    /**
     * Returns null for a null or empty URL. Otherwise it builds a square FrameLayout child with
     * the given gravity; the margins are passed to setMargins in left, top, right, bottom order.
     * The image is requested at original size with fitCenter through loadImage, and FIT_XY then
     * stretches it to the square.
     */
    public static ImageView createImageView(Context context, String imageUrl, int imageSize, int gravity, int gridImageMarginTop, int gridImageMarginRight, int gridImageMarginBottom, int gridImageMarginLeft) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }

        // Create a FrameLayout.LayoutParams object for the image view
        // Create an image view
        ImageView imageView = new ImageView(context);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        imageLayoutParams.gravity = gravity;
        imageLayoutParams.setMargins(gridImageMarginLeft, gridImageMarginTop, gridImageMarginRight, gridImageMarginBottom);
        imageView.setLayoutParams(imageLayoutParams);

        // Load the image with Glide
        ViewUtils.loadImage(imageUrl, context, imageView);

        imageView.setScaleType(ScaleType.FIT_XY);
        return imageView;
    }


    /**
     * Splits on dots, and fewer than two pieces gives null. The second-to-last piece is hashed and
     * the last piece becomes the extension. For example, "path/clip.mp4" splits into ["path/clip",
     * "mp4"], giving the hash of "path/clip" and the extension "mp4".
     */
    public static Pair<String, String> getHashedNameParts(String sourceString) {
        String[] elements = sourceString.split("\\.");

        if (elements.length < 2) {
            //Invalid URL
            return null;
        }

        //Select element 1 from last
        String fileNameHashed = sha256Hex(elements[elements.length - 2]);

        // Caps the hash at its last 64 characters.
        if (fileNameHashed.length() > 64) {
            fileNameHashed = fileNameHashed.substring(fileNameHashed.length() - 64);
        }

        String outputHash = fileNameHashed.trim().replaceAll("[/\\-:]", "");//remove /, - and :
        String outputExtension = elements[elements.length - 1];

        return Pair.create(outputHash, outputExtension);
    }

    /**
     * Hashes the bytes of the string in the platform default charset. Each byte is masked with
     * 0xff to read it as 0..255, then padded to two hex digits. For example, byte 0x0a gives "a",
     * which becomes "0a", and byte -1 gives "ff". It returns null only when SHA-256 is
     * unavailable.
     */
    public static String sha256Hex(String s) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] digest = messageDigest.digest(s.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            DebugLog.logException(e);
        }
        return null;
    }

    /**
     * Returns null for a null URL or one without a dot. Otherwise the path uses a fixed base name
     * in the files directory plus the URL's last dot-separated piece. Every URL with the same
     * extension therefore maps to the same path.
     */
    public static String getCachedFilePath(Context context, String imageUrl) {
        if (imageUrl == null) {
            return null;
        }
        String[] elements = imageUrl.split("\\.");
        if (elements.length < 2) {
            return null;
        }

        // Splitting again yields the same array, so this is elements[elements.length - 1].
        String extension = imageUrl.split("\\.")[elements.length - 1];
        return context.getFilesDir() + "/FCD9AHG11." + extension;
    }

    /**
     * Group 1 is the property name, matched lazily. Group 3 is the optional default: a quoted
     * string or an optional-minus integer or decimal. The whole result is null when any one
     * placeholder has neither a default nor a non-null user value, and also on any exception, such
     * as a null input or map. For example, "Hi {{ user.name }}!" with {name: "Ann"} gives "Hi
     * Ann!".
     */
    public static String fillUserTemplate(String input, Map<String, String> userFields) {
        try {
            // Regex pattern to match {{ user.<prop> }} with optional | default : "x" or a number
            Pattern pattern = Pattern.compile("\\{\\{\\s*user\\.(.*?)\\s*(\\|\\s*default\\s*:\\s*((?:\".*?\")|[-]?\\d+(\\.\\d+)?))?\\s*\\}\\}");
            Matcher matcher = pattern.matcher(input);

            StringBuffer sb = new StringBuffer();
            while (matcher.find()) {
                String propName = matcher.group(1).trim();  // e.g., "userName"
                String rawDefault = matcher.group(3);       // e.g., "Guest" or 123 or null
                String defaultValue = null;

                if (rawDefault != null) {
                    // Quoted defaults lose their surrounding quotes, while numeric defaults stay
                    // as their literal text.
                    if (rawDefault.startsWith("\"") && rawDefault.endsWith("\"")) {
                        // String literal default
                        defaultValue = rawDefault.substring(1, rawDefault.length() - 1);
                    } else {
                        // Could be numeric or unquoted literal, we'll keep as is
                        defaultValue = rawDefault;
                    }
                }

                // If no default and userFields doesn't have the value -> bail out early
                if (defaultValue == null && (!userFields.containsKey(propName) || userFields.get(propName) == null)) {
                    return null;
                }

                // A present key wins even when its value is null. For example, with {{ user.name |
                // default : "Guest" }} and the map {name: null}, this yields null, and the default
                // branch below inserts "Guest". An empty map yields "Guest" here directly.
                String valueToUse = userFields.containsKey(propName)
                    ? userFields.get(propName)
                    : defaultValue; // fallback to parsed default if any

                // If we have a final non-null value to put, insert it literally
                if (valueToUse != null) {
                    // quoteReplacement makes any $ or \ in the value literal instead of a group
                    // reference.
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(valueToUse));
                } else if (userFields.containsKey(propName) && userFields.get(propName) != null) {
                    // Prop has a value -> remove the placeholder
                    matcher.appendReplacement(sb, "");
                } else if (defaultValue != null) {
                    // Fallback to default value
                    matcher.appendReplacement(sb, Matcher.quoteReplacement(defaultValue));
                }
            }
            // Copies the text after the last placeholder.
            matcher.appendTail(sb);

            return sb.toString();
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    /**
     * Uses the same pattern as fillUserTemplate and returns the property names in order of
     * appearance, duplicates included. No matches give an empty list. On an exception, such as
     * null text, it returns whatever was collected before the failure.
     */
    public static List<String> extractUserPlaceholders(String text) {
        List<String> placeholders = new ArrayList<>();
        try {
            // Regex pattern to find {{ user.x }} or {{ user.x | default : "y" }}
            Pattern pattern = Pattern.compile("\\{\\{\\s*user\\.(.*?)\\s*(\\|\\s*default\\s*:\\s*((?:\".*?\")|[-]?\\d+(\\.\\d+)?))?\\s*\\}\\}");
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                String propName = matcher.group(1).trim(); // e.g., "name"
                placeholders.add(propName);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return placeholders;
    }



    /**
     * Does nothing when the layout, context, URL or scale type is null, or when the type is
     * neither "IMAGE" nor "LOTTIE". A null type throws inside the try and is only logged. Each
     * branch adds a child whose measured size copies the layout's own measured size.
     */
    public static void showMedia(Context context, FrameLayout layout, String animationUrl, ScaleType scaleType, String type, Float width, Float height) {
        if (layout == null || context == null || animationUrl == null || scaleType == null) {
            return;
        }

        try {
            switch (type) {
                case "IMAGE":
                    // Image view sized like the container
                    ReferenceImageView imageView = new ReferenceImageView(context);
                    imageView.setReferenceView(layout);
                    imageView.setScaleType(scaleType);
                    // Stops the image view from resizing its bounds to the drawable's aspect
                    // ratio, so the scale type alone decides how the image fits the
                    // container-sized view.
                    imageView.setAdjustViewBounds(false); // Important
                    ViewGroup.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageViewLayoutParams);

                    loadImageWithOptions(animationUrl, context, imageView, true);

                    layout.addView(imageView);
                    break;
                case "LOTTIE":
                    // Show Lottie Animation from Url
                    ReferenceLottieView lottieAnimationView = new ReferenceLottieView(context);
                    lottieAnimationView.setReferenceView(layout);

                    // A cached composition is applied at once; otherwise LottieCache loads the
                    // animation from the URL into the view.
                    LottieComposition composition = LottieCache.getInstance().getCached(animationUrl);
                    lottieAnimationView.setAdjustViewBounds(true);
                    if (composition != null) {
                        lottieAnimationView.setComposition(composition);
                    } else {
                        LottieCache.loadAnimationInto(context, lottieAnimationView, animationUrl);
                    }

                    lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);

                    ViewGroup.LayoutParams lottieParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    lottieAnimationView.setLayoutParams(lottieParams);

                    lottieAnimationView.setScaleType(scaleType);

                    // Add the LottieAnimationView to your view hierarchy
                    layout.addView(lottieAnimationView);
                    // Playback starts only after the view is in the hierarchy, and the repeat
                    // count set above keeps it looping.
                    lottieAnimationView.playAnimation();
                    break;
            }


        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }


    /**
     * With fullSize true, the request uses Glide's default sizing for the target view. With false,
     * SIZE_ORIGINAL plus fitCenter decodes at the source's own dimensions. Both requests time out
     * after 60000 ms. A null fullSize throws on unboxing, and that exception is only logged.
     */
    public static void loadImageWithOptions(String imageUrl, Context context, ImageView imageView, Boolean fullSize) {
        try {
            if (fullSize) {
                Glide.with(context).load(imageUrl).timeout(60000).into(imageView); // Use your Glide implementation
                return;
            }

            RequestBuilder<Drawable> request = Glide.with(context).load(imageUrl).timeout(60000);

            RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).fitCenter();
            request.apply(requestOptions).into(imageView); // Use your Glide implementation
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    public static void loadImage(String imageUrl, Context context, ImageView imageView) {
        loadImageWithOptions(imageUrl, context, imageView, false);
    }

    /**
     * Loads at original size with high priority and no target view; submit() starts the request
     * without binding it to an ImageView. Returning false from both listener methods lets Glide
     * continue its normal handling.
     */
    public static void loadImageWithCallback(String imageUrl, Context context, LoadCallback callback) {
        try {
            RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).fitCenter();

            Glide.with(context)
                .load(imageUrl)
                .apply(requestOptions)
                .priority(Priority.HIGH)
                .timeout(60000)
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Handle the failure case (e.g., show error)
                        if (callback != null) {
                            // Posting to the main looper runs the callback on the main thread,
                            // whatever thread the listener runs on.
                            new Handler(Looper.getMainLooper()).post(callback::onError);

                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Image loaded successfully
                        if (callback != null) {
                            new Handler(Looper.getMainLooper()).post(callback::onReady);
                        }
                        return false;
                    }
                })
                .submit();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public interface LoadCallback {
        void onReady();
        void onError();
    }


    /**
     * The padding array is in dp, ordered top, right, bottom, left, and applies only with exactly
     * four entries. A JSON error keeps whichever paddings were set before it. The rect is rejected
     * only when it lies wholly outside one padded edge, so a partial overlap still passes. For
     * example, a right padding of 16 dp at density 2 is 32 px; with a root width of 1080, a rect
     * whose left exceeds 1048 is rejected.
     */
    public static boolean isRectWithinBounds(Activity activity, RectF rect, JSONArray padding) {
        // Check if the RectF object is within the valid view bounds

        int realLeftPadding = 0;
        int realTopPadding = 0;
        int realRightPadding = 0;
        int realBottomPadding = 0;

        if (padding != null && padding.length() == 4) {
            //Convert padding to pixels, order: top, right, bottom, left

            try {
                realTopPadding = (int) dpToPx(padding.getInt(0));
                realRightPadding = (int) dpToPx(padding.getInt(1));
                realBottomPadding = (int) dpToPx(padding.getInt(2));
                realLeftPadding = (int) dpToPx(padding.getInt(3));
            } catch (JSONException e) {
                DebugLog.logException(e);
            }

        }

        if (rect.right < realLeftPadding) {
            return false;
        }
        if (rect.bottom < realTopPadding) {
            return false;
        }

        // The root width and window height are measured fresh on each call through the root-view
        // helpers.
        if (rect.left > getRootViewWidth(activity, 0) - realRightPadding) {
            return false;
        }
        if (rect.top > getWindowHeight(activity, 0) - realBottomPadding) {
            return false;
        }

        // If none of the conditions are met, the rectangle is within the view bounds
        return true;
    }

    /**
     * Starts from a floor of 1280x720 and raises the width and height separately across every AVC
     * decoder. The pair can therefore combine limits from different decoders. An exception returns
     * whatever maxima were reached so far.
     */
    public static Pair<Integer, Integer> getMaxVideoResolution() {
        int maxWidth = 1280;
        int maxHeight = 720;

        try {
            MediaCodecList mediaCodecs = new MediaCodecList(1); //All codecs
            for (MediaCodecInfo ci : mediaCodecs.getCodecInfos()) {
                if (!ci.isEncoder()) {
                    for (String type : ci.getSupportedTypes()) {
                        if (type.equalsIgnoreCase(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                            MediaCodecInfo.CodecCapabilities codecCapabilities = ci.getCapabilitiesForType(type);
                            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();

                            // getUpper is the largest width in the decoder's supported range.
                            if (videoCapabilities.getSupportedWidths().getUpper() >
                                maxWidth) {
                                maxWidth = videoCapabilities.getSupportedWidths().getUpper();
                            }
                            if (videoCapabilities.getSupportedHeights().getUpper() >
                                maxHeight) {
                                maxHeight = videoCapabilities.getSupportedHeights().getUpper();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }

        return new Pair<>(maxWidth, maxHeight);
    }

    /**
     * Returns null for a null or empty name, or when the storyVideos directory cannot be created.
     * The file name is the SHA-256 hex of the whole input, followed by its last dot-separated
     * extension.
     */
    public static String getStoryVideoFile(Context context, String fileNameEncoded) {
        // This method is used to get the file path for story videos in the app's private storage

        if (fileNameEncoded == null || fileNameEncoded.isEmpty()) {
            return null;
        }

        File videoDirectory = new File(context.getFilesDir(), "storyVideos");
        if (!videoDirectory.exists()) {
            // Create the directory if it doesn't exist
            if (!videoDirectory.mkdirs()) {
                return null;
            }
        }

        String fileName = sha256Hex(fileNameEncoded);
        String extension = getFileExtension(fileNameEncoded);

        return context.getFilesDir() + "/storyVideos/" + fileName + "." + extension;
    }


    /**
     * Returns the last dot-separated piece, so "clip.v2.mp4" gives "mp4". Because split drops
     * trailing empty strings, "name." splits into ["name"] and gives null, just as a name without
     * a dot does.
     */
    public static String getFileExtension(String fileName) {

        String[] elements = fileName.split("\\.");
        if (elements.length < 2) {
            return null;
        }

        return fileName.split("\\.")[elements.length - 1];
    }

    /**
     * setY positions the view through its translation relative to its top edge.
     */
    public static void setViewY(View view, int y) {
        view.setY(y);
    }

}
