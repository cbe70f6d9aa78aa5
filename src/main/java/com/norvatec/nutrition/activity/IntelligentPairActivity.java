/*
 * Runs a three-step pairing wizard shown below a promotional image pager. Each step button opens a
 * picker activity for a result, in the order meal, then scheme, then members. Each later step is
 * refused with a toast until the one before it has finished. onActivityResult stores the picked
 * values, sets the step flags and recolours the buttons: the next step turns blue and finished
 * steps turn green. Once members are chosen the fourth button becomes clickable, and startPairing
 * opens a single or group result screen carrying the user ids, type, meal label and scheme codes.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.CirclePageIndicator;
import com.norvatec.nutrition.view.CustomViewPager;
import com.norvatec.nutrition.vo.UserDrisVo;

import java.util.ArrayList;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.InjectView;

/**
 * Intelligent Pair
 */
public class IntelligentPairActivity extends BaseActivity {

	@InjectView(id = R.id.forPair_pubViewPager)
	private CustomViewPager forPair_pubViewPager;
	@InjectView(id = R.id.forPair_idctor)
	private CirclePageIndicator forPair_idctor;

	/**
	 * Step buttons route clicks to stepEvent; the paired image views are the arrows turned green
	 * when their step completes.
	 */
	@InjectView(click = "stepEvent", id = R.id.intro1_stepOneTV)
	private TextView intro1_stepOneTV;
	@InjectView(id = R.id.intro1_stepOneIV)
	private ImageView intro1_stepOneIV;
	@InjectView(click = "stepEvent", id = R.id.intro1_stepTwoTV)
	private TextView intro1_stepTwoTV;
	@InjectView(id = R.id.intro_step2IV)
	private ImageView intro1_stepTwoIV;
	@InjectView(click = "stepEvent", id = R.id.intro1_stepThrTV)
	private TextView intro1_stepThrTV;
	@InjectView(id = R.id.intro1_stepThrIV)
	private ImageView intro1_stepThrIV;

	/**
	 * Gate flags: stepEvent needs step one before opening step two and step two before step three,
	 * and startPairing needs step three.
	 */
	private boolean isStepOneFinished = false;
	private boolean isStepTwoFinished = false;
	private boolean isStepThrFinished = false;

	private ImagePagerAdapter imageAdapter;
	private static final int[] imageIds = { R.drawable.image_publicity_intelligent_pair_1, R.drawable.image_publicity_intelligent_pair_2, R.drawable.image_publicity_intelligent_pair_3,
			R.drawable.image_publicity_intelligent_pair_4 };
	/**
	 * Each code is used both as the request code and as the result code the picker must return;
	 * the meal branch of onActivityResult checks only the result code.
	 */
	private static final int MEAL_CODE = 10;
	private static final int SCHEME_CODE = 30;
	private static final int MEMBER_CODE = 40;
	/**
	 * Meal chosen in step one, held as a numeric string; 1, 2 and 3 select breakfast, lunch and
	 * dinner in setMealInfo and startPairing.
	 */
	private String selectedMeal;
	/**
	 * Zero-based scheme index, shown one higher by setSchemeInfo.
	 */
	private int selectedScheme;
	private static final String selectedType = "成品";
	/**
	 * Template codes from the scheme picker, forwarded by startPairing under a key named after the
	 * meal.
	 */
	private String schemeCodes;
	/**
	 * Members from the last member pick; it starts empty and is handed back to the member picker
	 * only when non-empty.
	 */
	private ArrayList<UserDrisVo> userList;
	@InjectView(click = "startPairing", id = R.id.intro1_stepForTV)
	private TextView intro1_stepForTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelligent_pair);
		overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
		initViews();
		InjectUtil.inject(this);
	}

	/**
	 * Initial View(s)
	 */
	private void initViews() {
		userList = new ArrayList<UserDrisVo>();
		// Pairing stays disabled until a member result arrives and onActivityResult re-enables it.
		intro1_stepForTV.setClickable(false);
		imageAdapter = new ImagePagerAdapter(this, imageIds);
		forPair_pubViewPager.setAdapter(imageAdapter);
		forPair_idctor.setViewPager(forPair_pubViewPager);
	}

	public void stepEvent(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.intro1_stepOneTV:
			intent.setClass(this, SelectMealActivity.class);
			// A meal that is already chosen is sent to the picker; on the first visit no extra is
			// added.
			if (!(StringUtils.isEmpty(selectedMeal))) {
				intent.putExtra("meal", selectedMeal);
			}
			startActivityForResult(intent, MEAL_CODE);
			break;
		case R.id.intro1_stepTwoTV: {
			if (isStepOneFinished) {
				intent.setClass(getBaseActivity(), SelectSchemeActivity.class);
				Bundle dataBundle = new Bundle();
				// The scheme picker receives the chosen meal and the fixed type.
				dataBundle.putString("fastTime", selectedMeal);
				dataBundle.putString("type", selectedType);
				intent.putExtras(dataBundle);
				startActivityForResult(intent, SCHEME_CODE);
			} else {
				Toast.makeText(getBaseActivity(), "请先选择餐次!", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		case R.id.intro1_stepThrTV: {
			if (isStepTwoFinished) {
				intent.setClass(getBaseActivity(), SelectMemberActivity.class);
				if(userList != null && userList.size() > 0){
					Bundle dataBundle = new Bundle();
					dataBundle.putSerializable("userList", userList);
					intent.putExtras(dataBundle);	
				}
				startActivityForResult(intent, MEMBER_CODE);
			} else {
				Toast.makeText(getBaseActivity(), "请先选择方案!", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == MEAL_CODE) {
			/*
			 * the code is from SelectMealActivity and if it is cancelled, then
			 * the variable of isStepOneFinished will be set false.
			 */
			if (data != null) {
				selectedMeal = data.getStringExtra("meal");
				// Picking a meal marks step one done; step two turns green if it had already
				// finished, otherwise blue to mark it as next.
				isStepOneFinished = true;
				setMealInfo(selectedMeal);
				if (isStepTwoFinished) {
					intro1_stepTwoTV.setBackgroundResource(R.drawable.image_common_seled_green_circle_180);
				} else {
					intro1_stepTwoTV.setBackgroundResource(R.drawable.image_common_seled_blue_circle_180);
				}
			} else {
				// A result without data clears step one but leaves the button colours and the
				// earlier selection as they were.
				isStepOneFinished = false;
			}
		} else if (requestCode == SCHEME_CODE && resultCode == SCHEME_CODE) {
			/*
			 * the code is from SelectSchemeActivity and if it is cancelled,
			 * then the variable of isStepTwoFinished will be set false.
			 */
			Bundle dataBundle = data.getExtras();
			// The scheme is accepted only when extras exist and templateCodes is non-empty;
			// otherwise step two is cleared.
			if (dataBundle != null && !dataBundle.getString("templateCodes").isEmpty()) {
				selectedScheme = dataBundle.getInt("scheme");
				schemeCodes = dataBundle.getString("templateCodes");
				isStepTwoFinished = true;
				setSchemeInfo(selectedScheme);
				// Same colouring as in the meal branch, applied to step three.
				if (isStepThrFinished) {
					intro1_stepThrTV.setBackgroundResource(R.drawable.image_common_seled_green_circle_180);
				} else {
					intro1_stepThrTV.setBackgroundResource(R.drawable.image_common_seled_blue_circle_180);
				}
			} else {
				isStepTwoFinished = false;
			}
		} else if (requestCode == MEMBER_CODE && resultCode == MEMBER_CODE) {
			/*
			 * the code is from SelectMemberActivity and if it is cancelled,
			 * then the variable of isStepThrFinished will be set false.
			 */
			Bundle dataBundle = data.getExtras();
			// The flag is set first and cleared again if the result carried no extras.
			isStepThrFinished = true;
			if (dataBundle != null) {
				userList = (ArrayList<UserDrisVo>) dataBundle.getSerializable("userList");
				setMemberInfo(userList);
				// Only a member result enables the pairing button and paints it green.
				intro1_stepForTV.setClickable(true);
				intro1_stepForTV.setBackgroundResource(R.drawable.image_common_seled_green_circle_180);
			} else {
				isStepThrFinished = false;
			}
		}
	}

	/**
	 * set the meal status
	 */
	private void setMealInfo(String whichMeal) {
		intro1_stepOneTV.setBackgroundResource(R.drawable.image_common_seled_green_circle_180);
		intro1_stepOneIV.setImageResource(R.drawable.image_itellipair_arrow_toright_green);
		// A value outside 1–3 keeps the current label, and a non-numeric string throws
		// NumberFormatException.
		switch (Integer.parseInt(whichMeal)) {
		case 1:
			intro1_stepOneTV.setText("早餐");
			break;
		case 2:
			intro1_stepOneTV.setText("午餐");
			break;
		case 3:
			intro1_stepOneTV.setText("晚餐");
			break;
		default:
			break;
		}
	}

	/**
	 * set the scheme status
	 */
	private void setSchemeInfo(int whichScheme) {
		intro1_stepTwoTV.setBackgroundResource(R.drawable.image_common_seled_green_circle_180);
		// Scheme 0 is shown as 搭配1.
		intro1_stepTwoTV.setText("搭配" + (whichScheme + 1));
		intro1_stepTwoIV.setImageResource(R.drawable.image_itellipair_arrow_todown_green);
	}

	/**
	 * set the member status
	 */
	private void setMemberInfo(ArrayList<UserDrisVo> userList) {
		if (userList == null) {
			throw new NullPointerException("The userList from SelectMemberActivity.class is null!");
		}
		intro1_stepThrTV.setBackgroundResource(R.drawable.image_common_seled_green_circle_180);
		intro1_stepThrIV.setImageResource(R.drawable.image_itellipair_arrow_toleft_green);
		// One member shows that member's name, several show the group label, and an empty list
		// leaves the text unchanged.
		if (userList.size() == 1) {
			UserDrisVo userDris = userList.get(0);
			String userName = userDris.getUserName();
			intro1_stepThrTV.setText(userName);
		} else if (userList.size() > 1) {
			intro1_stepThrTV.setText("家庭组");
		}
	}

	/**
	 * start to pair
	 */
	public void startPairing(View v) {
		if (isStepThrFinished) {
			Intent it = new Intent();
			// Any size other than one, including zero, goes to the group screen. Ids are joined
			// with a trailing comma, so ids a and b give "a,b,".
			if (userList.size() != 1) {
				it.setClass(getBaseActivity(), GroupPairResultActivity.class);
				String selectedUserId = "";
				Object[] objectArray = userList.toArray();
				for (int i = 0; i < objectArray.length; i++) {
					UserDrisVo userDris = (UserDrisVo) objectArray[i];
					selectedUserId += userDris.getUserId() + ",";
				}
				it.putExtra("userID", selectedUserId);
			} else {
				it.setClass(getBaseActivity(), PairResultActivity.class);
				String selectedUserId = userList.get(0).getUserId();
				it.putExtra("userID", selectedUserId);
			}
			it.putExtra("type", selectedType);
			// The meal decides the fastTime label and the extra key for the scheme codes; a value
			// outside 1–3 sends neither.
			int selectMealNum = Integer.parseInt(selectedMeal);
			if (selectMealNum == 1) { // 早餐
				it.putExtra("fastTime", this.getString(R.string.breakfast));
				it.putExtra("breakfastcodes", schemeCodes);
			} else if (selectMealNum == 2) { // 午餐
				it.putExtra("fastTime", this.getString(R.string.lunch));
				it.putExtra("lunchcodes", schemeCodes);
			} else if (selectMealNum == 3) { // 晚餐
				it.putExtra("fastTime", this.getString(R.string.dinner));
				it.putExtra("dinnercodes", schemeCodes);
			}
			startActivity(it);
		} else {
			// Without step three, the tapped view is disabled instead.
			v.setClickable(false);
		}
	}

	/**
	 * Returns this activity for the intents and toasts built inside stepEvent and startPairing.
	 */
	private BaseActivity getBaseActivity() {
		return this;
	}

	/************************************************ There create the class of ImagePagerAdapter ************************************************/
	private static class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Drawable ids, one page each; getCount returns their length.
		 */
		int[] imageIds;
		Context mContext;

		public ImagePagerAdapter(Context context, int[] ids) {
			imageIds = ids;
			mContext = context;
		}

		@Override
		public int getCount() {
			return imageIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own root view, which instantiateItem returns and
			// destroyItem removes.
			return view == object;
		}

		@SuppressLint("InflateParams")
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView;
			// Inflated without a parent because the view is added to the container by hand two
			// lines below.
			View v = LayoutInflater.from(mContext).inflate(R.layout.root_imageview, null);
			imageView = (ImageView) v.findViewById(R.id.root_imageView);
			imageView.setImageResource(imageIds[position]);
			container.addView(v);
			return v;
		}

		public void destroyItem(ViewGroup container, int postition, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * Closes the wizard without setting a result.
	 */
	public void toBackEvent(View v) {
		finish();
	}
}
