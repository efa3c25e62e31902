/*
 * Supplies the info screen's three pages. instantiateItem inflates the layout for a position and
 * fills the about page directly. For news and help it stores the text view and an EmptyLayout
 * loading indicator on the fragment, then starts a thread that fetches the content. Each page view
 * is its own key, so isViewFromObject compares by identity and destroyItem simply removes the view
 * from the pager.
 */
package pl.cyvorio.android.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.emptylayout.EmptyLayout;

import pl.cyvorio.android.R;
import pl.cyvorio.android.tracking.AppLogger;

/**
 * Pager adapter for the three info pages: about, news and help.
 */
@SuppressLint("NewApi")
final class InfoPagerAdapter extends PagerAdapter {
	
    /**
     * Set to 3 in the constructor, matching the three layouts here and the three tab titles in the
     * fragment.
     */
    private int pageCount = 0;
    /**
     * Indexed by pager position: 0 is about, 1 is news and 2 is help.
     */
    private int[] pageLayouts = new int[] {R.layout.fragment_info_about,
    		R.layout.fragment_info_changelog,
    		R.layout.fragment_info_help};
     final InfoFragment infoFragment;
    protected transient Activity activity;

    public InfoPagerAdapter(InfoFragment fr, Activity activity) 
    {
    	infoFragment = fr;
    	this.activity = activity;
    	this.pageCount = 3;
    }

    @Override
    public final int getCount() {
        return pageCount;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles come from the fragment's array, using the same indices as the layouts.
        return infoFragment.tabTitles[position];
    }

    @Override
    public final Object instantiateItem(View collection, int position) 
    {
    	AppLogger.debug(InfoFragment.TAG, "pager position: "+ position);
    		
        LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Overwritten on every instantiation, so it holds the most recently built page, which is
        // not necessarily the visible one.
        infoFragment.currentView = inflater.inflate(pageLayouts[position],
        		null);

        switch (position) {
        case 0: {

        	AppLogger.debug(InfoFragment.TAG, "view 0: " + infoFragment.currentView);
        	// This value is shown if the package lookup below fails.
        	String versionName = "1.0";
        	
		    try {
				versionName = activity.getApplicationContext().getPackageManager()
		    		    .getPackageInfo(activity.getPackageName(), 0).versionName;
			
		    } catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		    
		    // The text is HTML with br tags, rendered through Html.fromHtml below, with the
		    // version name appended at the end.
		    String text = "Pathkeeper zmienia Twój telefon w zaawansowany komputer podróży i rejestrator treningów. Służy do nagrywania tras wycieczek, treningów oraz innych rodzajów aktywności. Dzięki integracji z www.tracker.example pozwala na dokładną analizę tras oraz na szybkie i łatwe podzielenie się ze znajomymi swoimi dokonaniami.<br/><br/>Aplikacja jest ciągle rozwijana, dlatego mogą wystąpić błędy lub nieprawidłowe działanie. Jeśli chcesz pomóc w jej rozwoju podziel się swoimi sugestiami na kontakt@tracker.example<br/><br/>Wbudowany asystent głosowy działa w oparciu o wyrazy wygenerowane syntezatorem mowy Milena - http://milena.polip.com<br/><br/>Wersja aplikacji: "+versionName;
						
			((TextView) infoFragment.currentView.findViewById(
					R.id.text)).setText(Html.fromHtml(text));

			break;

        }
        case 1: {

        	AppLogger.debug(InfoFragment.TAG, "view 1: " + infoFragment.currentView);
        	// Stored before the thread starts because the handler writes the downloaded text into
        	// this view.
        	infoFragment.newsText = (TextView) infoFragment.currentView.findViewById(
					R.id.text2);

        	LinearLayout llContainer = (LinearLayout) infoFragment.currentView.findViewById(R.id.test);
        	infoFragment.newsStatus = new EmptyLayout(activity, llContainer);
        	infoFragment.newsStatus.setLoadingMessage("Trwa ładowanie");
        	infoFragment.newsStatus.showLoading();
        	// A new thread starts each time this page is instantiated, so rebuilding the page
        	// fetches the news again.
        	Thread newsThread = new Thread(new NewsLoader(this));
        	newsThread.start();
			break;

        }
        case 2: {

        	AppLogger.debug(InfoFragment.TAG, "view 2: " + infoFragment.currentView);
        	// Same pattern as the news page; the help result arrives as message code 1.
        	infoFragment.helpText = (TextView) infoFragment.currentView.findViewById(
					R.id.text3);

        	LinearLayout helpContainer = (LinearLayout) infoFragment.currentView.findViewById(R.id.test2);
        	infoFragment.helpStatus = new EmptyLayout(activity, helpContainer);
        	infoFragment.helpStatus.setLoadingMessage("Trwa ładowanie");
        	infoFragment.helpStatus.showLoading();
        	Thread helpThread = new Thread(new HelpLoader(this));
        	helpThread.start();
			break;

        }
        }
        ((ViewPager)collection).addView(infoFragment.currentView,0);

        // The returned object is the view itself, which is what lets isViewFromObject use
        // identity.
        return infoFragment.currentView;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Removes the page view; the fragment's fields keep pointing at it until the page is rebuilt.
     */
    @Override
    public final void destroyItem(View collection, int position, Object object) {
        ((ViewPager) collection).removeView((View) object);
    }

}
