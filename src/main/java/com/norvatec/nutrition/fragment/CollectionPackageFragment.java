/*
 * Lists the current group's saved meal packages from the local database in a grid, with an
 * empty-state image when there are none. onCreateView inflates the layout, injects views and
 * services, builds the adapter in initViews and then fills it in setupCollectionList; that order
 * matters because setupCollectionList clears and fills collectionBeanAdapter. Tapping a card opens
 * PackageFragmentsActivity for its packageId, and tapping the tag image asks for confirmation,
 * deletes the row with db.delete and reloads the list.
 */
package com.norvatec.nutrition.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.activity.PackageFragmentsActivity;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.CollectionPackage;
import com.norvatec.nutrition.perference.NutritionPerference;
import com.norvatec.nutrition.util.StringUtils;
import com.norvatec.nutrition.view.AutoChangeLineView;

import java.util.List;

import net.norvatec.fw.adapter.BeanAdapter;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.DialogCallBack;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.util.ViewUtil;

/**
 * 收藏的套餐列表
 */
public class CollectionPackageFragment extends Fragment {
    @InjectView(id = R.id.collectionPackageEmptyIv, inView = "fragmentView")
    ImageView collectionPackageEmptyIv;
    @InjectView(id = R.id.collection_package_list, inView = "fragmentView")
    GridView collection_package_list;

    @Inject
    DhDB db;
    @Inject
    NutritionPerference perference;
    @Inject
    IDialog dialoger;
    BeanAdapter<CollectionPackage> collectionBeanAdapter;
    View fragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container with attachToRoot false, so the root keeps its layout
        // parameters without being attached here.
        fragmentView = inflater.inflate(R.layout.fragment_collection_package, container, false);
        InjectUtil.inject(this);
        initViews();
        setupCollectionList();
        return fragmentView;
    }

    private void initViews() {
        collectionBeanAdapter = new BeanAdapter<CollectionPackage>(getActivity(), R.layout.adapter_collection_package_item) {
            @Override
            public void bindView(View itemV, int position, CollectionPackage collection) {
                // Recipe names are stored comma-separated and shown joined by plus signs, e.g.
                // Rice,Soup becomes Rice+Soup.
                ViewUtil.bindView(itemV.findViewById(R.id.package_recipe_names_tv), collection.getRecipeName().replace(",", "+"));

                AutoChangeLineView autoChangeLineView = (AutoChangeLineView) itemV.findViewById(R.id.recipe_images_lv);
                // Image names are comma-separated too; empty entries are skipped below, so a,,b
                // gives two thumbnails.
                String imagePaths[] = collection.getRecipeImage().split(",");
                if (imagePaths != null && imagePaths.length > 0) {
                    // Old thumbnails are removed first so binding the same row again does not
                    // stack images on earlier ones.
                    autoChangeLineView.removeAllViews();
                    for (int i = 0; i < imagePaths.length; i++) {
                        if (!StringUtils.isEmpty(imagePaths[i])) {
                            ImageView recipeImage = new ImageView(getActivity());
                            // Each thumbnail is 100 by 100 pixels, since ViewGroup.LayoutParams
                            // takes sizes in pixels.
                            recipeImage.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
                            ViewUtil.bindView(recipeImage, API.RECIPEIMAGEPATH_MIDDLE
                                    + imagePaths[i], "default");
                            autoChangeLineView.addView(recipeImage);
                            autoChangeLineView.postInvalidate();
                        }
                    }
                }
            }
        };
        collectionBeanAdapter.setOnInViewClickListener(R.id.package_item_ll, new BeanAdapter.InViewClickListener() {

            @Override
            public void OnClickListener(View itemV, View v, Integer po, Object jo) {
                // The clicked row's CollectionPackage arrives as jo; only its packageId is
                // forwarded.
                CollectionPackage collection = (CollectionPackage) jo;
                Intent it = new Intent();
                it.putExtra("packageId", collection.getPackageId());
                it.setClass(getActivity(), PackageFragmentsActivity.class);
                startActivity(it);
            }
        });
        collectionBeanAdapter.setOnInViewClickListener(R.id.item_tag_img, new BeanAdapter.InViewClickListener() {
            @Override
            public void OnClickListener(View itemV, View v, Integer po, Object jo) {
                final CollectionPackage collection = (CollectionPackage) jo;
                dialoger.showDialog(getActivity(), "提示", "确认要删除这个收藏吗", new DialogCallBack() {
                    @Override
                    public void onClick(int what) {
                        // Only the positive button deletes; any other button leaves the collection
                        // unchanged.
                        if (what == DialogInterface.BUTTON_POSITIVE) {
                            db.delete(collection);
                            dialoger.showToastShort(getActivity(), "已经删除！");
                            // The list is reloaded from the database instead of removing one row
                            // from the adapter, which also brings back the empty image when the
                            // last package is deleted.
                            setupCollectionList();
                            collectionBeanAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        collection_package_list.setAdapter(collectionBeanAdapter);
    }

    public void setupCollectionList() {
        // Rows are filtered by the current perference.groupId, and the adapter is cleared first so
        // a reload never duplicates rows.
        List<CollectionPackage> collectionList = db.queryList(CollectionPackage.class, ":groupId = ? ", perference.groupId);
        collectionBeanAdapter.clear();
        if (collectionList != null && collectionList.size() > 0) {
            collectionPackageEmptyIv.setVisibility(View.GONE);
            collectionBeanAdapter.addAll(collectionList);
            collectionBeanAdapter.notifyDataSetChanged();
        } else {
            // With no rows only the empty image is shown; the adapter was already cleared above.
            collectionPackageEmptyIv.setVisibility(View.VISIBLE);
        }
    }
}
