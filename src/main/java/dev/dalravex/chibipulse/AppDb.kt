package dev.dalravex.chibipulse

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/** De Room-database met de metingen; één gedeelde instantie per proces. */
@Database(entities = [Measurement::class], version = 1, exportSchema = false)
abstract class AppDb : RoomDatabase() {
  abstract fun measurements(): MeasurementDao

  companion object {
    @Volatile private var instance: AppDb? = null

    fun get(ctx: Context): AppDb = instance ?: synchronized(this) {
      instance ?: Room.databaseBuilder(ctx.applicationContext, AppDb::class.java, "chibipulse.db")
          .build().also { instance = it }
    }
  }
}
