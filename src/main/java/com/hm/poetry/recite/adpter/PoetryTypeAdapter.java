/*
 * Adapter for the poetry-type list. Each row shows a type name and its count, plus a detail icon.
 * Tapping the icon reports the adapter and the row position to an optional OnDetailClickListener;
 * with no listener set, the tap does nothing.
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
import com.hm.poetry.recite.data.PoetryTypeData;

import java.util.ArrayList;

/**
 * 诗句类型适配器
 */
public class PoetryTypeAdapter extends BaseAdapter {
	private Context mContext = null; // 上下文环境

	private ArrayList<PoetryTypeData> mDataList = null; // 数据列表

	/**
	 * May stay null; clicks are then ignored.
	 */
	private OnDetailClickListener mListener = null; // 详情点击监听器

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文环境
	 * @param list
	 *            数据列表
	 */
	public PoetryTypeAdapter(Context context, ArrayList<PoetryTypeData> list) {
		mContext = context;
		mDataList = list;
	}

	/**
	 * 设置点击详情监听器
	 * 
	 * @param listener
	 *            点击详情监听器
	 */
	public void setOnDetailClickListener(OnDetailClickListener listener) {
		// Read at click time rather than at bind time, so setting it after rows exist still takes
		// effect without rebinding.
		mListener = listener;
	}

	/**
	 * 获取列表项
	 * 
	 * @return
	 */
	public ArrayList<PoetryTypeData> getItems() {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.poetrytype_item, parent,
					false);
			holder = new ViewHolder();
			holder.mNameTV = (TextView) convertView
					.findViewById(R.id.poetrytype_title_tv);
			holder.mNumTV = (TextView) convertView
					.findViewById(R.id.poetrytype_total_tv);
			holder.mDetailIV = (ImageView) convertView
					.findViewById(R.id.poetrytype_hint_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PoetryTypeData data = mDataList.get(position);
		holder.mNameTV.setText(data.name);
		// String.valueOf is needed because setText(int) would treat the count as a resource id; a
		// count of 42 shows as "42".
		holder.mNumTV.setText(String.valueOf(data.num));
		// The position is stored in the tag so the click handler reports the row the icon is
		// currently bound to, even after recycling.
		holder.mDetailIV.setTag(position);
		// A new listener is attached on every bind, replacing the one from the row's previous use.
		holder.mDetailIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mListener) {
					int item = (Integer) v.getTag();
					mListener.onDetailClick(PoetryTypeAdapter.this, item);
				}
			}
		});

		return convertView;
	}

	/**
	 * 点击详情监听器
	 */
	public interface OnDetailClickListener {
		/**
		 * item is a position into this adapter's list, for example getItems().get(item); the
		 * adapter is passed so the receiver can tell which adapter sent the click.
		 */
		public void onDetailClick(BaseAdapter adapter, int item);
	}

	/**
	 * 视图列表holder
	 */
	private class ViewHolder {
		public TextView mNameTV = null;
		public TextView mNumTV = null;
		public ImageView mDetailIV = null;
	}
}
