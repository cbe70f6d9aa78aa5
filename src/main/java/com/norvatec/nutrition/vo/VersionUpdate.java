package com.norvatec.nutrition.vo;

/**
 * The newest version of the app: its number, the path of its apk under API.ROOT and its notes.
 */
public class VersionUpdate {

	public int version;
	public String apklocation;
	public String description;

	public int getVersion() {
		return version;
	}

	public String getApklocation() {
		return apklocation;
	}

	public String getDescription() {
		return description;
	}
}
