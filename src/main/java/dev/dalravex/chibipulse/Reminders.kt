package dev.dalravex.chibipulse

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The measurement alarm: plans FIRE per slot with AlarmManager, rings (notification + RingService),
 * repeats every 5 minutes until a reading is taken, snoozes and stops.
 */
object Reminders {
  const val REPEAT_MS = 5 * 60_000L
  const val NOTIF_ID = 1
  private const val CHANNEL = "alarm"
  private const val ACT = "dev.dalravex.chibipulse."

  fun timeText(ms: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(ms))

  private fun am(ctx: Context) = ctx.getSystemService(AlarmManager::class.java)
  private fun nm(ctx: Context) = ctx.getSystemService(NotificationManager::class.java)

  private fun broadcast(ctx: Context, action: String, code: Int, slot: Int = 0): PendingIntent =
      PendingIntent.getBroadcast(ctx, code,
          Intent(ctx, ReminderReceiver::class.java).setAction(ACT + action).putExtra("slot", slot),
          PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

  private fun firePi(ctx: Context, slot: Int) = broadcast(ctx, "FIRE", slot, slot)
  private fun ringPi(ctx: Context) = broadcast(ctx, "RING", 10)

  /** Exact where allowed, else as close as the system lets it. */
  private fun set(ctx: Context, at: Long, pi: PendingIntent) {
    if (canExact(ctx)) am(ctx).setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
    else am(ctx).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
  }

  fun notificationsOk(ctx: Context): Boolean = nm(ctx).areNotificationsEnabled()

  fun canExact(ctx: Context): Boolean = Build.VERSION.SDK_INT < 31 || am(ctx).canScheduleExactAlarms()

  /** Plans the next FIRE of each slot that is on, cancels the rest, resumes a ring in progress. */
  fun scheduleAll(ctx: Context) {
    val p = Prefs(ctx)
    val now = System.currentTimeMillis()
    val on = AlarmPlan.slots(p.remCount).filter(p::remOn)
    for (s in 0..2) if (s in on) set(ctx, nextAt(now, p.remMinutes(s)), firePi(ctx, s)) else am(ctx).cancel(firePi(ctx, s))
    if (p.actFired > 0L) {
      val at = restoreRepeatAt(now, p.actNext)
      if (at != null) set(ctx, at, ringPi(ctx)) else stopActive(ctx)
    }
    reportBlock(ctx, p, on.isNotEmpty(), on.firstOrNull() ?: -1)
  }

  /** Plans a FIRE of [slot] at [at]; the test alarm uses a slot outside 0..2. */
  fun planFire(ctx: Context, slot: Int, at: Long) = set(ctx, at, firePi(ctx, slot))

  /** A slot's time came: it becomes the active ring; an unmeasured ring before it counts as missed. */
  suspend fun fire(ctx: Context, slot: Int) {
    val p = Prefs(ctx)
    val now = System.currentTimeMillis()
    val missed = p.actFired > 0L && needsRepeat(p.actFired, lastTime(ctx))
    if (missed) Missed.notifier.onMissed(ctx, p.actSlot, p.actFired)
    p.setActive(slot, now, now + REPEAT_MS, missed)
    set(ctx, now + REPEAT_MS, ringPi(ctx))
    if (slot in 0..2 && p.remOn(slot)) set(ctx, nextAt(now, p.remMinutes(slot)), firePi(ctx, slot))
    ring(ctx, p)
  }

  /** RING: rings again while no reading was taken since the ring fired, else ends it. */
  suspend fun repeat(ctx: Context) {
    val p = Prefs(ctx)
    if (p.actFired <= 0L) return
    if (!needsRepeat(p.actFired, lastTime(ctx))) return stopActive(ctx)
    planRepeat(ctx, p)
    ring(ctx, p)
  }

  /** Silences the ring now and rings again in 5 minutes. */
  fun snooze(ctx: Context) {
    val p = Prefs(ctx)
    if (p.actFired <= 0L) return
    silence(ctx)
    planRepeat(ctx, p)
  }

  /** Ends the active ring: repeat alarm, sound, notification and its saved state. */
  fun stopActive(ctx: Context) {
    val p = Prefs(ctx)
    val slot = p.actSlot
    am(ctx).cancel(ringPi(ctx))
    silence(ctx)
    p.clearActive()
    p.clearRep(slot)
  }

  /** Full wipe: every planned alarm and the active ring. */
  fun cancelAll(ctx: Context) {
    for (s in 0..AlarmPlan.TEST_SLOT) am(ctx).cancel(firePi(ctx, s))
    stopActive(ctx)
  }

  /** [fg]: the caller is on screen, so a plain start is allowed; else it starts as a foreground service. */
  fun startService(ctx: Context, fg: Boolean) {
    val i = Intent(ctx, RingService::class.java)
    if (fg) ctx.startService(i) else ctx.startForegroundService(i)
  }

  /** Opens the record screen and tells MainActivity that the user measured. */
  fun measuredIntent(ctx: Context): Intent = Intent(ctx, MainActivity::class.java)
      .putExtra("record", true).putExtra("alarmMeasured", true)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

  private suspend fun lastTime(ctx: Context): Long? =
      if (Prefs.unlocked(ctx)) AppDb.get(ctx).measurements().lastTime() else null

  private fun alarmIntent(ctx: Context) =
      Intent(ctx, AlarmActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

  /** Reports a reason that keeps the alarm from ringing, once per ring instance. */
  private fun reportBlock(ctx: Context, p: Prefs, anyOn: Boolean, slot: Int) {
    val block = AlarmPlan.blockReason(anyOn, notificationsOk(ctx), canExact(ctx)) ?: return
    if (p.actBlocked) return
    p.actBlocked = true
    Missed.notifier.onAlarmBlocked(ctx, block, slot)
  }

  /** Keeps the active ring and plans its next RING in 5 minutes. */
  private fun planRepeat(ctx: Context, p: Prefs) {
    val next = System.currentTimeMillis() + REPEAT_MS
    p.setActive(p.actSlot, p.actFired, next, p.actMissed)
    set(ctx, next, ringPi(ctx))
  }

  private fun ring(ctx: Context, p: Prefs) {
    reportBlock(ctx, p, true, p.actSlot)
    nm(ctx).notify(NOTIF_ID, notification(ctx))
    if (notificationsOk(ctx)) startService(ctx, AppVisible.visible)
    if (AppVisible.visible) ctx.startActivity(alarmIntent(ctx))
  }

  private fun silence(ctx: Context) {
    ctx.stopService(Intent(ctx, RingService::class.java))
    nm(ctx).cancel(NOTIF_ID)
  }

  /** The ongoing alarm notification: full screen opens AlarmActivity; actions Measured and Snooze. */
  fun notification(ctx: Context): Notification {
    val lang = Prefs(ctx).lang
    nm(ctx).createNotificationChannel(
        NotificationChannel(CHANNEL, Tx.t(lang, "alarmChannel"), NotificationManager.IMPORTANCE_HIGH)
            .apply { setSound(null, null) })
    val screen = PendingIntent.getActivity(ctx, 0, alarmIntent(ctx),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    return Notification.Builder(ctx, CHANNEL)
        .setSmallIcon(R.drawable.ic_heart)
        .setContentTitle(Tx.t(lang, "remTitle"))
        .setContentText(Tx.t(lang, "remText"))
        .setCategory(Notification.CATEGORY_ALARM)
        .setOngoing(true)
        .setContentIntent(screen)
        .setFullScreenIntent(screen, true)
        .addAction(Notification.Action.Builder(null, Tx.t(lang, "measured"), broadcast(ctx, "DONE", 11)).build())
        .addAction(Notification.Action.Builder(null, Tx.t(lang, "snooze"), broadcast(ctx, "SNOOZE", 12)).build())
        .build()
  }
}
