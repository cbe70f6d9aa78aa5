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
    WheelView city;

    @InjectView(id = R.id.crow_select_type)
    WheelView country;

    /**
     * Flag indicating that scrolling is in progress
     */
    private boolean scrolling = false;

    /**
     * Sub-group names for each group
     */
    private String[][] cities = {{"一般人群" }, {"怀孕初期(0-3个月)", "中期(4-6个月)", "后期(7-9个月)"}, {"哺乳期"}};
    /**
     * Group names
     */
    private String[] countries = { "普通", "孕期", "哺乳期"} ;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crow_select);

        // 初始化大类
        CountryAdapter countryAdapter = new CountryAdapter(this);
        countryAdapter.setTextSize(18);
        country.setVisibleItems(3);
        country.setViewAdapter(countryAdapter);
        // 设置子类
        city.setVisibleItems(3);
        // Fill the sub wheel with the first group's items before any change event can arrive.
        updateCities(city, cities, 0);
        // 添加change事件
        country.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // During a drag or fling onChanged fires for every item passed. The sub wheel is
                // only rebuilt once scrolling ends.
                if (!scrolling) {
                    updateCities(city, cities, newValue);
                }
            }
        });
        // 添加滚动事件
        country.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            public void onScrollingFinished(WheelView wheel) {
                // Rebuild from the final group, covering the changes skipped while scrolling.
                scrolling = false;
                updateCities(city, cities, country.getCurrentItem());
            }
        });
        country.setCurrentItem(0);
    }

    /**
     * Updates the city wheel
     */
    private void updateCities(WheelView city, String cities[][], int index) {

        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        // Reset to the first sub-item so an old index cannot exceed the new group's length. For
        // example, index 2 under 孕期 would be out of range after switching to 普通, which has one
        // entry.
        city.setCurrentItem(0);
    }

    /**
     * 确定时返回选中的人群，取消时直接关闭
     */
    public void toSelect(View v) {
        switch (v.getId()) {
            case R.id.crow_select_ok:
                // The group index selects a row of cities, so countries and cities must keep the
                // same length and order.
                String crow_sub =  cities[country.getCurrentItem()][city.getCurrentItem()];
                Intent data = new Intent();
                data.putExtra("crow", country.getCurrentItem());
                data.putExtra("pregnancy", city.getCurrentItem());
                data.putExtra("content", crow_sub);
                // Result code 10 carries crow (group index), pregnancy (sub index) and content
                // (sub-item text). Cancel finishes without setting a result.
                setResult(10, data);

                finish();
                break;
            case R.id.crow_select_cancel:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Adapter for wheel
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {

        /**
         * Constructor
         *
         * @param context
         *            the current context
         */
        protected CountryAdapter(Context context) {
            super(context, R.layout.adapter_crow_layout, NO_RESOURCE);

            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }
    }

}
