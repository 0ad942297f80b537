package dev.dalravex.chibipulse

/** Kleurniveau van een meting. */
enum class Level { GREEN, YELLOW, RED }
