/*
 * Collects the lines of a fenced code block and fills the block node when closed. The first line
 * added becomes the info string, and each later line is appended with a newline; close then stores
 * the trimmed, normalized info and the literal text. For each line, tryContinue either ends the
 * block on a closing fence or continues it with up to fenceIndent leading spaces removed.
 */
package unnamed;

public final class FencedCodeParser extends BaseBlockParser {
	public final FencedCodeState block = new FencedCodeState();
	public final StringBuilder content = new StringBuilder();
	public String info;

	public FencedCodeParser(char c, int i, int i2) {
		this.block.fenceChar = c;
		this.block.fenceLength = i;
		this.block.fenceIndent = i2;
	}

	@Override
	public final void addLine(CharSequence charSequence) {
		if (this.info == null) {
			this.info = charSequence.toString();
		} else {
			this.content.append(charSequence).append('\n');
		}
	}

	@Override
	public final void close() {
		// close assumes addLine has run at least once; if info is still null, trim throws.
		this.block.info = StringUtil.normalize(this.info.trim());
		this.block.literal = this.content.toString();
	}

	@Override
	public final BaseNode getNode() {
		return this.block;
	}

	@Override
	public final ParseResult tryContinue(DocumentState parserState) {
		FencedCodeState fencedCodeState = this.block;
		int fenceLength = parserState.indent;
		CharSequence charSequence = parserState.line;
		int n = parserState.nextIndex;
		// A line indented four or more columns is never treated as a closing fence.
		if (fenceLength < 4) {
			char c = fencedCodeState.fenceChar;
			int length = fencedCodeState.fenceLength;
			int n2 = parserState.position;
			int skipToNonSpace = CharScanner.skipFence(c, n2, charSequence.length(), charSequence) - n2;
			// A closing fence needs at least as many fence characters as the opening fence,
			// followed by nothing but spaces. For example, with an opening length of 3, "````  "
			// closes the block but "``` x" does not.
			if (skipToNonSpace >= length && CharScanner.skipSpaces(charSequence, n2 + skipToNonSpace, charSequence.length()) == charSequence.length()) {
				return new ParseResult(-1, -1, true);
			}
		}
		int length = fencedCodeState.fenceIndent;
		int n2 = charSequence.length();
		int n3 = n;
		// Removes at most fenceIndent spaces. For example, with fenceIndent 2 and a line of four
		// spaces before "x", parsing continues two characters after nextIndex.
		while (length > 0 && n3 < n2 && charSequence.charAt(n3) == ' ') {
			++n3;
			--length;
		}
		return ParseResult.at(n3);
	}
}
