/*
 * Keeps up to four chronometer views in step with the recording state held by GpsLoggingService.
 * The service stores a shared base as its pause time, always computed as the current elapsed
 * realtime plus the service's elapsed time. It also stores a running flag, and every method reads
 * or writes these two values so that all views get the same base. The view fields are public and
 * are filled in by TrackPagerAdapter as pages are built; any that stay null are skipped. Views
 * must be assigned before the start and base methods can affect them.
 */
package pl.cyvorio.android.activity.recording;

import android.os.SystemClock;

import pl.cyvorio.android.helper.RobotoChronometer;
import pl.cyvorio.android.service.GpsLoggingService;
import pl.cyvorio.android.tracking.AppLogger;

public class ChronometerController {
	protected final String tag = ChronometerController.class.getSimpleName();
	private GpsLoggingService service;
    public RobotoChronometer chronoBox1;
    public RobotoChronometer chronoBox13;
    public RobotoChronometer chronoBox15;
    public RobotoChronometer chronoBox5;

    public ChronometerController(GpsLoggingService service) {
        super();
        this.service = service;
    }
    
    /**
     * Does nothing unless the service has a GPS fix and is recording. A stored pause time is kept,
     * so repeated calls (one per built stats page) do not move the base. A new base is computed
     * and the running flag set only when no pause time exists yet.
     */
    public final void startIfRunning() {
        if (service.isGpsFixFound() && service.isRecording()) {
            if (service.getPauseTime() == null) {
                Long startTime = SystemClock.elapsedRealtime() + service.getElapsedTime();

                service.setPauseTime(startTime);
                service.setChronometerRunning(true);
            }

            startChronometerViews();
            setChronometerBases();
        }
    }
    
    /**
     * The running flag is cleared first, so a later setChronometerBases recomputes the base
     * instead of reusing the stored pause time.
     */
    public final void stopChronometers() {
        AppLogger.debug(tag, "stopChronometers()");

        service.setChronometerRunning(false);

        if (chronoBox1 != null) {
            chronoBox1.stop();
        }

        if (chronoBox5 != null) {
            chronoBox5.stop();
        }

        if (chronoBox13 != null) {
            chronoBox13.stop();
        }

        if (chronoBox15 != null) {
            chronoBox15.stop();
        }
    }
    
    /**
     * Unlike startIfRunning, this always overwrites the stored pause time and sets the running
     * flag, without checking fix or recording; the views still start only when a fix is found.
     */
    public final void resumeChronometers() {
        AppLogger.debug(tag, "resumeChronometers()");
        
        Long startTime = SystemClock.elapsedRealtime() + service.getElapsedTime();

        service.setPauseTime(startTime);
        AppLogger.debug(tag, "gpsLoggingService.setPauseTime(): " + startTime);

        service.setChronometerRunning(true);

        startChronometerViews();
        setChronometerBases();
    }
    
    /**
     * Starts only the views assigned so far, and needs both a GPS fix and the running flag, so
     * after stopChronometers it starts nothing.
     */
    private void startChronometerViews() {
        if (service.isGpsFixFound() && service.isChronometerRunning()) {
            if (chronoBox1 != null) {
                chronoBox1.start();
            }

            if (chronoBox5 != null) {
                chronoBox5.start();
            }

            if (chronoBox13 != null) {
                chronoBox13.start();
            }

            if (chronoBox15 != null) {
                chronoBox15.start();
            }
        }
    }

    /**
     * While running, all views take the stored pause time. While stopped, the base is recomputed
     * from now plus the elapsed time and stored, so the frozen display matches the elapsed time.
     */
    public final void setChronometerBases() {
        Long chronoBase;

        if (!service.isChronometerRunning()) {
            chronoBase = SystemClock.elapsedRealtime() + service.getElapsedTime();
            service.setPauseTime(chronoBase);
        } else {
            chronoBase = service.getPauseTime();
        }

        if (chronoBox1 != null) {
            chronoBox1.setBase(chronoBase);
        }

        if (chronoBox5 != null) {
            chronoBox5.setBase(chronoBase);
        }

        if (chronoBox13 != null) {
            chronoBox13.setBase(chronoBase);
        }

        if (chronoBox15 != null) {
            chronoBox15.setBase(chronoBase);
        }
    }
	
}
