package core.device

/**
 * Whether a time of day is inside a daily slot given as HHmm numbers; a slot whose end is before
 * its start runs over midnight.
 */
class TimeSlotChecker {
    fun isWithinSlot(end: Int, start: Int, hour: Int, minute: Int): Boolean {
        val now = hour * 100 + minute
        return if (start <= end) now in start..end else now >= start || now <= end
    }
}
