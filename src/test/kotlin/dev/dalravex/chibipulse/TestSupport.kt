package dev.dalravex.chibipulse

import androidx.lifecycle.ViewModelProvider

/**
 * Forgets what outlives a test in the JVM but not a real process: the shared database, and the
 * Application that the default view-model factory keeps from the first test.
 */
fun resetProcess() {
  val db = AppDb::class.java.getDeclaredField("instance").apply { isAccessible = true }
  (db.get(null) as AppDb?)?.close()
  db.set(null, null)
  ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}
