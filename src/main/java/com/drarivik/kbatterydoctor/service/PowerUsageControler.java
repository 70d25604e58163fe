/*
 * Binder interface with one call, setCallback, which hands a PowerUsageCallback to the collecting
 * side, possibly in another process.
 */
package com.drarivik.kbatterydoctor.service;

import android.os.IInterface;
import android.os.RemoteException;

import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;

public abstract interface PowerUsageControler extends IInterface
{
  public abstract void setCallback(PowerUsageCallback paramPowerUsageCallback)
    throws RemoteException;
}
