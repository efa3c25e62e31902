package pl.cyvorio.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class WakeReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		// The lock wakes the device and turns the screen on so the workout screen opens visibly.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wl.acquire();
		System.out.println("pl.cyvorio.android.WAKE");
        Intent i = new Intent();
        i.setClassName("pl.cyvorio.android", "pl.cyvorio.android.activity.HomeActivity");
        // Item 1 of HomeActivity is the training screen.
        i.putExtra("selectItem", 1);
        // An already running HomeActivity is moved to the front rather than started again.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
        
		wl.release();
	}

}
