/*
 * Holds one column of a two-way level meter: maxShock rounded bars stacked up from baseline y for
 * positive levels and down from it for negative ones. The caller sets a signed level with setShock
 * and draws it with its own Canvas and Paint.
 */
package com.qb.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.qb.util.SystemUtil;

public class ShockGroup
{
    private static final int[] colors = 
        {
        SystemUtil.getColorInt("55f28d"), 
        SystemUtil.getColorInt("80f2b2"),
        SystemUtil.getColorInt("a0e4a9"), 
        SystemUtil.getColorInt("bed7a2"), 
        SystemUtil.getColorInt("f7bf93")
        };
    
    private RectF[] positive;
    private RectF[] negative;
    private int shock;
    private int maxShock;
    
    public ShockGroup(int x, int y, int shockWidth, int shockHeight, int maxShock, int shockSpace)
    {
        this.maxShock = maxShock;
        
        positive = new RectF[maxShock];
        negative = new RectF[maxShock];
        
        int positiveY = y;
        int negativeY = y;
        
        // Example: y 100, height 10, space 2 gives positive bars at 90–100 and 78–88, and negative
        // bars at 100–110 and 112–122.
        for(int i=0; i<maxShock; ++i)
        {
            positive[i] = new RectF(x, positiveY-shockHeight, x+shockWidth, positiveY);
            positiveY -= (shockHeight + shockSpace);
            
            negative[i] = new RectF(x, negativeY, x+shockWidth, negativeY+shockHeight);
            negativeY += (shockHeight + shockSpace);
        }
        
        reset();
    }
    
    public int getShock()
    {
        return this.shock;
    }
    
    public void setShock(int shock)
    {
        // Clamped to -maxShock..maxShock so draw never indexes past the arrays.
        if(shock > maxShock)
            shock = maxShock;
        this.shock = shock < -maxShock ? -maxShock : shock;
    }
    
    public void draw(Canvas canvas, Paint paint, int color)
    {
        int current_color = paint.getColor();
        
        if(shock > 0)
        {
            // A color of -1 picks a shade per bar from colors, with bars past the fifth reusing
            // the last; any other value paints every bar one colour.
            if(color != -1) paint.setColor(color);
            
            for(int i=0; i<shock; ++i)
            {
                if(color == -1) paint.setColor(colors[i < colors.length ? i : colors.length-1]);
                canvas.drawRoundRect(positive[i], 8, 8, paint);
            }
        }
        else
        {
            if(color != -1) paint.setColor(color);
            
            for(int i=0; i<-shock; ++i)
            {
                if(color == -1) paint.setColor(colors[i < colors.length ? i : colors.length-1]);
                canvas.drawRoundRect(negative[i], 8, 8, paint);
            }
        }
        
        // Restores the caller's paint colour.
        paint.setColor(current_color);
    }
    
    public void reset()
    {
        this.shock = 0;
    }
}
