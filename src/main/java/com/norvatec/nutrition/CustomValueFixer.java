/*
 * Supplies the framework's ValueFix hooks: fix converts a raw bound value for display according to
 * a type key, and imageOptions maps an image type key to a Universal Image Loader
 * DisplayImageOptions preset. The constructor fills a static map with the presets. imageOptions
 * therefore depends on at least one instance having been built, and each new instance replaces the
 * map with a fresh one of the same contents.
 */
package com.norvatec.nutrition;

import android.annotation.SuppressLint;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.norvatec.fw.adapter.ValueFix;

public class CustomValueFixer implements ValueFix {

    /**
     * Keyed by "default", "avator" and "round", and read by imageOptions.
     */
    public static Map<String, DisplayImageOptions> imageOptions;
    public static DisplayImageOptions optionsHeadRound;

    public CustomValueFixer() {
        imageOptions = new HashMap<String, DisplayImageOptions>();

        DisplayImageOptions optionsDefault = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_loading)
                .showImageForEmptyUri(R.drawable.v3_default_big)
                .showImageOnFail(R.drawable.v3_default_big).cacheInMemory(true).cacheOnDisk(true)
                .build();
        imageOptions.put("default", optionsDefault);

        DisplayImageOptions optionsAvator = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.image_card_grey_128)
                .showImageForEmptyUri(R.drawable.image_card_grey_128)
                .showImageOnFail(R.drawable.image_card_grey_128).cacheInMemory(true).cacheOnDisk(true)
                .build();
        imageOptions.put("avator", optionsAvator);

        // Unlike the other two presets, this one sets no failure image and no memory cache, only a
        // disk cache.
        optionsHeadRound = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showStubImage(R.drawable.ic_launcher)
                .cacheOnDisc()
                .build();
        imageOptions.put("round", optionsHeadRound);
    }

    @Override
    public Object fix(Object value, String valueFixType) {
        Object retvalue;
        if (value == null) {
            retvalue = null;
        } else {
            if ("time".equals(valueFixType)) {
                // The value is read as whole seconds and scaled to milliseconds, so "90" becomes
                // 90000; non-numeric text makes parseLong throw NumberFormatException.
                long millis = Long.parseLong(value.toString()) * 1000;

                retvalue = getStandardTime(millis, "yyyy-MM-dd");
            } else if ("sex".equals(valueFixType)) {
                // Only the exact text "1" maps to the first label; any other value, including "0"
                // or blank, gives the second.
                if (value.toString().equals("1")) {
                    retvalue = "男";
                } else {
                    retvalue = "女";
                }

            } else {
                retvalue = value;
            }
        }
        return retvalue;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getStandardTime(long timeStamp, String timeFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);

        Date date = new Date(timeStamp);
        return sdf.format(date);
    }

    @Override
    public DisplayImageOptions imageOptions(String imageType) {
        DisplayImageOptions option = imageOptions.get(imageType);
        // An unknown or null type key falls back to the "default" preset.
        if (option == null) {
            option = imageOptions.get("default");
        }
        return option;
    }
}
