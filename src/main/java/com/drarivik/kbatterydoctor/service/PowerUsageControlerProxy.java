package com.drarivik.kbatterydoctor.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;

/**
 * Client-side proxy that sends setCallback calls across the remote binder.
 */
final class PowerUsageControlerProxy
  implements PowerUsageControler
{
  private IBinder remote;

  PowerUsageControlerProxy(IBinder paramIBinder)
  {
    this.remote = paramIBinder;
  }

  public final IBinder asBinder()
  {
    return this.remote;
  }

  public final void setCallback(PowerUsageCallback paramPowerUsageCallback)
    throws RemoteException
  {
    Parcel localParcel1 = Parcel.obtain();
    Parcel localParcel2 = Parcel.obtain();
    try
    {
      localParcel1.writeInterfaceToken("com.drarivik.kbatterydoctor.service.PowerUsageServiceControler");
      // A null callback is sent as a null binder.
      IBinder localIBinder = paramPowerUsageCallback != null ? paramPowerUsageCallback.asBinder() : null;
      localParcel1.writeStrongBinder(localIBinder);
      this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, localParcel1, localParcel2, 0);
      // Rethrows any exception the service wrote into the reply.
      localParcel2.readException();
    }
    finally
    {
      // Both parcels are recycled even if transact or readException throws.
      localParcel2.recycle();
      localParcel1.recycle();
    }
  }
}
