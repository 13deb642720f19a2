/*
 * Adapter for collected poetry. Each row shows the title, the author with a "作者：" prefix, a
 * collected icon, and a checkbox that can be shown for multi-select. Checking or unchecking a row
 * writes isSelected back to that item and adjusts a running selected count that callers read
 * through getSelectNum.
 */
package com.hm.poetry.recite.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hm.poetry.recite.R;
import com.hm.poetry.recite.data.BasePoetry;

import java.util.ArrayList;

/**
 * 收藏诗句适配器
 */
public class CollectPoetryAdapter extends BaseAdapter {
	private Context mContext = null; // 上下文环境
	/**
	 * Held by reference; getItems returns this same list, so changes made by the caller show on
	 * the next refresh.
	 */
	private ArrayList<CollectPoetry> mDataList = null; // 数据列表
	private boolean mIsShowCheckBox = false; // 是否显示checkbox
	/**
	 * Changed only by the checkbox listener, by +1 on check and -1 on uncheck. Checking rows 0 and
	 * 2 gives 2; unchecking row 0 then gives 1.
	 */
	private int mSelectNum = 0; // 选中个数

	/**
	 * Pairs a poetry item with its selection state, so the checked state survives row recycling.
	 */
	public static class CollectPoetry {
		public BasePoetry poetry;
		public boolean isSelected = false;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文环境
	 * @param list
	 *            数据列表
	 */
	public CollectPoetryAdapter(Context context, ArrayList<CollectPoetry> list) {
		mContext = context;
		mDataList = list;
		mIsShowCheckBox = false;
	}

	/**
	 * 获取列表项
	 * 
	 * @return
	 */
	public ArrayList<CollectPoetry> getItems() {
		return mDataList;
	}

	/**
	 * 获取选中诗句个数
	 * 
	 * @return
	 */
	public int getSelectNum() {
		return mSelectNum;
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
		return position;
	}

	/**
	 * 设置是否显示checkbox
	 * 
	 * @param isShow
	 */
	public void setShowCheckBox(boolean isShow) {
		// Only stores the flag; getView reads it, so the change appears on rows bound after this
		// call.
		mIsShowCheckBox = isShow;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when there is no recycled view, and caches the child views in the tag for
		// later reuse.
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.collect_poetry_list_item,
					parent, false);
			holder = new ViewHolder();
			holder.mTitleTV = (TextView) convertView
					.findViewById(R.id.collect_item_title_tv);
			holder.mAuthorTV = (TextView) convertView
					.findViewById(R.id.collect_item_author_tv);
			holder.mTagIV = (ImageView) convertView
					.findViewById(R.id.collect_item_iv);
			holder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.collect_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CollectPoetry data = mDataList.get(position);
		holder.mTitleTV.setText(data.poetry.title.data);
		holder.mAuthorTV.setText("作者：" + data.poetry.author.data);
		if (data.poetry.isCollected) {
			holder.mTagIV.setImageResource(R.drawable.list_collect);
			holder.mTagIV.setVisibility(View.VISIBLE);
		} else {
			// Clearing the image stops a recycled row from keeping a stale collected icon.
			holder.mTagIV.setImageResource(0);
			holder.mTagIV.setVisibility(View.GONE);
		}

		holder.mCheckBox.setVisibility(mIsShowCheckBox ? View.VISIBLE
				: View.GONE);
		// The listener reads the position from the tag, so a recycled checkbox always refers to
		// the row it is currently bound to.
		holder.mCheckBox.setTag(position);
		// 复用视图时先移除旧监听器，避免恢复选中状态时误改选中个数
		holder.mCheckBox.setOnCheckedChangeListener(null);
		holder.mCheckBox.setChecked(data.isSelected);
		holder.mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Integer pos = (Integer) buttonView.getTag();
						// Guards against a position beyond the current list size.
						if (pos < mDataList.size()) {
							CollectPoetry item = mDataList.get(pos);
							item.isSelected = isChecked;
							if (isChecked) {
								mSelectNum++;
							} else {
								mSelectNum--;
							}
						}
					}
				});
		return convertView;
	}

	/**
	 * 视图列表holder
	 */
	private class ViewHolder {
		public TextView mTitleTV = null;
		public TextView mAuthorTV = null;
		public ImageView mTagIV = null;
		public CheckBox mCheckBox = null;
	}
}
