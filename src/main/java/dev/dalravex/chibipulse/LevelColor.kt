/*
 * Maps each Level to a fixed ARGB color int, alpha fully opaque.
 */
package dev.dalravex.chibipulse

/** ARGB-kleur per niveau. */
fun levelColor(l: Level): Int =
    when (l) {
      Level.GREEN -> 0xFF1B7F3A.toInt()
      Level.YELLOW -> 0xFFE0A800.toInt()
      Level.RED -> 0xFFC62828.toInt()
    }
