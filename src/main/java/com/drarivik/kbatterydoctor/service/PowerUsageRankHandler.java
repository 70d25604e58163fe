/*
 * Acts on the result code of a power-usage collection: 100 delivers results to the registered
 * callback, 200 reports failure, and any other code is ignored. Both handled codes first clear the
 * collecting state. Afterwards they clear the collecting thread, except when success finds no
 * callback, where the process is killed instead.
 */
package com.drarivik.kbatterydoctor.service;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

final class PowerUsageRankHandler extends Handler
{
  final PowerUsageRankService rankService;

  PowerUsageRankHandler(PowerUsageRankService paramPowerUsageRankService)
  {
    this.rankService = paramPowerUsageRankService;
  }

  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      return;
    case 100:
    {
      PowerUsageRankService.clearCollecting(this.rankService);
      if (this.rankService.bootTimeText == null)
        this.rankService.bootTimeText = "";
      // Only the first ten entries are sent; with 15 sippers the list becomes a view of indices 0
      // to 9.
      if (this.rankService.sippers.size() > 10)
        this.rankService.sippers = this.rankService.sippers.subList(0, 10);
      // The list is flattened into one byte array so it crosses the callback binder in a single
      // setData call.
      Parcel localParcel = Parcel.obtain();
      localParcel.writeTypedList(this.rankService.sippers);
      byte[] sipperData = localParcel.marshall();
      localParcel.recycle();
      if (this.rankService.usageCallback != null)
      {
        try
        {
          // complete comes last, after the label, totals and data; if a RemoteException stops the
          // sequence part way, the remaining calls are skipped but the thread is still cleared.
          this.rankService.usageCallback.setLabel(this.rankService.bootTimeText);
          this.rankService.usageCallback.setMaxPower(this.rankService.maxPower);
          this.rankService.usageCallback.setStatsPeriod(this.rankService.batteryRealtime);
          this.rankService.usageCallback.setTotalPower(this.rankService.totalPower);
          this.rankService.usageCallback.setData(sipperData);
          this.rankService.usageCallback.complete();
        }
        catch (RemoteException localRemoteException)
        {
          localRemoteException.printStackTrace();
        }
        PowerUsageRankService.clearCollectThread(this.rankService);
        return;
      }
      // Nobody is waiting for the result
      PowerUsageRankService.killProcess();
      return;
    }
    case 200:
      // The callback, when one is set, is told of the failure, then collection finishes the same
      // way as on success.
      PowerUsageRankService.clearCollecting(this.rankService);
      try
      {
        if (this.rankService.usageCallback != null)
          this.rankService.usageCallback.failed();
      }
      catch (RemoteException localRemoteException)
      {
        localRemoteException.printStackTrace();
      }
      PowerUsageRankService.clearCollectThread(this.rankService);
      return;
    }
  }
}
