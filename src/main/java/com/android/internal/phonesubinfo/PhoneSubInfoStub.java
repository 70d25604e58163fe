/*
 * Binder dispatcher and client lookup for a subscriber-info interface registered under the
 * descriptor com.android.internal.telephony.IPhoneSubInfo. The constructor registers the object as
 * the local implementation of that descriptor. Because of that, fromBinder in the same process
 * gets the object itself back, while any other binder is wrapped in a PhoneSubInfoProxy. Incoming
 * calls reach onTransact, which checks the descriptor, calls one of the abstract PhoneSubInfo
 * getters and writes the result back.
 */
package com.android.internal.phonesubinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class PhoneSubInfoStub extends Binder implements PhoneSubInfo {
  public PhoneSubInfoStub()
  {
    // Without this registration, queryLocalInterface would return nothing and fromBinder would
    // wrap even a local instance in a proxy.
    attachInterface(this, "com.android.internal.telephony.IPhoneSubInfo");
  }

  public static PhoneSubInfo fromBinder(IBinder binder)
  {
    PhoneSubInfo phoneSubInfo;
    // A null binder yields null rather than a proxy around nothing.
    if (binder == null)
      phoneSubInfo = null;
    else
    {
      IInterface iInterface = binder.queryLocalInterface("com.android.internal.telephony.IPhoneSubInfo");
      // The instanceof check means any other object registered under the same descriptor falls
      // through to a proxy instead of failing a cast.
      if ((iInterface != null) && (iInterface instanceof PhoneSubInfo))
        phoneSubInfo = (PhoneSubInfo)iInterface;
      else
        phoneSubInfo = new PhoneSubInfoProxy(binder);
    }
    return phoneSubInfo;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    throws RemoteException
  {
    boolean result = true;

    String iD;

    // Codes 1 to 9 select the getters, so the calling side must use the same numbering and write
    // the same descriptor header, because enforceInterface rejects a mismatched parcel.
    switch (code)
    {
    // Answers the framework's descriptor query without requiring an interface header.
    case IBinder.INTERFACE_TRANSACTION:
      reply.writeString("com.android.internal.telephony.IPhoneSubInfo");
      break;
    case 1:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getDeviceId();
      // The no-exception marker must precede the string, since the reading side consumes them in
      // that order.
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 2:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getDeviceSvn();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 3:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getSubscriberId();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 4:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getIccSerialNumber();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 5:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getLine1Number();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 6:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getLine1AlphaTag();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 7:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getVoiceMailNumber();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 8:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getFullVoiceMailNumber();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    case 9:
      data.enforceInterface("com.android.internal.telephony.IPhoneSubInfo");
      iD = getVoiceMailAlphaTag();
      reply.writeNoException();
      reply.writeString(iD);
      break;
    default:
      // Unknown codes are left to Binder's default handling, whose return value is passed back.
      result = super.onTransact(code, data, reply, flags);
    }

    return result;
  }
}
