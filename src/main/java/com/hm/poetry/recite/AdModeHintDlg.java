/*
 * Shows a hint dialog that offers to remove ads once enough points are earned. The constructor
 * inflates the layout, sizes the window, sets a fixed prompt and fills the points line through
 * setPoint. It also wires three controls. The offers button opens the AppConnect offers screen and
 * then closes the dialog. The close image only closes it. The checkbox stores whether the hint
 * should show again. setPoint can be called again later to refresh the points line.
 */
package com.hm.poetry.recite;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.gaokao.AppConnect;

public class AdModeHintDlg extends Dialog {

	/**
	 * 显示积分的textview
	 */
	private TextView mPointTV = null;
	
	public AdModeHintDlg(Activity context, int point) {
		super(context, R.style.style_dialog);
		setContentView(R.layout.admodedlg);
		
		Display d = context.getWindowManager().getDefaultDisplay();
		//设置窗口大小
	    Window window = getWindow();
	    WindowManager.LayoutParams params = window.getAttributes();
	    // The window takes 90% of the display width, truncated to an int; a 720 px screen gives
	    // 648.
	    params.width=(int)(d.getWidth()*0.9);
	    window.setAttributes(params);
	    
		//设置提示文字
	    TextView tv = (TextView)findViewById(R.id.admode_dlg_prompt_tv);
	    tv.setText("亲：想要不再显示广告吗？\n\n下载推荐应用或者团购赚取150积分后可以去掉广告节省流量。\n\n积分可以累积完成。");
	    
	    //设置积分
	    mPointTV = (TextView)findViewById(R.id.admode_dlg_point_tv);
	    // This must follow the mPointTV lookup; otherwise the null check in setPoint skips the
	    // update.
	    setPoint(point);
	    
	    //设置下载推荐应用按钮
	    Button okbtn = (Button)findViewById(R.id.admode_dlg_ok_btn);
	    okbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				AppConnect.getInstance(getContext()).showOffers(getContext());
				dismiss();
			}
		});
	    
	    //设置取消按钮
	    ImageView cancelbtn = (ImageView)findViewById(R.id.admode_dlg_close_iv);
	    cancelbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		});
	    
	    CheckBox cb = (CheckBox)findViewById(R.id.admode_dlg_cb);
	    // The stored flag is the inverse of the box, so ticking it turns the hint off and
	    // unticking turns it back on.
	    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				//记录广告提示的状态
				PoetryApplication.getApplication(getContext()).setShowAdHint(!isChecked);
			}
		});
	}
	
	public void setPoint(int point) {
		
		if(mPointTV != null)
		{
			// temp is the number of points still missing. With AD_POINT at 150 and 40 points, temp
			// is 110 and the "still need" text shows. At or above AD_POINT, temp is zero or less
			// and the thank-you text shows instead.
			int temp = PoetryApplication.AD_POINT - point;
			if(temp > 0)
			{
				mPointTV.setText("当前积分:" + point + " 还差" + temp + "积分去掉广告。");
			}
			else 
			{
				mPointTV.setText("当前积分:" + point + " 谢谢您的支持，重新启动将不再显示广告。");
				
			}
	
		}
	}
}
