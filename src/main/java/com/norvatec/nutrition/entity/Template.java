package com.norvatec.nutrition.entity;

/**
 * 推荐方案: codes, and the comma-separated names and imagepaths of its dishes, paired by index.
 */
public class Template {

	public String codes;
	public String names;
	public String imagepaths;

	public String getCodes() {
		return codes;
	}

	public String getNames() {
		return names;
	}

	public String getImagepaths() {
		return imagepaths;
	}
}
