/*
 * Draws a row of count equal dots, painting the one at curIndex in the highlight colour over the
 * default colour. Both set overloads fix count, colours and a dp-based radius and request layout,
 * while setCurIndex only redraws. onMeasure and onDraw share the spacing rule that places dot
 * centres four radii apart.
 */
package gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class DotView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int radius = 5;
    private int count;
    private int defaultColor;
    private int lightColor;
    private int curIndex;

    public DotView(Context context) {
        super(context);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set(int count, int defaultColor, int lightColor) {
        this.count = count;
        this.defaultColor = defaultColor;
        this.lightColor = lightColor;
        // Uses 3 dp converted to pixels, replacing any radius set before.
        this.radius = dpToPx(3);
        requestLayout();
    }

    private int dpToPx(int dp) {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 2.0 gives 6 px.
        return (int) (dp * dm.density + 0.5f);
    }

    public void set(int count, int defaultColor, int lightColor, int radius) {
        this.radius = dpToPx(radius);
        this.count = count;
        this.defaultColor = defaultColor;
        this.lightColor = lightColor;
        requestLayout();
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
        postInvalidate();
    }

    /**
     * Unlike the set overloads, this takes pixels, not dp.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count != 0) {
            // Shifting by one radius keeps the first dot and the top edge fully inside the view.
            canvas.translate(radius, radius);
            paint.setColor(defaultColor);
            for (int i = 0; i < count; i++) {
                canvas.drawCircle(i * 4 * radius, 0, radius, paint);
            }
            paint.setColor(lightColor);
            canvas.drawCircle(curIndex * radius * 4, 0, radius, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (count != 0) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // count dots give width (4*count-2)*radius.
            int w = (4 * count - 2) * radius;
            if (width < w) {
                // When less width is offered, the radius shrinks to fit, and the smaller value
                // persists: 5 dots at radius 6 need 18*6=108 px, so with 90 px the radius becomes
                // 90/18=5.
                radius = width / (4 * count - 2);
                w = width;
            }
            setMeasuredDimension(w, radius * 2);
        }
    }
}
