/*
 * Plays the system default alarm ringtone in a loop as a foreground service, but only while Prefs
 * holds an active ring (actFired above zero). Reminders starts it from ring() and stops it from
 * silence(); every new start replaces the previous tone and its stop timer, and a positive
 * ringLimit silences the tone after that many seconds.
 */
package dev.dalravex.chibipulse

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Handler
import android.os.IBinder
import android.os.Looper

/** Sounds the alarm of the active ring (alarm audio) for at most the ring limit, in the foreground. */
class RingService : Service() {
  private var tone: Ringtone? = null
  private val handler = Handler(Looper.getMainLooper())

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Entering the foreground comes before the early exit, because a service started with
    // startForegroundService must call startForeground; reusing NOTIF_ID replaces the alarm
    // notification instead of adding a second one.
    startForeground(Reminders.NOTIF_ID, Reminders.notification(this))
    val p = Prefs(this)
    if (p.actFired <= 0L) { stopSelf(); return START_NOT_STICKY }
    // A second start while ringing stops the old tone and drops its pending stop, so only one tone
    // and one timer exist.
    tone?.stop(); handler.removeCallbacksAndMessages(null)
    tone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))?.apply {
      audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
          .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()
      isLooping = true
      play()
    }
    val limit = p.ringLimit
    // The limit is in seconds, so 120 becomes 120000 ms; zero or less plays until the service
    // stops, and the timer stops only the sound, not the service.
    if (limit > 0) handler.postDelayed({ tone?.stop() }, limit * 1000L)
    return START_NOT_STICKY
  }

  override fun onDestroy() {
    handler.removeCallbacksAndMessages(null)
    tone?.stop()
    super.onDestroy()
  }
}
