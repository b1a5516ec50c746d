/*
 * Records a shape twice: as Operation segments that can be replayed onto an android Path, and as
 * DrawOperation steps that a ShadowPainter draws as line and arc shadows. It tracks the current
 * end point and a heading angle. Whenever a new segment starts at a different heading, lineToAngle
 * inserts a zero-size arc so that shadow corners stay continuous. applyToPath replays the segments
 * under a matrix, while createDrawOperation closes the turn to the end angle and snapshots the
 * draw steps. resetTo or moveTo starts each shape by clearing both lists and setting the point and
 * the angles.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a path out of line and arc operations and records matching draw operations.
 */
public class PathBuilder {

    private boolean empty;
    /**
     * Path segments, replayed in insertion order by applyToPath.
     */
    private final List<Operation> segments = new ArrayList<>();

    // 与路径操作对应的绘制操作
    private final List<DrawOperation> drawOps = new ArrayList<>();

    /**
     * Heading in degrees at the end of the last draw step; it is 270 after moveTo.
     */
    @Deprecated
    public float currentAngle;  // 当前角度
    /**
     * Heading that createDrawOperation turns to before taking its snapshot, set by resetTo as
     * (currentAngle + sweep) % 360.
     */
    @Deprecated
    public float endAngle; // 最终角度

    /**
     * The end point of the last added segment.
     */
    @Deprecated
    public float arcX; // 终点 x
    @Deprecated
    public float arcY; // 终点 y

    /**
     * Start point of the shape, set only by resetTo; arcX and arcY follow the end of each added
     * segment instead.
     */
    @Deprecated
    public float currentX; // 起始位置 x
    @Deprecated
    public float currentY; // 起始位置 y

    /**
     * Starts at the origin with heading 270, so the builder is usable without an explicit moveTo.
     */
    public PathBuilder() {
        moveTo(0, 0);
    }

    private void setCurrentAngle(float angle) {
        this.currentAngle = angle;
    }

    private float getCurrentAngle() {
        return this.currentAngle;
    }

    private void setEndAngle(float angle) {
        this.endAngle = angle;
    }

    private float getEndAngle() {
        return this.endAngle;
    }

    private void setArcX(float x) {
        this.arcX = x;
    }

    float getArcX() {
        return this.arcX;
    }

    private void setArcY(float y) {
        this.arcY = y;
    }

    float getArcY() {
        return this.arcY;
    }

    private void setCurrentX(float currentX) {
        this.currentX = currentX;
    }

    float getCurrentX() {
        return currentX;
    }

    private void setCurrentY(float currentY) {
        this.currentY = currentY;
    }

    float getCurrentY() {
        return currentY;
    }

    boolean isEmpty() {
        return empty;
    }

    /**
     * 从路径的当前位置添加绘制线到给定点。
     */
    public void addLineTo(float x, float y) {
        LineOperation lo = new LineOperation();
        lo.x = x;
        lo.y = y;
        segments.add(lo);
        // The draw step pivots at the previous end point, so its shadow runs from there to (x, y);
        // the end point advances only afterwards.
        LineDrawOperation dot = new LineDrawOperation(lo, getArcX(), getArcY());
        // A line's heading is its slope angle plus 270, and addOp first inserts a turn from the
        // current heading if one is needed.
        addOp(dot, dot.getAngle() + 270F, dot.getAngle() + 270F);
        setArcX(x);
        setArcY(y);
    }

    public void addArc(float left, float top, float right, float bottom, float startAngle, float sweepAngle) {
        ArcOperation arc = new ArcOperation(left, top, right, bottom);
        arc.setStartAngle(startAngle);
        arc.setSweepAngle(sweepAngle);
        segments.add(arc);
        ArcDrawOperation dot = new ArcDrawOperation(arc);
        // A negative sweep flips both headings by 180 degrees. For start 0 and sweep -90,
        // reverseAngle is -90, the start heading is 180 and the end heading is (180 − 90) % 360 =
        // 90. For start 0 and sweep 90 the headings are simply 0 and 90.
        float reverseAngle = startAngle + sweepAngle;
        boolean reverse = sweepAngle < 0;
        addOp(dot, reverse ? (startAngle + 180F) % 360F : startAngle,
                reverse ? (180F + reverseAngle) % 360F : reverseAngle);
        // The new end point lies on the ellipse at the end angle. For bounds (0, 0, 100, 100),
        // start 0 and sweep 90, the centre is (50, 50) and the radii are 50; cos 90° = 0 and sin
        // 90° = 1 give the end point (50, 100).
        double endrad = Math.toRadians((double) reverseAngle);
        setArcX((left + right) * 0.5F + (right - left) / 2.0F * (float) Math.cos(endrad));
        setArcY((top + bottom) * 0.5F + (bottom - top) / 2.0F * (float) Math.sin(endrad));
    }

    /**
     * 将所有路径操作按给定矩阵应用到 path 上。
     */
    public void applyToPath(Matrix transform, Path path) {
        // Each segment maps the path into its own untransformed space with the inverse matrix,
        // appends itself and maps the path back, so segments are added in order under the same
        // transform.
        int operationCount = segments.size();

        for(int opIndex = 0; opIndex < operationCount; ++opIndex) {
            Operation op = segments.get(opIndex);
            op.apply(transform, path);
        }
    }

    /**
     * 生成一个按给定矩阵依次执行当前所有绘制操作的 DrawOperation。
     */
    DrawOperation createDrawOperation(Matrix transform) {
        // This may append a corner step to drawOps and update currentAngle, so calling it changes
        // the builder; a repeated call adds no further step.
        lineToAngle(getEndAngle());
        // Copying the matrix and the list detaches the result from later changes to the builder or
        // to the caller's matrix.
        final Matrix transformCopy = new Matrix(transform);
        final List<DrawOperation> operations = new ArrayList<>(drawOps);
        return new DrawOperation() {
            @Override
            public void drawInternal(Matrix matrix, ShadowPainter renderer,
                                     int drawAlpha, Canvas canvas) {
                for (DrawOperation op : operations) {
                    // The matrix argument is ignored; every step is drawn with the matrix captured
                    // at creation.
                    op.drawInternal(transformCopy, renderer, drawAlpha, canvas);
                }
            }
        };
    }

    /**
     * Adds a zero-size arc at the current end point that turns from the current heading to
     * toAngle. From 270 to 0 the offset is (0 − 270 + 360) % 360 = 90, which gives a 90 degree
     * corner. From 0 to 270 the offset would be 270, which exceeds 180, so nothing is added and
     * currentAngle keeps its old value.
     */
    private void lineToAngle(float toAngle) {
        if (getCurrentAngle() == toAngle) {
            return;
        }
        float offset = (toAngle - getCurrentAngle() + 360F) % 360F;
        // 只处理 180 度以内的转角
        if (offset > 180) {
            return;
        }

        PathBuilder.ArcOperation arc = new ArcOperation(getArcX(), getArcY(), getArcX(),
                getArcY());
        arc.setStartAngle(getCurrentAngle());
        arc.setSweepAngle(offset);
        PathBuilder.ArcDrawOperation dot = new ArcDrawOperation(arc);
        drawOps.add(dot);
        setCurrentAngle(toAngle);
    }

    private void addOp(PathBuilder.DrawOperation dot, float startAngle, float endAngle) {
        // Order matters: the corner goes in before the step, and currentAngle becomes the step's
        // end heading only after both are added.
        lineToAngle(startAngle);
        drawOps.add(dot);
        setCurrentAngle(endAngle);
    }


    public void moveTo(float x, float y) {
        // Besides moving the point, this discards all recorded segments and steps, using heading
        // 270 and no sweep so that endAngle is also 270.
        resetTo(x, y, 270F, 0F);
    }

    /**
     * Operations that contribute to a path should implement this.
     */
    public abstract static class Operation {

        /**
         * Scratch matrix that each apply call overwrites with the inverse of the transform.
         */
        protected final Matrix matrix = new Matrix();

        public abstract void apply(Matrix transform, Path path);

    }

    public static class LineOperation extends Operation {

        private float x;
        private float y;

        public void apply(Matrix transform, Path path) {
            transform.invert(this.matrix);
            path.transform(this.matrix);
            path.lineTo(this.x, this.y);
            path.transform(transform);
        }

    }


    abstract static class DrawOperation {

        /**
         * Shared by every draw call, so changing it would affect all of them.
         */
        static final Matrix IDENTITY_MATRIX = new Matrix();

        /**
         * Draws this operation to the given canvas.
         *
         * @param renderer A {@link ShadowPainter} to do the drawing.
         * @param drawAlpha An alpha value to be used while drawing this operation.
         * @param canvas The {@link Canvas} on which to perform the drawing.
         */
        public final void draw(ShadowPainter renderer, int drawAlpha, Canvas canvas) {
            drawInternal(IDENTITY_MATRIX, renderer, drawAlpha, canvas);
        }

        /**
         * Internally draws this operation with the given matrix to transform the location
         * of the operation. Implementations of {@code DrawOperation} should start with the
         * provided matrix before performing any work.
         */
        public abstract void drawInternal(Matrix matrix, ShadowPainter renderer,
                                          int drawAlpha, Canvas canvas);
    }

    /**
     * Draw Operation for Line drawing
     */
    static class LineDrawOperation extends DrawOperation {

        private final LineOperation line;
        private final float pivotX;
        private final float pivotY;

        public LineDrawOperation(LineOperation line, float pivotX, float pivotY) {
            this.line = line;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        @Override
        public void drawInternal(Matrix transform, ShadowPainter renderer, int drawAlpha,
                                 Canvas canvas) {
            // Draws a horizontal line rotated to the angle of the line
            RectF rect = new RectF(0F, 0F, (float) (Math.hypot(line.y - pivotY, line.x - pivotX)), 0F);
            // For a pivot at (0, 0) and an end at (30, 40), the rectangle has length 50.
            // Translating to the pivot and then rotating by getAngle lays it along the segment,
            // and pre-concatenation applies the caller's transform last.
            Matrix currentMatrix = new Matrix(transform);
            currentMatrix.preTranslate(pivotX, pivotY);
            currentMatrix.preRotate(getAngle());
            renderer.drawLineShadow(canvas, currentMatrix, rect, drawAlpha);
        }

        float getAngle() {
            // Takes atan of the slope, so the result lies between -90 and 90 degrees; (0, 0) to
            // (30, 40) gives about 53.13.
            return (float) (Math.toDegrees(Math.atan((line.y - pivotY) / (line.x - pivotX))));
        }

    }

    public static class ArcOperation extends Operation {

        // Reused for every arc.
        private static final RectF BOUNDS = new RectF();

        @Deprecated
        public float left;
        @Deprecated
        public float top;
        @Deprecated
        public float right;
        @Deprecated
        public float bottom;

        @Deprecated
        public float startAngle;
        @Deprecated
        public float sweepAngle;

        public ArcOperation(float left, float top, float right, float bottom) {
            this.setLeft(left);
            this.setTop(top);
            this.setRight(right);
            this.setBottom(bottom);
        }

        private float getLeft() {
            return this.left;
        }

        private float getTop() {
            return this.top;
        }

        private float getRight() {
            return this.right;
        }

        private float getBottom() {
            return this.bottom;
        }

        private void setLeft(float left) {
            this.left = left;
        }

        private void setTop(float top) {
            this.top = top;
        }

        private void setRight(float right) {
            this.right = right;
        }

        private void setBottom(float bottom) {
            this.bottom = bottom;
        }

        private void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        private float getStartAngle() {
            return startAngle;
        }

        private void setSweepAngle(float sweepAngle) {
            this.sweepAngle = sweepAngle;
        }

        private float getSweepAngle() {
            return sweepAngle;
        }

        @Override
        public void apply(Matrix transform, Path path) {
            transform.invert(this.matrix);
            path.transform(this.matrix);
            BOUNDS.set(getLeft(), getTop(), getRight(),
                    getBottom());
            // With forceMoveTo false, arcTo joins the arc to the current point with a straight
            // line when the two differ.
            path.arcTo(BOUNDS, getStartAngle(), getSweepAngle(), false);
            path.transform(transform);
        }

    }

    /**
     * Draw Operation for Arc/Oval drawing
     */
    static class ArcDrawOperation extends DrawOperation {
        private final PathBuilder.ArcOperation arc;

        public ArcDrawOperation(PathBuilder.ArcOperation arc) {
            this.arc = arc;
        }

        @Override
        public void drawInternal(Matrix transform, ShadowPainter renderer, int drawAlpha, Canvas canvas) {
            float startAngle = arc.getStartAngle();
            float sweepAngle = arc.getSweepAngle();
            // Draws with the arc's own bounds and angles under the given transform, unchanged.
            renderer.drawArcShadow(
                    canvas,
                    transform,
                    new RectF(arc.getLeft(), arc.getTop(), arc.getRight(), arc.getBottom()),
                    drawAlpha,
                    startAngle,
                    sweepAngle);
        }
    }

    public void resetTo(float x, float y, float currentAngle, float sweep) {
        setCurrentX(x);
        setCurrentY(y);
        setArcX(x);
        setArcY(y);
        setCurrentAngle(currentAngle);
        // endAngle wraps into 0 to 360 for non-negative sums: resetTo(0, 0, 270, 180) gives (270 +
        // 180) % 360 = 90.
        setEndAngle((currentAngle + sweep) % 360F);
        // Clearing both lists makes each reset start a new shape; steps already snapshotted by
        // createDrawOperation are unaffected because they were copied.
        segments.clear();
        drawOps.clear();
        empty = false;
    }
}
