package dev.dalravex.chibipulse

import java.io.File

/** Disk-side erasure: app caches and PDF files. Pure file ops. */
object Wipe {
    /** Deletes only the directory's contents, never the directory itself. */
    fun clearDir(dir: File?) { dir?.listFiles()?.forEach { it.deleteRecursively() } }

    /** Deletes every PDF file under [dir]. */
    fun removePdfs(dir: File?) {
        // Matches are collected into a list before any file is deleted, so the walk never runs
        // over files being removed.
        dir?.walkTopDown()?.filter { it.isFile && it.extension.equals("pdf", true) }?.toList()?.forEach { it.delete() }
    }

    /** Wipe-all: cache/, externalCache/, and any PDF left in files/. */
    fun files(cache: File?, files: File?, extCache: File?) {
        // A null directory is skipped.
        clearDir(cache); clearDir(extCache); removePdfs(files)
    }

    /** Reports whose mtime is older than [maxAgeMs] are deleted. */
    fun oldReports(reportsDir: File?, now: Long, maxAgeMs: Long = 24 * 60 * 60_000L) {
        // Only direct children are checked. A file with an mtime later than now has a negative age
        // and is kept.
        reportsDir?.listFiles()?.filter { it.isFile && now - it.lastModified() > maxAgeMs }?.forEach { it.delete() }
    }
}
