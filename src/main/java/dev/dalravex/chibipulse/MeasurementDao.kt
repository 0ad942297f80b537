package dev.dalravex.chibipulse

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MeasurementDao {
  /**
   * Newest first, at most limit rows. The flow emits again when the table changes.
   */
  @Query("SELECT * FROM measurements ORDER BY takenAt DESC LIMIT :limit")
  fun recent(limit: Int): Flow<List<Measurement>>

  /** Slaat een meting op; geeft de nieuwe id terug. */
  @Insert
  suspend fun insert(m: Measurement): Long

  /**
   * Room matches the row on the primary key id.
   */
  @Delete suspend fun delete(m: Measurement)

  /**
   * Removes every measurement, with no filter.
   */
  @Query("DELETE FROM measurements")
  suspend fun deleteAll()

  /** Laatste takenAt, of null zonder metingen. */
  @Query("SELECT MAX(takenAt) FROM measurements")
  suspend fun lastTime(): Long?

  /** Metingen vanaf [from], oudste eerst. */
  @Query("SELECT * FROM measurements WHERE takenAt >= :from ORDER BY takenAt ASC")
  suspend fun since(from: Long): List<Measurement>
}
