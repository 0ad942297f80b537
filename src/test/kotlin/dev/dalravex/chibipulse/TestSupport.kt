package dev.dalravex.chibipulse

/** Closes the shared database and forgets it, so each test starts with its own. */
fun resetDb() {
  val f = AppDb::class.java.getDeclaredField("instance").apply { isAccessible = true }
  (f.get(null) as AppDb?)?.close()
  f.set(null, null)
}
