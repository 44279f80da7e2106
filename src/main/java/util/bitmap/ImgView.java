/*
 * ImageView with CENTER_CROP that, when ratio is nonzero, derives one measured side from the
 * other. The first two types take ratio from each bitmap passed to setImageBitmap; the other two
 * use a ratio fixed by setRatioBaseOnWidth or setRatioBaseOnHeight. A zero ratio falls back to
 * normal ImageView measurement, and drawing failures are logged rather than thrown.
 */
package util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImgView extends ImageView {

    public static final int TYPE_FIXED_WIDTH_WITH_SCALED_HEIGHT = 1;
    public static final int TYPE_FIXED_HEIGHT_WITH_SCALED_WIDTH = 2;
    public static final int TYPE_FIXED_RATIO_AND_BASE_ON_WIDTH = 3;
    public static final int TYPE_FIXED_RATIO_AND_BASE_ON_HEIGHT = 4;

    private int type = TYPE_FIXED_WIDTH_WITH_SCALED_HEIGHT;
    private float ratio = 0F;

    public ImgView(Context context) {
        	this(context, null);
    	}

    public ImgView(Context context, AttributeSet attrs) {
        	this(context, attrs, 0);
    	}

    public ImgView(Context context, AttributeSet attrs, int defStyle) {
        	super(context, attrs, defStyle);
        	setScaleType(ScaleType.CENTER_CROP);
    	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        	if (0F == ratio) {
            	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        	} else {
            	// Spec sizes are used whatever the spec mode is.
            	int width = MeasureSpec.getSize(widthMeasureSpec);
            	int height = MeasureSpec.getSize(heightMeasureSpec);

            	switch (type) {
            	case TYPE_FIXED_WIDTH_WITH_SCALED_HEIGHT:
            	case TYPE_FIXED_RATIO_AND_BASE_ON_WIDTH:
                	// Height follows width.
                	height = (int) (width * ratio);
                	break;
            	case TYPE_FIXED_HEIGHT_WITH_SCALED_WIDTH:
            	case TYPE_FIXED_RATIO_AND_BASE_ON_HEIGHT:
                	// For example height 150 with ratio 2.0 gives width 300.
                	width = (int) (height * ratio);
                	break;
            	}

            	setMeasuredDimension(width, height);
        	}
    	}

    @Override
    protected void onDraw(Canvas canvas) {
        	try {
            	super.onDraw(canvas);
        	} catch (Exception e) {
            	e.printStackTrace();
        	} catch (Error e) {
        		e.printStackTrace();
        	}
    	}

    @Override
    public void setImageBitmap(Bitmap bm) {
        	// A null bitmap leaves the ratio unchanged; types 3 and 4 never change it here.
        	if (bm != null) {
            	if (type == TYPE_FIXED_HEIGHT_WITH_SCALED_WIDTH) {
                	// Width over height, e.g. a 200x100 bitmap gives 2.0.
                	float newRatio = (float) bm.getWidth() / (float) bm.getHeight();
                	if (newRatio != ratio) {
                    	ratio = newRatio;
                	}
            	} else if (type == TYPE_FIXED_WIDTH_WITH_SCALED_HEIGHT) {
                	// Height/width ratio.
                	float newRatio = (float) bm.getHeight() / (float) bm.getWidth();
                	if (newRatio != ratio) {
                    	ratio = newRatio;
                	}
            	}
        	}

        	super.setImageBitmap(bm);
    	}

    /**
     * Layout is requested only when the ratio changes, but the type is always switched to
     * width-based.
     */
    public void setRatioBaseOnWidth(float ratio) {
        	if (this.ratio != ratio) {
            	requestLayout();
            	this.ratio = ratio;
        	}
        	this.type = TYPE_FIXED_RATIO_AND_BASE_ON_WIDTH;
    	}

    public void setRatioBaseOnHeight(float ratio) {
        	if (this.ratio != ratio) {
            	requestLayout();
            	this.ratio = ratio;
        	}
        	this.type = TYPE_FIXED_RATIO_AND_BASE_ON_HEIGHT;
    	}

    /**
     * Changes only the type and requests no layout; the current ratio is kept until a later bitmap
     * or ratio setter replaces it.
     */
    public void setLayoutType(int type) {
        	this.type = type;
    	}
}
