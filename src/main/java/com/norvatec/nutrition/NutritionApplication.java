package com.norvatec.nutrition;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import net.norvatec.fw.adapter.ValueFix;
import net.norvatec.fw.dialog.DhDialog;
import net.norvatec.fw.dialog.IDialog;
import net.norvatec.fw.ioc.IocContainer;

/**
 * Sets up at start what the framework needs: the container with the application context (the
 * database and the preferences use it), the dialogs, the value fixer and the image loader.
 */
public class NutritionApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		IocContainer ioc = IocContainer.getShare();
		ioc.initApplication(this);
		ioc.bind(IDialog.class, DhDialog.class);
		ioc.bind(ValueFix.class, CustomValueFixer.class);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
