package dev.dalravex.chibipulse

/**
 * Timing van het bonkende hartje.
 */
object HeartAnim {
  /** Duur van één bonk in ms. */
  const val BEAT_MS = 800

  /** Bonken op de splash. */
  const val SPLASH_BEATS = 2

  /** Pauze tussen bonken in ms. */
  const val PAUSE_MS = 200

  /** Tijd totdat de splash verdwijnt. */
  const val SPLASH_MS = 2000L

  /** Zichtbaarheid van een stille splash (zonder bonken). */
  const val SPLASH_STATIC_MS = 700L

  /** Bonken na een opslag. */
  const val SAVED_BEATS = 1

  /** Bonk-keyframes: tijd in ms en schaal. */
  val KEYFRAMES: List<Pair<Int, Float>> = listOf(
      0 to 1.0f,
      167 to 1.08f,
      400 to 1.0f,
      550 to 1.05f,
      BEAT_MS to 1.0f,
  )

  /**
   * Bij animator-schaal 0 of lager geen bonken; anders [requested],
   * nooit negatief.
   */
  fun beatsFor(requested: Int, animatorScale: Float): Int =
      if (animatorScale <= 0f) 0 else requested.coerceAtLeast(0)

  /** Splash-duur: korter als het hart niet bonkt. */
  fun splashMs(animatorScale: Float): Long =
      if (beatsFor(SPLASH_BEATS, animatorScale) == 0)
          /**
           * When beatsFor returns 0 (animator scale 0 or below), nothing animates. The splash then
           * stays only 700 ms instead of the full 2000 ms.
           */
          SPLASH_STATIC_MS
      else SPLASH_MS
}
