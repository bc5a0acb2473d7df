package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/** A clickable span in the link colour, without underline, that runs its action. */
public final class LinkSpan extends ClickableSpan {
    public final int color;
    public final LinkAction action;

    public LinkSpan(int color, LinkAction action) {
        this.color = color;
        this.action = action;
    }

    @Override
    public void onClick(View widget) {
        action.run();
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setColor(color);
        paint.setUnderlineText(false);
    }
}
