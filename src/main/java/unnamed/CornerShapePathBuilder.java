/*
 * Builds the outline of a rectangle with shaped corners into the caller's Path. Each of the four
 * corners gets a treatment path, placed at its corner point by a translate-and-rotate matrix.
 * Straight segments then join the end of one corner to the start of the next. Index 0 is
 * top-right, and the order runs clockwise through bottom-right, bottom-left and top-left. A
 * segment that overlaps a neighbouring corner goes into a separate path, which is unioned in at
 * the end. Every field is scratch state reused by each call, and an optional handler receives a
 * shadow piece for each corner and segment.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import java.util.ArrayList;
import java.util.BitSet;

public final class CornerShapePathBuilder {
    /**
     * Holds a CornerPath[4] set by the no-argument constructor; applyCorner refills each slot on
     * every build.
     */
    public Object cornerTreatments;

    /**
     * Per-corner matrices that move a corner treatment from its local frame onto its corner point
     * of the bounds.
     */
    public Object edgeTransforms;

    /**
     * Per-corner matrices that place the straight segment leaving corner i, anchored at that
     * corner's mapped end point with the same rotation.
     */
    public Object cornerTransforms;

    public Object tempPoint;

    public Object edgePath;

    public Object rectPath;

    public Object tempTreatment;

    public Object tempPoints;

    public Object tempPoints2;

    public Object cornerPath;

    public Object scratchPath;

    public CornerShapePathBuilder() {
        cornerTreatments = new CornerPath[4];
        edgeTransforms = new Matrix[4];
        cornerTransforms = new Matrix[4];
        tempPoint = new PointF();
        edgePath = new Path();
        rectPath = new Path();
        tempTreatment = new CornerPath();
        tempPoints = new float[2];
        tempPoints2 = new float[2];
        cornerPath = new Path();
        scratchPath = new Path();
        for (int i = 0; i < 4; i++) {
            ((CornerPath[]) cornerTreatments)[i] = new CornerPath();
            ((Matrix[]) edgeTransforms)[i] = new Matrix();
            ((Matrix[]) cornerTransforms)[i] = new Matrix();
        }
    }

    /**
     * Main-thread callers share one builder. Other threads get a new one, because concurrent
     * builds would overwrite each other's scratch fields.
     */
    public static CornerShapePathBuilder getInstance() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return MainThreadHolder.instance;
        }
        return new CornerShapePathBuilder();
    }

    /**
     * Rewinds path and fills it with the outline for bounds. A non-null cornerSizeOverrides needs
     * at least four entries indexed by corner and replaces the model's sizes. progress is passed
     * to every corner treatment.
     */
    public void buildShapePath(
            ShapeAppearance shapeAppearanceModel,
            float[] cornerSizeOverrides,
            float progress,
            RectF bounds,
            DelegatingHandler delegatingHandler,
            Path path) {
        Matrix[] cornerTransforms = (Matrix[]) this.cornerTransforms;

        float[] tempPoints = (float[]) this.tempPoints;

        CornerPath[] cornerTreatments = (CornerPath[]) this.cornerTreatments;
        Matrix[] edgeTransforms = (Matrix[]) this.edgeTransforms;
        path.rewind();
        Path edgePath = (Path) this.edgePath;
        edgePath.rewind();
        Path rectPath = (Path) this.rectPath;
        rectPath.rewind();
        // rectPath is just the bounds; it is used later to cut overlapping segments.
        rectPath.addRect(bounds, Path.Direction.CW);

        // First pass: set up every corner before drawing, because each segment in the second pass
        // needs the start point of the next corner.
        for (int i = 0; i < 4; i++) {
            PointF tempPoint = (PointF) this.tempPoint;
            CornerExtent cornerSize =
                    cornerSizeOverrides == null
                            ? (i != 1
                                    ? (i != 2
                                            ? (i != 3
                                                    ? shapeAppearanceModel.topRightCornerSize
                                                    : shapeAppearanceModel.topLeftCornerSize)
                                            : shapeAppearanceModel.bottomLeftCornerSize)
                                    : shapeAppearanceModel.bottomRightCornerSize)
                            : new FixedCornerSize(cornerSizeOverrides[i]);
            CornerStyle cornerTreatment =
                    i != 1
                            ? (i != 2
                                    ? (i != 3
                                            ? shapeAppearanceModel.topRightCornerTreatment
                                            : shapeAppearanceModel.topLeftCornerTreatment)
                                    : shapeAppearanceModel.bottomLeftCornerTreatment)
                            : shapeAppearanceModel.bottomRightCornerTreatment;
            CornerPath cornerPath = cornerTreatments[i];
            cornerTreatment.getClass();
            cornerTreatment.applyCorner(cornerPath, progress, cornerSize.resolve(bounds));
            // The rotation is 90 degrees for top-right, 180 for bottom-right, 270 for bottom-left
            // and 0 for top-left. This turns each corner's local x axis along the edge that
            // follows it clockwise.
            int next90DegreeCornerIndex = (i + 1) % 4;
            float angle = next90DegreeCornerIndex * 90;
            float[] cornerXy;
            Matrix matrix = edgeTransforms[i];
            matrix.reset();
            if (i == 1) {
                tempPoint.set(bounds.right, bounds.bottom);
            } else if (i == 2) {
                tempPoint.set(bounds.left, bounds.bottom);
            } else if (i == 3) {
                tempPoint.set(bounds.left, bounds.top);
            } else {
                tempPoint.set(bounds.right, bounds.top);
            }
            // Example: for bounds (0, 0, 100, 50) and i = 0, the matrix translates to (100, 0)
            // after a 90-degree rotation, so a local point (x, y) lands at (100 - y, x).
            edgeTransforms[i].setTranslate(tempPoint.x, tempPoint.y);
            edgeTransforms[i].preRotate(angle);
            cornerXy = tempPoints;
            cornerXy[0] = cornerTreatments[i].endX;
            cornerXy[1] = cornerTreatments[i].endY;
            edgeTransforms[i].mapPoints(cornerXy);
            Matrix matrix2 = cornerTransforms[i];
            matrix2.reset();
            cornerTransforms[i].setTranslate(cornerXy[0], cornerXy[1]);
            cornerTransforms[i].preRotate(angle);
        }
        // Second pass: for each corner in order, connect to its start point and append its
        // treatment, then add the segment leading to the next corner.
        for (int i2 = 0; i2 < 4; i2++) {
            CornerPath cornerPath2 = cornerTreatments[i2];
            cornerPath2.getClass();
            float[] cornerXy = tempPoints;
            cornerXy[0] = 0.0f;
            cornerXy[1] = cornerPath2.startY;
            edgeTransforms[i2].mapPoints(cornerXy);
            // The first corner opens the contour with moveTo; later ones join it with lineTo.
            if (i2 == 0) {
                path.moveTo(cornerXy[0], cornerXy[1]);
            } else {
                path.lineTo(cornerXy[0], cornerXy[1]);
            }
            int cornerIndex = i2;
            cornerTreatments[i2].applyToPath(edgeTransforms[i2], path);
            // The shadow operations and the matrix are stored as new copies, so later builds that
            // reuse these objects leave the recorded piece unchanged.
            if (delegatingHandler != null) {
                CornerPath cornerPath3 = cornerTreatments[i2];
                Matrix matrix3 = edgeTransforms[i2];
                BitSet bitSet = ((ShapeTarget) delegatingHandler.target).edgeMask;
                cornerPath3.getClass();

                bitSet.set(cornerIndex, false);
                ShapePart[] shapePartArray = ((ShapeTarget) delegatingHandler.target).edgeShapes;
                cornerPath3.addConnectingShadowIfNecessary(cornerPath3.endShadowAngle);
                shapePartArray[i2] = new ShapePathPart(new ArrayList(cornerPath3.shadowOperations), new Matrix(matrix3));
            }
            Path cornerPathPart2 = (Path) this.cornerPath;
            CornerPath cornerPath4 = (CornerPath) this.tempTreatment;
            Matrix matrix4 = cornerTransforms[i2];
            int next90DegreeCornerIndex2 = (i2 + 1) % 4;
            CornerPath cornerPath5 = cornerTreatments[i2];
            cornerXy[0] = cornerPath5.endX;
            cornerXy[1] = cornerPath5.endY;
            edgeTransforms[i2].mapPoints(cornerXy);
            float[] cornerXy2 = (float[]) this.tempPoints2;
            CornerPath cornerPath6 = cornerTreatments[next90DegreeCornerIndex2];
            cornerPath6.getClass();
            cornerXy2[0] = 0.0f;
            cornerXy2[1] = cornerPath6.startY;
            edgeTransforms[next90DegreeCornerIndex2].mapPoints(cornerXy2);
            // The segment length is the gap from this corner's end to the next corner's start,
            // minus 0.001 and never below zero. An 80-unit gap gives 79.999; touching corners give
            // 0.
            float max = Math.max(
                    ((float) Math.hypot(
                                    cornerXy[0] - cornerXy2[0],
                                    cornerXy[1] - cornerXy2[1]))
                            - 0.001f,
                    0.0f);
            CornerPath cornerPath7 = cornerTreatments[i2];
            cornerXy[0] = cornerPath7.endX;
            cornerXy[1] = cornerPath7.endY;
            edgeTransforms[i2].mapPoints(cornerXy);
            if (i2 == 1 || i2 == 3) {
                Math.abs(bounds.centerX() - cornerXy[0]);
            } else {
                Math.abs(bounds.centerY() - cornerXy[1]);
            }
            cornerPath4.reset(
                    0.0f,
                    270.0f,
                    0.0f);
            Object edgeTreatment = i2 != 1
                    ? (i2 != 2
                            ? (i2 != 3
                                    ? shapeAppearanceModel.rightEdge
                                    : shapeAppearanceModel.topEdge)
                            : shapeAppearanceModel.leftEdge)
                    : shapeAppearanceModel.bottomEdge;

            edgeTreatment.getClass();
            // A line of that length along local x, which matrix4 turns onto the edge between the
            // two corners.
            cornerPath4.lineTo(max, 0.0f);
            cornerPathPart2.reset();
            cornerPath4.applyToPath(matrix4, cornerPathPart2);
            // A segment overlapping either neighbour goes into edgePath for the final union
            // instead of straight into path. hasOverlap replaces the path it is given with the
            // intersection.
            if (hasOverlap(cornerPathPart2, i2) || hasOverlap(cornerPathPart2, next90DegreeCornerIndex2)) {
                Path pathPart3 = cornerPathPart2;
                pathPart3.op(pathPart3, rectPath, Path.Op.DIFFERENCE);
                cornerXy[0] = 0.0f;
                cornerXy[1] = cornerPath4.startY;
                matrix4.mapPoints(cornerXy);
                edgePath.moveTo(cornerXy[0], cornerXy[1]);
                cornerPath4.applyToPath(matrix4, edgePath);
            } else {
                cornerPath4.applyToPath(matrix4, path);
            }
            if (delegatingHandler != null) {
                ((ShapeTarget) delegatingHandler.target).edgeMask.set(i2 + 4, false);
                CornerPath cornerShapePathType = cornerPath4;
                ShapePart[] cornerShapes = ((ShapeTarget) delegatingHandler.target).cornerShapes;
                cornerShapePathType.addConnectingShadowIfNecessary(cornerShapePathType.endShadowAngle);
                cornerShapes[i2] = new ShapePathPart(new ArrayList(cornerShapePathType.shadowOperations), new Matrix(matrix4));
            }
        }
        path.close();
        edgePath.close();
        // The union runs only when at least one segment was diverted into edgePath.
        if (!edgePath.isEmpty()) {
            path.op(edgePath, Path.Op.UNION);
        }
    }

    /**
     * Maps the treatment of corner cornerIndex into scratchPath and intersects the given path with
     * it in place. Returns true when the intersection's bounds have positive width and height.
     */
    public boolean hasOverlap(Path cornerPath, int cornerIndex) {
        Path pathPart2 = (Path) scratchPath;
        pathPart2.reset();
        CornerPath cornerPath2 = ((CornerPath[]) cornerTreatments)[cornerIndex];
        Matrix matrix = ((Matrix[]) edgeTransforms)[cornerIndex];
        cornerPath2.applyToPath(matrix, pathPart2);
        RectF rectF = new RectF();
        cornerPath.computeBounds(rectF, true);
        pathPart2.computeBounds(rectF, true);
        cornerPath.op(pathPart2, Path.Op.INTERSECT);
        cornerPath.computeBounds(rectF, true);
        return !rectF.isEmpty() || (rectF.width() > 1.0f && rectF.height() > 1.0f);
    }

    // Leaves every field unset.
    public CornerShapePathBuilder(int i) {}
}
