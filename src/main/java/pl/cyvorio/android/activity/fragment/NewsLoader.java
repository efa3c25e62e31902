/*
 * Runs on a worker thread started by the pager adapter. It fetches the news page through the
 * fragment's fetchNews, which posts the result to the UI handler; any exception is only printed.
 */
package pl.cyvorio.android.activity.fragment;

final class NewsLoader implements Runnable {
	
	final InfoPagerAdapter adapter;
	
	NewsLoader(InfoPagerAdapter pagerAdapter)
	{
		adapter = pagerAdapter;
	}
	
	@Override
	public final void run() {
		try
		{
			adapter.infoFragment.fetchNews("https://www.tracker.example/seam/resource/restv1/news/android");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
