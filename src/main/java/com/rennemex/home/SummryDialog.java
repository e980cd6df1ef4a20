/*
 * A dialog with two date pickers for a start date and an end date. Pressing OK formats both dates
 * as yyyy-MM-dd strings, closes the dialog, and opens BusinessSummaryActivity for a result with
 * request code 11, passing the dates as the "startDate" and "endDate" extras. The context given to
 * the constructor must be an Activity, because onClick casts it to one.
 */
package com.rennemex.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.rennemex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SummryDialog extends Dialog implements android.view.View.OnClickListener
{
	Context ctx;
	Button btnOk;
	DatePicker dp_startdate,dp_enddate;
	int startyear, startmonth, startdate,endyear, endmonth, enddate;
	public String startdt,enddt;
	
	public SummryDialog(Context context) 
	{
		super(context);
		ctx=context;
		// The no-title window feature must be requested before setContentView, or the request has
		// no effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.date_layout);
		btnOk=(Button)findViewById(R.id.button1);
		dp_startdate=(DatePicker)findViewById(R.id.datePickerFromDate);
		dp_enddate=(DatePicker)findViewById(R.id.datePickerToDate);
		
		btnOk.setOnClickListener(this);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) 
	{
		if(v==btnOk)
		{
			// The deprecated Date constructor counts years from 1900, hence the subtraction.
			// DatePicker months are already zero-based, as the constructor expects.
			Date s_date=new Date(dp_startdate.getYear()-1900, dp_startdate.getMonth(), dp_startdate.getDayOfMonth());
			Date e_date=new Date(dp_enddate.getYear()-1900, dp_enddate.getMonth(), dp_enddate.getDayOfMonth());
			
			System.out.println("Sdate:"+s_date.toString());
			System.out.println("EDate:"+e_date.toString());
			
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			String sdate=formatter.format(s_date);
			String edate=formatter.format(e_date);
			
			Bundle bundle=new Bundle();
			bundle.putString("startDate", sdate);
			bundle.putString("endDate", edate);
			
			// The dialog is closed first. The cast to Activity throws ClassCastException if ctx is
			// any other kind of Context.
			dismiss();
			((Activity)ctx).startActivityForResult(new Intent(ctx,BusinessSummaryActivity.class)
			.putExtras(bundle),11);
		}
	}
}
