/*
 * Holds what CoachmarkView reads: the element rect for the hole, the arrow width, the step's
 * colour, radius, position and layout, and the listener passed to the bound layout. The rect,
 * title and text are fixed at construction; the rest come from the chained setters.
 */
package coachmark;

import android.app.Activity;
import android.graphics.Rect;

import app.engagement.Step;
import app.trigger2.FlowManager;

/** What a coachmark shows: the element's rect, its title and text, the arrow and the step. */
public class CoachmarkBuilder {
    public final Rect rect;
    public final String title;
    public final String text;
    public int arrowWidth;
    public Step step;
    public Activity activity;
    public FlowManager.ActionListener listener;

    public CoachmarkBuilder(Rect rect, String title, String text) {
        this.rect = rect;
        this.title = title;
        this.text = text;
    }

    public static CoachmarkBuilder create(Rect rect, String title, String text) {
        return new CoachmarkBuilder(rect, title, text);
    }

    public CoachmarkBuilder setArrowWidth(int arrowWidthDp) {
        this.arrowWidth = arrowWidthDp;
        return this;
    }

    /**
     * The step must be set before a CoachmarkView is built, because its constructor reads
     * builder.step.
     */
    public CoachmarkBuilder setStep(Step step, Activity activity) {
        this.step = step;
        this.activity = activity;
        return this;
    }

    public CoachmarkBuilder setListener(FlowManager.ActionListener listener) {
        this.listener = listener;
        return this;
    }
}
