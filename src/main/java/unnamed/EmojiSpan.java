/*
 * Replaces a span of text with a single emoji glyph drawn from the rasterizer's typeface. getSize
 * scales the glyph to the height of the surrounding text using two values from the rasterizer's
 * table, and stores scale and advance on the span. draw then uses advance as the width of any
 * background fill. getSize therefore has to run before draw, or the background uses the initial
 * advance of -1.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

import java.nio.ByteBuffer;

public final class EmojiSpan extends ReplacementSpan {
	public final EmojiRasterizer rasterizer;
	public final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
	public TextPaint cachedPaint;
	/**
	 * Stays -1 until getSize runs. After that it is the scaled glyph width in pixels.
	 */
	public short advance = -1;
	public float scale = 1.0f;

	public EmojiSpan(EmojiRasterizer emoji) {
		Preconditions2.checkNotNull(emoji, "rasterizer cannot be null");
		this.rasterizer = emoji;
	}

	@Override
	public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Paint originalPaint = paint;
		boolean spanned = text instanceof Spanned;
		TextPaint textPaint = null;
		// Apply the character styles covering this span to a cached paint
		resolvePaint: {
			if (spanned) {
				CharacterStyle[] spans = ((Spanned) text).getSpans(start, end, CharacterStyle.class);
				if (spans.length != 0) {
					int length = spans.length;
					int index = 0;
					// A copy of the paint is styled only when some character style other than this
					// span covers the range. When this span is the only style, the incoming paint
					// is used directly, provided it is a TextPaint.
					if (length != 1 || spans[0] != this) {
						textPaint = this.cachedPaint;
						if (textPaint == null) {
							textPaint = new TextPaint();
							this.cachedPaint = textPaint;
						}
						// cachedPaint is reused between draws and reset from the incoming paint
						// each time, so styles from an earlier draw do not carry over.
						textPaint.set(paint);
						for (; index < spans.length; index++) {
							spans[index].updateDrawState(textPaint);
						}
						break resolvePaint;
					}
				}
				if (paint instanceof TextPaint) {
					textPaint = (TextPaint) paint;
				}
			} else if (paint instanceof TextPaint) {
				textPaint = (TextPaint) paint;
			}
		}
		Paint drawPaint = textPaint;
		// The background is filled only when the resolved paint has a non-zero bgColor. The
		// paint's colour and style are put back afterwards so the glyph is drawn in the text
		// colour.
		if (drawPaint != null && textPaint.bgColor != 0) {
			float right = x + this.advance;
			int color = drawPaint.getColor();
			Paint.Style style = drawPaint.getStyle();
			drawPaint.setColor(textPaint.bgColor);
			drawPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, top, right, bottom, drawPaint);
			drawPaint.setStyle(style);
			drawPaint.setColor(color);
		}
		EmojiSupport.get();
		float baseline = y;
		if (drawPaint == null) {
			drawPaint = originalPaint;
		}
		EmojiRasterizer emoji = this.rasterizer;
		EmojiFontData fontData = emoji.fontData;
		Typeface emojiTypeface = (Typeface) fontData.typeface;
		Typeface typeface = drawPaint.getTypeface();
		// The typeface is swapped in only for this drawText call and then restored, because
		// drawPaint may be the caller's own paint.
		drawPaint.setTypeface(emojiTypeface);
		// Each emoji takes two chars in emojiChars, so index 3 reads chars 6 and 7.
		int charOffset = emoji.index * 2;
		canvas.drawText((char[]) fontData.emojiChars, charOffset, 2, x, baseline, drawPaint);
		drawPaint.setTypeface(typeface);
	}

	@Override
	public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Paint.FontMetricsInt fontMetricsInt = this.fontMetrics;
		paint.getFontMetricsInt(fontMetricsInt);
		// The target height is the distance between ascent and descent. For example, ascent -40
		// and descent 10 give 50.
		float textSize = Math.abs(fontMetricsInt.descent - fontMetricsInt.ascent) * 1.0f;
		EmojiRasterizer textLayoutEntry = this.rasterizer;
		TableView targetSizeView = textLayoutEntry.table();
		int o = targetSizeView.offset(14);
		// The divisor is the short at table field 14, or 0 when that field is absent.
		this.scale = textSize / (o != 0 ? ((ByteBuffer) targetSizeView.bytes).getShort(o + targetSizeView.tableOffset) : 0);
		EmojiRasterizer s2 = this.rasterizer;
		TableView i = s2.table();
		int o3 = i.offset(14);
		if (o3 != 0) {
			((ByteBuffer) i.bytes).getShort(o3 + i.tableOffset);
		}
		EmojiRasterizer s3 = this.rasterizer;
		TableView x2 = s3.table();
		int o4 = x2.offset(12);
		// The glyph width comes from table field 12 and is scaled by the same factor. For example,
		// a height of 50 over a field-14 value of 100 gives a scale of 0.5, so a width of 120
		// becomes an advance of 60; the cast to short drops any fraction.
		short width = o4 != 0 ? ((ByteBuffer) x2.bytes).getShort(o4 + x2.tableOffset) : 0;
		short desiredWidth = (short) (width * this.scale);
		this.advance = desiredWidth;
		// Copying the paint's own metrics keeps the line height the same as it would be for
		// ordinary text in this paint.
		if (fm != null) {
			fm.ascent = fontMetricsInt.ascent;
			fm.descent = fontMetricsInt.descent;
			fm.top = fontMetricsInt.top;
			fm.bottom = fontMetricsInt.bottom;
		}
		return desiredWidth;
	}
}
