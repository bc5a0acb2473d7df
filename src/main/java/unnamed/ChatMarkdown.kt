/*
 * Parses markdown into a commonmark node tree and walks it with Renderer, which appends plain text
 * to one SpannableStringBuilder. Each styled visit first records the current length, then renders
 * its children, then spans from that start to the new end, so nested styles stack on the same
 * text. block() puts newlines between block nodes and keeps a list item's marker and its first
 * block on one line. listDepth sets each nested item's indent. render strips the trailing newlines
 * the last block leaves.
 */
package unnamed

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.parser.Parser

/**
 * Renders an AI answer's markdown (commonmark) into styled text for a TextView: headings, bold,
 * italics, links, lists, quotes, inline code and code blocks (monospace on a grey background).
 */
object ChatMarkdown {
    /**
     * Built once and reused by every render call. No extensions are registered.
     */
    private val parser: Parser = Parser.builder().build()
    /**
     * ARGB black with alpha 0x1F (about 12%), so code gets a translucent grey tint over whatever
     * background the TextView has.
     */
    private const val CODE_BACKGROUND = 0x1F000000

    @JvmStatic
    fun render(markdown: String): Spanned {
        val out = SpannableStringBuilder()
        parser.parse(markdown).accept(Renderer(out))
        // Example: "Hi" renders as "Hi\n" through block(), and this loop trims it to "Hi". Empty
        // markdown stays empty.
        while (out.isNotEmpty() && out[out.length - 1] == '\n') out.delete(out.length - 1, out.length)
        return out
    }

    private class Renderer(private val out: SpannableStringBuilder) : AbstractVisitor() {
        private var listDepth = 0

        private fun block(node: Node, body: () -> Unit) {
            // When the node is the first child of a list item, its "• " or "3. " marker was just
            // appended, so no newline goes before it.
            val leadsItem = node.parent is ListItem && node.previous == null
            if (!leadsItem && out.isNotEmpty() && out[out.length - 1] != '\n') out.append('\n')
            body()
            // The last block of a list item gets no newline. The next item's visit adds one only
            // if needed. Example: "- a\n- b" becomes "• a\n• b\n" before render trims it.
            if (node.parent !is ListItem || node.next != null) out.append('\n')
        }

        private fun span(what: Any, start: Int) {
            // Empty ranges, such as an empty heading or empty link text, get no span.
            // EXCLUSIVE_EXCLUSIVE keeps later appended text outside the span.
            if (out.length > start) out.setSpan(what, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        override fun visit(paragraph: Paragraph) = block(paragraph) { visitChildren(paragraph) }

        override fun visit(heading: Heading) = block(heading) {
            val start = out.length
            visitChildren(heading)
            span(StyleSpan(Typeface.BOLD), start)
            // Levels 1 and 2 scale by 1.3, and levels 3 to 6 by 1.1.
            span(RelativeSizeSpan(if (heading.level <= 2) 1.3f else 1.1f), start)
        }

        override fun visit(fencedCodeBlock: FencedCodeBlock) = code(fencedCodeBlock, fencedCodeBlock.literal)

        override fun visit(indentedCodeBlock: IndentedCodeBlock) = code(indentedCodeBlock, indentedCodeBlock.literal)

        private fun code(node: Node, literal: String) = block(node) {
            val start = out.length
            // A code literal ends with a newline. Trimming it keeps the grey background off an
            // empty last line, and block() adds the one separating newline.
            out.append(literal.trimEnd('\n'))
            span(TypefaceSpan("monospace"), start)
            span(BackgroundColorSpan(CODE_BACKGROUND), start)
        }

        override fun visit(blockQuote: BlockQuote) = block(blockQuote) {
            val start = out.length
            visitChildren(blockQuote)
            // Quotes are only italicised, with no indent or bar.
            span(StyleSpan(Typeface.ITALIC), start)
        }

        override fun visit(bulletList: BulletList) = list(bulletList)

        override fun visit(orderedList: OrderedList) = list(orderedList)

        private fun list(node: Node) = block(node) {
            // Depth rises around the children, so items of a top-level list see 1 and items of a
            // list nested inside them see 2.
            listDepth++
            visitChildren(node)
            listDepth--
        }

        override fun visit(listItem: ListItem) {
            if (out.isNotEmpty() && out[out.length - 1] != '\n') out.append('\n')
            val parent = listItem.parent
            // Two spaces per level beyond the first. Depth 1 gives no indent, and depth 2 gives "
            // ".
            out.append("  ".repeat(listDepth - 1))
            if (parent is OrderedList) {
                // The number counts siblings before this item from the list's start number.
                // Example: a list starting at 3 numbers its third item 5.
                var index = parent.startNumber
                var n = parent.firstChild
                while (n != null && n !== listItem) { index++; n = n.next }
                out.append("$index. ")
            } else {
                out.append("• ")
            }
            visitChildren(listItem)
        }

        override fun visit(text: Text) {
            out.append(text.literal)
        }

        override fun visit(code: Code) {
            val start = out.length
            out.append(code.literal)
            span(TypefaceSpan("monospace"), start)
            span(BackgroundColorSpan(CODE_BACKGROUND), start)
        }

        override fun visit(emphasis: Emphasis) {
            val start = out.length
            visitChildren(emphasis)
            span(StyleSpan(Typeface.ITALIC), start)
        }

        override fun visit(strongEmphasis: StrongEmphasis) {
            val start = out.length
            visitChildren(strongEmphasis)
            span(StyleSpan(Typeface.BOLD), start)
        }

        override fun visit(link: Link) {
            val start = out.length
            visitChildren(link)
            // The span carries the destination exactly as the markdown wrote it.
            span(URLSpan(link.destination), start)
        }

        /**
         * A soft break becomes a space, so source lines wrapped mid-paragraph reflow as one line.
         */
        override fun visit(softLineBreak: SoftLineBreak) {
            out.append(' ')
        }

        override fun visit(hardLineBreak: HardLineBreak) {
            out.append('\n')
        }
    }
}
