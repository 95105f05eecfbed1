package com.renvirix.RenvirixV2App.UI.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.renvirix.RenvirixV2App.UI.Activities.DirectoryFragment;
import com.renvirix.RenvirixV2App.UI.Activities.FavoritesFragment;

/**
 * Pager adapter for the dashboard: page 0 is the directory, page 1 the favorites. It remembers
 * the page currently on screen so the activity can refresh it.
 */
public class DashboardPagerAdapter extends FragmentPagerAdapter {
    private static final int PAGE_DIRECTORY = 0;
    public static final int PAGE_FAVORITES = 1;
    private static final int PAGE_COUNT = 2;

    private Fragment mActiveFragment;

    public DashboardPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than PAGE_FAVORITES gives the directory. The pager calls this only
        // when it has no fragment for that position yet, so fragments restored by the
        // FragmentManager are not created here.
        if (position == PAGE_FAVORITES)
            return FavoritesFragment.newInstance();
        return DirectoryFragment.newInstance();
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every position except 0 is titled "Favorites".
        return position == PAGE_DIRECTORY ? "Directory" : "Favorites";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this on each update with the current page's object, and a
        // FragmentPagerAdapter's page objects are its fragments.
        mActiveFragment = (Fragment) object;
    }

    /**
     * @return the fragment on screen, or null before the pager has shown a page
     */
    public Fragment getActiveFragment() {
        return mActiveFragment;
    }
}
