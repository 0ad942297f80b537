package dev.dalravex.chibipulse

import android.content.Context

/**
 * Meldt een gemiste meting, of dat een herinnering niet gepland kon
 * worden en waarom.
 */
interface MissedMeasurementNotifier {
  /**
   * scheduledAt is the planned time, formatted with Reminders.timeText.
   */
  fun onMissed(ctx: Context, slot: Int, scheduledAt: Long)

  fun onAlarmBlocked(ctx: Context, reason: AlarmPlan.Block, slot: Int)
}
