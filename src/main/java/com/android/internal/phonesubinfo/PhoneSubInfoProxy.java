/*
 * Implements PhoneSubInfo with one binder transaction per getter. All nine getters share call and
 * differ only in the transaction code, so codes 1 to 9 must keep the interface's order.
 */
package com.android.internal.phonesubinfo;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the IPhoneSubInfo binder interface: each getter sends the descriptor, then reads
 * the exception header and the string, as PhoneSubInfoStub writes them.
 */
final class PhoneSubInfoProxy implements PhoneSubInfo {
  private IBinder remote;

  PhoneSubInfoProxy(IBinder remote)
  {
    this.remote = remote;
  }

  public IBinder asBinder()
  {
    return remote;
  }

  /**
   * Both parcels come from the pool and go back to it in finally, even when transact or
   * readException throws.
   */
  private String call(int code) throws RemoteException
  {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try
    {
      // The token must match the descriptor that the remote stub checks, or the call fails on that
      // side.
      data.writeInterfaceToken("com.android.internal.telephony.IPhoneSubInfo");
      remote.transact(code, data, reply, 0);
      // readException must come before readString: it consumes the reply header and rethrows a
      // remote exception here, so the header is never misread as the string.
      reply.readException();
      return reply.readString();
    }
    finally
    {
      reply.recycle();
      data.recycle();
    }
  }

  public String getDeviceId() throws RemoteException
  {
    return call(1);
  }

  public String getDeviceSvn() throws RemoteException
  {
    return call(2);
  }

  public String getSubscriberId() throws RemoteException
  {
    return call(3);
  }

  public String getIccSerialNumber() throws RemoteException
  {
    return call(4);
  }

  public String getLine1Number() throws RemoteException
  {
    return call(5);
  }

  public String getLine1AlphaTag() throws RemoteException
  {
    return call(6);
  }

  public String getVoiceMailNumber() throws RemoteException
  {
    return call(7);
  }

  public String getFullVoiceMailNumber() throws RemoteException
  {
    return call(8);
  }

  public String getVoiceMailAlphaTag() throws RemoteException
  {
    return call(9);
  }
}
