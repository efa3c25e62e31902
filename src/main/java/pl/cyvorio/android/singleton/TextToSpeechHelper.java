/*
 * Speaks Polish text through the platform TextToSpeech engine from a single shared instance.
 * initTts creates the engine on first use, with this object as its init listener, and onInit marks
 * the helper initialized only when Polish is available. sayText stores the text and starts a
 * background thread that waits for initialization. It then speaks the text unless something is
 * already being spoken, and on API 15 and later it holds transient audio focus during the
 * utterance. If the engine is still not ready, the thread either retries the language setup and
 * reports through the handler or sends a broadcast to the preferences screen.
 */
package pl.cyvorio.android.singleton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import pl.cyvorio.android.tracking.AppLogger;

@SuppressLint("ShowToast")
public final class TextToSpeechHelper implements TextToSpeech.OnInitListener{

	/**
	 * Build.VERSION.SDK is the API level as a string; it is parsed once when the class loads.
	 */
	public static final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
	
	/**
	 * Holds the context passed to the first getInstance call; later contexts are ignored.
	 */
	private static TextToSpeechHelper instance;
	
	TtsAudioFocusListener audioFocusListener;
	AudioManager audioManager;
	
	TextToSpeech tts;
	Context context;
	/**
	 * Written by onInit or the retry path and read by the speaking threads. True only after Polish
	 * has been set; shutdown clears it.
	 */
	boolean initialized = false;
	/**
	 * Only the latest text is kept, so a second sayText before a thread reads this field replaces
	 * the text for both threads.
	 */
	String pendingText;
	
	public static TextToSpeechHelper getInstance(Context context){
		if(instance == null){
			instance = new TextToSpeechHelper(context);
		}
		return instance;
	}
	
	private TextToSpeechHelper(Context context){
		this.context = context;
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		audioFocusListener = new TtsAudioFocusListener();
		// The listener gets a back-reference so it can stop this helper's engine when focus is
		// lost.
		audioFocusListener.helper = this;
	}
	
	/**
	 * Creates the engine only once. A constructor failure is printed and leaves tts null.
	 */
	public final void initTts(){
		AppLogger.debug("TextToSpeechHelper", "initTts()");
		if(tts == null){
			try {
	        	tts = new TextToSpeech(context, this);	        		        	
	        }catch (Exception e) {
	        	e.printStackTrace();
	        }
		}	
	}
	
	public final void say(String text){
		sayText(text, null);
	}
	
	/**
	 * Handler messages: 1 before waiting, 2 after waiting, and 0 when the retry finds Polish
	 * missing or unsupported.
	 */
	public final void sayText(final String text, final Handler handler){		
		pendingText = text;
		initTts();
		
		new Thread(){	
			public void run(){
				AppLogger.debug("tts", "run() inited: " + initialized);
				
				if(handler != null){
					handler.sendEmptyMessage(1);
				}
					
				int retries = 0;			
				// Waits at most 50 × 50 ms = 2.5 s for onInit. An interrupted sleep does not raise
				// retries, so it does not count toward the limit.
				while(!initialized && retries < 50){
					try {
						sleep(50);
						retries++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if(handler != null){
					handler.sendEmptyMessage(2);
				}
						
				if(initialized){
					AppLogger.debug("tts", "sayText(): " + pendingText);
					
					// When the engine is already speaking, the new text is dropped, not queued.
					boolean speakingStatus = tts.isSpeaking();
					
					try{
						if(!speakingStatus){
							AppLogger.debug("TextToSpeechHelper", "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		
				            // 0.95 is slightly slower than the normal rate of 1.0.
				            tts.setSpeechRate(0.95f);
				            
				            if(sdkVersion >= 15){
				            	//api >= 15 (setOnUtteranceProgressListener)
				            	HashMap<String, String> params = new HashMap<String, String>();
						        // The same utterance id is used for every call; the progress
						        // listener below does not look at the id.
						        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "utteranceId_1");
						        
						        // A new listener replaces the previous one on each spoken text. It
						        // takes focus when speech starts and gives it up on completion or
						        // error.
						        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
									
									@Override
									public void onStart(String utteranceId) {
										AppLogger.debug("TextToSpeechHelper", "onStart tts");
										
										// Request audio focus for tts
								        int result = audioManager.requestAudioFocus(audioFocusListener, 
								            // Use the music stream.
								            AudioManager.STREAM_MUSIC,
								            // Request transient focus.
								            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
									}
									
									@Override
									public void onError(String utteranceId) {
										AppLogger.debug("TextToSpeechHelper", "onError tts");
										
										// Abandon audio focus
							            audioManager.abandonAudioFocus(audioFocusListener);
									}
									
									@Override
									public void onDone(String utteranceId) {
										AppLogger.debug("TextToSpeechHelper", "onDone tts");
										
										// Abandon audio focus
							            audioManager.abandonAudioFocus(audioFocusListener);
									}
								});
						        
						        // QUEUE_FLUSH discards anything still queued in the engine before
						        // this text.
						        int ttsStatus = tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, params);
						        AppLogger.debug("TextToSpeechHelper", "tts speak status: " + ttsStatus);
				            }else{
				            	//api < 15
					            AppLogger.debug("TextToSpeechHelper", "tts api < 15");
					            int ttsStatus = tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null);
					            AppLogger.debug("TextToSpeechHelper", "tts speak status: " + ttsStatus);
				            }
					        							
				            AppLogger.debug("TextToSpeechHelper", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
				        }
					}catch(Exception e){
						e.printStackTrace();
						// Any failure while speaking shuts the engine down.
						tts.shutdown();
					}
			    }else if(handler != null){
			    	// Handler path: initTts does nothing if the engine exists. The language is
			    	// checked and set here directly and initialized is marked without onInit, but
			    	// the pending text is not spoken by this call.
			    	initTts();
		            // test whether the Polish language is available
			    	Locale locale = new Locale("pl", "PL");
			    	int isLanguageAvailable = tts.setLanguage(locale);
			    	
			    	if(isLanguageAvailable == TextToSpeech.LANG_MISSING_DATA || isLanguageAvailable == TextToSpeech.LANG_NOT_SUPPORTED) {	            	 
		               	handler.sendEmptyMessage(0);
			    	}else{	            	 
		               	tts.setLanguage(locale);
		                initialized = true;
			    	}			    	
			    }else{
			    	// Without a handler and still not initialized, the thread only notifies
			    	// FragmentPreferences by broadcast.
			    	AppLogger.debug("tts", "kupa");
			    	// send message to FragmentPreferences
			    	Intent	intent = new Intent("pl.cyvorio.android.FragmentPreferences.TTS");
					context.sendBroadcast(intent);
			    }
			}
		}.start();
	}
	
	@Override
	public final void onInit(int initStatus) {
		AppLogger.debug("tts", "onInit(initStatus): " + initStatus);
		
		Locale locale = new Locale("pl", "PL");
		
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.
        if (initStatus == TextToSpeech.SUCCESS) {
            // Note that a language may not be available, and the result will indicate this.
            int result = tts.isLanguageAvailable(locale);	        
            Log.e("TextToSpeechHelper", "TTS missing or not supported (" + result + ")");
            
            // Missing or unsupported Polish shows a toast and leaves initialized false, so sayText
            // goes to its fallback branches.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
               // Language data is missing or the language is not supported.
                Toast.makeText(context, "Nie ma zainstalowanej syntezy mowy dla języka polskiego",
                	    Toast.LENGTH_LONG).show();
                
            } else {
               	tts.setLanguage(locale);
                // The TTS engine has been successfully initialized.
                initialized = true;
            }
        }
        
        AppLogger.debug("tts", "onInit inited: " + initialized);
	}
	
	/**
	 * After this, the next initTts builds a new engine and onInit must run again before anything
	 * is spoken.
	 */
	public final void shutdown(){
		if(tts != null){
			tts.stop();
			tts.shutdown();
			tts = null;
			initialized = false;
		}
	}
}
