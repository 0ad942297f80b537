package dev.dalravex.chibipulse

import java.util.concurrent.atomic.AtomicInteger

/** Counts the app's started activities, so the reminders know whether the app is on screen. */
object AppVisible {
  private val count = AtomicInteger()

  val visible: Boolean
    get() = count.get() > 0

  fun started() { count.incrementAndGet() }

  fun stopped() { count.updateAndGet { maxOf(0, it - 1) } }
}
