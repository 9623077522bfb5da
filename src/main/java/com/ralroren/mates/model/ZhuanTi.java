/*
 * Builds one topic from a JSON object, reading id, title, subtitle, desc and createtime in that
 * order. Any exception ends parsing without logging, so the failing field and those after it stay
 * zero or null.
 */
package com.ralroren.mates.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ZhuanTi implements Serializable{

	int id;
	String title;
	String subtitle;
	String desc;
	String createtime;
	
	public ZhuanTi(JSONObject obj) {
		try {
			id = obj.getInt("id");
			title = obj.getString("title");
			subtitle = obj.getString("subtitle");
			desc = obj.getString("desc");
			createtime = obj.getString("createtime");
		} catch (Exception e) {
		}
	}
	
	public int getId(){
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getSubTitle(){
		return subtitle;
	}
	
	public String getDescription(){
		return desc;
	}
	
	public String getCreateTime(){
		return createtime;
	}
}
