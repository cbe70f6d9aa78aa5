/*
 * Lets the user build a list of recipes with weights, pick a meal and the diners, and then opens a
 * nutrition evaluation screen. The recipe list comes from the launching intent or from
 * AddRecipeActivity; weights come from KeyboardActivity, the meal from SelectMealActivity and
 * diners from SelectMemberActivity, and onActivityResult merges each reply into the fields. Those
 * fields are marked for framework auto-save, and selectRecipes is kept in step with the adapter.
 * toEvaluate checks the choices and builds comma-separated ids and weights for one of two result
 * screens.
 */
package com.norvatec.nutrition.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.vo.SelectRecipe;
import com.norvatec.nutrition.vo.UserDrisVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectAutoSave;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

/**
 * 智能配菜activity
 *
 */
public class EvaluateActivity extends BaseActivity {
    @InjectView(id = R.id.titlebarTitleTv)
    private TextView titlebarTitleTv;

    /**
     * Position of the recipe whose weight is being edited; onActivityResult uses it to pick the
     * recipe that gets the returned weight.
     */
    @InjectAutoSave(key = "selectRecipeIndex")
    private Integer selectRecipeIndex = 0;

    @InjectView(click = "toBack", id = R.id.titlebarBackbtnIv)
    private View titlebarBackIv;

    @InjectView(click = "toAdd", id = R.id.bkward_addIV)
    private ImageView bkward_addIV;

    @InjectView(click = "toSelect", id = R.id.select_person_tv)
    private TextView select_person_tv;

    @InjectView(click = "toSelect", id = R.id.select_fast_time_tv)
    private TextView select_fast_time_tv;

    @InjectView(id = R.id.bkward_dishList)
    private ListView bkward_dishList;

    @InjectView(id = R.id.bkward_noConHintTV)
    private TextView bkward_noConHintTV;

    @InjectView(click = "toEvaluate", id = R.id.evaluate_btn)
    private View evaluate_btn;

    /**
     * Meal number as a 1-based string: "2" shows API.fasts[1] and maps to the lunch string in
     * toEvaluate.
     */
    @InjectAutoSave(key = "selectedMeal")
    private String selectedMeal;

    @InjectView(click = "toEvaluatePrepare", id = R.id.evaluate_prepare_btn)
    private View evaluate_prepare_btn;

    @InjectView(id = R.id.select_rl2)
    private View select_rl;


    @InjectAutoSave(classType = SelectRecipe.class, key = "selectRecipes", type = "List")
    private List<SelectRecipe> selectRecipes;

    @InjectAutoSave(classType = UserDrisVo.class, key = "userList", type = "List")
    private List<UserDrisVo> userList;

    /**
     * REQUEST_CODE starts AddRecipeActivity, and MEAL_CODE and MEMBER_CODE start the meal and
     * member pickers; replies are mostly told apart by result code rather than request code.
     */
    private static final int REQUEST_CODE = 0x01;
    private static final int MEAL_CODE = 0x0a;
    private static final int MEMBER_CODE = 0x28;

    @Inject
    IDialog dialoger;

    private BeanAdapter<SelectRecipe> listAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backward_pair);
        overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);
        titlebarTitleTv.setText("智能配菜");
        Intent intent = getBaseActivity().getIntent();
        Bundle dataBundle = intent.getExtras();
        if (dataBundle != null) {
            // When the intent has extras, the recipeList extra replaces any auto-saved list; a
            // missing key yields null, which initViews turns into an empty list.
            selectRecipes = (List<SelectRecipe>) dataBundle.getSerializable("recipeList");
        }
        initViews();
    }

    private void initViews() {

        // An empty list leaves the layout's default visibility; only a non-empty list is switched
        // to showing.
        if (selectRecipes == null || selectRecipes.size() == 0) {
            selectRecipes = new ArrayList<SelectRecipe>();
        } else {
            if (selectRecipes.size() > 0) {
                setListShow(1);
            }
        }

        if (!StringUtils.isEmpty(selectedMeal)) {
            select_fast_time_tv.setText(API.fasts[Integer.parseInt(selectedMeal) - 1]);
        }

        if (userList != null && userList.size() > 0) {
            select_person_tv.setText(userList.size() + "人");
        }

        listAdapter = new BeanAdapter<SelectRecipe>(getBaseActivity(), R.layout.layout_in_listview_backward) {
            @Override
            public void bindView(View itemV, int position, SelectRecipe selectRecipe) {
                ViewUtil.bindView(itemV.findViewById(R.id.contentTV), selectRecipe.getRecipename());
                ViewUtil.bindView(itemV.findViewById(R.id.weight_tv), selectRecipe.getWeight());
                ViewUtil.bindView(itemV.findViewById(R.id.weight_unit_tv), selectRecipe.getUnitName());
            }
        };

        listAdapter.setOnInViewClickListener( R.id.recipe_content_rl ,new BeanAdapter.InViewClickListener() {
            @Override
            public void OnClickListener(View itemV, View v, Integer position, Object values) {
                SelectRecipe selectRecipe = (SelectRecipe) values;

                // Remembered so that the weight returned by KeyboardActivity is written to this
                // recipe.
                selectRecipeIndex = position;

                Intent intent = new Intent(getBaseActivity(), KeyboardActivity.class);
                intent.putExtra("recipeId",selectRecipe.getRecipeid());
                startActivityForResult(intent,API.weightInput);

            }
        });

        listAdapter.setOnInViewClickListener(R.id.deleteIV,new BeanAdapter.InViewClickListener() {
            @Override
            public void OnClickListener(View itemV, View v, Integer position, Object values) {
                // The backing list and the adapter are trimmed at the same position so they stay
                // aligned for later index lookups such as selectRecipeIndex.
                selectRecipes.remove(position.intValue());
                listAdapter.remove(position);
                listAdapter.notifyDataSetChanged();
                if(listAdapter.getCount()>0)
                    setListShow(1);
                else
                    setListShow(0);
            }
        });

        bkward_dishList.setAdapter(listAdapter);
        // Every later change updates selectRecipes first and then refills the adapter from it in
        // this same clear, addAll, notify order.
        listAdapter.clear();
        listAdapter.addAll(selectRecipes);
        listAdapter.notifyDataSetChanged();
    }

    public void toBack(View v) {
        finish();
    }

    public void toAdd(View v) {
        // Adding recipes hides the selection row and shows the prepare button; toEvaluatePrepare
        // swaps them back.
        evaluate_prepare_btn.setVisibility(View.VISIBLE);
        select_rl.setVisibility(View.GONE);
        Intent intent = new Intent(getBaseActivity(), AddRecipeActivity.class);
        // The current selection is passed along so the add screen starts from it.
        intent.putExtra("select_recipe_list", (Serializable) this.selectRecipes);
        startActivityForResult(intent, REQUEST_CODE);
    }

    private BaseActivity getBaseActivity() {
        return this;
    }

    public void toSelect(View view) {

        // Both pickers share this click handler and are told apart by view id; the current meal or
        // diners are passed along only when one is set.
        int viewId = view.getId();
        Intent intent = new Intent();
        switch (viewId) {
            case R.id.select_fast_time_tv:
                intent.setClass(this, SelectMealActivity.class);
                if (!StringUtils.isEmpty(selectedMeal)) {
                    intent.putExtra("meal", selectedMeal);
                }
                startActivityForResult(intent, MEAL_CODE);

                break;
            case R.id.select_person_tv:
                intent.setClass(getBaseActivity(), SelectMemberActivity.class);
                if (userList != null && userList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userList", (Serializable) userList);
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, MEMBER_CODE);
                break;
            default:

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 carries the whole new recipe list under "key", which replaces the contents
        // of selectRecipes in place before the adapter is refilled.
        if(resultCode == 1){
            ArrayList<SelectRecipe> selRecList = (ArrayList<SelectRecipe>) data.getExtras().get("key");
            if(selRecList.size()>0){//显示列表
                setListShow(1);
            }else{//显示无内容提示
                setListShow(0);
            }
            selectRecipes.clear();
            selectRecipes.addAll(selRecList);
            listAdapter.clear();
            listAdapter.addAll(selectRecipes);
            listAdapter.notifyDataSetChanged();
        }else if(resultCode == API.weightInput){
            String weight = data.getExtras().getString("weight");
            String unitWeight = data.getExtras().getString("unitWeight");
            String unitName = data.getExtras().getString("unitName");
            // The returned weight, unit weight and unit name go to the recipe at the position
            // stored when its row was tapped.
            SelectRecipe selectRecipe = selectRecipes.get(selectRecipeIndex);
            selectRecipe.setWeight(weight);
            selectRecipe.setUnitWeight(unitWeight);
            selectRecipe.setUnitName(unitName);
            listAdapter.clear();
            listAdapter.addAll(selectRecipes);
            listAdapter.notifyDataSetChanged();
        }else if(resultCode == MEAL_CODE){
            if(data!=null){
                selectedMeal = data.getStringExtra("meal");
                select_fast_time_tv.setText(API.fasts[Integer.parseInt(selectedMeal) - 1]);
            }
        } else if(requestCode == MEMBER_CODE && resultCode == MEMBER_CODE){

            Bundle dataBundle =  data.getExtras();
            if(dataBundle!=null){

                userList = (List<UserDrisVo>) dataBundle.getSerializable("userList");

                select_person_tv.setText(userList.size()+"人");
            }
        }
    }

    /**
     * 1 shows the list and hides the no-content hint, 0 does the reverse; any other value changes
     * nothing.
     */
    private void setListShow(int num) {
        if (num == 1) {
            bkward_noConHintTV.setVisibility(View.GONE);
            bkward_dishList.setVisibility(View.VISIBLE);
        } else if (num == 0) {
            bkward_noConHintTV.setVisibility(View.VISIBLE);
            bkward_dishList.setVisibility(View.GONE);
        }
    }

    public void toEvaluate(View view) {

        // Checks run in the order dishes, meal, diners; the first one missing shows a toast and
        // stops the evaluation.
        if (listAdapter == null || listAdapter.getCount() == 0) {
            dialoger.showToastShort(this, "亲!请选择您的美食！");
            return;
        }

        if (StringUtils.isEmpty(selectedMeal)) {
            dialoger.showToastShort(this, "亲!请选择餐次");
            return;
        }

        if (userList == null || userList.size() == 0) {
            dialoger.showToastShort(this, "亲!请选择用餐人");
            return;
        }

        Intent it = new Intent();

        String selectedUserId = "";
        // More than one diner goes to the group result screen with each id followed by a comma, so
        // ids 7 and 9 give "7,9,"; a single diner goes to the single result screen with the bare
        // id.
        if (userList != null && userList.size() != 1) {

            it.setClass(getBaseActivity(), EvaluateGroupResultActivity.class);
            Object[] objectList = userList.toArray();
            for (int i = 0; i < objectList.length; i++) {
                UserDrisVo userDrisVo = (UserDrisVo) objectList[i];
                selectedUserId += userDrisVo.getUserId() + ",";
            }
            it.putExtra("userID", selectedUserId);
        } else {
            it.setClass(getBaseActivity(), EvaluateResultActivity.class);
            selectedUserId = userList.get(0).getUserId();
            it.putExtra("userID", selectedUserId);
        }

        String recipeIds = "";
        String recipeWeights = "";

        for (int i = 0; i < listAdapter.getCount(); i++) {

            SelectRecipe selectRecipe = listAdapter.getItem(i);
            recipeIds += selectRecipe.getRecipeid() + ",";
            // The sent weight is the unit count times the unit weight, so weight "2" with unit
            // weight "50" adds "100.0," to recipeWeights.
            double computeWeight = Double.parseDouble(selectRecipe.getWeight()) * Double.parseDouble(selectRecipe.getUnitWeight());
            recipeWeights += computeWeight + ",";
        }

        it.putExtra("recipeIds", recipeIds);
        it.putExtra("recipeWeights", recipeWeights);
        int selectMealNum = Integer.parseInt(selectedMeal);
        // Meals 1, 2 and 3 map to the breakfast, lunch and dinner strings; any other number sends
        // no fastTime extra.
        if (selectMealNum == 1) {
            it.putExtra("fastTime", getString(R.string.breakfast));
        } else if (selectMealNum == 2) {
            it.putExtra("fastTime", getString(R.string.lunch));
        } else if (selectMealNum == 3) {
            it.putExtra("fastTime", getString(R.string.dinner));
        }

        startActivity(it);
    }

    public void toEvaluatePrepare(View view) {
        // Undoes the visibility swap made in toAdd.
        evaluate_prepare_btn.setVisibility(View.GONE);
        select_rl.setVisibility(View.VISIBLE);
    }
}
