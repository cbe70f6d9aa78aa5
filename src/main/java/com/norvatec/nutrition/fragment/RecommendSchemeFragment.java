/*
 * Loads recommended meal templates for the meal time and type given in the fragment arguments. It
 * shows each template as a numbered scheme with its dish names and images, and passes a tapped
 * scheme to the host activity. onCreateView starts the request. The network task fills
 * templateList in the background, then builds the adapter and click listener on the UI thread. The
 * host must implement Callbacks, which onAttach checks and onDetach clears. lastView remembers the
 * last tapped row, so only that row shows its indicator.
 */
package com.norvatec.nutrition.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatec.nutrition.R;
import com.norvatec.nutrition.api.API;
import com.norvatec.nutrition.entity.Template;

import java.util.List;

import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.InjectUtil;
import net.norvatec.fw.ioc.annotation.Inject;
import net.norvatec.fw.ioc.annotation.InjectView;
import net.norvatec.fw.net.DhNet;
import net.norvatec.fw.net.NetTask;
import net.norvatec.fw.net.Response;
import net.norvatec.fw.net.cache.CachePolicy;
import net.norvatec.fw.util.ViewUtil;

public class RecommendSchemeFragment extends Fragment{

	private View fragmentView;

	@InjectView(id = R.id.recmndSchLV,inView = "fragmentView")
	private ListView recmndSchLV;

	@Inject
	IDialog dialoger;

	private List<Template> templateList;
	
	private BaseAdapter mBaseAdapter ;

	private  Callbacks mCallbacks ;

	private  View lastView = null;
	
	public RecommendSchemeFragment() {
		
	}
 
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the layout_ attributes on its root element
		// are not applied.
		fragmentView = inflater.inflate(R.layout.fragment_recommend_scheme,null);
		// initViews starts the request before injection. recmndSchLV and dialoger are only read
		// inside the task callbacks, not while the request is being set up.
		initViews();
		InjectUtil.inject(this);
		return fragmentView;
	}

	private void initViews() {
		// The arguments must carry "fastTime" and "type". getArguments returns null if no
		// arguments were set, and the getString calls would then throw.
		Bundle argBundle=this.getFragment().getArguments();
		String selectedMeal=argBundle.getString("fastTime");
		String selectedType=argBundle.getString("type");
		// 获取推荐方案
		String[] argArray={selectedMeal,selectedType};
		// Order matters: getSchemes reads index 0 as the meal time and index 1 as the type.
		getSchemes(argArray);
	}

	@SuppressWarnings("unchecked")
	private void getSchemes(final String... strings) {
		// Any exception while building or starting the request is printed and swallowed, which
		// leaves the list without an adapter.
		try {
			DhNet net=new DhNet(API.URL_GETTEMPLATE);
			// No cache is used, so every creation of this view makes a fresh request.
			net.useCache(CachePolicy.POLICY_NOCACHE);
			net.addParam("fastTime", strings[0]);
			net.addParam("type", strings[1]);
			net.doGetInDialog(new NetTask(getParentActivity()) {
				
				@Override
				public void onErray(Response rsp) {
					super.onErray(rsp);
					dialoger.showToastShort(getParentActivity(), "网络访问错误！");
				}
				
				@Override
				public void doInBackground(Response rsp) {
					super.doInBackground(rsp);
					try {
						// If parsing fails, the error is printed and templateList keeps its
						// previous value.
						templateList=rsp.listFromData(Template.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void doInUI(Response rsp, Integer transfer) {
					// A new adapter is built for every successful response. getCount and getItem
					// read templateList directly, so the adapter reflects whatever that field
					// holds.
					mBaseAdapter=new BaseAdapter() {
						
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							ViewHolder holder=new ViewHolder();
							if(convertView==null)
								convertView=LayoutInflater.from(getParentActivity()).inflate(R.layout.layout_in_recommend_scheme_listview, null);
							
							holder.contentLayout=(LinearLayout) convertView.findViewById(R.id.layoutRecmdSch_contentLL);
							holder.schNameTextView=(TextView) convertView.findViewById(R.id.layoutRecmdSch_schNameTV);
							holder.imageLayout=(LinearLayout) convertView.findViewById(R.id.layoutRecmdSch_imageLL);
							holder.indicator=(ImageView) convertView.findViewById(R.id.layoutRecmdSch_incatorIV);
							// The indicator is hidden on every bind. Only the click listener makes
							// it visible.
							holder.indicator.setVisibility(View.INVISIBLE);
							// Schemes are numbered from one: position 0 gets the label suffix 1.
							holder.schNameTextView.setText("方案"+(position+1));
							// convertView may be a recycled row, so the name and image children
							// from an earlier template are removed before new ones are added.
							holder.contentLayout.removeAllViews();
							holder.imageLayout.removeAllViews();
							
							Template template=templateList.get(position);
							String nameStr=template.getNames();
							String image_path=template.getImagepaths();
							// Names and image paths are comma-separated and paired by index. The
							// loop counts names; a name without an image path at its index, such as
							// "b" in "a,b" with "x.jpg", gets the empty image.
							String[] names=nameStr.split(",");
							String[] images=image_path.split(",");
							int length=names.length;
							TextView[] nameViews=new TextView[length] ;
							ImageView[] recipeImages=new ImageView[length];
							// Each name gets its own text view and image view. Both use weight 1,
							// so they share the row width equally.
							for (int i = 0; i < length; i++) {
								nameViews[i]=getTextView(getParentActivity());
								nameViews[i].setText(names[i]);
								holder.contentLayout.addView(nameViews[i]);
								
								recipeImages[i]=getImageView(getParentActivity());
								// When there is no path at index i, null is passed and the
								// "default" image is shown.
								ViewUtil.bindView(recipeImages[i], i < images.length ? API.ROOT+images[i] : null,"default");
								holder.imageLayout.addView(recipeImages[i]);
							}
							
							return convertView;
						}
						
						@Override
						public long getItemId(int position) {
							return position;
						}
						
						@Override
						public Object getItem(int position) {
							return templateList.get(position);
						}
						
						@Override
						public int getCount() {
							return templateList.size();
						}
					} ;
					recmndSchLV.setAdapter(mBaseAdapter);
					recmndSchLV.setOnItemClickListener(new mListItemClickListener());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private FragmentActivity getParentActivity() {
		return getActivity();
	}

	private Fragment getFragment() {
		return RecommendSchemeFragment.this;
	}
	
	private TextView getTextView(Context mContext){
		TextView tv=new TextView(getParentActivity());
		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.weight = 1.0f;
		tv.setLayoutParams(param);
		tv.setTextSize(14);
		tv.setTextColor(Color.BLACK);
		tv.setTypeface(Typeface.DEFAULT_BOLD,Typeface.NORMAL);
		tv.setGravity(Gravity.NO_GRAVITY);
		
		return tv;
	}
	
	private ImageView getImageView(Context mContext){
		ImageView imageV=new ImageView(mContext);
		// Each image view is 84 by 84 pixels, with a 4-pixel margin on every side and weight 1.
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(84, 84,1.0f);
		param.setMargins(4, 4, 4, 4);
		imageV.setLayoutParams(param);
		return imageV;
	}
	
	/**
	 * Holds the views looked up in a row. getView fills a new holder for each call and does not
	 * attach it to the row.
	 */
	private static class ViewHolder
	{
		LinearLayout contentLayout;
		TextView schNameTextView;
		LinearLayout imageLayout;
		ImageView indicator;
	}
	
	private class mListItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, int position,
				long id) {
			// The adapter's getItem returns the Template at this position.
			Adapter adapter=parent.getAdapter();
			Template template=(Template) adapter.getItem(position);
			String names=template.getNames();
			String codes=template.getCodes();
			String positionS=position+"";
			// The callback receives the template's names, then its codes, then the tapped position
			// as text, such as "2" for the third row.
			mCallbacks.getTemplateInfos(names,codes,positionS);
			view.findViewById(R.id.layoutRecmdSch_incatorIV).setVisibility(View.VISIBLE);
			
			// When a different row was tapped before, its indicator is hidden. Tapping the same
			// row again keeps its indicator visible.
			if (lastView != null) {
				ImageView imageview = (ImageView) lastView.findViewById(R.id.layoutRecmdSch_incatorIV);
				if (lastView.hashCode() != view.hashCode()) { 
					imageview.setVisibility(View.INVISIBLE);
				} else {
					imageview.setVisibility(View.VISIBLE);
				}
			}
			
			lastView = view;
		}
		
	}
	
	/**
	 * Implemented by the host activity to receive the chosen template's names, codes and position.
	 */
	public interface Callbacks {
		public  void getTemplateInfos(String... strs);
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Any host that does not implement Callbacks fails at attach time with
		// IllegalArgumentException.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalArgumentException();
		}
		mCallbacks = (Callbacks) activity;
	}
	
	@Override
	public void onDetach(){
		super.onDetach();
		// Clearing the field drops the reference to the detached activity.
		mCallbacks = null;
	}
}
