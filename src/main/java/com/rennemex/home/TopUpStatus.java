/*
 * Holds the parsed fields of a successful top-up reply: confirmation code, audit number, amount
 * and the provider's extra key/value pairs, whose map is stored by reference and is null when the
 * reply had none.
 */
package com.rennemex.home;

import java.util.HashMap;

public class TopUpStatus {
	String confirmationCode;
	int topupAmount;
	String auditNo;
	HashMap<String,String> proResponse;
	public void setConfirmationCode(String s){
		confirmationCode = s;
	}
	public String getConfirmationCode(){
		return confirmationCode;
	}
	public void setTopUpAmount(int i){
		topupAmount = i;
	}
	public int getTopUpAmount(){
		return topupAmount;
	}
	public void setAuditNo(String s){
		auditNo = s;
	}
	public String getAuditNo(){
		return auditNo;
	}
	public void setProResponse(HashMap<String,String> res){
		proResponse = res;
	}
	
	public HashMap<String, String> getProResponse(){
		return proResponse;
	}
}
