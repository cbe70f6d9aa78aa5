/*
 * Shows a wheel picker of four fixed labels, starting on the second, and returns the label at the
 * wheel's current index to the calling activity when the confirm view is tapped. The confirm and
 * cancel views share one click handler, which branches on the tapped view's id and finishes the
 * activity in both cases.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norvatec.nutrition.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.annotation.InjectView;

public class WorkingSelectActivity extends BaseActivity {

    @InjectView(id = R.id.working_select_1)
    WheelView working_select;
    @InjectView(id = R.id.working_select_ok, click = "toSelect")
    View working_select_ok;
    @InjectView(id = R.id.working_select_cancel, click = "toSelect")
    View working_select_cancel;
    private String works[] = {"极轻", "轻度", "中度", "重度"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_working_select);

        ArrayWheelAdapter<String> worksAdapter = new ArrayWheelAdapter<String>(this, works);
        working_select.setViewAdapter(worksAdapter);
        working_select.setVisibleItems(3);
        working_select.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String startChange = works[working_select.getCurrentItem()];

            }
        });
        // Index 1 preselects the second label, so confirming without scrolling returns that label
        // rather than the first.
        working_select.setCurrentItem(1);
    }

    public void toSelect(View view) {


        switch (view.getId()) {
            case R.id.working_select_ok:
                String str = new StringBuilder().append(works[working_select.getCurrentItem()]).toString();
                Intent intent = new Intent();
                intent.putExtra("result", str);
                // Result code 10 is a custom code, not RESULT_OK, so the caller has to test for 10
                // before reading the "result" extra.
                setResult(10, intent);
                finish();
                break;
            // Cancel finishes without calling setResult, so the caller gets RESULT_CANCELED and no
            // data intent.
            case R.id.working_select_cancel:
                finish();
                break;
        }

    }
}
