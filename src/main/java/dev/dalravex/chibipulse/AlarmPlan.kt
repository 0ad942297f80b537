package dev.dalravex.chibipulse

/** Pure rules of the measurement alarm: slots, offered settings, what blocks a ring. No Android calls. */
object AlarmPlan {
  /** Readings per day that the reminders screen offers. */
  val COUNTS = listOf(1, 2, 3)

  /** Ring limits in seconds of sound per ring; 0 = no limit. */
  val LIMITS = listOf(60, 120, 300, 0)

  /** Slot outside 0..2 used by the test alarm; it has no label and no daily time. */
  const val TEST_SLOT = 3

  private val LABELS = listOf("morning", "daytime", "evening")
  private val DEFAULT_MINUTES = listOf(8 * 60, 14 * 60, 20 * 60)

  /** Tx key of the slot's name. */
  fun labelKey(slot: Int): String = LABELS[slot]

  /** Slots in use for [count] readings a day: one is morning, two are morning and evening. */
  fun slots(count: Int): List<Int> = when (normCount(count)) {
    1 -> listOf(0)
    2 -> listOf(0, 2)
    else -> listOf(0, 1, 2)
  }

  /** Default wall time of [slot] in minutes after midnight. */
  fun defaultMinutes(slot: Int): Int = DEFAULT_MINUTES[slot]

  fun normCount(v: Int): Int = if (v in COUNTS) v else 2

  fun normLimit(v: Int): Int = if (v in LIMITS) v else 60

  /** Alarm configuration lives in device-protected storage, readable before the first unlock. */
  fun isAlarmKey(k: String): Boolean =
      k == "lang" || k == "rem_count" || k == "ring_limit" ||
          listOf("rem_on_", "rem_min_", "act_").any { k.startsWith(it) }

  /** The explanation comes before the API 33 permission request, once, and only when a reminder needs it. */
  fun showNotifExplain(isApi33: Boolean, explained: Boolean, granted: Boolean, anyReminderOn: Boolean): Boolean =
      isApi33 && !explained && !granted && anyReminderOn

  /** Why a planned alarm cannot ring; [key] is its Tx text. */
  enum class Block(val key: String) { NOTIF("blockNotif"), EXACT("blockExact") }

  fun blockReason(anyOn: Boolean, notificationsOk: Boolean, canExact: Boolean): Block? = when {
    !anyOn -> null
    !notificationsOk -> Block.NOTIF
    !canExact -> Block.EXACT
    else -> null
  }

  enum class MeasuredStep { STOP_AND_OPEN, ASK_UNLOCK }

  /** On a locked screen the ring stops only after the user unlocks. */
  fun onMeasured(locked: Boolean): MeasuredStep =
      if (locked) MeasuredStep.ASK_UNLOCK else MeasuredStep.STOP_AND_OPEN

  fun stopAfterDismiss(succeeded: Boolean): Boolean = succeeded

  fun missedLog(slot: Int, timeText: String): String = "missed measurement: slot $slot, rang at $timeText"

  fun blockedLog(reason: Block, slot: Int): String = "alarm blocked: $reason, slot $slot"
}
