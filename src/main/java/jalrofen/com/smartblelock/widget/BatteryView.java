/*
 * Draws a battery icon inside the view's padded bounds: a white stroked rounded body, a filled
 * terminal block on the right, and a green rounded bar whose length is the power fraction;
 * setPower stores a new fraction and triggers a redraw.
 */
package jalrofen.com.smartblelock.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View
{
    int padding = 5;
    int strokeWidth = 3;
    int rightBlockWidth = 5;
    /**
     * Fill fraction used by onDraw; 0 draws an empty bar and 1 reaches the inner right edge. It is
     * 0.7 until setPower is called.
     */
    float power = 0.7f;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Throws only when both sides are zero; a view with just one zero side still draws.
        if(width==0&&height==0)
        {
            throw new IllegalArgumentException("宽高必须指定为一个固定的值");
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);

        RectF realRectF = new RectF(padding,padding,width-padding,height-padding);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);


        RectF rectF1 = new RectF(realRectF);
        // The body stops rightBlockWidth short of the padded edge, leaving room for the terminal.
        rectF1.right = realRectF.right-rightBlockWidth;
        canvas.drawRoundRect(rectF1,15,15,paint);

        paint.setStyle(Paint.Style.FILL);
        // The terminal spans the gap between the body and the edge, inset 5 px at the top and
        // bottom.
        RectF rectF2 = new RectF(rectF1.right,realRectF.top+5,realRectF.right,realRectF.bottom-5);
        canvas.drawRect(rectF2,paint);

        //画电量
        paint.setColor(0xff00ff00);
        RectF rectF3 = new RectF();
        rectF3.left = realRectF.left+rightBlockWidth;
        rectF3.top =realRectF.top+rightBlockWidth;
        // power scales the span from left to the full right edge. For example, width 100 gives left
        // 10 and full right (95 - 10) = 85, so 0.7 gives 10 + 75 * 0.7 = 62.5.
        rectF3.right =rectF3.left+(realRectF.right-rightBlockWidth*2-rectF3.left)*power;
        rectF3.bottom = realRectF.bottom - rightBlockWidth;

        canvas.drawRoundRect(rectF3,8,8,paint);
    }


    public void setPower(float power)
    {
        this.power = power;
        invalidate();
    }
}
