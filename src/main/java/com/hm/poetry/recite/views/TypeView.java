/*
 * Shows one poem type. showType inflates the layout once, sets the title from the type name and
 * fills the content from the raw resource given at construction, read as UTF-8 lines. It then sets
 * the number label. Only the first call with type data does this work.
 */
package com.hm.poetry.recite.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.PoetryTypeData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TypeView extends FrameLayout
{

    private TextView mTitleTV;
    private TextView mContentTV;

    private PoetryTypeData mTypeData = null;
    /**
     * Set at the end of showType so later calls skip re-reading the resource, including after a
     * read error.
     */
    private boolean mIsGetContent = false;
    private boolean mIsAddView = false;
    
    private String mNumText = null;
    
    /**
     * Raw resource id of the text shown as the type's content.
     */
    private int mResId = 0;

    public TypeView(Context context, PoetryTypeData typeData, int resId)
    {
        super(context);
        mTypeData = typeData;
        mIsAddView = false;
        mResId = resId;
    }

    private void addView()
    {
        if (mIsAddView == false)
        {
            if (mTypeData == null)
            {
                return;
            }
            LayoutInflater.from(getContext()).inflate(R.layout.typeview, this);
            mTitleTV = (TextView) findViewById(R.id.type_title_tv);
            mContentTV = (TextView) findViewById(R.id.type_content_tv);
        }
        mIsAddView = true;
    }

    /**
     * Requires setNumText beforehand for the number to appear. On an IOException the content text
     * keeps what the layout had, but the view is still marked done and never retries.
     */
    public void showType()
    {
        if (mTypeData != null && mIsGetContent == false)
        {
            addView();
            mTitleTV.setText(mTypeData.name);
            InputStream is = getContext().getResources()
                    .openRawResource(mResId);
            try
            {
                InputStreamReader isr = new InputStreamReader(is, "UTF-8");
                BufferedReader br = new BufferedReader(isr);

                StringBuffer sb = new StringBuffer();
                String line;
                // readLine strips line terminators, so each line, including the last, gets CRLF
                // appended, e.g. "a\nb" gives "a\r\nb\r\n".
                while ((line = br.readLine()) != null)
                {
                    sb.append(line);
                    sb.append("\r\n");
                }

                mContentTV.setText(sb.toString());
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // The finally block closes the stream whether reading succeeded or threw.
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            TextView num_tv = (TextView) findViewById(R.id.type_num);
            if (mNumText != null)
            {
                num_tv.setText(mNumText);
            }
            else
            {
                num_tv.setText("");
            }
            mIsGetContent = true;
        }
    }
    
    public void setNumText(String numtext)
    {
        mNumText = numtext;
    }
}
