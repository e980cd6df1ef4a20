/*
 * Holds the details of one transaction as a mutable record of text values: product and currency
 * identification, top-up amounts, provider audit and request identifiers, and the response code,
 * description and PIN. Each field has a plain getter and setter pair with no checks or
 * conversions, so an instance carries exactly what callers stored, set in any order.
 */
package com.rennemex.home;

public class TransactionDetails {
	/**
	 * Every field is package-private with no initializer, so each starts as null, and classes in
	 * com.rennemex.home can read or write it directly without going through the accessors.
	 */
	String Currency;
	String Product;
	String ProductCode;
	String ProductType;
	String Batch;
	String ReferenceNumber;
	/**
	 * The three top-up amounts are kept as text; nothing here parses them, so numeric formatting
	 * and any arithmetic are left to callers.
	 */
	String TopUpValue;
	String TopUpValueRes;
	String TopUpValuePro;
	String ProviderAuditID;
	String RequestTime;
	String TransactionResponseCode;
	String TransactionResponseDescription;
	String RequestType;
	String ProviderProductRequestID;
	String ResponsePin;
	/**
	 * Accessors only store or return the reference, with no validation, so null or empty values
	 * pass straight through.
	 */
	public String getProviderProductRequestID() {
		return ProviderProductRequestID;
	}
	public void setProviderProductRequestID(String providerProductRequestID) {
		ProviderProductRequestID = providerProductRequestID;
	}

	public String getProductType() {
		return ProductType;
	}
	public void setProductType(String productType) {
		ProductType = productType;
	}
	public String getRequestType() {
		return RequestType;
	}
	public void setRequestType(String requestType) {
		RequestType = requestType;
	}
	public String getProviderAuditID() {
		return ProviderAuditID;
	}
	public void setProviderAuditID(String providerAuditID) {
		ProviderAuditID = providerAuditID;
	}
	public String getRequestTime() {
		return RequestTime;
	}
	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}
	public String getProduct() {
		return Product;
	}
	public void setProduct(String product) {
		Product = product;
	}
	public String getProductCode() {
		return ProductCode;
	}
	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}
	public String getCurrency() {
		return Currency;
	}
	public void setCurrency(String currency) {
		Currency = currency;
	}
	public String getBatch() {
		return Batch;
	}
	public void setBatch(String batch) {
		Batch = batch;
	}
	public String getReferenceNumber() {
		return ReferenceNumber;
	}
	public void setReferenceNumber(String referenceNumber) {
		ReferenceNumber = referenceNumber;
	}
	public String getTopUpValue() {
		return TopUpValue;
	}
	public void setTopUpValue(String topUpValue) {
		TopUpValue = topUpValue;
	}
	public String getTopUpValueRes() {
		return TopUpValueRes;
	}
	public void setTopUpValueRes(String topUpValueRes) {
		TopUpValueRes = topUpValueRes;
	}
	public String getTopUpValuePro() {
		return TopUpValuePro;
	}
	public void setTopUpValuePro(String topUpValuePro) {
		TopUpValuePro = topUpValuePro;
	}
	public String getTransactionResponseCode() {
		return TransactionResponseCode;
	}
	public void setTransactionResponseCode(String transactionResponseCode) {
		TransactionResponseCode = transactionResponseCode;
	}
	public String getTransactionResponseDescription() {
		return TransactionResponseDescription;
	}
	public void setTransactionResponseDescription(
			String transactionResponseDescription) {
		TransactionResponseDescription = transactionResponseDescription;
	}
	/**
	 * This accessor spells PIN in capitals while the field is ResponsePin; reflection-based bean
	 * tools take the property name from these methods, not from the field.
	 */
	public String getResponsePIN() {
		return ResponsePin;
	}
	public void setResponsePIN(String pin) {
		ResponsePin = pin;
	}

}
