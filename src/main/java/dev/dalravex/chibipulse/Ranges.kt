package dev.dalravex.chibipulse

/** Dopuszczalne zakresy wartosci pomiarow. */
object Ranges {
    /**
     * Inclusive ranges: both ends are valid, e.g. SYS accepts 60 and 260.
     */
    val SYS = 60..260
    val DIA = 30..160
    val PULSE = 30..220
}
