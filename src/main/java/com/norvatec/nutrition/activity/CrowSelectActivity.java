/*
 * Lets the user pick a population group on two linked wheels and returns the choice to the caller.
 * The left wheel shows groups through GroupAdapter. The right wheel is rebuilt from the row of
 * subGroups that matches the selected group. The scrolling flag, set by the scroll listener, stops
 * the change listener from rebuilding the right wheel mid-fling; the rebuild happens once the
 * scroll ends. OK returns both indices and the sub-group text with result code 10; cancel closes
 * without setting a result.
 */
package com.norvatec.nutrition.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.norvatec.nutrition.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 * 人群选择对话框
 */
public class CrowSelectActivity extends BaseActivity {

    @InjectView(click = "toSelect", id = R.id.crow_select_ok)
    View crow_select_ok;

    @InjectView(click = "toSelect", id = R.id.crow_select_cancel)
    View crow_select_cancel;

    @InjectView(id = R.id.crow_select_type_sub)
    WheelView subGroupWheel;

    @InjectView(id = R.id.crow_select_type)
    WheelView groupWheel;

    /**
     * Flag indicating that scrolling is in progress
     */
    private boolean scrolling = false;

    /**
     * Sub-group names for each group
     */
    private String[][] subGroups = {{"一般人群" }, {"怀孕初期(0-3个月)", "中期(4-6个月)", "后期(7-9个月)"}, {"哺乳期"}};
    /**
     * Group names
     */
    private String[] groups = { "普通", "孕期", "哺乳期"} ;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crow_select);

        // 初始化大类
        GroupAdapter groupAdapter = new GroupAdapter(this);
        // Both wheels use text size 18, so the two columns match.
        groupAdapter.setTextSize(18);
        groupWheel.setVisibleItems(3);
        groupWheel.setViewAdapter(groupAdapter);
        // 设置子类
        subGroupWheel.setVisibleItems(3);
        // Fills the sub wheel with row 0 before any listener exists, so it has entries as soon as
        // the screen appears.
        updateSubGroups(subGroupWheel, subGroups, 0);
        // 添加change事件
        groupWheel.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // While a fling is running, each passing item would replace the sub adapter; the
                // rebuild is left to onScrollingFinished.
                if (!scrolling) {
                    updateSubGroups(subGroupWheel, subGroups, newValue);
                }
            }
        });
        // 添加滚动事件
        groupWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                // Rebuilds once for the item where the wheel came to rest.
                updateSubGroups(subGroupWheel, subGroups, groupWheel.getCurrentItem());
            }
        });
        // Selects the first group; the sub wheel already holds row 0 from the call above.
        groupWheel.setCurrentItem(0);
    }

    /**
     * Updates the sub-group wheel
     */
    private void updateSubGroups(WheelView subGroupWheel, String subGroups[][], int index) {

        // A new adapter is built on each call; index must be a valid row, 0 to 2. For example,
        // index 1 gives three entries and index 2 gives one.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, subGroups[index]);
        adapter.setTextSize(18);
        subGroupWheel.setViewAdapter(adapter);
        // Resets to the first entry because the old position may not exist in the new row. For
        // example, position 2 in row 1 is out of range for the one-entry row 2.
        subGroupWheel.setCurrentItem(0);
    }

    /**
     * 确定时返回选中的人群，取消时直接关闭
     */
    public void toSelect(View v) {
        switch (v.getId()) {
            case R.id.crow_select_ok:
                // The group index selects a row of subGroups, so groups and subGroups must keep the
                // same length and order.
                String crow_sub =  subGroups[groupWheel.getCurrentItem()][subGroupWheel.getCurrentItem()];
                Intent data = new Intent();
                // Example: group 1 with sub item 2 gives crow=1, pregnancy=2, and content set to
                // the third string of row 1.
                data.putExtra("crow", groupWheel.getCurrentItem());
                data.putExtra("pregnancy", subGroupWheel.getCurrentItem());
                data.putExtra("content", crow_sub);
                // The result code is the literal 10, not RESULT_OK, so the receiving
                // onActivityResult sees 10.
                setResult(10, data);

                finish();
                break;
            case R.id.crow_select_cancel:
                // No setResult here, so the caller gets Android's default RESULT_CANCELED with no
                // data.
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Adapter for wheel
     */
    private class GroupAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context
         *            the current context
         */
        protected GroupAdapter(Context context) {
            // Each item is inflated from adapter_crow_layout; NO_RESOURCE in the constructor is
            // followed by setItemTextResource, which names the TextView inside that layout that
            // receives the text.
            super(context, R.layout.adapter_crow_layout, NO_RESOURCE);

            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The item count and texts come from groups, whose order must match the rows of
            // subGroups.
            return groups.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return groups[index];
        }
    }

}
