/*
 * Default notifier held by Missed: it only writes info lines to the log under the tag ChibiPulse,
 * with text built by AlarmPlan and times formatted by Reminders.timeText.
 */
package dev.dalravex.chibipulse

import android.content.Context
import android.util.Log

/** Melder die alleen naar het log schrijft. */
object NoOpMissedNotifier : MissedMeasurementNotifier {
  override fun onMissed(ctx: Context, slot: Int, scheduledAt: Long) {
    Log.i("ChibiPulse", AlarmPlan.missedLog(slot, Reminders.timeText(scheduledAt)))
  }

  override fun onAlarmBlocked(ctx: Context, reason: AlarmPlan.Block, slot: Int) {
    Log.i("ChibiPulse", AlarmPlan.blockedLog(reason, slot))
  }
}
