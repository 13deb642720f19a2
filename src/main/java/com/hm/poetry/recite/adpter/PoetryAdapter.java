/*
 * Adapter that binds a list of BasePoetry to rows showing the title, the author with a "作者："
 * prefix, and a collected icon that is visible only when isCollected is true. Rows are recycled
 * through a ViewHolder stored in each view's tag.
 */
package com.hm.poetry.recite.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.BasePoetry;

import java.util.ArrayList;

/**
 * 诗句适配器
 */
public class PoetryAdapter extends BaseAdapter {
	private Context mContext = null; // 上下文环境

	/**
	 * Held by reference and exposed through getItems, so changes made by the caller appear after a
	 * refresh.
	 */
	private ArrayList<BasePoetry> mDataList = null; // 数据列表

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文环境
	 * @param list
	 *            数据列表
	 */
	public PoetryAdapter(Context context, ArrayList<BasePoetry> list) {
		mContext = context;
		mDataList = list;
	}

	/**
	 * 获取列表项
	 * 
	 * @return
	 */
	public ArrayList<BasePoetry> getItems() {
		return mDataList;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows.
		return null != mDataList ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it does not stay fixed to an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled view is supplied; otherwise the cached holder avoids
		// repeated findViewById calls.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.poetry_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.mTitleTV = (TextView) convertView
					.findViewById(R.id.peotry_item_title_tv);
			holder.mAuthorTV = (TextView) convertView
					.findViewById(R.id.peotry_item_author_tv);
			holder.mTagIV = (ImageView) convertView
					.findViewById(R.id.peotry_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BasePoetry data = mDataList.get(position);
		holder.mTitleTV.setText(data.title.data);
		holder.mAuthorTV.setText("作者：" + data.author.data);
		if (data.isCollected) {
			holder.mTagIV.setImageResource(R.drawable.list_collect);
			holder.mTagIV.setVisibility(View.VISIBLE);
		} else {
			// Both the image and the visibility are reset so a recycled row never keeps an icon
			// from an earlier item.
			holder.mTagIV.setImageResource(0);
			holder.mTagIV.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 视图列表holder
	 */
	private class ViewHolder {
		public TextView mTitleTV = null;
		public TextView mAuthorTV = null;
		public ImageView mTagIV = null;
	}
}
