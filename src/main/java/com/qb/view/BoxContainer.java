/*
 * Lays out caller-supplied box views as a grid of square cells spread over pages that are swiped
 * horizontally, with one indicator dot per page and a row of operation buttons from the inflated
 * layout. Boxes added before the first size change wait in tempBoxList, and sizeChanged works out
 * the cell size before placing them. Pages are filled row by row, and a new page opens when the
 * last one is full. All pages are stacked in page_fliper and placed side by side only through
 * their scroll offsets. A drag moves the current page and its neighbours, and on release a worker
 * thread posts small scroll steps through handler to snap to a page.
 */
package com.qb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.qb.listener.BoxViewSelectedListener;
import com.qb.model.BoxViewconfig;
import com.yh.app.R;

import java.util.ArrayList;

/** 聊天宝控件容器 */
public class BoxContainer extends FrameLayout
{
    /**
     * Message what for animation steps; arg1 carries the step in pixels and obj the animation
     * generation.
     */
    private static final int ANIMVIEW = 0; // 流水动画的消息类型
    /**
     * Pixels per animation step; animation also uses it as the sleep in milliseconds between
     * steps.
     */
    private static final int VELOCITY = 5; // 流水动画每一步移动的距离
    private static final int BOX_SPACE = 5; // box间的最小间隔，（LEFT+RIGHT或TOP+BOTTOM）
    /**
     * Horizontal drift in raw pixels after which onInterceptTouchEvent takes the gesture from the
     * boxes and starts a page drag.
     */
    private static final int MOVE_THRESHOLD = 10; // 开始滑动的移动距离阀值

    /**
     * Vertical padding is recomputed by sizeChanged to centre the grid; being static, it is shared
     * by every instance and read by each new BoxPageView.
     */
    private static int SPACE_TOP = 0; // TableLayout的顶部间隔
    private static int SPACE_LEFT = 15; // TableLayout的左侧间隔
    private static int SPACE_BOTTOM = 0; // TableLayout的底部间隔
    private static int SPACE_RIGHT = 0; // TableLayout的右侧间隔

    private Context context;
    private View container_view;
    private FrameLayout page_fliper;
    private LinearLayout page_ind;

    private BoxViewSelectedListener selectedListener;

    private int row; // 聊天宝行数
    private int column; // 聊天宝列数

    /**
     * Every box already placed on a page, used to skip duplicates.
     */
    private ArrayList<View> boxList = new ArrayList<View>(); // 存储所有BoxView
    /**
     * Boxes added while boxWidth or boxHeigh is still zero; flushed and cleared at the end of
     * sizeChanged.
     */
    private ArrayList<View> tempBoxList = new ArrayList<View>();
    /**
     * Index i holds the page numbered i+1, which getPrePage and getNextPage rely on.
     */
    private ArrayList<BoxPageView> pages = new ArrayList<BoxPageView>(); // 存储所有页面

    private BoxPageView currentPage; // 当前页面

    private int boxWidth; // BoxView的宽度
    private int boxHeigh; // BoxView的高度
    private int containerWidth; // 容器宽度

    /**
     * Set by boxViewDown and cleared by boxViewUp; null when no box is pressed.
     */
    private View select_view; // 当前被按下的view
    private View.OnTouchListener touchListener; // 事件监听

    private float lastX; // 上一次移动的横坐标
    private float touchX; // 按下时的横坐标

    private AnimViews mViews;
    /**
     * Incremented by every animation; handler drops steps tagged with an older number, so a new
     * snap stops the rest of the previous one.
     */
    private int animGen; // 当前流水动画的编号，旧动画的消息不再移动页面
    /**
     * Lets sizeChanged take back the bottom padding it added last time before adding the new
     * value, so repeated resizes do not pile up.
     */
    private int addedBottom; // sizeChanged加到operation_layout底部的间隔
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ANIMVIEW:
                    // obj is the Integer generation captured when the animation started, and
                    // animGen is boxed here for the comparison.
                    if (!msg.obj.equals(animGen)) break;
                    // Moves the pages snapshotted in mViews on release, not the live neighbours of
                    // currentPage, which prePage or nextPage may already have changed.
                    if (mViews.currentPage != null)
                    {
                        scrollPage(mViews.currentPage, msg.arg1, msg.arg2);
                    }

                    if (mViews.prePage != null)
                    {
                        scrollPage(mViews.prePage, msg.arg1, msg.arg2);
                    }

                    if (mViews.nextPage != null)
                    {
                        scrollPage(mViews.nextPage, msg.arg1, msg.arg2);
                    }
                    break;
            }
        }
    };

    /**
     * 根据行数和列数生成一个控件容器
     * 
     * @param context
     * @param row 可显示的行数
     * @param column 可显示的列数
     */
    public BoxContainer(Context context, int row, int column)
    {
        super(context);

        this.context = context;
        this.row = row;
        this.column = column;

        this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        container_view = LayoutInflater.from(context).inflate(
                R.layout.view_boxcontainer, null);
        page_fliper = (FrameLayout) container_view
                .findViewById(R.id.page_fliper);
        page_ind = (LinearLayout) container_view.findViewById(R.id.page_ind);
        // Dots stay hidden until addIndicator finds a second page.
        page_ind.setVisibility(View.INVISIBLE);

        this.addView(container_view);

        mViews = new AnimViews();
        mViews.currentPage = currentPage;

        // One listener instance is shared by every box.
        touchListener = createOnTouchListener();
    }

    public void setBoxViewSelectedListener(
            BoxViewSelectedListener selectedListener)
    {
        this.selectedListener = selectedListener;
    }

    public void setOperateClickListener(
            android.view.View.OnClickListener operateClickListener)
    {
        // All five operation buttons report to the same listener, which tells them apart by view
        // id.
        container_view.findViewById(R.id.operation_about).setOnClickListener(
                operateClickListener);
        container_view.findViewById(R.id.operation_help).setOnClickListener(
                operateClickListener);
        container_view.findViewById(R.id.operation_setting).setOnClickListener(
                operateClickListener);
        container_view.findViewById(R.id.operation_skin).setOnClickListener(
                operateClickListener);
        container_view.findViewById(R.id.login).setOnClickListener(
                operateClickListener);
    }

    /**
     * 往容器中添加一个控件
     * 
     * @param boxView 所要添加的控件
     * @param info 控件的属性信息
     */
    public void addBoxView(View boxView, BoxViewconfig info)
    {
        // A box without a config is ignored, because placement and colours read the config back
        // from the view tag.
        if (info != null)
        {
            boxView.setTag(info);

            // Cell size is known only after the first sizeChanged; until then boxes are queued,
            // each once.
            if ((boxWidth != 0) && (boxHeigh != 0)) addBoxViewToPage(boxView);
            else
            {
                if (!tempBoxList.contains(boxView)) tempBoxList.add(boxView);
            }
        }
    }

    /**
     * 移除容器中所有Box
     */
    public void removeAllBoxViews()
    {
        boxList.clear();
        pages.clear();
        page_ind.removeAllViews();
        page_fliper.removeAllViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchX = ev.getRawX();
                lastX = touchX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true hands the rest of the gesture to onTouchEvent; smaller movements
                // leave it with the box, so a tap still reaches the box's touch listener.
                if (Math.abs(ev.getRawX() - touchX) > MOVE_THRESHOLD)
                    return true;
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int inc_x = 0, inc_y = 0;
        // With no page there is nothing to scroll, but the event is still consumed.
        if (currentPage == null) return true; // 还没有页面

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag cancels any pressed box without reporting a selection.
                boxViewUp(false);
                // A finger moving left makes inc_x positive, which raises scrollX and brings the
                // next page in from the right.
                inc_x = (int) (lastX - event.getRawX());
                lastX = event.getRawX();
                scrollPages(inc_x, inc_y);
                break;
            case MotionEvent.ACTION_UP:
                boxViewUp(false);
                // The pages the animation will move are recorded before prePage or nextPage
                // changes currentPage.
                mViews.currentPage = currentPage;
                mViews.prePage = getPrePage(currentPage);
                mViews.nextPage = getNextPage(currentPage);

                int scrollX = currentPage.getScrollX();
                // A negative scrollX means the previous page is partly shown. Past half the width
                // the snap completes the move; otherwise it springs back. Example: containerWidth
                // 720 and scrollX 400 give animation(320) and nextPage(), leaving this page at 720
                // and the next page, which sat at -320, at 0.
                if (scrollX < 0)
                {
                    if (scrollX < -containerWidth / 2)
                    {
                        // Example: scrollX -500 with width 720 gives distance -220, carrying this
                        // page to -720 and the previous page from 220 to 0.
                        animation(0 - containerWidth - scrollX);
                        // 当前页面的前一页
                        prePage();
                    }
                    else
                    {
                        animation(0 - scrollX);
                    }
                }
                else
                {
                    if (scrollX > containerWidth / 2)
                    {
                        animation(containerWidth - scrollX);
                        // 当前页面的后一页
                        nextPage();
                    }
                    else
                    {
                        animation(0 - scrollX);
                    }
                }

                break;
        }

        return true;
    }

    /**
     * 将Box加入到页面中，
     * 
     * @param boxView
     */
    private void addBoxViewToPage(View boxView)
    {
        if (boxList.contains(boxView)) return;

        boxView.setOnTouchListener(touchListener);
        boxList.add(boxView);

        BoxViewconfig config = (BoxViewconfig) boxView.getTag();

        boxView.setBackgroundColor(config.color);

        BoxPageView lastPage = getLastPage();

        // config.row_span is passed as the number of columns the box takes; when the last page has
        // no room, a page numbered after it is created and used.
        if (!lastPage.isCanAdd(config.row_span))
        {
            addPage(lastPage.getPageNo() + 1);
            lastPage = pages.get(pages.size() - 1);
        }

        lastPage.addBoxView(boxView, config.row_span);
    }

    /**
     * 获取最后一个页面
     * 
     * @return
     */
    private BoxPageView getLastPage()
    {
        // Page 1 is created on first placement.
        if (pages.size() == 0) addPage(1);

        return pages.get(pages.size() - 1);
    }

    /**
     * 根据页面号添加一页
     * 
     * @param pageNo
     */
    private void addPage(int pageNo)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The page constructor shifts it right by (pageNo-1) container widths, so only page 1 is
        // visible at first.
        BoxPageView page = new BoxPageView(pageNo);

        pages.add(page);

        page_fliper.addView(page, params); // 加入容器中

        addIndicator();// 添加索引

        // Only the first page becomes current and gets its dot enabled; later pages wait for a
        // swipe.
        if (pageNo == 1)
        {
            currentPage = page;
            setIndicator(1, 1);
        }
    }

    /** 添加一个页面索引 */
    private void addIndicator()
    {
        ImageView ind = new ImageView(this.getContext());
        ind.setEnabled(false);
        ind.setImageResource(R.drawable.selector_ind);

        page_ind.addView(ind);

        if (page_ind.getChildCount() > 1)
        {
            page_ind.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置指定的索引为选中状态
     * 
     * @param old_index 原来选中的页面号
     * @param new_index 新选中的页面号
     */
    private void setIndicator(int old_index, int new_index)
    {
        // Indices are 1-based page numbers; when old and new are equal, only the new dot is
        // touched.
        if (old_index != new_index)
        {
            page_ind.getChildAt(old_index - 1).setEnabled(false);
        }

        page_ind.getChildAt(new_index - 1).setEnabled(true);
    }

    /** 为BoxView添加按下、松开时相关事件 */
    private android.view.View.OnTouchListener createOnTouchListener()
    {
        return new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean ret = false;
                // Down and up are consumed here. A drag is taken over by the container's
                // onInterceptTouchEvent, whose onTouchEvent calls boxViewUp(false), so the release
                // does not select the box.
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        boxViewDown(v);
                        ret = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a release that reaches the box reports it to selectedListener.
                        boxViewUp(true);
                        ret = true;
                        break;
                }

                return ret;
            }
        };
    }

    /** 获取操作按钮的布局参数 */
    private LinearLayout.LayoutParams getOperationButtonLayout()
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        params.topMargin = getResources().getDimensionPixelSize(
                R.dimen.margin_medium);
        params.bottomMargin = getResources().getDimensionPixelSize(
                R.dimen.margin_medium);
        params.leftMargin = getResources().getDimensionPixelSize(
                R.dimen.margin_small);
        params.rightMargin = getResources().getDimensionPixelSize(
                R.dimen.margin_small);

        return params;
    }

    private void boxViewDown(View box_view)
    {
        select_view = box_view;

        BoxViewconfig config = (BoxViewconfig) select_view.getTag();
        select_view.setBackgroundColor(config.color_pressed);
    }

    private void boxViewUp(boolean clickEnable)
    {
        // Does nothing when no box is pressed, so drag handling can call it on every move.
        if (select_view != null)
        {
            BoxViewconfig config = (BoxViewconfig) select_view.getTag();
            select_view.setBackgroundColor(config.color);

            if (clickEnable && selectedListener != null)
            {
                selectedListener.onBoxViewSelected(select_view);
            }

            select_view = null;
        }
    }

    /**
     * 根据指定偏移量滚动页面容器
     * 
     * @param page 页面
     * @param inc_x X方向偏移量
     * @param inc_y Y方向偏移量
     */
    private void scrollPage(BoxPageView page, int inc_x, int inc_y)
    {
        page.scrollTo(page.getScrollX() + inc_x, page.getScrollY() + inc_y);
    }

    /**
     * 根据指定偏移量滚动多个页面容器
     * 
     * @param inc_x X方向偏移量
     * @param inc_y Y方向偏移量
     */
    private void scrollPages(int inc_x, int inc_y)
    {
        if (inc_x == 0) return;

        int scroll_x = currentPage.getScrollX();

        boolean hasPre = hasPrePage(currentPage);
        boolean hasNext = hasNextPage(currentPage);

        // On the first page a drag cannot take scrollX below 0, and on the last page not above 0;
        // a step crossing zero is cut to land exactly on 0. Example: scroll_x 30, inc_x -50 and no
        // previous page give inc_x -30 and scrollX 0.
        if (inc_x < 0)
        {
            if (scroll_x == 0 && !hasPre) return;

            if ((scroll_x + inc_x) < 0 && !hasPre) inc_x = 0 - scroll_x;
        }
        else if (inc_x > 0)
        {
            if (scroll_x == 0 && !hasNext) return;

            if ((scroll_x + inc_x) > 0 && !hasNext) inc_x = 0 - scroll_x;
        }

        currentPage.scrollTo(scroll_x + inc_x, currentPage.getScrollY()
                + inc_y);

        // Neighbours move by the same amount, so they stay exactly one container width from the
        // current page.
        if (hasNext)
        {
            BoxPageView nextPage = getNextPage(currentPage);
            nextPage.scrollTo(nextPage.getScrollX() + inc_x,
                    nextPage.getScrollY() + inc_y);
        }

        if (hasPre)
        {
            BoxPageView prePage = getPrePage(currentPage);
            prePage.scrollTo(prePage.getScrollX() + inc_x,
                    prePage.getScrollY() + inc_y);
        }
    }

    /** 流水动画 */
    private void animation(final int distance)
    {
        // A zero distance starts nothing and uses up no generation.
        if (distance != 0)
        {
            // The generation is taken on the calling thread before the worker starts, and each
            // message carries it.
            final Integer gen = ++animGen;
            new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        int length = 0;
                        int total = Math.abs(distance);

                        int velocity;
                        if (distance > 0) velocity = VELOCITY;
                        else
                            velocity = -VELOCITY;

                        boolean run = true;

                        while (run)
                        {
                            // length counts the pixels sent so far, and the last step sends only
                            // what remains. Example: distance 12 gives steps 5, 5 and 2; distance
                            // -12 gives -5, -5 and -2.
                            length += VELOCITY;
                            if (length >= total)
                            {
                                // 最后一步只移动剩余的距离
                                int len = VELOCITY - (length - total);
                                if (velocity > 0) velocity = len;
                                else
                                    velocity = -len;
                                run = false;
                            }

                            // The scrolling itself runs in handler, on the thread that created the
                            // container, not on this worker.
                            handler.sendMessage(handler.obtainMessage(ANIMVIEW,
                                    velocity, 0, gen));

                            this.sleep(VELOCITY);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only real, non-empty size changes recompute the layout.
        if ((w != oldw || h != oldh) && (w > 0 && h > 0))
        {
             sizeChanged(w, h);
        }
    }
    
    /**
     * 大小变化
     * @param w
     * @param h
     */
    private void sizeChanged(int w, int h)
    {
        // 容器宽度
        containerWidth = w;

        int top_height = getResources().getDimensionPixelSize(
                R.dimen.box_top_height);
        int bottom_height = getResources().getDimensionPixelSize(
                R.dimen.box_bottom_height);
        // Example for the width below: w 720, operation_width 120 and column 4 give (720 - 135 -
        // 40) / 4 = 136 pixels per box, with 5 pixels of margin on every side.
        int operation_width = getResources().getDimensionPixelSize(
                R.dimen.box_operation_width);

        // 以聊天宝的列数为基础，根据屏幕宽度和BOX_SPACE计算出裁剪范围并得出每个Box占的宽度
        boxWidth = (w - (SPACE_LEFT + SPACE_RIGHT + operation_width)
                - column * BOX_SPACE * 2)
                / column;

        // 让每个格子的长宽一样，并且让聊天宝居中显示
        boxHeigh = boxWidth;
        // Example: h 1000, bars totalling 200, row 3 and boxHeigh 136 give SPACE_TOP (800 - 438) /
        // 2 = 181.
        SPACE_TOP = (h - (top_height + bottom_height) - (boxHeigh + BOX_SPACE * 2)
                * row) / 2;
        SPACE_BOTTOM = SPACE_TOP;

        LinearLayout operation_layout = (LinearLayout) BoxContainer.this
                .findViewById(R.id.operation_layout);
        // Removing addedBottom first keeps only the current SPACE_BOTTOM on top of the layout's
        // own padding.
        operation_layout.setPadding(operation_layout.getPaddingLeft(),
                operation_layout.getPaddingTop(),
                operation_layout.getPaddingRight(),
                operation_layout.getPaddingBottom() - addedBottom + SPACE_BOTTOM);
        addedBottom = SPACE_BOTTOM;

        // Queued boxes are placed only now, because their layout params and page padding need the
        // sizes just computed.
        for (View temp : tempBoxList)
        {
            addBoxViewToPage(temp);
        }
        tempBoxList.clear();
    }
    
    private class BoxPageView extends TableLayout
    {
        private ArrayList<View> boxViews = new ArrayList<View>();

        private TableRow tableRow;
        /**
         * cur_row counts the rows started on this page; cur_col counts the columns filled in the
         * current row.
         */
        private int cur_row = 0;
        private int cur_col = 0;

        private int pageNo;

        public BoxPageView(int pageNo)
        {
            super(BoxContainer.this.context);

            this.pageNo = pageNo;

            // Padding takes SPACE_TOP and SPACE_BOTTOM as they stand when the page is created.
            this.setPadding(0, SPACE_TOP, 0, SPACE_BOTTOM);
            // A negative scrollX draws the page to the right, so page n starts n-1 widths off
            // screen.
            scrollTo(-containerWidth * (pageNo - 1), 0);
        }

        public int getPageNo()
        {
            return pageNo;
        }

        public void addBoxView(View boxView, int col_span)
        {
            boxViews.add(boxView);

            // A new row starts for the first box, or when the span would pass column; callers
            // check isCanAdd first so the page stays within row rows.
            if (tableRow == null || cur_col + col_span > column)
            {
                tableRow = new TableRow(BoxContainer.this.context);
                tableRow.setPadding(SPACE_LEFT, 0, SPACE_RIGHT, 0);
                this.addView(tableRow);

                cur_col = 0;
                cur_row++;
            }

            tableRow.addView(boxView, getTabLayoutParams(col_span));
            cur_col += col_span;
        }

        public boolean isCanAdd(int col_span)
        {
            // Room remains while fewer than row rows have been started, or in the last row while
            // the span still fits. Example: row 2, column 4, two rows with cur_col 3: span 1 fits,
            // span 2 needs a new page.
            return cur_row < row
                    || (cur_row == row && cur_col + col_span <= column);
        }

        private TableRow.LayoutParams getTabLayoutParams(int col_span)
        {
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    boxWidth * col_span, boxHeigh);

            params.span = col_span > column ? 2 : col_span;

            params.setMargins(BOX_SPACE, BOX_SPACE, BOX_SPACE, BOX_SPACE);

            return params;
        }
    }

    /**下一页*/
    private void nextPage()
    {
        int old_index = currentPage.getPageNo();

        currentPage = getNextPage(currentPage);
        if (hasNextPage(currentPage))
        {
            BoxPageView page = getNextPage(currentPage);
            // The page after the new current page may still sit at its starting offset several
            // widths away; it is moved to just off the right edge so the next drag reveals it.
            page.scrollTo(-containerWidth, 0);
        }

        setIndicator(old_index, currentPage.getPageNo());
    }

    /**上一页*/
    private void prePage()
    {
        int old_index = currentPage.getPageNo();

        currentPage = getPrePage(currentPage);
        if (hasPrePage(currentPage))
        {
            BoxPageView page = getPrePage(currentPage);
            // In the same way, the page before the new current page is placed one width to the
            // left.
            page.scrollTo(containerWidth, 0);
        }

        setIndicator(old_index, currentPage.getPageNo());
    }

    /** 是否有前一页*/
    private boolean hasPrePage(BoxPageView page)
    {
        return page.getPageNo() > 1;
    }

    /**是否有后一页*/
    private boolean hasNextPage(BoxPageView page)
    {
        return page.getPageNo() < pages.size();
    }

    /**获取当前页的前一页*/
    private BoxPageView getPrePage(BoxPageView currentPage)
    {
        // Index pageNo-2 is the previous page and index pageNo the next, because page n is stored
        // at index n-1.
        return hasPrePage(currentPage) ? pages.get(currentPage.getPageNo() - 2) : null;
    }

    /**获取当前页的后一页*/
    private BoxPageView getNextPage(BoxPageView currentPage)
    {
        return hasNextPage(currentPage) ? pages.get(currentPage.getPageNo()) : null;
    }
    
    /**
     * The pages an animation moves, fixed when the finger lifts.
     */
    private class AnimViews
    {
        public BoxPageView currentPage;
        public BoxPageView prePage;
        public BoxPageView nextPage;
    }
}
