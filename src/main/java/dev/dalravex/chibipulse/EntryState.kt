package dev.dalravex.chibipulse

/** Invoer-toestand: de drie veldwaarden en het actieve veld. */
data class EntryState(val vals: List<String> = listOf("", "", ""), val active: Int = 0)
