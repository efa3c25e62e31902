/*
 * Synthesizes a 1700 Hz sine beep as 16-bit mono PCM at 8000 samples per second. It plays the beep
 * through a static AudioTrack on the music stream and releases the track after waiting out its
 * length. It runs on the thread ToneGenerator starts, which stays blocked for the whole tone.
 */
package pl.cyvorio.android.tracking;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

final class ToneRunnable implements Runnable {
	
	final float durationSeconds;

	ToneRunnable(float durationSeconds) {
		this.durationSeconds = durationSeconds;
	}

	@Override
	public final void run() {
        int      sampleRate = 8000 ; // 8000 Hertz
        double   freqOfTone = 1700 ;
        byte[]   snd;

        // Truncated to whole samples: 0.5 s gives 4000 samples and 8000 bytes, two bytes per
        // sample.
        int      numSamples = (int) (durationSeconds * sampleRate);   
        double[] sample     = new double[numSamples];
        byte[]   generatedSnd = new byte[2 * numSamples]; 

        for (int i = 0; i < numSamples; ++i) {       // Fill the sample array
            // One period of the tone spans 8000 / 1700, about 4.7 samples.
            sample[i] = Math.sin(2 * Math.PI * i / (sampleRate/freqOfTone));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : sample) {
             // scale to maximum amplitude
             final short val = (short) ((dVal * 32767));
             // in 16 bit wav PCM, first byte is the low order byte
             generatedSnd[idx++] = (byte) (val & 0x00ff);
             generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        System.out.println("generatedSnd: " + generatedSnd);

        snd = generatedSnd;

        System.out.println("generatedSnd: " + generatedSnd);

        // In MODE_STATIC the buffer size must hold the whole clip, hence snd.length, and the write
        // must happen before play.
        AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, snd.length,
                AudioTrack.MODE_STATIC);

        audioTrack.write(snd, 0, snd.length);
        audioTrack.play();

        // the track is let go once the tone has played out (its length, plus half a second for
        // the output's latency)
        try {
            Thread.sleep((long) (durationSeconds * 1000) + 500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        audioTrack.release();
    }
}
