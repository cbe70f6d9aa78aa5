package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's web page message object (not served by any registry).
 */
public class WXWebpageObject {

	public String webpageUrl;
}
