/*
 * Loads the recording-duration bitmaps into TimeView's img_sepa and img_numbers fields: a
 * separator plus ten digit images, where index i comes from icon_time_i.
 */
package com.qb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.yh.app.R;

/** 时长显示 */
public class RecordTimeView extends TimeView
{
    private int[] time_ids = new int[] { R.drawable.icon_time_0,
            R.drawable.icon_time_1, R.drawable.icon_time_2,
            R.drawable.icon_time_3, R.drawable.icon_time_4,
            R.drawable.icon_time_5, R.drawable.icon_time_6,
            R.drawable.icon_time_7, R.drawable.icon_time_8,
            R.drawable.icon_time_9 };

    public RecordTimeView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // Called after super returns, when the time_ids field initializer has run.
        loadResource();
    }

    @Override
    protected void loadResource()
    {
        //分隔符
        img_sepa = BitmapFactory.decodeResource(getResources(), R.drawable.icon_time_sepa);
        
        //数字
        img_numbers = new Bitmap[time_ids.length];
        for(int i=0; i<img_numbers.length; ++i)
        {
            img_numbers[i] = BitmapFactory.decodeResource(getResources(), time_ids[i]);
        }
    }
}
