/*
 * Stand-in for the handwriting recognition engine behind the app's HandWritePad (outside code that
 * can't be had here). Plain: it recognises nothing from the strokes; it offers the candidates that
 * were handed to it through offer() (none until then), for any written strokes.
 */
package com.belvatia.handwriting

object HandwritingRecognizer {

    @Volatile
    private var candidates: List<String> = emptyList()

    /** The candidates the next recognitions offer. */
    fun offer(candidates: List<String>) {
        this.candidates = candidates.toList()
    }

    /** Candidate characters for the strokes (each stroke as x0, y0, x1, y1, ...); empty for none. */
    fun recognize(strokes: List<FloatArray>): List<String> = if (strokes.isEmpty()) emptyList() else candidates
}
