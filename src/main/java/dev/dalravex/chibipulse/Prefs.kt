/*
 * Keeps the app's settings in two SharedPreferences files: a credential-encrypted one for user
 * data, consent, thresholds and notification flags, and a device-protected one for reminder setup
 * and the active alarm instance, which can be read before the first unlock. The device-protected
 * file is opened lazily, and on first access while the user is unlocked it copies alarm keys over
 * from the other file once. Language is written to both files. Writes to the device-protected file
 * use commit, and most writes to the other file use apply.
 */
package dev.dalravex.chibipulse

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager

class Prefs(ctx: Context) {
    private val app = ctx.applicationContext

    // zwykle preferencje w pamieci CE, dostepne dopiero po odblokowaniu
    private val sp: SharedPreferences by lazy {
        // Because this is lazy, the file is opened only when a property backed by it is read, or
        // by the migration below, which first checks unlocked().
        app.getSharedPreferences("chibipulse", Context.MODE_PRIVATE)
    }

    // konfiguracja alarmu w pamieci DE, czytelna takze przed pierwszym odblokowaniem
    private val al: SharedPreferences by lazy {
        val de = app.createDeviceProtectedStorageContext()
            .getSharedPreferences(DE_FILE, Context.MODE_PRIVATE)
        // Jednorazowo przenies klucze alarmu z CE do DE, gdy CE jest juz dostepne
        if (!de.getBoolean(MIGRATED, false) && unlocked(app)) {
            val e = de.edit()
            // Only Boolean, Int, Long and String values are copied. Values of any other type match
            // no branch and are skipped.
            for ((k, v) in sp.all) if (AlarmPlan.isAlarmKey(k)) {
                when (v) {
                    is Boolean -> e.putBoolean(k, v)
                    is Int -> e.putInt(k, v)
                    is Long -> e.putLong(k, v)
                    is String -> e.putString(k, v)
                }
            }
            // commit writes the copied keys and the flag synchronously before the file is
            // returned.
            e.putBoolean(MIGRATED, true).commit()
        }
        de
    }

    // zgoda na zapamietywanie wartosci (domyslnie brak)
    var consented: Boolean
        get() = sp.getBoolean("consent", false); set(v) { sp.edit().putBoolean("consent", v).apply() }

    // najpierw DE; po odblokowaniu awaryjnie CE, w ostatecznosci RU
    var lang: String
        get() = al.getString("lang", null) ?: ((if (unlocked(app)) sp.getString("lang", "ru") else null) ?: "ru")
        set(v) { sp.edit().putString("lang", v).apply(); al.edit().putString("lang", v).commit() }
    var name: String
        get() = sp.getString("name", "") ?: ""; set(v) { sp.edit().putString("name", v).apply() }
    var fontScale: Float
        get() = sp.getFloat("font", 1.0f); set(v) { sp.edit().putFloat("font", v).apply() }

    // Przypomnienia: wlaczenie i minuty dla danego slotu
    fun remOn(slot: Int) = al.getBoolean("rem_on_$slot", false)
    /**
     * A slot with no stored value takes its default minutes from AlarmPlan.
     */
    fun remMinutes(slot: Int) = al.getInt("rem_min_$slot", AlarmPlan.defaultMinutes(slot))
    fun setRem(slot: Int, on: Boolean, minutes: Int) {
        // Both keys go in one commit, so the on flag and the minutes for a slot are saved
        // together.
        al.edit().putBoolean("rem_on_$slot", on).putInt("rem_min_$slot", minutes).commit()
    }
    // Czysci stan powtorek slotu w CE (tylko po odblokowaniu)
    fun clearRep(slot: Int) {
        // While the user is locked this does nothing, so the repeat state stays in place.
        if (unlocked(app)) sp.edit().remove("rep_at_$slot").remove("rep_fired_$slot").commit()
    }
    var remCount: Int
        get() = AlarmPlan.normCount(al.getInt("rem_count", 2))
        set(v) { al.edit().putInt("rem_count", AlarmPlan.normCount(v)).commit() }
    var ringLimit: Int
        get() = AlarmPlan.normLimit(al.getInt("ring_limit", 60))
        set(v) { al.edit().putInt("ring_limit", AlarmPlan.normLimit(v)).commit() }
    var notifAsked: Boolean
        get() = sp.getBoolean("notif_asked", false); set(v) { sp.edit().putBoolean("notif_asked", v).apply() }
    var notifExplained: Boolean
        get() = sp.getBoolean("notif_explained", false); set(v) { sp.edit().putBoolean("notif_explained", v).apply() }
    val actSlot: Int
        get() = al.getInt("act_slot", -1)
    val actFired: Long
        get() = al.getLong("act_fired", 0L)
    val actNext: Long
        get() = al.getLong("act_next", 0L)
    val actMissed: Boolean
        get() = al.getBoolean("act_missed", false)
    // Aktywna instancja alarmu, zapisywana przez commit
    fun setActive(slot: Int, firedAt: Long, next: Long, missed: Boolean) {
        // actFired still holds the stored value here. For example, stored 1000 and new 2000 clears
        // act_blocked, while the same 1000 keeps the block.
        val e = al.edit().putInt("act_slot", slot)
            .putLong("act_fired", firedAt).putLong("act_next", next).putBoolean("act_missed", missed)
        // Nowa instancja zdejmuje blokade poprzedniej
        if (firedAt != actFired) e.remove("act_blocked")
        e.commit()
    }
    var actBlocked: Boolean
        get() = al.getBoolean("act_blocked", false)
        set(v) { al.edit().putBoolean("act_blocked", v).commit() }
    fun clearActive() {
        al.edit().remove("act_slot").remove("act_fired").remove("act_next")
            .remove("act_missed").remove("act_blocked").commit()
    }
    var thresholds: Thresholds
        get() {
            // Any threshold key that is missing falls back to the matching default from a fresh
            // Thresholds().
            val d = Thresholds()
            return Thresholds(
                sp.getInt("t_sy", d.sysYellow), sp.getInt("t_sr", d.sysRed),
                sp.getInt("t_dy", d.diaYellow), sp.getInt("t_dr", d.diaRed),
                sp.getInt("t_sl", d.sysLow), sp.getInt("t_dl", d.diaLow),
                sp.getInt("t_pl", d.pulseLow), sp.getInt("t_ph", d.pulseHigh))
        }
        set(t) { sp.edit().putInt("t_sy", t.sysYellow).putInt("t_sr", t.sysRed)
            .putInt("t_dy", t.diaYellow).putInt("t_dr", t.diaRed)
            .putInt("t_sl", t.sysLow).putInt("t_dl", t.diaLow)
            .putInt("t_pl", t.pulseLow).putInt("t_ph", t.pulseHigh).apply() }

    fun clear() {
        sp.edit().clear().commit()
        // MIGRATED is written back after clearing, so the one-time copy from the other file does
        // not run again.
        al.edit().clear().putBoolean(MIGRATED, true).commit()
    }

    companion object {
        const val DE_FILE = "chibipulse_alarm"
        private const val MIGRATED = "migrated_018"

        // brak UserManager traktowany jak odblokowany uzytkownik
        fun unlocked(ctx: Context): Boolean =
            ctx.getSystemService(UserManager::class.java)?.isUserUnlocked ?: true
    }
}
