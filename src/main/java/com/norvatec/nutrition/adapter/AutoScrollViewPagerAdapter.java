/*
 * Drives a ViewPager as an endless, self-advancing image carousel built from either a list of
 * strings or an int array, padding the real pages with one extra page at each end so the last and
 * first can wrap. A Handler-posted runnable advances one page every speed milliseconds. The
 * page-change listener set up by every constructor jumps from a padding page to its real twin,
 * moves the focused indicator dot, and pauses auto-scroll while the user drags. The caller starts
 * scrolling with onResume and stops it with onStop, and setDuration swaps in a scroller with a
 * fixed animation time.
 */
package com.norvatec.nutrition.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.control.FixedSpeedScroller;
import com.norvatec.nutrition.view.CustomViewPager;

import java.lang.reflect.Field;
import java.util.List;

import net.norvatec.fw.util.ViewUtil;

public class AutoScrollViewPagerAdapter extends PagerAdapter {

    private Context context;
    private CustomViewPager viewPager;
    private List<String> bitMapList;
    private ViewGroup viewGroup;
    private int speed;
    private int duration;
    private OnItemClickListener onItemClickListener;
    private Handler handler = new Handler();

    /**
     * Used only when bitMapList is null or empty; the list takes priority in instantiateItem.
     */
    private int[] bitArray;

    /**
     * Pager index after wrap correction; read by the delayed jump.
     */
    private int current;
    /**
     * Raw pager index of the last selection, used to work out which dot to clear; starts at 1, the
     * first real page.
     */
    private int prev = 1;
    /**
     * Number of real items; the pager itself has count + 2 pages.
     */
    private int count = 0;

    public AutoScrollViewPagerAdapter(Context context, CustomViewPager viewPager, List<String> bitMapList) {
        super();
        this.context = context;
        this.viewPager = viewPager;
        this.bitMapList = bitMapList;
        this.viewGroup = null;
        // A null list gives count 0, so the pager gets the two padding pages and nothing is bound
        // to them.
        count = bitMapList == null ? 0 : bitMapList.size();
        initPageChangeListener();
    }

    public AutoScrollViewPagerAdapter(Context context, CustomViewPager viewPager, List<String> bitMapList, ViewGroup viewGroup) {
        super();
        this.context = context;
        this.viewPager = viewPager;
        this.bitMapList = bitMapList;
        this.viewGroup = viewGroup;
        // Unlike the three-argument form, this calls size() directly, so the list must not be
        // null.
        count = bitMapList.size();
        initViewGroup();
        initPageChangeListener();
    }

    public AutoScrollViewPagerAdapter(Context context, CustomViewPager viewPager, int[] bitArray) {
        super();
        this.context = context;
        this.viewPager = viewPager;
        this.bitArray = bitArray;
        this.viewGroup = null;
        count = bitArray == null ? 0 : bitArray.length;
        initPageChangeListener();
    }

    public AutoScrollViewPagerAdapter(Context context, CustomViewPager viewPager, int[] bitArray, ViewGroup viewGroup) {
        super();
        this.context = context;
        this.viewPager = viewPager;
        this.bitArray = bitArray;
        this.viewGroup = viewGroup;
        count = bitArray.length;
        initViewGroup();
        initPageChangeListener();
    }

    public void setDuration(int duration) {
        this.duration = duration;
        this.setViewPagerScrollSpeed(duration);
    }

    /**
     * speed defaults to 0, so it should be set before onResume; otherwise the runnable reposts
     * itself with no delay.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * 停止滚动
     */
    public void onStop() {
        handler.removeCallbacks(runnable);
    }

    /**
     * 开始滚动或重新滚动
     */
    public void onResume() {
        handler.postDelayed(runnable, speed);
    }

    /**
     * 判断是否由对象生成界面
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 生成页面，首尾各多出一页用于循环滚动，位置映射到实际数据
     */
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Maps a pager position to a data index. For example, with 3 items the positions 0..4 map
        // to 2, 0, 1, 2, 0, so each padding page shows the item at the opposite end.
        final int _realposion;
        if (bitMapList != null && bitMapList.size() > 0) {
            if (position == 0) {
                _realposion = bitMapList.size() - 1;
            } else if (position > bitMapList.size()) {
                _realposion = 0;
            } else {
                _realposion = position - 1;
            }
        } else if (bitArray != null && bitArray.length > 0) {
            if (position == 0) {
                _realposion = bitArray.length - 1;
            } else if (position > bitArray.length) {
                _realposion = 0;
            } else {
                _realposion = position - 1;
            }
        } else {
            // With no data the position is kept as is, and the binding step below is skipped.
            _realposion = position;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.activity_home_viewpage_item, null);
        ImageView photoView = (ImageView) view.findViewById(R.id.imageView);

        if (bitMapList != null && bitMapList.size() > 0) {
            ViewUtil.bindView(photoView, bitMapList.get(_realposion), "default");
        } else if (bitArray != null && bitArray.length > 0) {
            ViewUtil.bindView(photoView, bitArray[_realposion]);
        }

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Reports the real data index, not the pager position, so both padding pages
                    // report the index of the item they show.
                    onItemClickListener.OnItemClick(_realposion, view);
                }
            }
        });

        // The inflated view is added here and returned as the page key, which isViewFromObject
        // matches by identity.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    /**
     * 删除布局
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 获取数据源数量，实际数量+2
     */
    @Override
    public int getCount() {
        return count + 2;
    }

    /**
     * 设置滚动速度
     */
    private void setViewPagerScrollSpeed(int duration) {
        try {
            // Replaces the private mScroller field of the support ViewPager by reflection. If the
            // field is missing or inaccessible the exception is swallowed and the default scroller
            // stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            scroller.setmDuration(duration);
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    /**
     * 初始化指示点
     */
    private void initViewGroup() {
        for (int i = 0; i < count; i++) {
            // One dot per real item. The first starts focused, and onPageSelected keeps exactly
            // one dot focused.
            ImageView imageView = new ImageView(viewGroup.getContext(), null, R.style.ViewPager_Select);
            // These values are in pixels, not dp: 10x10 dots with a 5 px margin on each side.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            layoutParams.setMargins(5, 5, 5, 5);
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.page_focused);
            } else {
                imageView.setBackgroundResource(R.drawable.page_unfocused);
            }
            viewGroup.addView(imageView);
        }
    }

    /**
     * pageView的改变事件，指示点的设置都在这里
     */
    private void initPageChangeListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int index) {
                AutoScrollViewPagerAdapter.this.current = index;
                // Wrap rule, for example with count 3: selecting padding page 0 sets current to 3,
                // and selecting padding page 4 sets current to 1.
                if (AutoScrollViewPagerAdapter.this.current == 0 || AutoScrollViewPagerAdapter.this.current > AutoScrollViewPagerAdapter
                        .this.count) {
                    AutoScrollViewPagerAdapter.this.current = AutoScrollViewPagerAdapter.this.current == 0 ? AutoScrollViewPagerAdapter.this.count : 1;
                    // The jump runs 500 ms later, without animation, so the scroll onto the
                    // padding page can settle first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AutoScrollViewPagerAdapter.this.viewPager.setCurrentItem(AutoScrollViewPagerAdapter.this.current, false);
                        }
                    }, 500);
                }
                if (AutoScrollViewPagerAdapter.this.viewGroup != null && AutoScrollViewPagerAdapter.this.count > 0) {
                    // Dot index of the corrected page: current 1..count maps to 0..count-1.
                    int selected = AutoScrollViewPagerAdapter.this.current - 1;

                    // Moving forward clears the dot before the selected one, and moving back
                    // clears the one after, with both wrapping. For example, with count 3, moving
                    // from index 3 to 4 gives selected 0 and clears dot 2.
                    if (index > AutoScrollViewPagerAdapter.this.prev) { // 正序
                        AutoScrollViewPagerAdapter.this.prev = selected == 0 ? AutoScrollViewPagerAdapter.this.count - 1 : selected - 1;
                    } else { // 反序
                        AutoScrollViewPagerAdapter.this.prev = selected + 1 == AutoScrollViewPagerAdapter.this.count ? 0 : selected + 1;
                    }
                    // Unfocuses first: with one item the cleared dot is the selected one.
                    AutoScrollViewPagerAdapter.this.viewGroup.getChildAt(AutoScrollViewPagerAdapter.this.prev).setBackgroundResource(R.drawable
                            .page_unfocused);
                    AutoScrollViewPagerAdapter.this.viewGroup.getChildAt(selected).setBackgroundResource(R.drawable.page_focused);
                    // Stores the raw index so the next comparison sees the true direction,
                    // including a jump onto a padding page.
                    AutoScrollViewPagerAdapter.this.prev = index;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Every state change cancels the pending advance. Dragging leaves it cancelled,
                // and idle or settling reposts it with the full delay, so auto-scroll resumes
                // speed ms after the user lets go.
                AutoScrollViewPagerAdapter.this.handler.removeCallbacks(runnable);
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:// 表示正在滑动
                        break;
                    default:
                        AutoScrollViewPagerAdapter.this.handler.postDelayed(runnable, AutoScrollViewPagerAdapter.this.speed);
                        break;
                }
            }
        });
    }

    /**
     * 定时滚动任务
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Advances one page with animation and reschedules itself. Reaching a padding page
            // triggers the wrap in onPageSelected.
            int currentItem = viewPager.getCurrentItem();
            viewPager.setCurrentItem(currentItem + 1, true);
            handler.postDelayed(runnable, speed);
        }
    };

    /**
     * 设置点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the real data index of the tapped image.
     */
    public interface OnItemClickListener {
        void OnItemClick(int postion, View view);
    }
}
