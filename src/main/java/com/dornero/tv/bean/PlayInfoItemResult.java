/*
 * Parses a play-info JSON reply into a play URL and an optional CDN token, with a slot for a
 * VideoPlayLog item record. Only the static parse method reads JSON; it walks Response, then Body,
 * then the first AuthInfo entry, and fills a new instance as it goes. The accessors just store and
 * return the three fields.
 */
package com.dornero.tv.bean;

import com.dornero.tv.util.Log;
import com.dornero.tv.video.qos.VideoPlayLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoItemResult {
	private static final String TAG = "PlayInfoItemResult";
	
	public static final String RET_RESPONSE = "Response";
	public static final String RET_BODY = "Body";
	public static final String RET_AUTHINFO = "AuthInfo";
	
	private VideoPlayLog.VideoPlayLogItemInfo itemInfo;
	private String PlayURL;
	private String CDNToken;
	
	public VideoPlayLog.VideoPlayLogItemInfo getItemInfo() {
		return itemInfo;
	}
	public void setItemInfo(VideoPlayLog.VideoPlayLogItemInfo itemInfo) {
		this.itemInfo = itemInfo;
	}
	public String getPlayURL() {
		return PlayURL;
	}
	public void setPlayURL(String playURL) {
		PlayURL = playURL;
	}
	public String getCDNToken() {
		return CDNToken;
	}
	public void setCDNToken(String cDNToken) {
		CDNToken = cDNToken;
	}
	/**
	 * Returns null when Response or Body is missing or is not an object, or when the text is not
	 * valid JSON. The json argument must be non-null, because replace runs before any check.
	 */
	public static PlayInfoItemResult parse(String json){
		Log.d(TAG, "into parse");
		PlayInfoItemResult target = null;
		// Strips newlines before parsing, so each logged copy of the reply is a single line.
		json = json.replace("\n", "");
		Log.d(TAG, "into parse "+json);
		
		JSONObject value = null;
		try {
			value = new JSONObject(json);
			if(!value.has(RET_RESPONSE))
				return target;
			Object obj = value.get(RET_RESPONSE);
			if(!(obj instanceof JSONObject))
				return target;
			JSONObject response = value.getJSONObject(RET_RESPONSE);
			if(!response.has(RET_BODY))
				return target;
			obj = response.get(RET_BODY);
			if(!(obj instanceof JSONObject))
				return target;
			JSONObject body = response.getJSONObject(RET_BODY);
			// The instance exists before PlayURL is read, so a Body without PlayURL makes
			// getString throw, and that is caught below. The caller then gets an object whose URL
			// and token are both null instead of null.
			target = new PlayInfoItemResult();
			String playurl = body.getString("PlayURL");
			target.setPlayURL(playurl);
			if(body.has(RET_AUTHINFO)){
				Object objauth = body.get(RET_AUTHINFO);
				if(objauth instanceof JSONArray){
					// AuthInfo must be a JSON array; an AuthInfo given as an object or a string is
					// skipped, and the token stays null.
					JSONArray array = new JSONArray(body.getString(RET_AUTHINFO));
					
					// Only the first entry is used. An empty array throws, is caught, and leaves
					// the URL set with no token.
					JSONObject authinfo = array.getJSONObject(0);
					
					String CDNToken = authinfo.getString("CDNToken");
					target.setCDNToken(CDNToken);
					
					Log.d(TAG, "into parse "+CDNToken+" "+playurl);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return target;
	}
	
	
}
