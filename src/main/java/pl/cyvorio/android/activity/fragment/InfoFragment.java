/*
 * Hosts the three-tab info screen. onCreateView builds a ViewPager whose InfoPagerAdapter inflates
 * each page and, for news and help, starts a worker thread. That thread calls fetchNews, which
 * downloads the text and posts it as a Message to NewsHandler. NewsHandler then fills the views
 * the adapter stored on this fragment. The adapter writes newsText, newsStatus, helpText,
 * helpStatus and currentView and the handler reads them, so a page must be instantiated before its
 * message is handled.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emptylayout.EmptyLayout;

import pl.cyvorio.android.R;
import pl.cyvorio.android.activity.helper.BaseFragment;
import pl.cyvorio.android.helper.AnalyticsTracker;
import pl.cyvorio.android.tracking.AdBanner;
import pl.cyvorio.android.tracking.ServerClient;

public class InfoFragment extends BaseFragment {
	
	static final String TAG = InfoFragment.class.getSimpleName();
	
	ViewPager pager;
	View currentView;
	
    private View rootView;
    
    TextView newsText;
    TextView helpText;
 	
 	EmptyLayout newsStatus;
	EmptyLayout helpStatus;

 	/**
 	 * Tab titles are indexed by pager position, so their order must match the adapter's page
 	 * layouts.
 	 */
 	String[] tabTitles = new String[] {"O aplikacji", "Komunikaty", "Pomoc"};
 	
 	/**
 	 * Created together with the fragment. The handler is therefore bound to the looper of the
 	 * constructing thread, and messages posted from loader threads are handled there.
 	 */
 	@SuppressLint("HandlerLeak")
	protected Handler handler = new NewsHandler(this);
	 	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        
        AdBanner.loadAd(activity, rootView.findViewById(R.id.layoutInfo), "FragmentInfo");
        
        AnalyticsTracker.getInstance(activity).sendEvent("pl.cyvorio.android.fragment.FragmentInfo", "Info", null);

 		pager = (ViewPager) rootView.findViewById(R.id.pager);
 		
		InfoPagerAdapter adapter = new InfoPagerAdapter(this,
				activity);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		
		// Give the TabLayout the ViewPager
		TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.scrolling_tabs);
		
		tabLayout.setupWithViewPager(pager);
		
		// Tab clicks move the pager to the matching page.
		tabLayout.setOnTabSelectedListener(new TabSelectionListener(this));
        
        return rootView;
        
    }
	
	/**
	 * Called from a loader thread; it blocks until the download finishes.
	 */
	public final void fetchNews(String newsUrl) {
		try 
		{
			final String strData = ServerClient
					.fetchWithDeviceInfo(activity, newsUrl);

			Message msg = new Message();

			Bundle bundle = new Bundle();
			bundle.putString("text", strData);

			msg.setData(bundle);
			
			// The news URL routes the text to the news page as code 0; any other URL goes to the
			// help page as code 1.
			if(newsUrl.equals("https://www.tracker.example/seam/resource/restv1/news/android"))
			{
				msg.what = 0;
			} else {
				msg.what = 1;
			}

			handler.sendMessage(msg);
		} catch (Exception e) {
			Log.e(TAG, "showAndroidNews error: "
					+ e.getMessage());
			e.printStackTrace();
		}
	}
}
