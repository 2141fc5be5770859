/*
 * Picks the card class for the question at a given index by its type string, and holds the built
 * view for getView. Six type strings are recognised, and each card class receives the same
 * constructor arguments. Any other case leaves the view null, so callers must handle a null from
 * getView.
 */
package app.poll.view;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

import app.engagement.Question;
import callbacks.AnswerListener;

public class QuestionViewFactory {

  /**
   * Stays null after the no-argument constructor, when questions is null, when the entry is null,
   * or when the type matches no case.
   */
  public LinearLayout view;

  public QuestionViewFactory() {
  }

  public LinearLayout getView() {
    return this.view;
  }

  public QuestionViewFactory(Context context, Integer index, List<Question> questions, AnswerListener listener, Boolean hideRatingCount) {
    // The null checks cover only a null list and a null entry; an index outside the list still
    // makes get throw.
    if (questions != null && questions.get(index) != null) {
      String type = questions.get(index).type;
      // Switching on a null type string throws NullPointerException; an unrecognised type simply
      // leaves view unset.
      switch (type) {
        case "PROMPT":
          view = new PromptQuestionView(context, index, questions, listener, hideRatingCount);
          break;
        case "SCALE_NPS":
          view = new ScaleNpsQuestionView(context, index, questions, listener, hideRatingCount);
          break;
        case "SMILEY_RATING":
          view = new SmileyRatingQuestionView(context, index, questions, listener, hideRatingCount);
          break;
        case "MCQ_SINGLE_CHOICE":
          view = new SingleChoiceCard(context, index, questions, listener, hideRatingCount);
          break;
        case "MCQ_MULTIPLE_CHOICE":
          view = new MultiChoiceCard(context, index, questions, listener, hideRatingCount);
          break;
        case "TEXT":
          view = new TextInputCard(context, index, questions, listener, hideRatingCount);
          break;
      }
    }
  }
}
