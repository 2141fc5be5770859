/*
 * Gathers Android resource identifiers into one table of public static int fields, grouped into
 * nested classes by resource kind. Each group holds fixed hexadecimal literals, fields copied from
 * the generated R class (R.color, R.drawable, R.id, R.layout, R.style, R.anim, R.array), or both.
 * Code elsewhere reads these fields instead of R; in this document PlotlinePush reads
 * DrawableRes.drawableSlotC as its fallback small notification icon. None of the fields is final,
 * so each read happens at run time against this class, and a field assigned by any code changes
 * the value every later reader sees.
 */
package app.trigger2;

/**
 * Declares no fields or methods of its own and only contains the nested groups, so every lookup is
 * written as AppResources.Group.field.
 */
public final class AppResources {
    /**
     * Holds seven literal values and no R references, so they stay fixed whatever the generated R
     * class contains; changing one means editing it here.
     */
    public static final class AttrRes {
        public static int attrSlotA = 0x7f010032;
        public static int attrSlotB = 0x7f010033;
        public static int attrSlotC = 0x7f010034;
        public static int attrSlotD = 0x7f010035;
        public static int attrSlotE = 0x7f010036;
        public static int attrSlotF = 0x7f010037;
        public static int attrSlotG = 0x7f010038;
    }
    /**
     * Holds only three literal slots; the R.layout references for the story and question screens
     * are in LayoutNotifRes instead.
     */
    public static final class LayoutRes {
        public static int layoutSlotA = 0x7f030001;
        public static int layoutSlotB = 0x7f030002;
        public static int layoutSlotC = 0x7f030003;
    }
    /**
     * Starts with literal slots A to Q and then switches to R.color aliases; the two kinds follow
     * different rules, since only the aliases track what the generated R class holds.
     */
    public static final class ColorRes {
        public static int colorSlotA = 0x7f06003a;
        public static int colorSlotB = 0x7f0603c4;
        public static int colorSlotC = 0x7f0603c5;
        public static int colorSlotD = 0x7f0603c6;
        public static int colorSlotE = 0x7f0603c7;
        public static int colorSlotF = 0x7f0603c8;
        public static int colorSlotG = 0x7f0603c9;
        public static int colorSlotH = 0x7f0603ca;
        public static int colorSlotI = 0x7f0603cb;
        public static int colorSlotJ = 0x7f0603cc;
        public static int colorSlotK = 0x7f0603cd;
        public static int colorSlotL = 0x7f0603ce;
        public static int colorSlotM = 0x7f0603cf;
        public static int colorSlotN = 0x7f0603d0;
        public static int colorSlotO = 0x7f0603d1;
        public static int colorSlotP = 0x7f0603d2;
        public static int colorSlotQ = 0x7f0603e5;
        /**
         * From here each field takes its value from the R.color field it names when the class is
         * initialised, so it always matches that generated identifier.
         */
        public static int backgroundDefault = com.example.sbi_capital_securities.R.color.backgroundDefault;
        public static int borderDefault = com.example.sbi_capital_securities.R.color.borderDefault;
        public static int textDefault = com.example.sbi_capital_securities.R.color.textDefault;
        /**
         * The colorX names and the defaultX names further down are separate R.color entries, for
         * example backgroundDefault and defaultBackground, or colorButtonBackground and
         * defaultButton; swapping one for its look-alike changes which colour resource is used.
         */
        public static int colorCard = com.example.sbi_capital_securities.R.color.colorCard;
        public static int colorIcon = com.example.sbi_capital_securities.R.color.colorIcon;
        public static int colorTitle = com.example.sbi_capital_securities.R.color.colorTitle;
        public static int colorProgressBackground = com.example.sbi_capital_securities.R.color.colorProgressBackground;
        public static int colorProgressForeground = com.example.sbi_capital_securities.R.color.colorProgressForeground;
        public static int colorButtonBackground = com.example.sbi_capital_securities.R.color.colorButtonBackground;
        public static int colorButtonText = com.example.sbi_capital_securities.R.color.colorButtonText;
        public static int colorOptionText = com.example.sbi_capital_securities.R.color.colorOptionText;
        public static int colorOptionFill = com.example.sbi_capital_securities.R.color.colorOptionFill;
        public static int colorOptionBorder = com.example.sbi_capital_securities.R.color.colorOptionBorder;
        public static int defaultBackground = com.example.sbi_capital_securities.R.color.defaultBackground;
        public static int defaultPrimary = com.example.sbi_capital_securities.R.color.defaultPrimary;
        public static int defaultTitle = com.example.sbi_capital_securities.R.color.defaultTitle;
        public static int defaultProgress = com.example.sbi_capital_securities.R.color.defaultProgress;
        public static int defaultProgressTrack = com.example.sbi_capital_securities.R.color.defaultProgressTrack;
        public static int defaultButton = com.example.sbi_capital_securities.R.color.defaultButton;
        public static int defaultButtonText = com.example.sbi_capital_securities.R.color.defaultButtonText;
        public static int defaultInputBorder = com.example.sbi_capital_securities.R.color.defaultInputBorder;
        public static int defaultInputBackground = com.example.sbi_capital_securities.R.color.defaultInputBackground;
        public static int defaultInputText = com.example.sbi_capital_securities.R.color.defaultInputText;
    }
    /**
     * Six literal dimension slots and no R references.
     */
    public static final class DimenRes {
        public static int dimenSlotA = 0x7f070494;
        public static int dimenSlotB = 0x7f070495;
        public static int dimenSlotC = 0x7f070496;
        public static int dimenSlotD = 0x7f070497;
        public static int dimenSlotE = 0x7f070498;
        public static int dimenSlotF = 0x7f070499;
    }
    /**
     * Lists a U-suffixed group of literal slots first, then an A to Z group of literals, then
     * aliases of R.drawable from buttonBackground onwards.
     */
    public static final class DrawableRes {
        public static int drawableSlotAU = 0x7f080144;
        public static int drawableSlotBU = 0x7f080145;
        public static int drawableSlotCU = 0x7f080146;
        public static int drawableSlotDU = 0x7f080147;
        public static int drawableSlotA = 0x7f080087;
        public static int drawableSlotB = 0x7f0800c6;
        /**
         * PlotlinePush.displayNotification passes this value to setSmallIcon whenever no non-zero
         * small icon is stored; drawableSlotCU above is a different field with a different value.
         */
        public static int drawableSlotC = 0x7f0800c7;
        public static int drawableSlotD = 0x7f08012d;
        public static int drawableSlotE = 0x7f08012e;
        public static int drawableSlotF = 0x7f08012f;
        public static int drawableSlotG = 0x7f080130;
        public static int drawableSlotH = 0x7f080131;
        public static int drawableSlotI = 0x7f080132;
        public static int drawableSlotJ = 0x7f080133;
        public static int drawableSlotK = 0x7f080134;
        public static int drawableSlotL = 0x7f080135;
        public static int drawableSlotM = 0x7f080136;
        public static int drawableSlotN = 0x7f080137;
        public static int drawableSlotO = 0x7f080138;
        public static int drawableSlotP = 0x7f080139;
        public static int drawableSlotQ = 0x7f08013a;
        public static int drawableSlotR = 0x7f08013b;
        public static int drawableSlotS = 0x7f08013c;
        public static int drawableSlotT = 0x7f08013d;
        public static int drawableSlotU = 0x7f08013e;
        public static int drawableSlotV = 0x7f08013f;
        public static int drawableSlotW = 0x7f080140;
        public static int drawableSlotX = 0x7f080141;
        public static int drawableSlotY = 0x7f080142;
        public static int drawableSlotZ = 0x7f080143;
        /**
         * buttonBackground and drawableButtonBackground copy two different R.drawable entries, as
         * do cardBackground and cardBackgroundSelected.
         */
        public static int buttonBackground = com.example.sbi_capital_securities.R.drawable.button_background;
        public static int drawableButtonBackground = com.example.sbi_capital_securities.R.drawable.drawable_button_background;
        public static int cardBackground = com.example.sbi_capital_securities.R.drawable.card_background;
        public static int cardBackgroundSelected = com.example.sbi_capital_securities.R.drawable.card_background_selected;
        public static int closeIcon = com.example.sbi_capital_securities.R.drawable.close_icon;
        public static int drawableSkipIcon = com.example.sbi_capital_securities.R.drawable.drawable_skip_icon;
        /**
         * The option backgrounds come in three positions (first, middle, last), each with a plain
         * and a selected drawable, six in all, plus drawableOptionsBackground for the surrounding
         * container.
         */
        public static int drawableOptionFirst = com.example.sbi_capital_securities.R.drawable.drawable_option_first;
        public static int drawableOptionMiddle = com.example.sbi_capital_securities.R.drawable.drawable_option_middle;
        public static int drawableOptionLast = com.example.sbi_capital_securities.R.drawable.drawable_option_last;
        public static int drawableOptionFirstSelected = com.example.sbi_capital_securities.R.drawable.drawable_option_first_selected;
        public static int drawableOptionMiddleSelected = com.example.sbi_capital_securities.R.drawable.drawable_option_middle_selected;
        public static int drawableOptionLastSelected = com.example.sbi_capital_securities.R.drawable.drawable_option_last_selected;
        public static int drawableOptionsBackground = com.example.sbi_capital_securities.R.drawable.drawable_options_background;
        /**
         * Three separate indicator drawables: a dot, an outline and a selected form.
         */
        public static int indicatorDot = com.example.sbi_capital_securities.R.drawable.indicator_dot;
        public static int indicatorOutline = com.example.sbi_capital_securities.R.drawable.indicator_outline;
        public static int indicatorSelected = com.example.sbi_capital_securities.R.drawable.indicator_selected;
        public static int inputBackground = com.example.sbi_capital_securities.R.drawable.input_background;
    }
    /**
     * Holds 26 U-suffixed literal ids and 26 lettered literal ids, followed by R.id aliases for
     * the story, option, question and id-prefixed prompt and scale views.
     */
    public static final class IdRes {
        public static int idSlotAU = 0x7f090251;
        public static int idSlotBU = 0x7f090252;
        public static int idSlotCU = 0x7f090253;
        public static int idSlotDU = 0x7f090254;
        public static int idSlotEU = 0x7f090255;
        public static int idSlotFU = 0x7f090256;
        public static int idSlotGU = 0x7f090257;
        public static int idSlotHU = 0x7f090258;
        public static int idSlotIU = 0x7f090259;
        public static int idSlotJU = 0x7f090265;
        public static int idSlotKU = 0x7f090267;
        public static int idSlotLU = 0x7f090268;
        public static int idSlotMU = 0x7f09026a;
        public static int idSlotNU = 0x7f09026b;
        public static int idSlotOU = 0x7f09026d;
        public static int idSlotPU = 0x7f0902ce;
        public static int idSlotQU = 0x7f0902cf;
        public static int idSlotRU = 0x7f0902d0;
        public static int idSlotSU = 0x7f0902d1;
        public static int idSlotTU = 0x7f0902d2;
        public static int idSlotUU = 0x7f0902d6;
        public static int idSlotVU = 0x7f090307;
        public static int idSlotWU = 0x7f090308;
        public static int idSlotXU = 0x7f090309;
        public static int idSlotYU = 0x7f090328;
        public static int idSlotZU = 0x7f090348;
        public static int idSlotA = 0x7f09008a;
        public static int idSlotB = 0x7f0900ba;
        public static int idSlotC = 0x7f0900c7;
        public static int idSlotD = 0x7f0900d2;
        public static int idSlotE = 0x7f0900f3;
        public static int idSlotF = 0x7f09012e;
        public static int idSlotG = 0x7f09012f;
        public static int idSlotH = 0x7f090130;
        public static int idSlotI = 0x7f09013a;
        public static int idSlotJ = 0x7f09015d;
        public static int idSlotK = 0x7f090196;
        public static int idSlotL = 0x7f0901a0;
        public static int idSlotM = 0x7f0901ae;
        public static int idSlotN = 0x7f0901b1;
        public static int idSlotO = 0x7f0901b3;
        public static int idSlotP = 0x7f0901b4;
        public static int idSlotQ = 0x7f0901b6;
        public static int idSlotR = 0x7f0901b8;
        public static int idSlotS = 0x7f0901c0;
        public static int idSlotT = 0x7f0901e5;
        public static int idSlotU = 0x7f09023a;
        public static int idSlotV = 0x7f09023b;
        public static int idSlotW = 0x7f09023c;
        public static int idSlotX = 0x7f09023d;
        public static int idSlotY = 0x7f09023e;
        public static int idSlotZ = 0x7f090240;
        /**
         * Story screen view ids start here; each copies the R.id field with the same name.
         */
        public static int storyCtaContainer = com.example.sbi_capital_securities.R.id.storyCtaContainer;
        public static int storyPager = com.example.sbi_capital_securities.R.id.storyPager;
        public static int storyAvatar = com.example.sbi_capital_securities.R.id.storyAvatar;
        public static int storyTitle = com.example.sbi_capital_securities.R.id.storyTitle;
        public static int storyClose = com.example.sbi_capital_securities.R.id.storyClose;
        public static int storyProgressContainer = com.example.sbi_capital_securities.R.id.storyProgressContainer;
        public static int storyLoader = com.example.sbi_capital_securities.R.id.storyLoader;
        /**
         * Shares its name with LayoutNotifRes.storySlideImage, but this one copies R.id and that
         * one copies R.layout, so the nested class name must be kept when referring to either.
         */
        public static int storySlideImage = com.example.sbi_capital_securities.R.id.storySlideImage;
        public static int storyVideoContainer = com.example.sbi_capital_securities.R.id.storyVideoContainer;
        public static int pageContainer = com.example.sbi_capital_securities.R.id.pageContainer;
        public static int optionIndicator = com.example.sbi_capital_securities.R.id.optionIndicator;
        public static int optionImage = com.example.sbi_capital_securities.R.id.optionImage;
        public static int optionText = com.example.sbi_capital_securities.R.id.optionText;
        public static int optionContainer = com.example.sbi_capital_securities.R.id.optionContainer;
        public static int singleChoiceContainer = com.example.sbi_capital_securities.R.id.singleChoiceContainer;
        public static int multiChoiceContainer = com.example.sbi_capital_securities.R.id.multiChoiceContainer;
        public static int textInputContainer = com.example.sbi_capital_securities.R.id.textInputContainer;
        public static int closeButton = com.example.sbi_capital_securities.R.id.closeButton;
        /**
         * questionImage, questionTitle, progressBar and submitButton here are different R.id
         * entries from idQuestionImage, idTitleText, idProgressBar and idSubmitButton below;
         * passing one where the other is meant targets a different view id.
         */
        public static int questionImage = com.example.sbi_capital_securities.R.id.questionImage;
        public static int animationContainer = com.example.sbi_capital_securities.R.id.animationContainer;
        public static int animationView = com.example.sbi_capital_securities.R.id.animationView;
        public static int questionTitle = com.example.sbi_capital_securities.R.id.questionTitle;
        public static int questionDescription = com.example.sbi_capital_securities.R.id.questionDescription;
        public static int optionsContainer = com.example.sbi_capital_securities.R.id.optionsContainer;
        public static int progressBar = com.example.sbi_capital_securities.R.id.progressBar;
        public static int progressText = com.example.sbi_capital_securities.R.id.progressText;
        public static int submitButton = com.example.sbi_capital_securities.R.id.submitButton;
        public static int answerInput = com.example.sbi_capital_securities.R.id.answerInput;
        /**
         * The id-prefixed group covers the prompt and scale cards, the skip button, the animation
         * container and view, the status text and the left and right label rows.
         */
        public static int idPromptCard = com.example.sbi_capital_securities.R.id.idPromptCard;
        public static int idScaleCard = com.example.sbi_capital_securities.R.id.idScaleCard;
        public static int idSkipButton = com.example.sbi_capital_securities.R.id.idSkipButton;
        public static int idQuestionImage = com.example.sbi_capital_securities.R.id.idQuestionImage;
        public static int idLottieContainer = com.example.sbi_capital_securities.R.id.idLottieContainer;
        public static int idLottieView = com.example.sbi_capital_securities.R.id.idLottieView;
        public static int idTitleText = com.example.sbi_capital_securities.R.id.idTitleText;
        public static int idDescriptionText = com.example.sbi_capital_securities.R.id.idDescriptionText;
        public static int idProgressBar = com.example.sbi_capital_securities.R.id.idProgressBar;
        public static int idStatusText = com.example.sbi_capital_securities.R.id.idStatusText;
        public static int idSubmitButton = com.example.sbi_capital_securities.R.id.idSubmitButton;
        public static int idOptionsRow = com.example.sbi_capital_securities.R.id.idOptionsRow;
        public static int idLabelsRow = com.example.sbi_capital_securities.R.id.idLabelsRow;
        public static int idLeftLabel = com.example.sbi_capital_securities.R.id.idLeftLabel;
        public static int idRightLabel = com.example.sbi_capital_securities.R.id.idRightLabel;
    }
    /**
     * Two literal boolean slots and no R references.
     */
    public static final class BoolRes {
        public static int boolSlotA = 0x7f0a004c;
        public static int boolSlotB = 0x7f0a004d;
    }
    /**
     * Besides 23 literal slots A to W, this group holds every R.layout alias in the table: story
     * dialog and slides, carousel page, option tile and item, the choice and text input layouts,
     * and the prompt and scale question layouts.
     */
    public static final class LayoutNotifRes {
        public static int layoutNotifSlotA = 0x7f0c001e;
        public static int layoutNotifSlotB = 0x7f0c00e1;
        public static int layoutNotifSlotC = 0x7f0c00e2;
        public static int layoutNotifSlotD = 0x7f0c00e3;
        public static int layoutNotifSlotE = 0x7f0c00e4;
        public static int layoutNotifSlotF = 0x7f0c00e5;
        public static int layoutNotifSlotG = 0x7f0c00e6;
        public static int layoutNotifSlotH = 0x7f0c00e7;
        public static int layoutNotifSlotI = 0x7f0c00e8;
        public static int layoutNotifSlotJ = 0x7f0c00e9;
        public static int layoutNotifSlotK = 0x7f0c00ea;
        public static int layoutNotifSlotL = 0x7f0c00eb;
        public static int layoutNotifSlotM = 0x7f0c00ec;
        public static int layoutNotifSlotN = 0x7f0c00ed;
        public static int layoutNotifSlotO = 0x7f0c00ee;
        public static int layoutNotifSlotP = 0x7f0c00ef;
        public static int layoutNotifSlotQ = 0x7f0c00f0;
        public static int layoutNotifSlotR = 0x7f0c00f1;
        public static int layoutNotifSlotS = 0x7f0c00f2;
        public static int layoutNotifSlotT = 0x7f0c00f3;
        public static int layoutNotifSlotU = 0x7f0c00f4;
        public static int layoutNotifSlotV = 0x7f0c00f5;
        public static int layoutNotifSlotW = 0x7f0c00f6;
        /**
         * Each field from here copies the R.layout field it names; see IdRes.storySlideImage for
         * the same name used with R.id.
         */
        public static int storyDialog = com.example.sbi_capital_securities.R.layout.story_dialog;
        public static int storySlideImage = com.example.sbi_capital_securities.R.layout.story_slide_image;
        public static int storySlideVideo = com.example.sbi_capital_securities.R.layout.story_slide_video;
        public static int carouselPage = com.example.sbi_capital_securities.R.layout.carousel_page;
        public static int optionTile = com.example.sbi_capital_securities.R.layout.option_tile;
        public static int optionItem = com.example.sbi_capital_securities.R.layout.option_item;
        public static int singleChoiceLayout = com.example.sbi_capital_securities.R.layout.single_choice_layout;
        public static int multiChoiceLayout = com.example.sbi_capital_securities.R.layout.multi_choice_layout;
        public static int textInputLayout = com.example.sbi_capital_securities.R.layout.text_input_layout;
        public static int layoutPromptQuestion = com.example.sbi_capital_securities.R.layout.layout_prompt_question;
        public static int layoutScaleQuestion = com.example.sbi_capital_securities.R.layout.layout_scale_question;
    }
    /**
     * Fifteen literal string slots A to O and no R references.
     */
    public static final class StringRes {
        public static int stringSlotA = 0x7f13012f;
        public static int stringSlotB = 0x7f130557;
        public static int stringSlotC = 0x7f130558;
        public static int stringSlotD = 0x7f130559;
        public static int stringSlotE = 0x7f13055a;
        public static int stringSlotF = 0x7f13055b;
        public static int stringSlotG = 0x7f13055c;
        public static int stringSlotH = 0x7f13055d;
        public static int stringSlotI = 0x7f13055e;
        public static int stringSlotJ = 0x7f13055f;
        public static int stringSlotK = 0x7f130560;
        public static int stringSlotL = 0x7f130561;
        public static int stringSlotM = 0x7f130562;
        public static int stringSlotN = 0x7f130563;
        public static int stringSlotO = 0x7f130564;
    }
    /**
     * Only R.style aliases and no literals: two themes and two window animation styles.
     */
    public static final class StyleRes {
        public static int dialogTheme = com.example.sbi_capital_securities.R.style.dialogTheme;
        public static int storyDialogTheme = com.example.sbi_capital_securities.R.style.storyDialogTheme;
        public static int startWindowAnimation = com.example.sbi_capital_securities.R.style.startWindowAnimation;
        public static int endWindowAnimation = com.example.sbi_capital_securities.R.style.endWindowAnimation;
    }
    /**
     * A single R.anim alias; no literal slots.
     */
    public static final class AnimRes {
        public static int storyEnter = com.example.sbi_capital_securities.R.anim.story_enter;
    }
    /**
     * A single R.array reference, copied from the generated R class like the other aliases.
     */
    public static final class ArrayIds {
        public static int fontProviderCerts = com.example.sbi_capital_securities.R.array.fontProviderCerts;
    }
}
