/*
 * Logs in to the given ApiService on a worker thread and reports the outcome to the UI handler by
 * code: 1 after a GarminService login, 2 after a login to any other source, 8 when the result
 * status is ERROR, and 7 when no network is available.
 */
package pl.cyvorio.android.activity.fragment;

import android.os.Handler;

import pl.cyvorio.android.importer.ApiService;
import pl.cyvorio.android.importer.garmin.GarminService;
import pl.cyvorio.android.model.remote.ApiResult;
import pl.cyvorio.android.model.remote.ResultStatus;
import pl.cyvorio.android.tracking.AppLogger;
import pl.cyvorio.android.tracking.ServerClient;

/**
 * Logowanie do źródła danych.
 */
public final class ActivityLoginThread extends Thread {

	/** Źródło danych. */
	private ApiService source;
	/** Wskazanie na fragment zawierający UI. */
	final ImporterFragment fragment;
	/** Wskazanie na wątej UI. */
	private Handler handler;
	/** Nazwa użytkownika. */
	private String username;
	/** Hasło użytkownika. */
	private String password;

	/**
	 * Inicjalizuje nowy obiekt tej klasy.
	 * 
	 * @param fragment wskazanie na fragment zawierający UI
	 * @param source źródło danych dla aktywności (garmin, endomondo)
	 * @param handler wskazanie na wątej UI
	 * @param username nazwa użytkownika
	 * @param password hasło użytkownika
	 */
	public ActivityLoginThread(final ImporterFragment fragment, final ApiService source, final Handler handler, final String username, final String password) {
		super();

		this.fragment = fragment;
		this.source = source;
		this.handler = handler;
		this.username = username;
		this.password = password;
	}

	@Override
	public final void run() {
		// Unlike the other worker threads, which receive a Context, this one uses the fragment's
		// activity for the network check.
		if (ServerClient.isNetworkAvailable(fragment.activity)) {
			final ApiResult response = source.login(username, password);

			AppLogger.debug("ImporterLoginThread", "response: " + response.getStatus());

			// Any status other than ERROR counts as a successful login.
			if (response.getStatus() != ResultStatus.ERROR) {
				if (source instanceof GarminService) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			} else {
				handler.sendEmptyMessage(8);
			}
		} else {
			handler.sendEmptyMessage(7);
		}

	}
}
