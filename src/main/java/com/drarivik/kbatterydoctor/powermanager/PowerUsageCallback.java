/*
 * A binder interface in the AIDL pattern with eight synchronous calls. The service gets a Proxy
 * through Stub.asInterface, and each call is marshalled into a parcel with a transaction code from
 * 1 to 8. On the activity side, Stub.onTransact checks the interface token, reads the single
 * argument and calls the matching method. Stub's switch and Proxy's codes must stay in the same
 * order, because only the number tells the calls apart.
 */
package com.drarivik.kbatterydoctor.powermanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which PowerUsageRankService, in its own process, hands a finished
 * ranking back to the list activity.
 */
public abstract interface PowerUsageCallback extends IInterface
{
  public abstract void complete()
    throws RemoteException;

  public abstract void failed()
    throws RemoteException;

  public abstract void setData(byte[] data)
    throws RemoteException;

  public abstract void setLabel(String label)
    throws RemoteException;

  public abstract void setMaxPower(double maxPower)
    throws RemoteException;

  public abstract void setServicePid(int pid)
    throws RemoteException;

  public abstract void setStatsPeriod(long period)
    throws RemoteException;

  public abstract void setTotalPower(double totalPower)
    throws RemoteException;

  /**
   * Activity-side binder. Transactions 1-8 follow the method order above.
   */
  public static abstract class Stub extends Binder
    implements PowerUsageCallback
  {
    /**
     * Written by Proxy.begin and checked by enforceInterface; both sides must use the same string,
     * or every call fails.
     */
    static final String DESCRIPTOR = "com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback";

    public Stub()
    {
      // Registers this object so queryLocalInterface finds it, which lets asInterface skip the
      // proxy within one process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the local object in the same process, else a proxy.
     */
    public static PowerUsageCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface(DESCRIPTOR);
      // A caller in the same process gets the Stub itself, so its calls run directly without
      // parcels.
      if ((local != null) && ((local instanceof PowerUsageCallback)))
        return (PowerUsageCallback)local;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Answers the framework's descriptor query without invoking any method.
      if (code == IBinder.INTERFACE_TRANSACTION)
      {
        reply.writeString(DESCRIPTOR);
        return true;
      }
      // Codes outside 1-8 go to Binder's default handling instead of the switch.
      if ((code < 1) || (code > 8))
        return super.onTransact(code, data, reply, flags);
      data.enforceInterface(DESCRIPTOR);
      switch (code)
      {
      case 1:
        complete();
        break;
      case 2:
        failed();
        break;
      case 3:
        // createByteArray reads the length-prefixed array that writeByteArray wrote; a null array
        // arrives as null.
        setData(data.createByteArray());
        break;
      case 4:
        setLabel(data.readString());
        break;
      case 5:
        setMaxPower(data.readDouble());
        break;
      case 6:
        setServicePid(data.readInt());
        break;
      case 7:
        setStatsPeriod(data.readLong());
        break;
      case 8:
        setTotalPower(data.readDouble());
        break;
      }
      // Marks success, so the proxy's readException returns normally.
      reply.writeNoException();
      return true;
    }

    /**
     * Service-side proxy: each call writes the token and its one argument, then transacts.
     */
    private static final class Proxy
      implements PowerUsageCallback
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public final IBinder asBinder()
      {
        return this.remote;
      }

      private Parcel begin()
      {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(DESCRIPTOR);
        return parcel;
      }

      private void send(int code, Parcel data)
        throws RemoteException
      {
        Parcel reply = Parcel.obtain();
        try
        {
          // Flags 0 makes the call synchronous: it blocks until onTransact on the other side has
          // returned.
          this.remote.transact(code, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          // Both parcels are recycled here, so callers must not touch the data parcel after send.
          data.recycle();
        }
      }

      public final void complete()
        throws RemoteException
      {
        // A call with no argument sends only the interface token.
        send(1, begin());
      }

      public final void failed()
        throws RemoteException
      {
        send(2, begin());
      }

      public final void setData(byte[] data)
        throws RemoteException
      {
        Parcel parcel = begin();
        parcel.writeByteArray(data);
        send(3, parcel);
      }

      public final void setLabel(String label)
        throws RemoteException
      {
        Parcel parcel = begin();
        parcel.writeString(label);
        send(4, parcel);
      }

      public final void setMaxPower(double maxPower)
        throws RemoteException
      {
        Parcel parcel = begin();
        parcel.writeDouble(maxPower);
        send(5, parcel);
      }

      public final void setServicePid(int pid)
        throws RemoteException
      {
        Parcel parcel = begin();
        parcel.writeInt(pid);
        send(6, parcel);
      }

      public final void setStatsPeriod(long period)
        throws RemoteException
      {
        Parcel parcel = begin();
        parcel.writeLong(period);
        send(7, parcel);
      }

      public final void setTotalPower(double totalPower)
        throws RemoteException
      {
        Parcel parcel = begin();
        parcel.writeDouble(totalPower);
        send(8, parcel);
      }
    }
  }
}
