package accessibility

/** The text a screen reader says for an element. */
data class Accessibility(val text: String)
