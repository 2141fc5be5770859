/*
 * Adapts three lambdas to TextWatcher, calling each from its matching method with the arguments
 * unchanged.
 */
package app.text

import android.text.Editable
import android.text.TextWatcher

/**
 * The constructor order is after, before, on. The before and on lambdas share a type, but they
 * receive (start, count, after) and (start, before, count) respectively.
 */
class CallbackTextWatcher(
    private val afterCallback: (Editable?) -> Unit,
    private val beforeCallback: (CharSequence?, Int, Int, Int) -> Unit,
    private val onCallback: (CharSequence?, Int, Int, Int) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeCallback(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onCallback(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        afterCallback(s)
    }
}
