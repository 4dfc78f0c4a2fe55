package com.calranor.switchboard.activities.main

import android.content.Context
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.calranor.switchboard.activities.main.favorite_diversions.FavoriteContactsFragment
import com.calranor.switchboard.activities.main.phonebook.MainPhonebookFragment
import com.calranor.switchboard.activities.main.recent_diversions.RecentDiversionsFragment
import com.calranor.vvm.R

/**
 * A [FragmentPagerAdapter] that returns a fragment corresponding to the screen
 * section for each of the three sections ([MainPhonebookFragment],
 * [FavoriteContactsFragment], [RecentDiversionsFragment]).
 */
class MainViewPagerAdapter(
        // The context is used for string resources and preferences
        private val mContext: Context, fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * The preference is read once at construction.
     */
    init {
        updateGroupNumberStatus()
    }

    /**
     * Positions 0 to 2 match getPageTitle and getCount; any other position gets no fragment.
     */
    override fun getItem(position: Int): Fragment? {
        when (position) {
            0 -> return MainPhonebookFragment.newInstance()
            1 -> return FavoriteContactsFragment.newInstance()
            2 -> return RecentDiversionsFragment.newInstance()
            else -> return null
        }
    }

    /**
     * Must equal the number of positions handled in getItem and getPageTitle.
     */
    override fun getCount(): Int {
        return 3
    }

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return mContext.getString(R.string.contacts)
            1 -> return mContext.getString(R.string.popular)
            2 -> return mContext.getString(R.string.recent)
            else -> return null
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes notifyDataSetChanged() destroy the current fragments and
        // recreate them from scratch with getItem().
        return POSITION_NONE
    }

    /**
     * Reads "groupNumberStatus" from the default preferences, defaulting to false when it is
     * unset.
     */
    fun updateGroupNumberStatus() {
        PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("groupNumberStatus", false)
    }
}
