/*
 * Shows one unit of poem text together with its pinyin line in an inflated layout. Callers can
 * fill both lines, hide or show the pinyin, and change the pinyin text size.
 */
package com.hm.poetry.recite.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.PinYinData;

public class PoetryItemView extends LinearLayout {
    //sp's idx
    private static final int SP_IDS[] ={
            R.dimen.sp10 ,
            R.dimen.sp11 ,
            R.dimen.sp12 ,
            R.dimen.sp13 ,
            R.dimen.sp14 ,
            R.dimen.sp15 ,
            R.dimen.sp16 ,
            R.dimen.sp17 ,
            R.dimen.sp18
    };
    private TextView mContentTV , mPinYinTV ;
	public PoetryItemView(Context context) {
		super(context, null);
        LayoutInflater.from(getContext()).inflate(R.layout.poetryitem_view, this);
        mContentTV = (TextView)findViewById(R.id.poetryitem_view_content_tv);
        mPinYinTV = (TextView)findViewById(R.id.poetryitem_view_pinyin_tv);
	}
    /**
     * Fills both lines, then uses pinyinEnable to choose VISIBLE or GONE, so hidden pinyin takes
     * no layout space. A null argument leaves the previous text in place.
     */
    public void setPinYinData(PinYinData pinyinData , boolean pinyinEnable){
        if(mContentTV == null || pinyinData == null){
            return ;
        }
        mContentTV.setText(pinyinData.data);
        mPinYinTV.setText(pinyinData.pinyin);
        if(pinyinEnable){
            mPinYinTV.setVisibility(View.VISIBLE);
        }else{
            mPinYinTV.setVisibility(View.GONE);
        }
    }
    /**
     * Changes visibility only when it differs from the request. A pinyin line that is INVISIBLE is
     * left untouched by both branches.
     */
    public void showPinYin(boolean isShow){
        if(isShow){
            if(mPinYinTV.getVisibility() == View.GONE){
                mPinYinTV.setVisibility(View.VISIBLE);
            }
        }else{
            if(mPinYinTV.getVisibility() == View.VISIBLE){
                mPinYinTV.setVisibility(View.GONE);
            }
        }
    }
    /**
     * setTextSize(float) takes the size in scaled pixels (sp).
     */
    public void setPinYinSize(int fSize){
        mPinYinTV.setTextSize(fSize);
    }
}
