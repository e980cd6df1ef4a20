/*
 * Holds an account's profile, contact, identity, sales and location details as plain mutable text
 * that callers fill through setters and read back through getters. No method checks, converts or
 * links one field to another, so a field never set reads back as null.
 */
package com.rennemex.home;

/**
 * Only the implicit no-argument constructor exists, so every instance starts with all fields null
 * and is filled one setter at a time.
 */
public class MyAccountInfo 
{
	private String AccountName;
	/**
	 * Balance is text, not a number, so a caller doing arithmetic or comparisons must parse it and
	 * handle null or non-numeric values itself.
	 */
	private String Balance;
	private String Email;
	private String Address1;
	private String Address2;
	/**
	 * Phone1, Phone2 and AltPhone are three independent slots; none falls back to another when
	 * empty.
	 */
	private String Phone1;
	private String IDProofType;
	private String IDNumber;
	private String ResellerCategory;
	private String BillingTemplate;
	private String SaleExecutive;
	private String DiscountMatrix;
	private String Name;
	private String Phone2;
	private String AltPhone;
	private String IMEI;
	/**
	 * AreaName and AreaZipCode are stored separately, so setting one never updates the other.
	 */
	private String AreaName;
	private String AreaZipCode;
	/**
	 * State and StateName are likewise independent, so a caller that changes one must set the
	 * other too to keep them matching.
	 */
	private String State;
	private String StateName;

	public void setAccountName(String accName)
	{
		this.AccountName=accName;
	}
	public String getAccountName()
	{
		return this.AccountName;
	}
	/**
	 * Stores the given text as is, with no trimming or format check.
	 */
	public void setBalance(String balance)
	{
		this.Balance=balance;
	}
	public String getBalance()
	{
		return this.Balance;
	}
	public void setEmail(String email)
	{
		this.Email=email;
	}
	public String getEmail()
	{
		return this.Email;
	}
	public void setAddress1(String address1)
	{
		this.Address1=address1;
	}
	public String getAddress1()
	{
		return this.Address1;
	}
	public void setAddress2(String address2)
	{
		this.Address2=address2;
	}
	public String getAddress2()
	{
		return this.Address2;
	}
	public void setPhone1(String phone)
	{
		this.Phone1=phone;
	}
	public String getPhone1()
	{
		return this.Phone1;
	}
	public String getIDProofType() {
		return IDProofType;
	}
	public void setIDProofType(String iDProofType) {
		IDProofType = iDProofType;
	}
	public String getIDNumber() {
		return IDNumber;
	}
	public void setIDNumber(String iDNumber) {
		IDNumber = iDNumber;
	}
	public String getResellerCategory() {
		return ResellerCategory;
	}
	public void setResellerCategory(String resellerCategory) {
		ResellerCategory = resellerCategory;
	}
	public String getBillingTemplate() {
		return BillingTemplate;
	}
	public void setBillingTemplate(String billingTemplate) {
		BillingTemplate = billingTemplate;
	}
	public String getSaleExecutive() {
		return SaleExecutive;
	}
	public void setSaleExecutive(String saleExecutive) {
		SaleExecutive = saleExecutive;
	}
	public String getDiscountMatrix() {
		return DiscountMatrix;
	}
	public void setDiscountMatrix(String discountMatrix) {
		DiscountMatrix = discountMatrix;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPhone2() {
		return Phone2;
	}
	public void setPhone2(String phone2) {
		Phone2 = phone2;
	}
	public String getAltPhone() {
		return AltPhone;
	}
	public void setAltPhone(String altPhone) {
		AltPhone = altPhone;
	}
	public String getIMEI() {
		return IMEI;
	}
	/**
	 * Kept as text, so the value reads back exactly as it was set.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public String getAreaName() {
		return AreaName;
	}
	public void setAreaName(String areaName) {
		AreaName = areaName;
	}
	public String getAreaZipCode() {
		return AreaZipCode;
	}
	public void setAreaZipCode(String areaZipCode) {
		AreaZipCode = areaZipCode;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getStateName() {
		return StateName;
	}
	/**
	 * Overwrites any earlier value, as every setter here does.
	 */
	public void setStateName(String stateName) {
		StateName = stateName;
	}
}
