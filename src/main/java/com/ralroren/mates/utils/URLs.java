/*
 * Takes the server base from the mates.url system property, read once when the class loads.
 */
package com.ralroren.mates.utils;

public class URLs {

	public static final String BaseURL = System.getProperty("mates.url", "http://app.example");
	
	public String getUrl(){
		return BaseURL + "/mates.php";
	}
}
