/*
 * Server-side Binder base for PowerUsageControler. asInterface turns an IBinder into a usable
 * controller, and onTransact unpacks the first call transaction into setCallback, which subclasses
 * implement. The descriptor attached in the constructor, the one checked by enforceInterface and
 * the one the proxy writes must be the same text, or incoming calls fail the interface check.
 */
package com.drarivik.kbatterydoctor.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;

public abstract class PowerUsageControlerStub extends Binder
  implements PowerUsageControler
{
  public PowerUsageControlerStub()
  {
    attachInterface(this, "com.drarivik.kbatterydoctor.service.PowerUsageServiceControler");
  }

  public static PowerUsageControler asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
      return null;
    // When the binder lives in this process, queryLocalInterface returns the stub itself, so calls
    // skip parceling; otherwise the caller gets a proxy that parcels each call.
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.drarivik.kbatterydoctor.service.PowerUsageServiceControler");
    if ((localIInterface != null) && ((localIInterface instanceof PowerUsageControler)))
      return (PowerUsageControler)localIInterface;
    return new PowerUsageControlerProxy(paramIBinder);
  }

  public IBinder asBinder()
  {
    return this;
  }

  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    switch (code)
    {
    default:
      return super.onTransact(code, data, reply, flags);
    // Interface descriptor query
    case IBinder.INTERFACE_TRANSACTION:
      reply.writeString("com.drarivik.kbatterydoctor.service.PowerUsageServiceControler");
      return true;
    // The first call transaction is setCallback, the code the proxy sends. It drops out of the
    // switch to the handling below.
    case IBinder.FIRST_CALL_TRANSACTION:
    }
    data.enforceInterface("com.drarivik.kbatterydoctor.service.PowerUsageServiceControler");
    setCallback(PowerUsageCallback.Stub.asInterface(data.readStrongBinder()));
    reply.writeNoException();
    return true;
  }
}
