/*
 * Binder that carries a SynchronizationService reference, so a client in the same process can read
 * the service field directly after binding.
 */
package pl.cyvorio.android.service;

import android.os.Binder;

public final class SynchronizationBinder extends Binder
{
   final SynchronizationService service;

   public SynchronizationBinder(SynchronizationService service)
   {
      super();
      this.service = service;
   }
}
