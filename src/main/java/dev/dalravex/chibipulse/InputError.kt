package dev.dalravex.chibipulse

/** Invoerfouten die validate kan melden. */
enum class InputError { EMPTY_SYS, EMPTY_DIA, EMPTY_PULSE, SYS_RANGE, DIA_RANGE, PULSE_RANGE, SYS_NOT_ABOVE_DIA }
