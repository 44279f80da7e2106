/*
 * Draws a sliding frame whose background container fills the view at the origin while the centre
 * container, shifted right by position, is tilted about the Y axis and shrunk in proportion to
 * that shift. Sizes cached in onSizeChanged drive both layout and drawing, and init gives each
 * constructor the camera and matrix reused on every draw.
 */
package view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

public class SlidingFrame2D extends SlidingFrame

{

    private int width;
    private int height;
    Camera camera;
    Matrix matrix;

    private void init()
    {
        camera = new Camera();
        matrix = new Matrix();
    }

    public SlidingFrame2D(Context context, AttributeSet attr)
    {
        super(context, attr);
        init();
    }

    public SlidingFrame2D(Context context)
    {
        super(context);
        init();
    }

    @Override
    @SuppressLint("NewApi")
    public void layoutChildren()
    {
        leftContiner.layout(0, 0, width, height);
        centreContiner.layout(position, 0, width + position, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        leftContiner.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @Deprecated
    public void setLeftView(View leftView)
    {
    }

    @Override
    @Deprecated
    public void setRightView(View rightView)
    {
    }

    public void setBackgroupView(View backgroupView)
    {
        // Calls the superclass method directly because this class's override ignores calls.
        super.setLeftView(backgroupView);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    
    
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
       
        
        // The centre view's offset as a fraction of the view width.
        float scale=position*1.0f/width;
        
        drawChild(canvas, leftContiner, 0);

        camera.save();
        // At position equal to half the width, scale is 0.5, giving a 7.5-degree tilt and a 0.7
        // shrink factor.
        camera.rotateY(-15* scale);
        camera.getMatrix(matrix);
        // Restoring keeps rotations from accumulating across frames.
        camera.restore();
        
        // Shrinks the centre view toward the point (width - position, height/2) by up to 60
        // percent.
        canvas.scale((1-scale*0.6f), (1-scale*0.6f),width-position, height / 2);
      
        // Translating before and after concat moves the rotation pivot to the vertical centre.
        canvas.translate(0.0f, height / 2);

        canvas.concat(matrix);
        
        canvas.translate(0.0f, -height / 2);
        

        drawChild(canvas, centreContiner, 0);

       

    }

}
