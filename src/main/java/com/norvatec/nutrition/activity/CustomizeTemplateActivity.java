/*
 * Lists saved meal plans (Catalog records) for one meal time at a time. The fastTime field holds
 * the current meal and is the single input to search. search queries the database, refills the
 * adapter, and swaps the list header for the empty-state image. Three meal buttons switch
 * fastTime; they sit behind a toggle button that slides them out to the left and back. Row taps
 * open the editor, the delete button asks for confirmation before removing a record, and the add
 * button opens the catalog screen for the current meal. onResume searches again, so changes made
 * on other screens show when the user returns.
 */
package com.norvatec.nutrition.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.entity.Catalog;

import java.util.List;

import net.norvatec.fw.activity.BaseActivity;
import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.DialogCallBack;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

public class CustomizeTemplateActivity extends BaseActivity {

    @InjectView(id = R.id.titlebarTitleTv)
    private TextView titlebarTv;
    @InjectView(click = "toBack", id = R.id.titlebarBackbtnIv)
    private View titlebarBack;

    @InjectView(click = "toOpen", id = R.id.opsLayer4)
    private ImageView openIv;

    @InjectView(click = "toTemplateAdd", id = R.id.titlebarContainsOptionsBtn)
    private ImageView cus_template_add;

    @InjectView(id = R.id.customize_template_list)
    private ListView customize_template_list;

    @InjectView(click = "toTemplateSearch", id = R.id.opsLayer1)
    private View customize_breakfast_ll;
    @InjectView(click = "toTemplateSearch", id = R.id.opsLayer2)
    private View customize_lunch_ll;
    @InjectView(click = "toTemplateSearch", id = R.id.opsLayer3)
    private View customize_dinner_ll;

    /**
     * The open (1) or closed (0) state of this screen's meal buttons.
     */
    private int BTN_FLAG = 0;
    /**
     * Found with findViewById rather than injection; it is shown only while the list has rows.
     */
    LinearLayout headerLayout;
    @InjectView(id=R.id.custTempDisHideIv)
    private ImageView custTempDisHideIv;

    @Inject
    DhDB db;

    @Inject
    IDialog dialoger;

    BeanAdapter<Catalog> adapter;

    /**
     * Starts as breakfast, matching the title set in onCreate; search, the delete refresh and the
     * add screen all read this field.
     */
    private String fastTime = "早餐";
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customize_template);

        overridePendingTransition(R.anim.slide_left_in, android.R.anim.slide_out_right);

        titlebarTv.setText("早餐方案");

        cus_template_add.setImageResource(R.drawable.image_add_48);

        headerLayout = (LinearLayout) findViewById(R.id.CustomizeTemplateHeaderLayout);

        // Hidden until the first search finds rows.
        headerLayout.setVisibility(View.GONE);
        // The first view always shows the type; the third shows name1 for one type value and name2
        // for the other. For any other type, the third view is not set here.
        adapter = new BeanAdapter<Catalog>(CustomizeTemplateActivity.this, R.layout.adapter_customize_template_item) {

            @Override
            public void bindView(final View itemV, int position, final Catalog template) {

                ViewUtil.bindView(itemV.findViewById(R.id.itemFirstTvOfSecond), template.getType());
                if("原料".equals(template.getType())){
                    ViewUtil.bindView(itemV.findViewById(R.id.itemThirdTvOfSecond), template.getName1());
                } else if("成品".equals(template.getType())){
                    ViewUtil.bindView(itemV.findViewById(R.id.itemThirdTvOfSecond), template.getName2());
                }

                ViewUtil.bindView(itemV.findViewById(R.id.itemSecondTvOfSecond), template.getCreatetime());

            }

        };
        // A tap on a row's second container opens the editor with the row's Catalog under the
        // extra "catalog".
        adapter.setOnInViewClickListener(R.id.customizeTemplateSecondContainerLL,
                new BeanAdapter.InViewClickListener() {

                    @Override
                    public void OnClickListener(View itemV, View v, Integer po, Object jo) {

                        final Catalog template = (Catalog) jo;

                        Intent intent = new Intent(getActivity(), TemplateEditActivity.class);
                        intent.putExtra("catalog", template);
                        startActivity(intent);
                    }
                });
        adapter.setOnInViewClickListener(R.id.itemFourDelTvOfSecond,
                new BeanAdapter.InViewClickListener() {

                    @Override
                    public void OnClickListener(View itemV, View v, Integer po, Object jo) {

                        final  Catalog template = (Catalog) jo;
                        dialoger.showDialog(getActivity(), "提示", "确定要删除这个方案吗", new DialogCallBack() {
                            @Override
                            public void onClick(int what) {
                                // Deletes only on the positive button, then queries the current
                                // meal again so the list and the header or empty state reflect the
                                // removal.
                                if (what == Dialog.BUTTON_POSITIVE) {

                                    db.delete(template);
                                     search(fastTime);
                                }
                            }
                        });
                    }
                });
        // The adapter is attached before the first search, because search writes into it.
        customize_template_list.setAdapter(adapter);

        // On first start this query runs twice: here and again in onResume.
        search(fastTime);
    }


    public void toBack(View view) {
        finish();
    }

    /**
     * Gives the anonymous listeners a way to reach the activity, since `this` inside them is the
     * listener.
     */
    public BaseActivity getActivity(){
        return this;
    }

    //search sql
    private void search(String type){
        // Returns only catalogs whose fasttime column equals type; the result replaces the
        // adapter's whole contents.
        List<Catalog> customizeTemplateList = db.queryList(Catalog.class, ":fasttime = ? ", type);
        adapter.clear();
        adapter.addAll(customizeTemplateList);

        // Example: zero rows shows the empty-state image and hides the header; one or more rows
        // does the reverse.
        if(adapter.getCount() != 0){
            headerLayout.setVisibility(View.VISIBLE);
            custTempDisHideIv.setVisibility(View.GONE);
        }else {
            custTempDisHideIv.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
        }
    }

    public void toTemplateSearch(View v) {
        // Each meal button sets the title and fastTime, then searches; any other id does nothing.
        switch (v.getId()){
            case R.id.opsLayer1://breakfast
                titlebarTv.setText("早餐方案");
                fastTime = "早餐";
                search(fastTime);
                break;
            case R.id.opsLayer2:
                titlebarTv.setText("午餐方案");
                fastTime = "午餐";
                search(fastTime);
                break;
            case R.id.opsLayer3:
                titlebarTv.setText("晚餐方案");
                fastTime = "晚餐";
                search(fastTime);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        search(fastTime);
    }


    public void toTemplateAdd(View v) {
        Intent intent = new Intent(getActivity(), TemplateCatalogActivity.class);
        // Passes the current meal and a fixed type value to the catalog screen.
        intent.putExtra("fastTime", fastTime);
        intent.putExtra("type", "成品" );
        startActivity(intent);
    }


    public void toOpen(View v) {

        // 0 means the meal buttons are hidden and this tap opens them; 1 means this tap closes
        // them. The flag is flipped before animating.
        switch (BTN_FLAG){
            case 0:
                BTN_FLAG = 1;
                Animation openAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.costumize_template_open_rotation_anim);

                // Each button slides left by a share of the screen width: breakfast 0.6, lunch
                // 0.4, dinner 0.2. On a 1080 px wide screen that is 648, 432 and 216 px.
                TranslateAnimation ops1AnimOut = new TranslateAnimation(0, (float) (-getScreenWidth() * 0.6), 0, 0);
                setAnimArguments(ops1AnimOut, false, 500, true);
                // Each button is made visible before its animation starts, so it is drawn while it
                // slides out.
                customize_breakfast_ll.setVisibility(View.VISIBLE);

                TranslateAnimation ops2AnimOut = new TranslateAnimation(0, (float) (-getScreenWidth() * 0.4), 0, 0);
                setAnimArguments(ops2AnimOut, false, 500, true);
                customize_lunch_ll.setVisibility(View.VISIBLE);

                TranslateAnimation ops3AnimOut = new TranslateAnimation(0, (float) (-getScreenWidth() * 0.2), 0, 0);
                setAnimArguments(ops3AnimOut, false, 500, true);
                customize_dinner_ll.setVisibility(View.VISIBLE);

                openIv.startAnimation(openAnim);
                customize_breakfast_ll.startAnimation(ops1AnimOut);
                customize_lunch_ll.startAnimation(ops2AnimOut);
                customize_dinner_ll.startAnimation(ops3AnimOut);

                openIv.setImageResource(R.drawable.costumize_template_close);

                // A view animation moves only the drawing, not the touch area. When the slide
                // ends, the listener moves the layout itself by the same distance, so taps land on
                // the buttons. The (int) cast truncates: 1081 × 0.6 = 648.6 becomes 648.
                setAnimOutListener((int)(getScreenWidth() * 0.6), ops1AnimOut, customize_breakfast_ll);

                setAnimOutListener((int)(getScreenWidth() * 0.4), ops2AnimOut, customize_lunch_ll);

                setAnimOutListener((int)(getScreenWidth() * 0.2), ops3AnimOut, customize_dinner_ll);

                break;
            case 1:
                BTN_FLAG = 0;

                Animation closeAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.costumize_template_close_rotation);

                // Margins are reset to 0 at once, and the animation runs from the open offset back
                // to 0, so the button appears to slide home from where it stood. When it ends, the
                // back listener hides it.
                TranslateAnimation ops1AnimBack = new TranslateAnimation((float) (-getScreenWidth() * 0.6), 0, 0, 0);
                setAnimArguments(ops1AnimBack, false, 500, false);
                setAnimBackListener(ops1AnimBack, customize_breakfast_ll);
                //restore margins
                FrameLayout.LayoutParams btnLp1 = (FrameLayout.LayoutParams) customize_breakfast_ll.getLayoutParams();
                btnLp1.setMargins(0, 0, 0, 0);
                customize_breakfast_ll.setLayoutParams(btnLp1);

                TranslateAnimation ops2AnimBack = new TranslateAnimation((float) (-getScreenWidth() * 0.4), 0, 0, 0);
                setAnimArguments(ops2AnimBack, false, 500, false);
                setAnimBackListener(ops2AnimBack, customize_lunch_ll);
                //restore margins
                FrameLayout.LayoutParams btnLp2 = (FrameLayout.LayoutParams) customize_lunch_ll.getLayoutParams();
                btnLp2.setMargins(0, 0, 0, 0);
                customize_lunch_ll.setLayoutParams(btnLp2);

                TranslateAnimation ops3AnimBack = new TranslateAnimation((float) (-getScreenWidth() * 0.2), 0, 0, 0);
                setAnimArguments(ops3AnimBack, false, 500, false);
                setAnimBackListener(ops3AnimBack, customize_dinner_ll);
                //restore margins
                FrameLayout.LayoutParams btnLp3 = (FrameLayout.LayoutParams) customize_dinner_ll.getLayoutParams();
                btnLp3.setMargins(0, 0, 0, 0);
                customize_dinner_ll.setLayoutParams(btnLp3);

                openIv.startAnimation(closeAnim);
                customize_breakfast_ll.startAnimation(ops1AnimBack);
                customize_lunch_ll.startAnimation(ops2AnimBack);
                customize_dinner_ll.startAnimation(ops3AnimBack);

                openIv.setImageResource(R.drawable.costumize_template_open);
                break;
        }
    }

    /**
     * fillAfter keeps the end frame of an animation; the open animations use true until their
     * listener takes over, and the close animations use false.
     */
    private void setAnimArguments (TranslateAnimation  ta, boolean detachWallPaper, int duration, boolean fillAfter) {
        ta.setDetachWallpaper(detachWallPaper);
        ta.setDuration(duration);
        ta.setFillAfter(fillAfter);
    }


    /**
     * The cast needs the view's parent to be a FrameLayout. The margin is applied on the right
     * edge, which shifts the view left.
     */
    private void setAnimOutListener ( final int margin, TranslateAnimation ta, final View view) {
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the held translation first matters: with fillAfter still in effect, the
                // new margin would add to it and shift the button twice as far.
                view.clearAnimation();
                FrameLayout.LayoutParams btnLp = (FrameLayout.LayoutParams) view.getLayoutParams();
                btnLp.setMargins(0, 0, margin, 0);
                view.setLayoutParams(btnLp);
            }
        });
    }

    private void setAnimBackListener (TranslateAnimation ta, final View view) {
        ta.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // Hides the button once it is back under the toggle, so it cannot be tapped while
                // closed.
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the display's width in pixels on each call, so the offsets follow the screen's current
     * orientation.
     */
    private int getScreenWidth () {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        return width;
    }

}
