/*
 * Hosts the Compose app and turns launch intents into UI state: a "record" extra sets an
 * observable flag shared with App, and an "alarmMeasured" extra stops the active reminder on a
 * background thread. Both onCreate and onNewIntent apply the same handling, and onStart and onStop
 * report visibility to AppVisible.
 */
package dev.dalravex.chibipulse

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.mutableStateOf

class MainActivity : ComponentActivity() {
  /** Of het record-scherm geopend moet worden. */
  private var openRecord = mutableStateOf(false)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    openRecord.value = intent?.getBooleanExtra(
        "record", false) == true
    alarmMeasured(intent)
    setContent { App(openRecord) }
  }

  override fun onStart() {
    super.onStart()
    AppVisible.started()
  }

  override fun onStop() {
    AppVisible.stopped()
    super.onStop()
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    alarmMeasured(intent)
    if (intent.getBooleanExtra("record", false)) openRecord.value = true
  }

  /** Stopt de actieve herinnering als de intent meldt dat er gemeten
   *  is; de extra wordt eenmalig verwerkt. */
  private fun alarmMeasured(intent: Intent?) {
    if (intent?.getBooleanExtra("alarmMeasured", false) == true) {
      // The extra is removed so a later check of this same intent object does not stop the
      // reminder again.
      intent.removeExtra("alarmMeasured")
      Thread { Reminders.stopActive(applicationContext) }.start()
    }
  }
}
