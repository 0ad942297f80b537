/*
 * Renders an A4 PDF report of readings in the chosen report language and returns the written file.
 * build draws a title and period line, then a chart of systolic and diastolic values over the
 * period with dashed threshold lines, then one row per reading, newest first. The local helpers
 * header and foot share the mutable canvas c, cursor y and pageNo, so a page break must swap c
 * before header runs. The document is written under the cache's reports folder and closed before
 * the file is returned.
 */
package dev.dalravex.chibipulse

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Builds an A4 PDF report (title, period, chart, readings list) in the chosen
 * report language, drawn directly on PdfDocument canvases, and writes it to the cache dir.
 */
object PdfReport {

    /**
     * items is expected oldest first: the chart joins neighbours in that order and the list
     * reverses it to show newest first.
     */
    fun build(ctx: Context, items: List<Measurement>, days: Int, lang: String, name: String, thr: Thresholds): File {
        val doc = PdfDocument()
        // 595 × 842 points is A4 portrait at 72 points per inch.
        val W = 595; val H = 842; val M = 40f   // A4 portrait, margin
        val ft = 10f; val fs = 11f; val fh = 18f
        val loc = Locale(lang)
        val dfDate = SimpleDateFormat("dd.MM.yyyy", loc)
        val dfTime = SimpleDateFormat("HH:mm", loc)
        val ink = Color.BLACK
        val p = Paint().apply { color = ink; textSize = fs; isAntiAlias = true }
        val pb = Paint(p).apply { isFakeBoldText = true }
        val ph = Paint(pb).apply { textSize = fh }

        var pageNo = 1
        var page = doc.startPage(PdfDocument.PageInfo.Builder(W, H, pageNo).create())
        var c = page.canvas
        // y is the text baseline, so starting at M + ft keeps the first line's glyphs below the
        // top margin.
        var y = M + ft

        fun header() {
            // The note label keeps only the text before " (", and the second column has an empty
            // heading.
            val hdr = listOf(Tx.t(lang, "date"), "", Tx.t(lang, "sys") + "/" + Tx.t(lang, "dia"), Tx.t(lang, "pulse"), Tx.t(lang, "note").substringBefore(" ("))
            // These offsets must match cols used for the rows, or headings and values drift apart.
            val cols = floatArrayOf(M, M + 75, M + 125, M + 235, M + 285)
            for ((i, t) in hdr.withIndex()) c.drawText(t, cols[i], y, pb)
            y += 16f
        }
        fun foot() {
            // The page number is read from pageNo at call time, so foot must run before pageNo is
            // incremented.
            val s = Tx.t(lang, "pdfFoot") + "  ·  " + pageNo
            c.drawText(s, M, H - 24f, Paint(p).apply { textSize = 8f; color = 0xFF444444.toInt() })
        }

        // --- Title and period ---
        c.drawText(Tx.t(lang, "pdfTitle") + (if (name.isBlank()) "" else " — " + name), M, y, ph); y += 20f
        val to = System.currentTimeMillis(); val from = periodStart(to, days)
        c.drawText(Tx.t(lang, "period") + ": " + dfDate.format(Date(from)) + " – " + dfDate.format(Date(to)) + " (" + days + " " + Tx.t(lang, "days") + ")", M, y, p); y += 20f

        // --- Chart: values clamped to [lo, hi], time mapped across the period ---
        fun gy(top: Float, h: Float, lo: Float, hi: Float, v: Int) =
            top + h - ((v.coerceIn(lo.toInt(), hi.toInt()) - lo) / (hi - lo)) * h
        // gx maps a time linearly from [from, to] onto [l, r]; coerceAtLeast(1L) avoids dividing
        // by zero when from equals to.
        fun gx(l: Float, from: Long, to: Long, r: Float, t: Long) = ((t - from).toFloat() / (to - from).coerceAtLeast(1L)) * (r - l) + l
        val gTop = y; val gH = 180f; val gL = M + 25; val gR = W - M
        // For gy with lo 40, hi 200 and gH 180, a value of 120 gives (120 − 40) / 160 × 180 = 90,
        // so it is drawn 90 points below gTop; 220 is clamped to 200 and lands on the top edge.
        val lo = 40f; val hi = 200f
        val g = Paint().apply { color = 0xFF888888.toInt(); strokeWidth = 0.5f }
        c.drawRect(gL, gTop, gR, gTop + gH, Paint(g).apply { style = Paint.Style.STROKE })
        for (v in listOf(60, 80, 100, 120, 140, 160, 180)) {
            c.drawLine(gL, gy(gTop, gH, lo, hi, v), gR, gy(gTop, gH, lo, hi, v), Paint(g).apply { alpha = 60 })
            // Scale labels sit in the 25-point gap left of gL, and the +4 roughly centres the text
            // on its grid line.
            c.drawText("$v", M, gy(gTop, gH, lo, hi, v) + 4, Paint(p).apply { textSize = 8f })
        }
        // Red threshold lines
        val dash = Paint().apply { color = Color.rgb(198, 40, 40); strokeWidth = 0.8f; pathEffect = DashPathEffect(floatArrayOf(4f, 4f), 0f) }
        // Threshold values go through the same clamping, so a threshold outside 40–200 is drawn on
        // the frame edge.
        c.drawLine(gL, gy(gTop, gH, lo, hi, thr.sysRed), gR, gy(gTop, gH, lo, hi, thr.sysRed), dash)
        c.drawLine(gL, gy(gTop, gH, lo, hi, thr.diaRed), gR, gy(gTop, gH, lo, hi, thr.diaRed), dash)
        val col = Paint().apply { color = Color.rgb(198, 40, 40); strokeWidth = 1.6f; isAntiAlias = true }
        val dia = Paint(col).apply { color = Color.rgb(21, 101, 192) }
        // Each consecutive pair gets one segment, so a single reading produces only the dots drawn
        // below.
        for ((a, b) in items.zipWithNext()) {
            c.drawLine(gx(gL, from, to, gR, a.takenAt), gy(gTop, gH, lo, hi, a.systolic), gx(gL, from, to, gR, b.takenAt), gy(gTop, gH, lo, hi, b.systolic), col)
            c.drawLine(gx(gL, from, to, gR, a.takenAt), gy(gTop, gH, lo, hi, a.diastolic), gx(gL, from, to, gR, b.takenAt), gy(gTop, gH, lo, hi, b.diastolic), dia)
        }
        for (it in items) { c.drawCircle(gx(gL, from, to, gR, it.takenAt), gy(gTop, gH, lo, hi, it.systolic), 2f, col); c.drawCircle(gx(gL, from, to, gR, it.takenAt), gy(gTop, gH, lo, hi, it.diastolic), 2f, dia) }
        // X-axis date labels at start, middle and end: left-, center- and right-aligned
        val smallP = Paint(p).apply { textSize = 8f; color = 0xFF444444.toInt() }
        val tf = SimpleDateFormat("dd.MM", loc)
        val xTicks = listOf(from, from + (to - from) / 2, to)
        for ((i, xt) in xTicks.withIndex()) {
            val t = tf.format(Date(xt))
            val tw = smallP.measureText(t)
            val x = gx(gL, from, to, gR, xt)
            // The start label begins at its tick, the middle one is centred, and the end one ends
            // at gR; for a 20-point-wide label the anchors are 0, 10 and 20.
            val anchor = when (i) { 0 -> 0f; 1 -> tw / 2; else -> tw }
            c.drawText(t, x - anchor, gTop + gH + ft, smallP)
        }
        // The 24-point step leaves room for the date labels drawn at gTop + gH + ft.
        y = gTop + gH + 24f
        val sysLegend = "— " + Tx.t(lang, "sys"); val diaLegend = "— " + Tx.t(lang, "dia")
        c.drawText(sysLegend, gL, y, Paint(p).apply { color = col.color }); c.drawText(diaLegend, 100 + gL, y, Paint(p).apply { color = dia.color }); y += 24f

        // --- Readings list, newest first ---
        val cols = floatArrayOf(M, M + 75, M + 125, M + 235, M + 285)
        // With no items only the noData text is drawn and the header is skipped.
        if (items.isEmpty()) { c.drawText(Tx.t(lang, "noData"), M, y, p) } else header()
        for (it in items.asReversed()) {
            // Breaking once y passes H − 50 keeps rows clear of the footer at H − 24; the new page
            // starts back at the top margin and repeats the header.
            if (y > H - 50) { foot(); doc.finishPage(page); pageNo += 1; page = doc.startPage(PdfDocument.PageInfo.Builder(W, H, pageNo).create()); c = page.canvas; y = M + ft; header() }
            val lv = thr.level(it.systolic, it.diastolic, it.pulse)
            c.drawCircle(cols[2] - 8, y - 4, 4f, Paint().apply { color = levelColor(lv) })   // marker to the left of the BP value
            c.drawText(dfDate.format(Date(it.takenAt)), cols[0], y, p)
            c.drawText(dfTime.format(Date(it.takenAt)), cols[1], y, p)
            c.drawText("${it.systolic}/${it.diastolic}", cols[2], y, pb)
            c.drawText(it.pulse.toString(), cols[3], y, p)
            var x = cols[4]
            // For red-level rows the marker text is drawn first and pushes the note right by its
            // width plus 6 points.
            if (lv == Level.RED) {
                val red = Paint(pb).apply { color = Color.rgb(198, 40, 40) }
                val rm = Tx.redMark(lang)
                c.drawText(rm, x, y, red); x += red.measureText(rm) + 6f
            }
            // Note is cut to what fits in the remaining row width
            val maxW = W - M - x
            // Notes are skipped when fewer than 10 points remain.
            if (maxW > 10f && it.note.isNotBlank()) {
                // breakText returns how many leading characters of the first 40 fit within maxW.
                val s = it.note.take(40); val fit = p.breakText(s, true, maxW, null)
                c.drawText(s.substring(0, fit), x, y, p)
            }
            y += 15f
        }
        // The last page gets its footer here; earlier pages get theirs at the break.
        foot()
        doc.finishPage(page)

        val dir = File(ctx.cacheDir, "reports").apply { mkdirs() }
        // Locale.US keeps the file-name date in ASCII digits whatever the report language.
        val d = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        // A second report on the same day with the same days value reuses this name.
        val out = File(dir, "ChibiPulse_${d}_${days}d.pdf")
        FileOutputStream(out).use { doc.writeTo(it) }
        doc.close()
        return out
    }
}
