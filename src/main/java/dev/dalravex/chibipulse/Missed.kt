package dev.dalravex.chibipulse

/** Houder van de melder voor gemiste metingen. */
object Missed {
  /** Standaard een no-op die alleen logt. */
  @Volatile var notifier: MissedMeasurementNotifier = NoOpMissedNotifier
}
