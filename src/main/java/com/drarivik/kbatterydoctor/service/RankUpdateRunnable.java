/*
 * Runs updatePowerUsage and posts its returned int as a message code to the service handler, where
 * 100 means success and 200 failure.
 */
package com.drarivik.kbatterydoctor.service;

final class RankUpdateRunnable
  implements Runnable
{
  final PowerUsageRankService rankService;

  RankUpdateRunnable(PowerUsageRankService paramPowerUsageRankService)
  {
    this.rankService = paramPowerUsageRankService;
  }

  public final void run()
  {
    this.rankService.handler.sendEmptyMessage(this.rankService.updatePowerUsage());
  }
}
