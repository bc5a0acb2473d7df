/*
 * Draws an ArcShape as a pie wedge filled with a radial gradient, using paints, colors and shared
 * stop arrays from ArcPaints. With a non-negative sweep it also strokes the wedge outline and
 * clips the wedge out, so the gradient shows only in a band up to strokeWidth wide outside it. A
 * negative sweep fills the wedge itself, with the three colors in reverse order.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

public final class RadialGradientArcOp extends ShapeOp {

    public final ArcShape shape;

    public RadialGradientArcOp(ArcShape shape) {
        this.shape = shape;
    }

    @Override
    public void draw(Matrix drawMatrix, ArcPaints paints, int strokeWidth, Canvas canvas) {
        RectF scratch = ArcShape.SCRATCH;
        ArcShape shape = this.shape;
        float startAngle = shape.startAngle;
        float sweepAngle = shape.sweepAngle;
        RectF rectF = new RectF(shape.left, shape.top, shape.right, shape.bottom);
        Paint fillPaint = (Paint) paints.fillPaint;
        boolean reversed = sweepAngle < 0.0f;
        Path path = (Path) paints.arcPath;
        // COLORS and POSITIONS are static arrays shared by every draw and overwritten here, so
        // each call must set the entries it uses before building the shader.
        int[] colors = ArcPaints.COLORS;
        if (reversed) {
            colors[0] = 0;
            colors[1] = paints.colorC;
            colors[2] = paints.colorB;
            colors[3] = paints.colorA;
        } else {
            // The wedge path uses the original rectangle; the rectangle is then grown by
            // strokeWidth on each side for the gradient and the filled arc.
            path.rewind();
            path.moveTo(rectF.centerX(), rectF.centerY());
            path.arcTo(rectF, startAngle, sweepAngle);
            path.close();
            rectF.inset(-strokeWidth, -strokeWidth);
            colors[0] = 0;
            colors[1] = paints.colorA;
            colors[2] = paints.colorB;
            colors[3] = paints.colorC;
        }
        float radius = rectF.width() / 2.0f;
        // A zero-width rectangle returns before canvas.save, avoiding a division by zero and an
        // unmatched restore.
        if (radius <= 0.0f) {
            return;
        }
        // The colored stops sit in the outer rim strokeWidth wide: radius 50 and strokeWidth 10
        // give stops 0.8 and 0.9.
        float innerStop = 1.0f - (strokeWidth / radius);
        float[] positions = ArcPaints.POSITIONS;
        positions[1] = innerStop;
        positions[2] = innerStop + (((1.0f - innerStop) / 2.0f));
        fillPaint.setShader(new RadialGradient(rectF.centerX(), rectF.centerY(), radius, colors, positions, Shader.TileMode.CLAMP));
        canvas.save();
        canvas.concat(drawMatrix);
        // drawMatrix and a vertical scale by height over width apply to everything drawn until
        // restore.
        canvas.scale(1.0f, rectF.height() / rectF.width());
        if (!reversed) {
            // DIFFERENCE clipping keeps both the stroke and the filled arc outside the wedge.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, (Paint) paints.strokePaint);
        }
        canvas.drawArc(rectF, startAngle, sweepAngle, true, fillPaint);
        canvas.restore();
    }
}
