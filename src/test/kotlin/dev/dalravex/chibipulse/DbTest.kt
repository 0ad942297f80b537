/*
 * Round-trips the Room measurements DAO through insert, the newest-first recent flow, since,
 * lastTime, delete and deleteAll.
 */
package dev.dalravex.chibipulse

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DbTest {
  @After fun tearDown() = resetProcess()

  @Test fun storesAndReturnsMeasurements() = runBlocking {
    val dao = AppDb.get(ApplicationProvider.getApplicationContext()).measurements()
    val a = Measurement(systolic = 120, diastolic = 80, pulse = 70, takenAt = 1_000L, note = "a")
    val idA = dao.insert(a)
    dao.insert(Measurement(systolic = 150, diastolic = 95, pulse = 80, takenAt = 3_000L))
    // Newest first: the reading at 3000 comes before the one at 1000.
    assertEquals(listOf(150, 120), dao.recent(10).first().map { it.systolic })
    assertEquals(listOf(3_000L), dao.since(2_000L).map { it.takenAt })
    assertEquals(3_000L, dao.lastTime())
    // The inserted object has no id, so the id returned by insert is copied onto it for delete to
    // match the row.
    dao.delete(a.copy(id = idA))
    assertEquals(listOf(150), dao.recent(10).first().map { it.systolic })
    dao.deleteAll()
    // On an empty table lastTime yields null.
    assertNull(dao.lastTime())
  }
}
