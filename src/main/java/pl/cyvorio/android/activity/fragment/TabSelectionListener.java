package pl.cyvorio.android.activity.fragment;

import android.support.design.widget.ar;
import android.support.design.widget.au;

/**
 * A tab selection listener that responds to tab changes (user clicks on a
 * different tab).
 */
final class TabSelectionListener implements
        ar {
	
	final InfoFragment fragment;
	
	TabSelectionListener(
			InfoFragment fr)
	{
		fragment = fr;
	}
	
    @Override
    public final void a(au tab) 
    {
		fragment.pager.b(tab.c());
    }
}
