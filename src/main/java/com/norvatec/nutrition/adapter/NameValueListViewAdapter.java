/*
 * Fills a ListView with nutrient rows, each showing a name, two numbers rounded to whole values, a
 * percent text and a unit, all read by position from five parallel arrays given through the
 * setters. Every array must be set, and be at least as long as elementsNames, before the list is
 * drawn.
 */
package com.norvatec.nutrition.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvatec.nutrition.R;

public class NameValueListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private String[] elementsNames;
    private double[] elementsValues;
    private double[] actElementsValues;
    private String[] percent;
    private String[] unit;

    public String[] getUnit() {
        return unit;
    }

    public void setUnit(String[] unit) {
        this.unit = unit;
    }

    public String[] getElementsNames() {
        return elementsNames;
    }

    public void setElementsNames(String[] elementsNames) {
        this.elementsNames = elementsNames;
    }

    public double[] getElementsValues() {
        return elementsValues;
    }

    public void setElementsValues(double[] elementsValues) {
        this.elementsValues = elementsValues;
    }

    public double[] getActElementsValues() {
        return actElementsValues;
    }

    public void setActElementsValues(double[] actElementsValues) {
        this.actElementsValues = actElementsValues;
    }

    public String[] getPercent() {
        return percent;
    }

    public void setPercent(String[] percent) {
        this.percent = percent;
    }

    public NameValueListViewAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes only from the names, so this array must be set before the adapter is
        // attached.
        return elementsNames.length;
    }

    @Override
    public Object getItem(int position) {
        // No row object is exposed; callers index the arrays by the position, which getItemId also
        // returns.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.adapter_name_value_item, null);
        TextView names_tv = (TextView) view.findViewById(R.id.elments_name);
        names_tv.setText(elementsNames[position]);

        TextView values_tv = (TextView) view.findViewById(R.id.elemnts_value);
        // "%.0f" rounds half up to a whole number in the default locale, so 87.5 shows as "88" and
        // 2.4 as "2".
        values_tv.setText(String.format("%.0f", elementsValues[position]));

        TextView actValues_tv = (TextView) view.findViewById(R.id.actElemnts_value);
        actValues_tv.setText(String.format("%.0f", actElementsValues[position]));

        TextView percent_tv = (TextView) view.findViewById(R.id.percent_value);
        // Percent and unit strings are shown exactly as supplied, with no formatting.
        percent_tv.setText(percent[position]);

        TextView unit_tv = (TextView) view.findViewById(R.id.unit_value);
        unit_tv.setText(unit[position]);

        return view;
    }
}
