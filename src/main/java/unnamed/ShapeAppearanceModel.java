/*
 * Describes a shape by four corner treatments, four corner sizes and four edges, and builds
 * ShapeBuilders from theme attributes. fromAttributes reads a shape appearance style and an
 * optional overlay, layers them on a ContextThemeWrapper, and hands the resolved attributes to
 * fromTypedArray. fromTypedArray picks each corner's family and size, with per-corner values
 * overriding the shared ones. The model has no per-state variants, so forState and getDefaultModel
 * return itself. Changes go through toBuilder.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public final class ShapeAppearanceModel implements ShapeProvider {
   public EdgeShape leftEdge;
   public CornerSizeSpec topRightCornerSize;
   public CornerSizeSpec bottomLeftCornerSize;
   public CornerSizeSpec topLeftCornerSize;
   public EdgeShape rightEdge;
   public CornerShape topLeftCorner;
   public CornerShape bottomRightCorner;
   public EdgeShape topEdge;
   public CornerSizeSpec bottomRightCornerSize;
   public CornerShape topRightCorner;
   public CornerShape bottomLeftCorner;
   public EdgeShape bottomEdge;

   /**
    * Defaults are CircleShapeDrawer corners, zero absolute sizes and plain EdgeShape edges, which
    * isRoundRect counts as a round rectangle.
    */
   public ShapeAppearanceModel() {
      this.topLeftCorner = new CircleShapeDrawer();
      this.topRightCorner = new CircleShapeDrawer();
      this.bottomRightCorner = new CircleShapeDrawer();
      this.bottomLeftCorner = new CircleShapeDrawer();
      this.topLeftCornerSize = new AbsoluteSize(0.0F);
      this.topRightCornerSize = new AbsoluteSize(0.0F);
      this.bottomRightCornerSize = new AbsoluteSize(0.0F);
      this.bottomLeftCornerSize = new AbsoluteSize(0.0F);
      this.topEdge = new EdgeShape(0);
      this.rightEdge = new EdgeShape(0);
      this.bottomEdge = new EdgeShape(0);
      this.leftEdge = new EdgeShape(0);
   }

   public static ShapeBuilder fromAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
      AbsoluteSize defaultCornerSize = new AbsoluteSize(0.0F);
      // Index 0 holds the shape appearance style and index 1 the overlay; both are read before the
      // array is recycled.
      TypedArray attributes = context.obtainStyledAttributes(attrs, Styleables.MATERIAL_SHAPE, defStyleAttr, defStyleRes);
      int shapeAppearanceResId = attributes.getResourceId(0, 0);
      int overlayResId = attributes.getResourceId(1, 0);
      attributes.recycle();
      // The wrapper is built even for a style id of 0; the overlay is applied with force true, so
      // its values replace the style's.
      Context themedContext = new ContextThemeWrapper(context, shapeAppearanceResId);
      if (overlayResId != 0) {
         themedContext.getTheme().applyStyle(overlayResId, true);
      }

      // The SHAPE_APPEARANCE array is recycled inside fromTypedArray.
      return fromTypedArray(themedContext.obtainStyledAttributes(Styleables.SHAPE_APPEARANCE), defaultCornerSize);
   }

   /**
    * Only corner families and sizes are set on the builder, not edges. The array is recycled in
    * finally, so callers must not use it afterwards.
    */
   public static ShapeBuilder fromTypedArray(TypedArray attributes, AbsoluteSize defaultCornerSize) {
      ShapeBuilder builder;
      try {
         // Fallback chain: each corner family defaults to the shared family at index 0, and each
         // corner size to the shared size at index 5, which falls back to defaultCornerSize. For
         // example, setting only index 5 to 8dp makes all four corners 8dp.
         int cornerFamily = attributes.getInt(0, 0);
         int topLeftFamily = attributes.getInt(3, cornerFamily);
         int topRightFamily = attributes.getInt(4, cornerFamily);
         int bottomRightFamily = attributes.getInt(2, cornerFamily);
         int bottomLeftFamily = attributes.getInt(1, cornerFamily);
         CornerSizeSpec cornerSize = readCornerSize(attributes, 5, defaultCornerSize);
         CornerSizeSpec topLeftSize = readCornerSize(attributes, 8, cornerSize);
         CornerSizeSpec topRightSize = readCornerSize(attributes, 9, cornerSize);
         CornerSizeSpec bottomRightSize = readCornerSize(attributes, 7, cornerSize);
         CornerSizeSpec bottomLeftSize = readCornerSize(attributes, 6, cornerSize);
         builder = new ShapeBuilder();
         builder.topLeftCorner = CornerShapes.create(topLeftFamily);
         builder.topLeftCornerSize = topLeftSize;
         builder.topRightCorner = CornerShapes.create(topRightFamily);
         builder.topRightCornerSize = topRightSize;
         builder.bottomRightCorner = CornerShapes.create(bottomRightFamily);
         builder.bottomRightCornerSize = bottomRightSize;
         builder.bottomLeftCorner = CornerShapes.create(bottomLeftFamily);
         builder.bottomLeftCornerSize = bottomLeftSize;
      } finally {
         attributes.recycle();
      }

      return builder;
   }

   /**
    * Type 5 (TYPE_DIMENSION) becomes an absolute pixel size and type 6 (TYPE_FRACTION) a relative
    * size from getFraction(1, 1). A missing value or any other type gives fallback. For example,
    * 4dp at density 2 gives AbsoluteSize(8).
    */
   public static CornerSizeSpec readCornerSize(TypedArray attributes, int index, CornerSizeSpec fallback) {
      TypedValue value = attributes.peekValue(index);
      return (CornerSizeSpec)(value != null && value.type == 5 ? new AbsoluteSize((float)TypedValue.complexToDimensionPixelSize(value.data, attributes.getResources().getDisplayMetrics())) : (value != null && value.type == 6 ? new RelativeSize(value.getFraction(1.0F, 1.0F)) : fallback));
   }

   /**
    * Copies this model into a builder, sets every corner size there and builds the result, so
    * corner shapes and edges carry over.
    */
   @Override
   public final ShapeAppearanceModel withCornerSize(float cornerSize) {
      ShapeBuilder builder = this.toBuilder();
      builder.setAllCornerSizes(cornerSize);
      return builder.build();
   }

   @Override
   public final ShapeAppearanceModel forState(int[] state) {
      return this;
   }

   @Override
   public final ShapeAppearanceModel[] getModels() {
      return new ShapeAppearanceModel[]{this};
   }

   @Override
   public final ShapeAppearanceModel getDefaultModel() {
      return this;
   }

   @Override
   public final boolean isStateful() {
      return false;
   }

   /**
    * True only when all four edges are exactly EdgeShape (subclasses fail), all corners are
    * CircleShapeDrawer (subclasses pass), and the corner sizes are equal.
    */
   public final boolean isRoundRect(RectF bounds) {
      boolean defaultEdges;
      if (this.leftEdge.getClass().equals(EdgeShape.class) && this.rightEdge.getClass().equals(EdgeShape.class) && this.topEdge.getClass().equals(EdgeShape.class) && this.bottomEdge.getClass().equals(EdgeShape.class)) {
         defaultEdges = true;
      } else {
         defaultEdges = false;
      }

      float size = this.topLeftCornerSize.getSize(bounds);
      boolean sameSizes;
      // Sizes are resolved against bounds and compared with exact float equality, so relative
      // sizes can match for one bounds and not another.
      if (this.topRightCornerSize.getSize(bounds) == size && this.bottomLeftCornerSize.getSize(bounds) == size && this.bottomRightCornerSize.getSize(bounds) == size) {
         sameSizes = true;
      } else {
         sameSizes = false;
      }

      return defaultEdges && sameSizes && this.topRightCorner instanceof CircleShapeDrawer && this.topLeftCorner instanceof CircleShapeDrawer && this.bottomRightCorner instanceof CircleShapeDrawer && this.bottomLeftCorner instanceof CircleShapeDrawer;
   }

   /**
    * Copies references, not the part objects, so the builder and this model share them.
    */
   public final ShapeBuilder toBuilder() {
      ShapeBuilder builder = new ShapeBuilder(0);
      builder.topLeftCorner = this.topLeftCorner;
      builder.topRightCorner = this.topRightCorner;
      builder.bottomRightCorner = this.bottomRightCorner;
      builder.bottomLeftCorner = this.bottomLeftCorner;
      builder.topLeftCornerSize = this.topLeftCornerSize;
      builder.topRightCornerSize = this.topRightCornerSize;
      builder.bottomRightCornerSize = this.bottomRightCornerSize;
      builder.bottomLeftCornerSize = this.bottomLeftCornerSize;
      builder.topEdge = this.topEdge;
      builder.rightEdge = this.rightEdge;
      builder.bottomEdge = this.bottomEdge;
      builder.leftEdge = this.leftEdge;
      return builder;
   }

   @Override
   public final String toString() {
      // Lists only the four corner sizes, clockwise from top-left.
      return "[" + this.topLeftCornerSize + ", " + this.topRightCornerSize + ", " + this.bottomRightCornerSize + ", " + this.bottomLeftCornerSize + "]";
   }

   // Leaves every part unset.
   public ShapeAppearanceModel(int unused) {
   }
}
