/*
 * Client-side Binder proxy. setCallback packs the interface token and the callback's binder into a
 * parcel, then sends it as the first call transaction to the remote stub, which reads them back in
 * the same order.
 */
package com.drarivik.kbatterydoctor.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;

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
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      data.writeInterfaceToken("com.drarivik.kbatterydoctor.service.PowerUsageServiceControler");
      IBinder localIBinder = paramPowerUsageCallback != null ? paramPowerUsageCallback.asBinder() : null;
      data.writeStrongBinder(localIBinder);
      this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
      // Any exception the stub wrote into the reply is rethrown here; flags 0 make transact wait
      // for the reply rather than return at once.
      reply.readException();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }
}
