package dev.dalravex.chibipulse

import java.util.Calendar

/** next epoch millis strictly after [now] for the wall time in [minutes] */
fun nextAt(now: Long, minutes: Int): Long {
    val c = Calendar.getInstance()
    c.timeInMillis = now
    c.set(Calendar.HOUR_OF_DAY, minutes / 60)
    c.set(Calendar.MINUTE, minutes % 60)
    c.set(Calendar.SECOND, 0)
    c.set(Calendar.MILLISECOND, 0)
    // An exactly equal time counts as passed: now 07:00:00.000 with minutes 420 gives 07:00
    // tomorrow.
    if (c.timeInMillis <= now) c.add(Calendar.DAY_OF_YEAR, 1)
    return c.timeInMillis
}

/**
 * whether the ring still needs repeating: there is no measurement, or
 * the last one predates [firedAt].
 */
fun needsRepeat(firedAt: Long, lastMeasurement: Long?): Boolean =
    lastMeasurement == null || lastMeasurement < firedAt

/**
 * when a saved repeat time [savedAt] should resume: a future time as is,
 * one passed within [graceMs] resumes 5 s after [now]; null = nothing to resume.
 */
fun restoreRepeatAt(
    now: Long,
    savedAt: Long,
    graceMs: Long = 3_600_000L,
): Long? = when {
    savedAt <= 0L -> null
    savedAt > now -> savedAt
    // The default grace is one hour. A time saved 10 min ago resumes in 5 s; one saved 2 h ago
    // gives null.
    now - savedAt <= graceMs -> now + 5000
    else -> null
}
