/*
 * Renders markdown with ChatMarkdown.render and finds fenced code blocks by the TypefaceSpan
 * ranges they leave in the Spanned result, which codeOf turns back into text.
 */
package unnamed

import android.app.Application
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatMarkdownTest {
    private fun codeOf(text: Spanned) = text.getSpans(0, text.length, TypefaceSpan::class.java)
        .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }

    @Test
    fun aFencedBlockKeepsItsTextVerbatimWithoutFenceOrInfoAndTheTextAfterItGoesOn() {
        // The bold outside the fence becomes the one StyleSpan, while the ** inside the block
        // stays literal text.
        val text = ChatMarkdown.render("Try **this**:\n```kotlin\nval x = a**b**\n  indented\n```\nDone.")
        assertEquals("Try this:\nval x = a**b**\n  indented\nDone.", text.toString())
        assertEquals(listOf("val x = a**b**\n  indented"), codeOf(text))
        assertEquals(1, text.getSpans(0, text.length, StyleSpan::class.java).size)
    }

    @Test
    fun aShorterFenceDoesNotCloseABlockAndAnUnclosedBlockRunsToTheEnd() {
        // The four-backtick fence is closed only by the four-backtick line, so the inner
        // three-backtick lines stay inside the code.
        val nested = ChatMarkdown.render("````\n```\ninner\n```\n````\nafter")
        assertEquals(listOf("```\ninner\n```"), codeOf(nested))
        // A tilde fence with no closing line keeps the blank line and everything else up to the
        // end of the input.
        val unclosed = ChatMarkdown.render("~~~\nline 1\n\nline 2")
        assertEquals(listOf("line 1\n\nline 2"), codeOf(unclosed))
    }
}
