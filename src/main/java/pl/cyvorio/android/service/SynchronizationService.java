package pl.cyvorio.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background trip synchronisation; clients that bind get it through SynchronizationBinder.
 */
public class SynchronizationService extends Service
{
   @Override
   public IBinder onBind(Intent intent)
   {
      return new SynchronizationBinder(this);
   }
}
