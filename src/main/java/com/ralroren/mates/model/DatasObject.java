/*
 * Parses one post from a JSON object into fields and exposes them through getters. Each image
 * getter turns a stored path into a full URL by prefixing URLs.BaseURL. Keys are read in order
 * inside one try, so a missing or mistyped key prints a stack trace and leaves that field and all
 * later ones at zero or null. setShuang and setNoShuang only change the local copy: each call adds
 * one and returns the new count.
 */
package com.ralroren.mates.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralroren.mates.utils.URLs;

public class DatasObject implements Serializable{

	int id;
	String author;
	String contents;
	
	String image1;
	String image2;
	String image3;
	String image4;
	
	int shuang;
	int noshuang;
	
	String createtime;
	
	public DatasObject(JSONObject obj) {
		try {
			id = obj.getInt("id");
			author = obj.getString("author");
			contents = obj.getString("content");
			
			image1 = obj.getString("image1");
			image2 = obj.getString("image2");
			image3 = obj.getString("image3");
			image4 = obj.getString("image4");
			
			shuang = obj.getInt("shuang");
			noshuang = obj.getInt("noshuang");
			
			createtime = obj.getString("createtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getId(){
		return id;
	}
	
	public String getUserName(){
		return author;
	}
	
	/**
	 * The prefix is always added, so an image1 of "up/1.jpg" gives BaseURL + "/up/1.jpg".
	 */
	public String getImage1(){
		return URLs.BaseURL + "/" + image1;
	}
	
	public String getImage2(){
		return URLs.BaseURL + "/" + image2;
	}
	
	public String getImage3(){
		return URLs.BaseURL + "/" + image3;
	}
	
	public String getImage4(){
		return URLs.BaseURL + "/" + image4;
	}
	
	public String getContents(){
		return contents;
	}
	
	public int setShuang(){
		shuang ++;
		return shuang;
	}
	
	public int getShuang(){
		return shuang;
	}
	
	public int setNoShuang(){
		noshuang ++;
		return noshuang;
	}
	
	public int getNoShuang(){
		return noshuang;
	}
	
	public String getCreateTime(){
		return createtime;
	}
}
