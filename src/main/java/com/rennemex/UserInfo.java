/*
 * Holds the signed-in user's details as plain strings: login id, account type, public key, login
 * pin, password-set value and transaction password. MyProducts reads the login id and public key
 * from it to build its request checksum.
 */
package com.rennemex;

public class UserInfo {
	/**
	 * Every field starts null until its setter runs, and the getters return whatever was last set,
	 * without checks.
	 */
	private String loginId=null,accountType=null,publickey = null,loginPin,PasswordSet,transactionPassword = null;

	public void setLoginPin(String pin){
		this.loginPin = pin;
	}
	
	public String getLoginPin(){
		return loginPin;
	}

	
	public void setLoginID(String loginID){
		this.loginId = loginID;
	}
	
	public String getLoginID(){
		return loginId;
	}
	
	public void setPublickey(String publicKey){
		this.publickey = publicKey;
	}
	
	public String getpublickey(){
		return publickey;
	}
	
	public void setTransactionPassword(String password){
		this.transactionPassword = password;
	}
	
	public String getTransactionPassword(){
		return this.transactionPassword;
	}
	
	public void setAccountType(String type){
		this.accountType = type;
	}
	
	public String getAccountType(){
		return accountType;
	}

	public String getPasswordSet() {
		return PasswordSet;
	}

	public void setPasswordSet(String passwordSet) {
		PasswordSet = passwordSet;
	}

	
}
