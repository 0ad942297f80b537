/*
 * Room entity for one reading in the measurements table; id 0 lets Room assign a new key on
 * insert.
 */
package dev.dalravex.chibipulse

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "measurements")
data class Measurement(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val systolic: Int,
    val diastolic: Int,
    val pulse: Int,
    /** Epoch-millis van de meting. */
    val takenAt: Long,
    val note: String = "",
)
