/*
 * Runs on a worker thread started by the pager adapter. It fetches the help page through the
 * fragment's fetchNews, which posts the result to the UI handler; any exception is only printed.
 */
package pl.cyvorio.android.activity.fragment;

final class HelpLoader implements Runnable {
	
	final InfoPagerAdapter adapter;
	
	HelpLoader(InfoPagerAdapter pagerAdapter)
	{
		adapter = pagerAdapter;
	}
	
	@Override
	public final void run() {
		try
		{
			adapter.infoFragment.fetchNews("https://www.tracker.example/seam/resource/restv1/help/android");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
