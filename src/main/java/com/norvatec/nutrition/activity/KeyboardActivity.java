package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.adapter.NetJSONAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectExtra;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.JSONUtil;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

import org.json.JSONObject;

/**
 * 键盘.
 */
public class KeyboardActivity extends BaseActivity {

	/** The zero. */
	@InjectView(click = "toInput", id = R.id.zero)
	View zero;

	/** The one. */
	@InjectView(click = "toInput", id = R.id.one)
	View one;

	/** The two. */
	@InjectView(click = "toInput", id = R.id.two)
	View two;

	/** The three. */
	@InjectView(click = "toInput", id = R.id.three)
	View three;

	/** The four. */
	@InjectView(click = "toInput", id = R.id.four)
	View four;

	/** The five. */
	@InjectView(click = "toInput", id = R.id.five)
	View five;

	/** The six. */
	@InjectView(click = "toInput", id = R.id.six)
	View six;

	/** The seven. */
	@InjectView(click = "toInput", id = R.id.seven)
	View seven;

	/** The point. */
	@InjectView(click = "toInput", id = R.id.point)
	View point;

	/** The eight. */
	@InjectView(click = "toInput", id = R.id.eight)
	View eight;

	/** The nion. */
	@InjectView(click = "toInput", id = R.id.nion)
	View nion;

	/** The del. */
	@InjectView(click = "toDel", id = R.id.del)
	View del;

	/** The reset. */
	@InjectView(click = "toReset", id = R.id.reset)
	View reset;

	/** The complet. 完成 */
	@InjectView(click = "toComplet", id = R.id.complet)
	View complet;

	//点击空白地方
	@InjectView(click = "toClose", id = R.id.empty_ll)
	View empty_ll;
	
	/** The input body. */
	@InjectView(id = R.id.input_body)
	TextView input_body;

	/** The weight unit. */
	@InjectView(id = R.id.weight_unit)
	TextView weight_unit;

	/** The weight exchange unit. */
	@InjectView(id = R.id.weight_exchange_unit)
	TextView weight_exchange_unit;

	/** The food unit lv. */
	@InjectView(id = R.id.food_unit_lv)
	ListView food_unit_lv;

	/** The dialoger. */
	@Inject
	IDialog dialoger;

	/** Input. */
	StringBuffer inputBuffer = new StringBuffer();

	/** The food_units_adapter. */
	NetJSONAdapter food_units_adapter;

	/** The recipe id. */
	@InjectExtra(name = "recipeId")
	String recipeId;

	/** The current unit weight. */
	String currentUnitWeight = "1";

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_keyboard);

		// The buffer starts at "100" in grams, matching currentUnitWeight "1".
		inputBuffer.append("100"); // 默认显示位100

		// inital the units
		initUnits();

	}

	/**
	 * Inits the units.初始化单位
	 */
	private void initUnits() {

		food_units_adapter = new NetJSONAdapter(API.URL_GET_RECIPE_WEIGHT_UNIT, this, R.layout.adapter_recipe_weight_unit_item) {

			@Override
			public void bindView(View itemV, int position, JSONObject joo) {
				ViewUtil.bindView(itemV.findViewById(R.id.unit_name_tv), JSONUtil.getString(joo, "name"));
			}

		};

		food_units_adapter.setOnInViewClickListener(R.id.unit_name_tv,
				new BeanAdapter.InViewClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {

						JSONObject joo = (JSONObject) values;

						input_body.setText(JSONUtil.getString(joo, "weight"));
						weight_unit.setText(JSONUtil.getString(joo, "name"));

						weight_exchange_unit.setText(JSONUtil.getString(joo,
								"weight") + "克");

						// Grams reset the buffer to "100" with unit weight 1. Any other unit
						// resets it to "1" and stores the grams per unit; the displayed body stays
						// at that unit's weight until a key is pressed.
						if ("克".equals(JSONUtil.getString(joo, "name"))) { // 默认单位
							input_body.setText(JSONUtil.getString(joo, "weight")); 
							currentUnitWeight = "1";
							inputBuffer = new StringBuffer();
							inputBuffer.append("100");
						} else {
							input_body.setText("1"); 
							// The value is grams per one of this unit: with "50", an input of 3
							// means 150 g.
							currentUnitWeight = JSONUtil.getString(joo, "weight"); // 1个单位等于多少克
							inputBuffer = new StringBuffer();
							inputBuffer.append("1");
						}

					}
				});

		// The unit list is requested for the recipe given by the "recipeId" extra.
		food_units_adapter.addparam("recipeid", recipeId);

		food_units_adapter.useCache(CachePolicy.POLICY_BEFORE_AND_AFTER_NET);

		food_units_adapter.refresh();

		food_unit_lv.setAdapter(food_units_adapter);

	}

	/**
	 * To input.
	 * 
	 * @param v
	 *            the v
	 */
	public void toInput(View v) {
		// Keys append to the existing buffer, including a preset: pressing 5 on the default "100"
		// gives "1005". A second point is ignored, and a point on an empty buffer gives "0.".
		if (v.getId() == R.id.point && inputBuffer.indexOf(".") >= 0) {
			return;
		} else if (v.getId() == R.id.point && inputBuffer.length() == 0) {
			inputBuffer.append("0");
		}
		inputBuffer.append(((Button) v).getText());
		input_body.setText(inputBuffer.toString());
		
		// Grams equal the unit weight times the typed count: "50" times "3" gives "150.0克".
		double result = Double.parseDouble(currentUnitWeight) * Double.parseDouble(inputBuffer.toString());
		weight_exchange_unit.setText(String.valueOf(result) + "克"); 
	}

	/**
	 * To del.
	 * 
	 * @param v
	 *            the v
	 */
	public void toDel(View v) {
		if (inputBuffer.length() > 0) {
			inputBuffer.deleteCharAt(inputBuffer.length() - 1);
			if (inputBuffer.length() > 0) {
				double result = Double.parseDouble(currentUnitWeight) * Double.parseDouble(inputBuffer.toString());
				weight_exchange_unit.setText(String.valueOf(result) + "克"); 
				input_body.setText(inputBuffer.toString());
			} else {
				// Deleting the last character leaves an empty buffer while "0" is shown, so
				// completing is refused until a key is typed.
				weight_exchange_unit.setText("0克"); // 单位
				input_body.setText("0");
			}
		}

	}

	/**
	 * To reset.
	 * 
	 * @param v
	 *            the v
	 */
	public void toReset(View v) {

		weight_exchange_unit.setText("0克"); // 单位
		input_body.setText("0");
		// After a reset the buffer is empty, so the next key starts a new number.
		inputBuffer = new StringBuffer();

	}

	/**
	 * To complet.完成
	 * 
	 * @param v
	 *            the v
	 */
	public void toComplet(View v) {

		// An empty buffer or a value of zero or less is refused. The weight is returned as the
		// typed count in the chosen unit, not in grams, along with unitWeight and unitName, under
		// result code 70.
		if (inputBuffer.length() > 0) {

			if (Double.parseDouble(inputBuffer.toString()) > 0) {
				Intent it = new Intent();

				it.putExtra("weight", inputBuffer.toString());
				it.putExtra("unitWeight", currentUnitWeight);
				it.putExtra("unitName", weight_unit.getText());

				setResult(API.weightInput, it);
				finish();

			} else {
				dialoger.showToastShort(this, "亲！计量数必须大于0哦！");
			}
		} else {
			dialoger.showToastShort(this, "亲！没有输入计量数哦！");
		}
	}
	
	/** The empty_ll. */
	public void toClose(View v) {
		finish();
	
	}

}
