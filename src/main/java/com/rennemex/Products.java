/*
 * Holds one product record as plain strings. Each field has a matching setter and getter that
 * store and return the value unchanged, with no validation or conversion, so callers may set
 * fields in any order and unset fields read back as null.
 */
package com.rennemex;

public class Products {
	/**
	 * These fields have package access, so classes in com.rennemex can read or write them without
	 * going through the accessors.
	 */
	String systemServiceID,systemServiceName,productID,productName,batchID,minValue,maxValue;
	String productDescription,productType,ImageURL;
	
	
	public String getSystemServiceID(){
		return this.systemServiceID;
	}
	
	public void setSystemServiceID(String id){
		this.systemServiceID = id;
	}

	public String getSystemServiceName(){
		return this.systemServiceName;
	}
	
	public void setSystemServiceName(String name){
		this.systemServiceName = name;
	}
	
	/**
	 * Writes the productDescription field, which getProductDesc returns.
	 */
	public void setProductDesc(String productDesc) {
		this.productDescription = productDesc;
	}
	public String getProductDesc() {
		return this.productDescription;
	}
	
	public void setBatchID(String batchID) {
		this.batchID = batchID;
	}
	
	public String getBatchID() {
		return this.batchID;
	}
	
	/**
	 * The value is kept as text; nothing parses it as a number or compares it with the maximum, so
	 * a minimum of "10" and a maximum of "5" are both accepted.
	 */
	public void setMinValue(String minValue) {
		this.minValue = minValue;
	}
	public String getminValue() {
		return this.minValue;
	}
	public void setMaxValue(String maxValue) {
		this.maxValue = maxValue;
	}
	
	public String getMaxValue() {
		return this.maxValue;
	}
	

	public String getProductID() {
		return this.productID;
	}
	
	public void setProductID(String ID) {
		this.productID = ID;
	}
	
	public String getProductName() {
		return this.productName;
	}

	public void setProductName(String name) {
		this.productName = name;
	}
	
	public String getProductType(){
		return this.productType;
	}
	
	public void setProductType(String type){
		this.productType = type;
	}
	
	public String getImageURL(){
		return this.ImageURL;
	}
	
	public void setImageURL(String ImageURL){
		this.ImageURL =ImageURL;
	}
}
