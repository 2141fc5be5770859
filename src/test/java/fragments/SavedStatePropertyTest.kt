/*
 * Checks that a property delegated to reifiedSavedStateProperty outlives its activity. It starts
 * at the lambda's default 0 and is set to 5. The first activity's state is then saved into a
 * Bundle, and a second activity created from that Bundle gives 5 to a new Holder.
 */
package fragments

import android.os.Bundle
import androidx.activity.ComponentActivity
import app.savedstate.reifiedSavedStateProperty
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SavedStatePropertyTest {
    class Holder(owner: ComponentActivity) {
        var count: Int by owner.reifiedSavedStateProperty { 0 }
    }

    @Test
    fun valueOutlivesTheActivityThroughItsSavedState() {
        val first = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        val holder = Holder(first.get())
        assertEquals(0, holder.count)
        holder.count = 5
        val state = Bundle()
        first.saveInstanceState(state)
        // setup(state) passes the saved Bundle into the new activity's creation, and the new
        // Holder reads its value from there.
        val second = Robolectric.buildActivity(ComponentActivity::class.java).setup(state)
        assertEquals(5, Holder(second.get()).count)
    }
}
