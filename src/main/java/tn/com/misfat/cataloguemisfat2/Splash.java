package tn.com.misfat.cataloguemisfat2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import tn.com.misfat.cataloguemisfat2.db.DBManager;
import tn.com.misfat.cataloguemisfat2.fragments.SplashAskDownload;
import tn.com.misfat.cataloguemisfat2.fragments.SplashDownloading;

public class Splash extends FragmentActivity {
	private static final String FRAG_DOWNLOADING = "downloading";
	
	private Handler m_Handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Changes the language if needed
		Language.changeActivityLanguage(this, Language.getLanguage(this));
		setContentView(R.layout.splash);
		// init must run before dbFileExists(), which throws IllegalStateException while no folder
		// has been set.
		DBManager.getInstance().init(getFilesDir());
		if (DBManager.getInstance().dbFileExists() == false) {
			// No local database yet: ask the user before downloading it
			FragmentManager fragManager = getSupportFragmentManager();
			fragManager.beginTransaction().replace(R.id.content, new SplashAskDownload()).commit();
		} else {
			// When a database already exists, MainActivity starts after 2500 ms (2.5 s). Splash then
			// finishes, so Back from MainActivity does not return to it.
			m_Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent mainIntent = new Intent(Splash.this, MainActivity.class);
					Splash.this.startActivity(mainIntent);
					Splash.this.finish();
				}
			}, 2500);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A start still pending when the user leaves is dropped.
		m_Handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onBackPressed() {
		// This fragment exists only after acceptDownload() added it under this tag. While it is
		// shown, a back press goes to it instead of closing the activity.
		Fragment frag = getSupportFragmentManager().findFragmentByTag(FRAG_DOWNLOADING);
		if (frag != null) {
			((SplashDownloading)frag).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Called from {@link SplashAskDownload} fragment when the user accepts the update
	 */
	public void acceptDownload() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The tag is what lets onBackPressed() find this fragment again.
		fragmentManager.beginTransaction().replace(R.id.content, new SplashDownloading(), FRAG_DOWNLOADING).commit();
	}
	
	/**
	 * Called from {@link SplashAskDownload} fragment when the user denies the update
	 */
	public void denyDownload() {
		finish();
	}
}
