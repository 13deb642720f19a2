/*
 * Binds a list of Sentence records to rows of sentence_list_item, showing each record's content
 * and source. A row is inflated only when the list passes no convertView. The row's two TextViews
 * are cached in a ViewHolder stored as its tag, so recycled rows skip the view lookups.
 */
package com.hm.poetry.recite.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.Sentence;

import java.util.ArrayList;

/**
 * 名句适配器
 */
public class SentenceAdapter extends BaseAdapter {
	private Context mContext = null; // 上下文环境

	private ArrayList<Sentence> mDataList = null; // 数据列表

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文环境
	 * @param list
	 *            数据列表
	 */
	public SentenceAdapter(Context context, ArrayList<Sentence> list) {
		mContext = context;
		mDataList = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView, which index the list directly, are
		// not reached.
		return null != mDataList ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a record id, so it refers to a different sentence if the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Passing the parent with false takes its layout params without attaching the row,
			// since the list attaches it.
			convertView = inflater.inflate(R.layout.sentence_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.mContentTV = (TextView) convertView
					.findViewById(R.id.sentence_item_content_tv);
			holder.mFromTV = (TextView) convertView
					.findViewById(R.id.sentence_item_from_tv);
			convertView.setTag(holder);
		} else {
			// Only rows inflated here carry a ViewHolder tag, so convertView must come from this
			// adapter.
			holder = (ViewHolder) convertView.getTag();
		}

		Sentence data = mDataList.get(position);
		holder.mContentTV.setText(data.content);
		holder.mFromTV.setText(data.from);
		return convertView;
	}

	/**
	 * 视图列表holder
	 */
	private class ViewHolder {
		public TextView mContentTV = null;
		public TextView mFromTV = null;
	}
}
