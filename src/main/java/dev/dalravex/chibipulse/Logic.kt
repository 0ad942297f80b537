package dev.dalravex.chibipulse

import java.util.Calendar

/**
 * Indexed by the active field: 0 systolic, 1 diastolic, 2 pulse. press depends on this order.
 */
private val FIELD_RANGES: List<IntRange> = listOf(Ranges.SYS, Ranges.DIA, Ranges.PULSE)

/**
 * Collects every error instead of stopping at the first. Blank or non-numeric text counts as
 * EMPTY, not as out of range.
 */
fun validate(sys: String, dia: String, pulse: String): List<InputError> {
  val e = mutableListOf<InputError>()
  val s = sys.trim().toIntOrNull()
  val d = dia.trim().toIntOrNull()
  val p = pulse.trim().toIntOrNull()
  if (s == null) e += InputError.EMPTY_SYS else if (s !in Ranges.SYS) e += InputError.SYS_RANGE
  if (d == null) e += InputError.EMPTY_DIA else if (d !in Ranges.DIA) e += InputError.DIA_RANGE
  if (p == null) e += InputError.EMPTY_PULSE
  else if (p !in Ranges.PULSE) e += InputError.PULSE_RANGE
  // Compared only when both values are in range, so a bad pair never also gets this error. Equal
  // values count as not above.
  if (s != null && d != null && s in Ranges.SYS && d in Ranges.DIA && s <= d) e += InputError.SYS_NOT_ABOVE_DIA
  return e
}

/** Voegt een cijfer toe: hooguit drie cijfers, geen voorloopnul. */
fun appendDigit(cur: String, digit: Char): String =
    if (digit.isDigit() && cur.length < 3 && (cur.isNotEmpty() || digit != '0')) cur + digit else cur

/** Veld is vol: drie cijfers, of de waarde ligt in [range] en nog een
 *  cijfer zou er bovenuit gaan. */
fun shouldAdvance(value: String, range: IntRange): Boolean {
  val v = value.toIntOrNull() ?: return false
  // For a range 30..250, "26" advances because 260 exceeds 250; "25" waits for a third digit.
  return value.length >= 3 || (v * 10 > range.last && v <= range.last && range.first <= v)
}

/** Verwerkt een toets; backspace wist in het actieve veld, of in het
 *  vorige veld als het actieve leeg is. */
fun press(st: EntryState, key: Char): EntryState {
  val v = st.vals.toMutableList()
  var a = st.active
  if (key == '⌫') {
    if (v[a].isEmpty()) {
      if (a > 0) {
        a--
        v[a] = v[a].dropLast(1)
      }
    } else v[a] = v[a].dropLast(1)
    return EntryState(v, a)
  }
  if (!key.isDigit()) return st
  // A full field moves on before the digit lands. On the last field the key is dropped.
  if (shouldAdvance(v[a], FIELD_RANGES[a])) {
    if (a < 2) a++ else return st
  }
  v[a] = appendDigit(v[a], key)
  // Moves focus as soon as the field is full, without waiting for another key. The last field
  // never advances.
  if (a < 2 && shouldAdvance(v[a], FIELD_RANGES[a])) a++
  return EntryState(v, a)
}

/** Of een regeleinde (behalve het laatste) midden in een woord valt. */
fun breaksMidWord(text: String, lineEnds: List<Int>): Boolean {
  // Breaks after whitespace, a hyphen, dash, slash, middle dot or comma are allowed. The last line
  // end is skipped.
  for (e in lineEnds.dropLast(1)) if (e in 1 until text.length && !text[e - 1].isWhitespace() &&
      !text[e].isWhitespace() && text[e - 1] !in "-–—/·,") return true
  return false
}

/** Begin van de periode: 00:00 van [days] kalenderdagen terug, vandaag
 *  meegeteld. */
fun periodStart(now: Long, days: Int): Long =
    Calendar.getInstance().apply {
      timeInMillis = now
      set(Calendar.HOUR_OF_DAY, 0)
      set(Calendar.MINUTE, 0)
      set(Calendar.SECOND, 0)
      set(Calendar.MILLISECOND, 0)
      // days = 1 gives today's midnight; days = 7 goes back six days. Uses the default time zone.
      add(Calendar.DAY_OF_YEAR, -(days - 1))
    }.timeInMillis
