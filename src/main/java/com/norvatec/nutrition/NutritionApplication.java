package com.norvatec.nutrition;

import android.app.Application;
import android.os.Environment;

import com.baidu.location.LocationClient;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norvatec.nutrition.entity.Catalog;
import com.norvatec.nutrition.entity.CollectionPackage;
import com.norvatec.nutrition.entity.CollectionRecipe;
import com.norvatec.nutrition.entity.Solution;
import com.norvatec.nutrition.entity.SolutionRecipe;
import com.norvatec.nutrition.entity.UserDris;
import com.norvatec.nutrition.entity.UserDrisHistory;

import java.io.File;

import net.norvatec.fw.adapter.ValueFix;
import net.norvatec.fw.db.DhDB;
import net.norvatec.fw.dialog.DhDialog;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.IocContainer;

/**
 * Sets up at start what the framework needs: the container with the application context (the
 * database and the preferences use it), the dialogs, the value fixer and the image loader.
 */
public class NutritionApplication extends Application {
	/** Started by HomeActivity */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		IocContainer ioc = IocContainer.getShare();
		ioc.initApplication(this);
		ioc.bind(IDialog.class, DhDialog.class);
		ioc.bind(ValueFix.class, CustomValueFixer.class);
		// the image disc cache is the folder that My center measures and clears
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).diskCache(new UnlimitedDiskCache(
				new File(Environment.getExternalStorageDirectory() + "/nutrition/cache"))).build());
		mLocationClient = new LocationClient(this);
		DhDB db = ioc.get(DhDB.class);
		// the tables that the app's own SQL joins may read before anything is saved
		db.createTable(UserDris.class);
		db.createTable(UserDrisHistory.class);
		db.createTable(Solution.class);
		db.createTable(SolutionRecipe.class);
		db.createTable(Catalog.class);
		db.createTable(CollectionRecipe.class);
		db.createTable(CollectionPackage.class);
	}
}
