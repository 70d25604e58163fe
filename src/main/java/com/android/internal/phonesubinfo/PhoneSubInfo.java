/*
 * Declares the nine read-only string getters of the phone identity interface. PhoneSubInfoProxy
 * implements them over a binder, and any call can throw RemoteException when the remote side
 * fails.
 */
package com.android.internal.phonesubinfo;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The phone's identity numbers, served over the IPhoneSubInfo binder (transactions 1 to 9 in
 * this order).
 */
public interface PhoneSubInfo extends IInterface {
  /**
   * Returns whatever string the remote side wrote, which may be null.
   */
  public String getDeviceId() throws RemoteException;

  public String getDeviceSvn() throws RemoteException;

  public String getSubscriberId() throws RemoteException;

  public String getIccSerialNumber() throws RemoteException;

  public String getLine1Number() throws RemoteException;

  public String getLine1AlphaTag() throws RemoteException;

  public String getVoiceMailNumber() throws RemoteException;

  public String getFullVoiceMailNumber() throws RemoteException;

  public String getVoiceMailAlphaTag() throws RemoteException;
}
