/*
 * Keeps the info pager in step with the tab strip. Selecting a tab moves the pager to that tab's
 * position, while unselecting and reselecting do nothing.
 */
package pl.cyvorio.android.activity.fragment;

import android.support.design.widget.TabLayout;

/**
 * A tab selection listener that responds to tab changes (user clicks on a
 * different tab).
 */
final class TabSelectionListener implements
        TabLayout.OnTabSelectedListener {
	
	final InfoFragment fragment;
	
	TabSelectionListener(
			InfoFragment fr)
	{
		fragment = fr;
	}
	
    @Override
    public final void onTabSelected(TabLayout.Tab tab) 
    {
		// Tab positions equal pager page indices because setupWithViewPager built the tabs from
		// the same adapter.
		fragment.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) 
    {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) 
    {
    }
}
