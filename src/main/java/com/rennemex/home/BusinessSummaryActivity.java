/*
 * Fetches a reseller's balance summary for a date range and shows five labelled amounts in a list.
 * `onCreate` reads the start and end dates from the intent extras, shows a cancelable progress
 * dialog and starts `getSummary` on a new thread. That thread signs the request with a hashed
 * checksum, calls `HttpConn` and parses the JSON reply. Every result, including errors, is posted
 * back to the UI thread through `handler`, which dismisses the dialog and then either fills the
 * list through `InfoAdapter` or shows a toast.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.AppData;
import com.rennemex.HttpConn;
import com.rennemex.MD5Generator;
import com.rennemex.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessSummaryActivity extends  Activity {
    Button btnBack,btnLogout;
    ListView listSummary;
    /**
     * Created when the activity is constructed on the main thread, so `post` runs the given code
     * on the UI thread, where views and the dialog may be touched.
     */
    Handler handler = new Handler();
    ProgressDialog pd=null;
    MD5Generator md5Generator=new MD5Generator();
    HttpConn httpConn = new HttpConn();
    /**
     * `URL` is assigned on the worker thread. `startDate` and `endDate` are set in `onCreate`
     * before the thread starts, so the worker sees them.
     */
    String URL,startDate,endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_list);
        Bundle bundle = getIntent().getExtras();
        // Both dates are used verbatim as strings, both in the checksum input and as path segments
        // of the request URL.
        startDate =bundle.getString("startDate");
        endDate =bundle.getString("endDate");

        System.out.println("Start Date==>"+startDate +"\nEnd date===>"+endDate);

        btnBack =(Button) findViewById(R.id.btnPrevious);
        btnLogout =(Button) findViewById(R.id.btnLogout);
        listSummary =(ListView) findViewById(R.id.list_transactionList);
        TextView tvHeaderName = (TextView) findViewById(R.id.tv_headerText);
        tvHeaderName.setText("Business Summary");

        // The dialog is shown before the worker starts, so each worker branch finds a dialog to
        // dismiss.
        pd=ProgressDialog.show(BusinessSummaryActivity.this, "please wait.", null);

        pd.setCancelable(true);
        pd.setContentView(R.layout.progress);

        // The network call runs on a separate thread instead of blocking `onCreate` on the UI
        // thread.
        new Thread(getSummary).start();

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BusinessSummaryActivity.this.finish();

            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(BusinessSummaryActivity.this)
                        .setTitle("Exit Application")
                        .setMessage("Are you sure you want to Logout?")
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BusinessSummaryActivity.this.setResult(2);
                                BusinessSummaryActivity.this.finish();

                            }

                            public void onClick(View v) {

                            }
                        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                    public void onClick(View v) {

                    }
                }).show();
            }
        });

    }
    //---------------------------------------------------------------------------------------------------//
    //----To get Data from HTTp and set to TextView in List.
    Runnable getSummary  = new Runnable() {
        @Override
        public void run() {
            // Three outcomes are possible: success fills the list, a rejected reply shows the
            // server's description and closes the screen, and any exception shows its message but
            // leaves the screen open.
            try{
                //----Generate Checksum
                String checkSum=md5Generator.MD5(md5Generator.SHA1(AppData.getUserInfo().getLoginID()+"|"+startDate+"|"+endDate+"|"+AppData.getUserInfo().getpublickey()));//loginID|startTime|endTime|publickey

                //----Generale URL.
                URL =AppData.hostURL+"/ResellerBalanceDetail/" +
                        "LoginId/"+AppData.getUserInfo().getLoginID()+
                        "/StartTime/"+startDate+
                        "/EndTime/"+endDate+
                        "/Checksum/"+checkSum;



                // Labels and `values` are matched by index, and `InfoAdapter.getCount` uses the
                // label count, so `values` must hold exactly these five amounts in the same order.
                final String []header = {"Opening Balance","Payment Credits","Sales","Commision","Closing Balance"} ;
                final String []values;
                //----Call HTTP method.
                String response=httpConn.createHttpConn(URL, BusinessSummaryActivity.this);
                System.out.println("Response:"+response);

                // A reply that is not a JSON object throws here and falls through to the outer
                // catch.
                final JSONObject jsonObject = new JSONObject(response);
                // Both the code "000" and the exact description text must match; anything else
                // counts as a rejection.
                if(jsonObject.getString("ResponseCode").equals("000")&&jsonObject.getString("ResponseDescription").equals("Successfull")){
                    // Amounts arrive in hundredths. For example, "123456" parses to 123456.0,
                    // divides to 1234.56 and stays 1234.56 after rounding.
                    double opBal=roundTwoDecimals(Double.parseDouble(jsonObject.getString("OpeningBalance"))/100);
                    double credits=roundTwoDecimals(Double.parseDouble(jsonObject.getString("PaymentCredits"))/100);
                    double sales=roundTwoDecimals(Double.parseDouble(jsonObject.getString("Sales"))/100);
                    double comm=roundTwoDecimals(Double.parseDouble(jsonObject.getString("Commission"))/100);
                    double cloBalance=roundTwoDecimals(Double.parseDouble(jsonObject.getString("ClosingBalance"))/100);

                    // Concatenating a double uses `Double.toString`, so 10.5 shows as "10.5" and a
                    // whole 12 shows as "12.0", not as a fixed two-decimal format.
                    values =new String[]{opBal+"",
                            credits+"",
                            sales+"",
                            comm+"",
                            cloBalance+""};

                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            InfoAdapter adapter = new InfoAdapter(BusinessSummaryActivity.this, header, values);
                            listSummary.setAdapter(adapter);
                            pd.dismiss();
                        }
                    });
                }
                else{
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            pd.dismiss();
                            try {
                                Toast.makeText(BusinessSummaryActivity.this, jsonObject.getString("ResponseDescription"), Toast.LENGTH_LONG).show();
                                // `finish` runs only after a server rejection. If `getString`
                                // throws first, the toast and `finish` are both skipped, but the
                                // dialog is already dismissed.
                                finish();
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                        }
                    });

                }

            }catch(final Exception e){
                // This catches network failures, JSON errors and `NumberFormatException` from
                // unparsable amounts, then reports `e.getMessage()` on the UI thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(BusinessSummaryActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }


        }

    };
    //---------------------------------------------------------------------------------------------------//
    //----Round of value to two decimal places.

    double roundTwoDecimals(double d) {
    	// `Locale.US` forces '.' as the decimal separator, so `Double.valueOf` can parse the
    	// formatted text on devices with a comma locale. "#.##" keeps at most two decimals and
    	// drops trailing zeros; for example, 1234.567 becomes "1234.57" and 10.50 becomes "10.5".
    	DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    	return Double.valueOf(twoDForm.format(d));
    }
    //---------------------------------------------------------------------------------------------------//
    //----View holder class.
    class Viewholder {

        TextView txtHeader, txtValue;
    }

    //---------------------------------------------------------------------------------------------------//
    class InfoAdapter extends BaseAdapter {

        /**
         * Supplies the layout inflater in `getView`; the adapter holds only the label and value
         * arrays besides it.
         */
        Activity context;
        String[] header;
        String[] values;
        public InfoAdapter(Activity context, String[] Header, String[] Values) {

            this.context = context;
            header = Header;
            values = Values;
        }

        @Override
        public int getCount() {

            // The row count comes from `header` alone, so `values` must be at least as long.
            return header.length;


        }

        @Override
        public Object getItem(int position) {

            // Rows carry no item object or ID, so list-level item lookups return null and 0.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater=context.getLayoutInflater();
            Viewholder vHolder = null;
            //----To create a view.

            if (convertView == null  ) {


                // A null `convertView` means no recycled row exists, so one is inflated from
                // `lv_info_row` and its holder is stored in the tag.
                convertView = inflater.inflate(R.layout.lv_info_row, null);
                vHolder = new Viewholder();
                vHolder.txtHeader = (TextView) convertView.findViewById(R.id.txtname);
                vHolder.txtValue = (TextView) convertView.findViewById(R.id.txtvalue);

                convertView.setTag(vHolder);
            }

            else 
                vHolder = (Viewholder) convertView.getTag();

            vHolder.txtHeader.setText(header[position]);
            vHolder.txtValue.setText(values[position]);



            return convertView;
        }
    }


}
