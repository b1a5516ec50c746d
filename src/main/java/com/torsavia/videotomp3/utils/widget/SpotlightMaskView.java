package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义镂空遮罩视图
 */
public class SpotlightMaskView extends View  {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public final RectF spotlightRect = new RectF();
    public final float[] cornerRadii = new float[8]; // Top Left, Top Right, Bottom Right, Bottom Left

    public SpotlightMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An alpha of 0xCC is 204 out of 255, which is about 80% opaque black.
        paint.setColor(0xCC000000); // 设置阴影颜色 (带透明度)
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * 设置聚光灯效果，允许为四个角设置指定的半径
     *
     * @param rect   聚光灯区域
     * @param radiusTopLeft 左上角的半径
     * @param radiusTopRight 右上角的半径
     * @param radiusBottomRight 右下角的半径
     * @param radiusBottomLeft 左下角的半径
     */
    public final void setSpotlight(RectF rect, float radiusTopLeft, float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        // RectF.set copies the values, so later changes to the caller's rect have no effect until
        // this is called again.
        spotlightRect.set(rect);

        // 设置四个角的圆角半径
        cornerRadii[0] = radiusTopLeft;      // 左上角 X半径
        cornerRadii[1] = radiusTopLeft;      // 左上角 Y半径
        cornerRadii[2] = radiusTopRight;     // 右上角 X半径
        cornerRadii[3] = radiusTopRight;     // 右上角 Y半径
        cornerRadii[4] = radiusBottomRight;  // 右下角 X半径
        cornerRadii[5] = radiusBottomRight;  // 右下角 Y半径
        cornerRadii[6] = radiusBottomLeft;   // 左下角 X半径
        cornerRadii[7] = radiusBottomLeft;   // 左下角 Y半径

        invalidate(); // 重绘视图
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The full-view rect and the spotlight are added in opposite directions and filled
        // even-odd, so their overlap stays unpainted and shows through. An empty spotlight rect
        // leaves the whole view shaded.
        super.onDraw(canvas);

        // 重设路径
        path.reset();

        // 添加整个视图的矩形路径
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);

        // 添加聚光灯的圆角矩形路径
        if (!spotlightRect.isEmpty()) {
            // 使用传入的 cornerRadii 数组来设置圆角
            path.addRoundRect(spotlightRect, cornerRadii, Path.Direction.CCW);
        }

        // 设置路径填充类型为镂空效果
        path.setFillType(Path.FillType.EVEN_ODD);

        // 绘制路径
        canvas.drawPath(path, paint);
    }
}
