package dev.dalravex.chibipulse

/** Vaste posities van de delen van het invoerscherm, met het keypad
 *  van 4 rijen. Pure functies. */
object EntryLayout {
  /** Bovengrens voor de fontschaal. */
  const val MAX_FONT_SCALE = 2.8F
  /**
   * Line height as a multiple of the text size; textBoxDp multiplies by this.
   */
  const val LINE = 1.2F

  /** Volgorde van de schermdelen van boven naar onder. */
  val ORDER =
      listOf(Part.FIELDS, Part.KEYPAD, Part.NOTE, Part.SAVE)

  /** Grenzen voor de toetshoogte: de hoogte komt uit de vrije ruimte,
   *  begrensd tussen deze twee waarden. */
  const val KEY_MIN_DP = 48F
  /**
   * Example: 240 free dp gives 60 per row. 100 is raised to 48 and 400 is cut to 72.
   */
  const val KEY_MAX_DP = 72F
  /** Gaten in dp. */
  const val ROW_GAP_DP = 10F
  const val HEAD_GAP_DP = 10F
  const val SAVE_GAP_DP = 16F
  const val NOTE_GAP_DP = 10F

  /** Vrije ruimte verdeeld over 4 toetsrijen. */
  fun keyHeightDp(freeDp: Float): Float =
      (freeDp / 4F).coerceIn(KEY_MIN_DP, KEY_MAX_DP)

  /** De onderdelen van het invoerscherm. */
  enum class Part { FIELDS, KEYPAD, NOTE, SAVE }

  /** Ruimte voor de hint onder de velden: twee regels plus marge. */
  fun hintReserveDp(fontScale: Float): Float =
      textBoxDp(baseSp = 22F, cap = 1.3F, fontScale, lines = 2) + 8F

  /**
   * The font scale is capped before use. Base 22, cap 1.3, scale 2.0 and 2 lines give 1.3*22*1.2*2
   * = 68.64; hintReserveDp then adds 8.
   */
  fun textBoxDp(
      baseSp: Float,
      cap: Float,
      fontScale: Float,
      lines: Int,
  ): Float = minOf(fontScale, cap) * baseSp * LINE * lines
}
