/*
 * Takes reminder broadcasts and hands each one to Reminders on an IO coroutine, keeping the
 * broadcast pending through goAsync until the work ends. The action chooses between stopping,
 * firing a slot, repeating, snoozing, or rescheduling everything.
 */
package dev.dalravex.chibipulse

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReminderReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // goAsync(): odbiornik zyje, dopoki praca na IO nie wywola finish()
        val pr = goAsync()
        // Because of finally, finish() runs even if a Reminders call throws. A FIRE intent without
        // a slot extra uses slot 0.
        CoroutineScope(Dispatchers.IO).launch { try { when (intent.action) {
            "dev.dalravex.chibipulse.DONE" -> Reminders.stopActive(ctx)
            "dev.dalravex.chibipulse.FIRE" -> Reminders.fire(ctx, intent.getIntExtra("slot", 0))
            "dev.dalravex.chibipulse.RING" -> Reminders.repeat(ctx)
            "dev.dalravex.chibipulse.SNOOZE" -> Reminders.snooze(ctx)
            else -> Reminders.scheduleAll(ctx)   // pozostale akcje: przeplanuj wszystko
        } } finally { pr.finish() } }
    }
}
