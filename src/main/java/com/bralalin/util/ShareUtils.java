/*
 * A lazily created singleton that caches the parsed share JSON in share.json and builds share text
 * from its share template.
 */
package com.bralalin.util;

import com.bralalin.desafinado.MyApplication;

public class ShareUtils {

	private static ShareUtils instance;

	String shareChannel;

	Object shareJson;

	public final static String DEFAULT_IMAGE_URL = "http://image.share.example/148e0e5793da1c31ea8a204f9028bd0f?w=180";

	private ShareUtils() {

	}

	public static ShareUtils instance() {
		if (instance == null) {
			instance = new ShareUtils();
		}
		return instance;
	}
	
	/**
	 * True when the share request isn't yet recorded today or the cache file is missing;
	 * todayHasDoneThis also stores the current time, so this call itself marks today.
	 */
	public boolean isExpired(){
		return !TimeUtils.todayHasDoneThis("request-share") || !MyApplication.instance.fileManager.getDataFileHelper().exsits("share.json");
	}

	public void setShareJson(Object json) {
		shareJson = json;
		MyApplication.instance.fileManager.writeStringToFile("share.json", json.toString());
	}

	public void loadShareJsonFromCache() {
		String json = MyApplication.instance.fileManager.readStringFromFile("share.json");
		setShareJson(JsonUtils.Parse(json));
	}

	public String getShareText(String videoName) {
		// For example, the template "Watch {name}" with "Cats" gives "Watch Cats".
		return shareJson == null ? "分享视频" : JsonUtils.getString(shareJson, "share", "").replace("{name}", videoName);
	}

	public String getImageUrl() {
		return DEFAULT_IMAGE_URL;
	}

}
