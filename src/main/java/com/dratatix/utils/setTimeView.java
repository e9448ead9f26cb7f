/*
 * Lays out an editable screen-saver delay number, with a subtract and an add button that step it
 * by one. init must run first, since it sets the activity and every child view, and it loads the
 * value stored under "screen_saver_key" in the "screen_saver_name" preferences. saveData checks
 * the text, writes it back, then passes the number to the activity's setScreenDelay.
 */
package com.dratatix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.YuHeRadio.R;
import com.dratatix.YuHeRadio.play.YuHeRadioMain;

public class setTimeView extends LinearLayout implements  View.OnClickListener{
	private YuHeRadioMain activity;
	private TextView buttonSubtract,buttonAdd;
	private EditText editTime;

	public setTimeView(Context context) {
		super(context);
	}

	public setTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public setTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	/**
	 * Call this after the children are inflated, since findViewById looks them up by id here. A
	 * stored value is shown only when Tools.toInt of it is not negative; a stored "-5" or no
	 * stored value shows "30".
	 */
	public void init(YuHeRadioMain activity){
		this.activity = activity;
		buttonSubtract = (TextView) findViewById(R.id.button_subtract);
		buttonAdd = (TextView) findViewById(R.id.button_add);
		editTime = (EditText) findViewById(R.id.edit_time);
		buttonSubtract.setOnClickListener(this);
		buttonAdd.setOnClickListener(this);
		
		String data = activity.getSharedPreferences("screen_saver_name", Context.MODE_PRIVATE).getString("screen_saver_key", "");
		if(!data.isEmpty()){
			if(Tools.toInt(data) >= 0){
				editTime.setText(data);
			}else{
				editTime.setText("30");
			}
		}else{
			editTime.setText("30");
		}
		editTime.setSelection(editTime.getText().length());//光标移动到最后一个字符的后面。  
	}
	
	/**
	 * Empty or negative input only shows a toast and stores nothing; " 45 " is trimmed to "45",
	 * stored, and setScreenDelay(45) is called.
	 */
	public void saveData(){
		String data = editTime.getText().toString().trim();
		if(data.isEmpty()){
			Toast.makeText(activity, "输入内容不能为空!", Toast.LENGTH_SHORT).show();
        }else if(Tools.toInt(data) < 0){
        	Toast.makeText(activity, "数据格式有误!", Toast.LENGTH_SHORT).show();
        }else{
    		SharedPreferences screenSaver = activity.getSharedPreferences("screen_saver_name", Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = screenSaver.edit();
    		editor.putString("screen_saver_key", data);
    		// The check flag is set to true on every successful save.
    		editor.putBoolean("screen_saver_check", true);
    		// commit writes synchronously, so the value is stored before setScreenDelay runs.
    		editor.commit();//提交
    		activity.setScreenDelay(Tools.toInt(data));
        }
	}
	
	/**
	 * flag true adds one; flag false subtracts one but never below zero, so 5 becomes 4 and 0
	 * stays 0. A negative parse shows a toast and leaves the text as it was.
	 */
	private void addSubtract(boolean flag){
		String data = editTime.getText().toString();
		int value = Tools.toInt(data);
		if(value < 0){
			Toast.makeText(activity, "数据格式有误!", Toast.LENGTH_SHORT).show();
		}else{
			if(flag){
				value ++;
			}else{
				if(value > 0){
					value --;
				}
			}
			editTime.setText(value+"");
			editTime.setSelection(editTime.getText().length());
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons registered in init reach this method.
		switch (v.getId()) {
		case R.id.button_subtract:
			addSubtract(false);
			break;
		case R.id.button_add:
			addSubtract(true);
			break;
		}		
	}
}
