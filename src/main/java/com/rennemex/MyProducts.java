/*
 * Makes sure the local product table holds data. It asks the database helper for a row count, and
 * only when that count is zero does it request the product list from the server, parse the reply
 * into Products objects and insert each one. The request URL carries the login id and a checksum
 * built from the login id and public key of the shared UserInfo. Parsing fills parallel string
 * lists held as fields, then joins them by index. Failures are reported through the supplied
 * Handler, which dismisses the supplied ProgressDialog and shows a Toast.
 */
package com.rennemex;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProducts {
	ProgressDialog pd;
	UserInfo userInfo;
	HttpConn httpConn = new HttpConn();
	MD5Generator md5generator = new MD5Generator();
	Context mContext;
	Handler handler;
	String checksumString;
	String URL,result;
	/**
	 * Parallel per-field lists, rebuilt on each successful parse; entry i of every list belongs to
	 * the product at position i of the ProductID array.
	 */
	ArrayList<String> sysSerID,sysSerName,productID,productName,productDesc, productType,batchID,batchDesc,minVal,maxVal,ImageURL;
	private DataHelper dh;	
	private ArrayList<Products> productList;
	Products products[];
	/**
	 * userInfo is read from AppData once here, so the request uses the login id and key present at
	 * construction.
	 */
	public MyProducts(Context c,ProgressDialog pd,Handler handler){
		this.mContext = c;
		this.pd = pd;
		this.handler = handler;
		userInfo = AppData.getUserInfo();
		dh = new DataHelper(c);
		productList = new ArrayList<Products>();
	}
	
	/**
	 * Network and database calls run on the calling thread; only the dialog dismissal and Toast
	 * work is posted to handler.
	 */
	public void CheckProducts(){
		
		
		try{
			boolean productsAvilable = getProductsFromDB();
			if(!productsAvilable){
				System.out.println("==>No Products Avilable,creating new request.");
				result = createHttpConn();
				System.out.println("Result:"+result);
				if(result != null){
					productList = parseResult(result);
					// parseResult returns null after a rejected or malformed reply, and then
					// nothing is inserted.
					if(productList != null)
						addProductsToDB(productList);
				}else{
					// A null result also follows a caught exception in createHttpConn, which has
					// already posted its own Toast, so that path shows two messages.
					handler.post(new Runnable(){
						public void run(){
							pd.dismiss();
							Toast.makeText(mContext, "null response==>"+result, Toast.LENGTH_LONG).show();
						}
					});
					
				}
			}else{
				System.out.println("====>Products avilable in database..");
			}
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			// Runs after every call, whether products were found, fetched, or the call failed.
			dh.close();	
		}
	}

	/**
	 * Inserts one row per product, in list order.
	 */
	private void addProductsToDB(ArrayList<Products> productList) {
		for (Products p : productList){
			dh.insert(p.getSystemServiceID(),p.getSystemServiceName(),p.getProductID()
					,p.getProductName(),p.getProductDesc(),p.getProductType(),p.getBatchID(),
					p.getminValue(),p.getMaxValue(),p.getImageURL());
		}
	}

	private ArrayList<Products> parseResult(String data) {
		JSONObject jsonObject;
		ArrayList<Products> list;
		try {
			jsonObject = new JSONObject(data);
			// Both checks are exact string matches, so a reply with code "000" but a differently
			// spelled description is handled as a failure.
			if(jsonObject.getString("ResponseCode").equals("000") && jsonObject.getString("ResponseDescription").equals("Successfull")){
				sysSerID = new ArrayList<String>();
				sysSerName = new ArrayList<String>();
				productID = new ArrayList<String>();
				productName = new ArrayList<String>();
				productDesc = new ArrayList<String>();
				productType = new ArrayList<String>();
				batchID = new ArrayList<String>();
				batchDesc = new ArrayList<String>();
				minVal = new ArrayList<String>();
				maxVal = new ArrayList<String>();
				ImageURL = new ArrayList<String>();
				
				// Each key is optional, and a missing key leaves its list empty.
				if(jsonObject.has("SystemServiceID")){
					JSONArray jSysSer = jsonObject.getJSONArray("SystemServiceID");
					System.out.println("Length of systemserviceID:"+jSysSer.length()+"\ngetting System ServiceID");			
					for(int i = 0;i < jSysSer.length(); i++){
						sysSerID.add(jSysSer.getString(i));
					}
				}
				
				if(jsonObject.has("SystemServiceName")){
					JSONArray jsysSerName = jsonObject.getJSONArray("SystemServiceName");
					System.out.println("Length of SystemServiceName:"+jsysSerName.length()+"\ngetting System ServiceName");			
					for(int i = 0;i < jsysSerName.length(); i++){
						sysSerName.add(jsysSerName.getString(i));
					}
				}
				
				if(jsonObject.has("ProductID")){
					JSONArray jProdID = jsonObject.getJSONArray("ProductID");
					System.out.println("Length of ProductID:"+jProdID.length()+"\ngetting ProductID");			
					for(int i = 0;i < jProdID.length(); i++){
						productID.add(jProdID.getString(i));
					}
				}
				
				if(jsonObject.has("ProductDescription")){
					JSONArray jProdDesc = jsonObject.getJSONArray("ProductDescription");
					System.out.println("Length of ProductDescription:"+jProdDesc.length()+"\ngetting ProductDescription");			
					for(int i = 0;i < jProdDesc.length(); i++){
						productDesc.add(jProdDesc.getString(i));
					}
				}
				
				if(jsonObject.has("BatchID")){
					JSONArray jBatchID = jsonObject.getJSONArray("BatchID");
					System.out.println("length of BatchID:"+jBatchID.length()+"\nGetting BatchID");			
					for(int i = 0;i < jBatchID.length(); i++){
						batchID.add(jBatchID.getString(i));
					}
				}
				
				if(jsonObject.has("MinimumValue")){
					JSONArray jMinVal = jsonObject.getJSONArray("MinimumValue");
					System.out.println("length of MinimumValue:"+jMinVal.length()+"\nGetting MinimumValue");			
					for(int i = 0; i < jMinVal.length(); i++){
						minVal.add(jMinVal.getString(i));
					}
				}
				
                if(jsonObject.has("MaximumValue")){
					JSONArray jMaxVal = jsonObject.getJSONArray("MaximumValue");
					for(int i = 0; i < jMaxVal.length(); i++){
						maxVal.add(jMaxVal.getString(i));
						System.out.println(jMaxVal.getString(i));
					}
				}
				
				if(jsonObject.has("ProductName")){
					JSONArray jProdName = jsonObject.getJSONArray("ProductName");
					System.out.println("length of productID:"+jProdName.length()+"\nGetting product name");			
					for(int i = 0; i < jProdName.length(); i++){
						productName.add(jProdName.getString(i));
					}
				}

				if(jsonObject.has("ProductType")){
					JSONArray pType= jsonObject.getJSONArray("ProductType");
					System.out.println("length of productID:"+pType.length()+"\nGetting product Type");			
					for(int i = 0; i < pType.length(); i++){
						productType.add(pType.getString(i));
					}
				}
				
				if(jsonObject.has("ImageURL")){
					JSONArray pImageURL = jsonObject.getJSONArray("ImageURL");
					System.out.println("length of ImageURL:"+pImageURL.length()+"\nGetting ImageURL");			
					for(int i = 0;i < pImageURL.length(); i++){
						ImageURL.add(pImageURL.getString(i));
					}
				}
				
				
				System.out.println("=================>Printing products");
				System.out.println("Size:"+productID.size());
				// productID.size() sets the product count, so every other array must have at least
				// that many entries. With 3 ids and 2 names, productName.get(2) throws
				// IndexOutOfBoundsException, which this method does not catch.
				for(int i = 0; i <productID.size(); i++){
					System.out.println("SystemServiceID:"+sysSerID.get(i));
					System.out.println("SystemServiceName:"+sysSerName.get(i));
					System.out.println("ID:"+productID.get(i));
					System.out.println("Name:"+productName.get(i));
					System.out.println("Produce Desc:"+productDesc.get(i));
					System.out.println("Type:"+productType.get(i));
					System.out.println("BatchID:"+batchID.get(i));
					System.out.println("Minimum value:"+minVal.get(i));
					System.out.println("Maximum Value:"+maxVal.get(i));
					System.out.println("ImageURL:"+ImageURL.get(i));
					System.out.println("=====================");
				}
				
				list = new ArrayList<Products>();
				System.out.println("=====================>inserting product indb..");
				for(int i=0; i< productID.size();i++){
					Products products = new Products();
					products.setSystemServiceID(sysSerID.get(i));
					products.setSystemServiceName(sysSerName.get(i));
					products.setProductID(productID.get(i));				
					products.setProductName(productName.get(i));
					products.setProductDesc(productDesc.get(i));
			    	products.setProductType(productType.get(i));
			    	products.setBatchID(batchID.get(i));
			    	products.setMinValue(minVal.get(i));
			    	products.setMaxValue(maxVal.get(i));
			    	products.setImageURL(ImageURL.get(i));
					list.add(products);
				}
				
		    	
				return list;
			}else{
				// Reached for any reply whose code or description does not match; the server's own
				// description is shown and null is returned.
				handler.post(new Runnable(){
					public void run(){
						pd.dismiss();
						try {
							Toast.makeText(mContext, jsonObject.getString("ResponseDescription"), Toast.LENGTH_LONG).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				list = null;
			}
		} catch (JSONException e) {
			// Malformed JSON, a missing ResponseCode or ResponseDescription, or a non-array value
			// under a present key all end here.
			handler.post(new Runnable(){
				public void run(){
					pd.dismiss();
					Toast.makeText(mContext, "JSON Exception:\n"+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Returns the raw response body, or null when hashing or the request throws.
	 */
	private String createHttpConn() {
		// checksum = MD5(SHA1("loginId|publickey"))
		checksumString = userInfo.getLoginID()+ "|" + userInfo.getpublickey();
		Log.d("CheckSum","LoginId:"+userInfo.getLoginID());
		String checkSum ,responseString=null;
		try{
			// Example: loginId "u1" and public key "k" give the input "u1|k". That string is
			// hashed with SHA1, and the SHA1 result is hashed again with MD5.
			checkSum = md5generator.MD5(md5generator.SHA1(checksumString));
			System.out.println("Final CheckSum:" + checkSum);
			// The checksum is placed in the path unencoded after AppData.hostURL, giving a path of
			// the form /ProductDetails/LoginId/u1/Checksum/ followed by the hash.
			URL = AppData.hostURL + "/ProductDetails/LoginId/" + userInfo.getLoginID() + "/Checksum/" + checkSum;
			System.out.println("URL:"+URL);
			responseString = httpConn.createHttpConn(URL, mContext);
		}catch(Exception e){
			handler.post(new Runnable(){
				public void run(){
					pd.dismiss();
					Toast.makeText(mContext, mContext.getString(R.string.conn_msg), Toast.LENGTH_LONG).show();
					
				}
				
			});
			e.printStackTrace();
			Log.d("HTTP Conn Error","Exception found in HttpConn in MyProducts");
		}
		return responseString;
	}

	private boolean getProductsFromDB() {
		// Any positive row count counts as available, so this check never triggers a refresh of a
		// table that already has rows.
		return dh.checkProducts() > 0;
	}
	
	

}
