package com.norvatec.nutrition.download;

/**
 * A recommended app (JSON from API.URL_GETAPPS) and the progress of its download.
 */
public class DownloadBean {

	/** The Downloader id */
	public String guid;
	/** File name under Conf.getSaveDir, and the suffix of API.URL_DOWNLOAD */
	public String apklocation;
	public String appname;
	public String description;
	/** Relative to API.ROOT */
	public String imagepath;
	/** 0-100 */
	public int percent;
	/** Bytes already written */
	public long completeSize;
	/** Conf.TRUE while a Downloader owns it */
	public int isEnabled;
	public int isFinished;
	/** A Conf.State_ value */
	public int state;

	public DownloadBean() {
	}

	public DownloadBean(String guid, String apklocation, String appname, int state, int percent) {
		this.guid = guid;
		this.apklocation = apklocation;
		this.appname = appname;
		this.state = state;
		this.percent = percent;
	}

	public String getGuid() {
		return guid;
	}

	public String getApklocation() {
		return apklocation;
	}

	public String getAppname() {
		return appname;
	}

	public String getDescription() {
		return description;
	}

	public String getImagepath() {
		return imagepath;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public long getCompleteSize() {
		return completeSize;
	}

	public void setCompleteSize(long completeSize) {
		this.completeSize = completeSize;
	}

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getIsFinished() {
		return isFinished;
	}

	public void setIsFinished(int isFinished) {
		this.isFinished = isFinished;
	}
}
