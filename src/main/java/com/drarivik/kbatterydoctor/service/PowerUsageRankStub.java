/*
 * Service-side setCallback: stores the callback on the PowerUsageRankService, then starts a
 * collection whose result PowerUsageRankHandler later delivers to that stored callback.
 */
package com.drarivik.kbatterydoctor.service;

import com.drarivik.kbatterydoctor.powermanager.PowerUsageCallback;

final class PowerUsageRankStub extends PowerUsageControlerStub
{
  final PowerUsageRankService rankService;

  PowerUsageRankStub(PowerUsageRankService paramPowerUsageRankService)
  {
    this.rankService = paramPowerUsageRankService;
  }

  public final void setCallback(PowerUsageCallback paramPowerUsageCallback)
  {
    this.rankService.usageCallback = paramPowerUsageCallback;
    PowerUsageRankService.startCollecting(this.rankService);
  }
}
