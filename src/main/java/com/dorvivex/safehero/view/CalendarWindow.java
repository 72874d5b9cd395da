/*
 * Pops up a CalendarCard under an anchor view and reports the tapped date. A cell tap sends the
 * date in yyyy-MM-dd form, plus a label from formatCalendar, to the HistoryLocusCallback, then
 * closes the window. showPopupWindow toggles between showing and dismissing.
 */
package com.dorvivex.safehero.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.seltador.etshx2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarWindow extends PopupWindow {

	private CalendarCard mCalendarCard;
	private HistoryLocusCallback historyLocusCallback; 
	public CalendarWindow(Context context) {
		super(context);
	 	mCalendarCard =  new CalendarCard(context);
		setWidth(LayoutParams.MATCH_PARENT);
	    setHeight(LayoutParams.WRAP_CONTENT);
	    setBackgroundDrawable(context.getResources().getDrawable(
	            R.color.white));
	    setContentView(mCalendarCard);
	    setFocusable(true); // 设置能获取焦点
	    setOutsideTouchable(true); // 设置弹出窗体外可点击
	    // The callback must be set before any cell is tapped, because it is called without a null
	    // check. Only enabled cells receive clicks, and those carry a date, so item.getDate() is
	    // set here.
	    mCalendarCard.setOnCellItemClick(new OnCellItemClick() {
			@Override
			public void onCellClick(View v, CardGridItem item) {
				historyLocusCallback.onGetHistoryLocus(new SimpleDateFormat("yyyy-MM-dd").format(item.getDate().getTime()), 
						formatCalendar(item.getDate()));
				dismiss();
			}
		});
	}
	
	
    public void showPopupWindow(View v){
    	  // Calling again while the window is showing closes it, so one button can open and close
    	  // the calendar.
    	  if (!isShowing()) {
              showAsDropDown(v);
          } else {
              dismiss();
          }
    }
    
    public HistoryLocusCallback getHistoryLocusCallback() {
		return historyLocusCallback;
	}
	public void setHistoryLocusCallback(HistoryLocusCallback historyLocusCallback) {
		this.historyLocusCallback = historyLocusCallback;
	}

   /**
    * Returns 今天 for today. Otherwise it returns a weekday name, a space and a zero-padded
    * month-day, e.g. a Wednesday in month 3 on day 5 gives 周三 03-05.
    */
   public String formatCalendar(Calendar cal) {
	   String fomat = "";
	   if(isToday(cal.getTimeInMillis())) {
		   fomat = "今天";
	   }else {
		   int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		   if(Calendar.MONDAY == weekDay) {
			   fomat += "周一 ";
		   }else if(Calendar.TUESDAY == weekDay) {
			   fomat += "周二 ";
		   }else if(Calendar.WEDNESDAY == weekDay) {
			   fomat += "周三 ";
		   }else if(Calendar.THURSDAY == weekDay) {
			   fomat += "周四 ";
		   }else if(Calendar.FRIDAY == weekDay) {
			   fomat += "周五 ";
		   }else if(Calendar.SATURDAY == weekDay) {
			   fomat += "周六 ";
		   }else if(Calendar.SUNDAY == weekDay) {
			   fomat += "周日 ";
		   }
		   
		   int month = cal.get(Calendar.MONTH) + 1;
		   if(month < 10) {
			   fomat += "0";
		   }
		   fomat += month + "-";
		   
		   int day = cal.get(Calendar.DAY_OF_MONTH);
		   if(day < 10) {
			   fomat += "0";
		   }
		   fomat += day;
		   
	   }
	   
	   return fomat;
   }
   
   /**
    * Uses the same test as CalendarCard.isToday: after today's date at 00:00:00 and no later than
    * the next day's date at 00:00:00.
    */
   public boolean isToday(long comparedMillons) {
		Calendar c = Calendar.getInstance();
		
		int y = c.get(Calendar.YEAR);
		int m = c.get(Calendar.MONTH);
		int d = c.get(Calendar.DAY_OF_MONTH);
		
		c.set(y, m, d, 0, 0, 0);
		long currDayMillions = c.getTimeInMillis();
		c.set(y, m, d+1, 0, 0, 0);
		long nexDayMillions = c.getTimeInMillis();
		
		
		return !(comparedMillons > nexDayMillions || comparedMillons <= currDayMillions);
	}

   public  interface HistoryLocusCallback{

	   /**
	    * date is in yyyy-MM-dd form, and label is the text built by formatCalendar.
	    */
	   void onGetHistoryLocus(String date, String label);
	   
   }
}
