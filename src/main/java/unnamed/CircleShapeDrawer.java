/*
 * Builds a rounded corner as a quarter circle. The radius is fraction times size, and both the
 * path and its shadow get a 90-degree arc starting at 180 degrees inside a square whose side is
 * twice the radius.
 */
package unnamed;

public final class CircleShapeDrawer extends CornerTreatmentBase {
    @Override
    public final void buildCirclePath(CornerPath path, float size, float fraction) {
        float radius = fraction * size;
        path.reset(radius, 180.0F, 90.0F);
        float diameter = radius * 2.0F;
        ArcOperation shape = new ArcOperation(0.0F, 0.0F, diameter, diameter);
        shape.startAngle = 180.0F;
        shape.sweepAngle = 90.0F;
        path.operations.add(shape);
        RadialGradientArcOp arcOp = new RadialGradientArcOp(shape);
        path.connectShadow(180.0F);
        path.shadowOperations.add(arcOp);
        path.endShadowAngle = 270.0F;
        // The end point is the arc's position at 270 degrees. For size 20 and fraction 0.5, the
        // radius is 10, the box spans 0 to 20 and the end lands at about (10, 0).
        float center = (0.0F + diameter) * 0.5F;
        float halfDiameter = (diameter - 0.0F) / 2.0F;
        path.endX = (float) Math.cos(Math.toRadians(270.0)) * halfDiameter + center;
        path.endY = halfDiameter * (float) Math.sin(Math.toRadians(270.0)) + center;
    }
}
