package callbacks;

import java.util.List;

/**
 * Receives a survey card's answer: the question's id, its index, whether it was skipped, and the
 * answers (option ids, a scale label or the entered text).
 */
public interface AnswerListener {
    void onAnswer(String questionId, Integer index, boolean skipped, List<String> answers);
}
