/*
 * Builds a view on demand that shows one author's name, that author's paragraphs of text fetched
 * from DataManager by id, and an optional number label. The constructor only stores the author.
 * The layout is inflated on the first showAuthor call, and once content has loaded, further calls
 * do nothing. setNumText has to be called before that successful showAuthor call, because the
 * label is only written then.
 */
package com.hm.poetry.recite.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.provider.DataManager;

import java.util.ArrayList;

public class AuthorView extends FrameLayout {
	//base info
	private PoetryTypeData mBaseAuthor = null;
	//sub views
	private TextView mTitleTV;
	private TextView mContentTV;
	/**
	 * Set only after content was fetched and rendered. A null result from DataManager leaves it
	 * false, so the next showAuthor call tries again.
	 */
	private boolean mIsGetContent = false;
	private boolean mIsAddView = false; 
	private String mNumText = null;

	public AuthorView(Context context , PoetryTypeData baseAuthor ) {
		super(context);
		mBaseAuthor = baseAuthor ;
		mIsAddView = false ;
	}
	/**
	 * Returns before setting the added flag when the author is null, so the TextView fields stay
	 * null in that case.
	 */
	private void addView(){
		if(!mIsAddView) {
            if (mBaseAuthor == null) {
                return;
            }
			LayoutInflater.from(getContext()).inflate(R.layout.authorview, this);
			mTitleTV = (TextView)findViewById(R.id.author_title_tv);
			mContentTV = (TextView)findViewById(R.id.author_content_tv);
		}
		mIsAddView = true ;
	}
	/**
	 * show author's info.
	 */
	public void showAuthor(){
		if (mBaseAuthor == null || mIsGetContent) {
			return ;
		}
		addView();
         DataManager dataManager = DataManager.getInstance(getContext());
		ArrayList<String> content = dataManager.getAuthorContent(mBaseAuthor.id);
		if (content != null) {
			mTitleTV.setText(mBaseAuthor.name);
			boolean isFirst = true ;
			StringBuffer sb = new StringBuffer();
			// Indents each paragraph by four spaces and puts a blank line between paragraphs, e.g.
			// [a, b] becomes "    a\r\n\r\n    b".
			for(String curStr : content) {
				if(isFirst) {
					isFirst = false ;
				}else {
					sb.append("\r\n\r\n");
				}
				sb.append("    ").append(curStr);
			}
			mContentTV.setText(sb.toString());
			TextView numTV =(TextView) findViewById(R.id.author_num);
			if(mNumText != null){
				numTV.setText(mNumText);
			}else{
				numTV.setText("");
			}
			mIsGetContent = true ;
		}
	}
	/**
	 * set the number of this author.
	 */
	public void setNumText(String numText){
		mNumText = numText ;
	}
}
