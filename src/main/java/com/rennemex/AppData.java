/*
 * Holds process-wide static state that the screens share: the service host and endpoint URL, the
 * logged-in user and account info, product and favourite caches, and transactions. It also has a
 * timestamp helper used to tag requests. Every field is public, mutable and unsynchronized, so any
 * thread or screen can read or replace it.
 */
package com.rennemex;

import com.rennemex.home.MyAccountInfo;
import com.rennemex.home.TransactionDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AppData {

	public static String host = "https://agentportal.example",imei;

	public static MyAccountInfo myInfo;

	public static UserInfo userInfo;

	public static HashMap<Products, Integer> favouriteList = new HashMap<Products, Integer>();
	public static HashMap<String, Integer> UtilityfavouriteList = new HashMap<String, Integer>();

	/**
	 * Built once when the class loads, so assigning a new value to host afterwards does not change
	 * this URL.
	 */
	public static String hostURL = host + "/WebService/iTopUp/agentmobile.php";

	public static ArrayList<TransactionDetails> transactionArray;
	
	public static MyAccountInfo getMyInfo() {
		return myInfo;
	}

	public static void setMyInfo(MyAccountInfo myInfo) {
		AppData.myInfo = myInfo;
	}
	public static UserInfo getUserInfo() {
		return userInfo;
	}

	public static void setUserInfo(UserInfo userInfo) {
		AppData.userInfo = userInfo;
	}

	public static ArrayList<Products> TopUpProductList = new ArrayList<Products>();

	public static ArrayList<Products> getTopUpProductList() {
		return TopUpProductList;
	}

	public static void setTopUpProductList(ArrayList<Products> topUpProductList) {
		TopUpProductList = topUpProductList;
	}
	/*
	 * getCurrentTime(); it returns current date and time in ddMMyyyyHHmmssSSS date format
	 */
	public static String getCurrentTime(){
		// Produces a 17-digit string with no separators, day first and milliseconds last. A new
		// formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSSS");
		Date now = new Date();
		String strdate = sdf.format(now);
		System.out.println("current date is "+strdate);
		return strdate;
	}
}
