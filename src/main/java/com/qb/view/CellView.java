/*
 * Draws a microphone level meter as a row of CELL_COUNT equal cells, clipped on the right so only
 * the share matching the current amplitude shows. start schedules a Timer task every
 * REFRESH_INTERVAL ms; the task reads the amplitude, scales it to the usable width and asks
 * handler for a redraw on the view's thread. stop cancels the timer and empties the meter. Cells
 * exist only after the first size change, and onDraw draws nothing before then.
 */
package com.qb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.media.audio.MicGatherer;
import com.qb.model.Cell;
import com.qb.util.SystemUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 麦克风振幅显示
 * 
 */
public class CellView extends TextView
{
    private static final int REFRESH_INTERVAL = 50;
    private static final int MAX_AMPLITUDE = 32767; // 最大振幅
    private static final int CELL_COUNT = 24;
    private static final int CELL_INTERVAL = 2;

    private int avl_length; // 可用长度
    private Rect avl_rect; // 可用区域
    private int cell_width; // cell宽度
    private int cell_color; // cell颜色
    private int amplitude; // 振幅

    private Cell[] cells;
    private Paint paint;
    private Timer timer;

    public CellView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    /** 开始画方格 */
    public void start()
    {
        // Calling start while running does nothing; after stop a fresh Timer is made, since a
        // cancelled Timer cannot be reused.
        if (timer == null)
        {
            timer = new Timer();
            timer.schedule(getTask(), 0, REFRESH_INTERVAL);
        }
    }

    /** 停止画方格 */
    public void stop()
    {
        if (timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;

            reset();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if ((w != oldw || h != oldh) && (w > 0 && h > 0))
        {
            sizeChanged(w, h);
        }
    }

    private void sizeChanged(int width, int height)
    {
        // 宽度 = 格子宽度 * 格子个数 + 格子间隔 * (格子个数 - 1)
        cell_width = (width - (CELL_COUNT - 1)
                * CELL_INTERVAL)
                / CELL_COUNT;

        // left centres the cells in the pixels that integer division leaves over. Example: width
        // 240 gives cell_width (240 - 46) / 24 = 8, left (240 - 238) / 2 = 1 and avl_length 238.
        int left = (width - (CELL_COUNT * cell_width + (CELL_COUNT - 1)
                * CELL_INTERVAL)) / 2;

        avl_rect = new Rect(left, 0, width - left, height);
        avl_length = avl_rect.right - avl_rect.left;

        cells = new Cell[CELL_COUNT];

        int tmp_x = avl_rect.left;
        for (int i = 0; i < cells.length; ++i)
        {
            cells[i] = new Cell(tmp_x, avl_rect.top, tmp_x
                    + cell_width, avl_rect.bottom, cell_color);
            tmp_x += (cell_width + CELL_INTERVAL);
        }
    }
    
    private void init()
    {
        cell_color = SystemUtil.getColorInt("3fade2");

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(cell_color);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(canvas != null && cells != null)
        {
            // The clip width equals amplitude, so cells past it are hidden, and the cell it falls
            // inside is cut partway.
            canvas.clipRect(avl_rect.left, avl_rect.top, avl_rect.left
                    + amplitude, avl_rect.bottom);

            for (int i = 0; i < CELL_COUNT; ++i)
            {
                Cell cell = cells[i];
                canvas.drawRect(cell.left, cell.top, cell.right, cell.bottom, paint);
            }
        }
    }

    private void update()
    {
        handler.sendEmptyMessage(1);
    }

    private void reset()
    {
        setAmplitude(0);
    }

    private void setAmplitude(int amplitude)
    {
        // Clamped to 0..avl_length; this runs on the timer thread, so it only stores the value and
        // posts.
        if (amplitude > avl_length)
        {
            this.amplitude = avl_length;
        }
        else if (amplitude < 0)
        {
            this.amplitude = 0;
        }
        else
        {
            this.amplitude = amplitude;
        }

        update();
    }

    private TimerTask getTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                // A reading of half MAX_AMPLITUDE lights about half the usable width.
                float ratio = MicGatherer.getIntance().getCurrentAmplitude()
                        / (float) MAX_AMPLITUDE;

                setAmplitude((int) (ratio * avl_length));
            }
        };
    }

    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // setText on the handler's thread makes the TextView refresh, so onDraw runs with
                // the new amplitude.
                CellView.this.setText("");
            }
        }
    };
}
