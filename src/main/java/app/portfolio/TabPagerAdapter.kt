/*
 * Supplies a two-page ViewPager2 with new fragments: position 0 gets MainFragment and position 1
 * gets SecondFragment.
 */
package app.portfolio

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.example.sbi_capital_securities.MainFragment
import com.example.sbi_capital_securities.SecondFragment

class TabPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

    override fun getItemCount() = 2

    /**
     * Any other position also yields MainFragment; the pager asks only for positions below
     * getItemCount.
     */
    override fun createFragment(position: Int): Fragment {
        return when (position) {
            0 -> MainFragment()
            1 -> SecondFragment()
            else -> MainFragment()
        }
    }
}
