/*
 * Extension functions attach a TextWatcher to a TextView through lambdas. addTextWatcher wires all
 * three callbacks via CallbackTextWatcher, while each single-callback helper uses an anonymous
 * watcher whose other methods do nothing. Every call adds a new watcher and returns it, so the
 * caller can later pass it to removeTextChangedListener; calling twice attaches two watchers.
 */
package app.text

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

fun TextView.addTextWatcher(
    beforeTextChanged: (CharSequence?, Int, Int, Int) -> Unit = { _, _, _, _ -> },
    onTextChanged: (CharSequence?, Int, Int, Int) -> Unit = { _, _, _, _ -> },
    afterTextChanged: (Editable?) -> Unit = {}
): TextWatcher {
    // Arguments are reordered to match CallbackTextWatcher's after, before, on constructor, and
    // any callback left out defaults to a no-op.
    val textWatcher = CallbackTextWatcher(afterTextChanged, beforeTextChanged, onTextChanged)
    this.addTextChangedListener(textWatcher)
    return textWatcher
}

fun TextView.addAfterTextChangedListener(onAfterTextChanged: (Editable?) -> Unit): TextWatcher {
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onAfterTextChanged(s)
        }
    }
    this.addTextChangedListener(textWatcher)
    return textWatcher
}

/**
 * This callback's Int arguments are start, count and after, unlike addOnTextChangedListener, whose
 * callback gets start, before and count.
 */
fun TextView.addBeforeTextChangedListener(onBeforeTextChanged: (CharSequence?, Int, Int, Int) -> Unit): TextWatcher {
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            onBeforeTextChanged(s, start, count, after)
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }
    this.addTextChangedListener(textWatcher)
    return textWatcher
}

fun TextView.addOnTextChangedListener(onTextChangedCallback: (CharSequence?, Int, Int, Int) -> Unit): TextWatcher {
    val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onTextChangedCallback(s, start, before, count)
        }
        override fun afterTextChanged(s: Editable?) {}
    }
    this.addTextChangedListener(textWatcher)
    return textWatcher
}
