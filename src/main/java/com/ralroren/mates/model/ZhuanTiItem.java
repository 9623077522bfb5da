/*
 * Reads a topic entry's id, title and two colour strings from a JSON object and returns them
 * unchanged through getters. Any exception stops parsing and leaves the remaining fields at zero
 * or null.
 */
package com.ralroren.mates.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ZhuanTiItem implements Serializable{
	private int id;
	private String title;
	private String backcolor;
	private String textcolor;
	
	public ZhuanTiItem(JSONObject obj) {
		try {
			id = obj.getInt("id");
			title = obj.getString("title");
			backcolor = obj.getString("backcolor");
			textcolor = obj.getString("textcolor");
		} catch (Exception e) {
		}
	}
	
	public int getId(){
		return id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getBackColor(){
		return backcolor;
	}
	
	public String getTextColor(){
		return textcolor;
	}
}
