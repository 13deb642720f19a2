/*
 * Lists the poems of one category or one author in a ListView, opens a poem on tap, and offers
 * collect or uncollect on long press. showPoetry loads the list from DataManager once and wires up
 * the adapter and click listeners; later calls return early because the adapter already exists.
 * Collection changes arrive through OnCollectChanged. They are posted to a Handler that holds the
 * view only weakly, so updates run on the thread that called showPoetry. addCollectListener and
 * removeCollectListener register and unregister the view with the application object, and callers
 * must pair them.
 */
package com.hm.poetry.recite.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.hm.poetry.recite.OnCollectChangedListener;
import com.hm.poetry.recite.PoetryActivity;
import com.hm.poetry.recite.PoetryApplication;
import com.hm.poetry.recite.R;
import com.hm.poetry.recite.adpter.PoetryAdapter;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.provider.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PoetryTypeListView extends FrameLayout implements 
                    AdapterView.OnItemClickListener ,OnCollectChangedListener , AdapterView.OnItemLongClickListener
{
	private ListView mListView = null;
	private PoetryTypeData mData = null;
	private boolean mIsAddView = false;
    private PoetryAdapter mPoetryAdapter = null ;
    private PoetryListHandler mHandler = null ;
    private Dialog mContextDlg = null;
    /**
     * 0 lists by category id and 1 by author name. Any other value makes showPoetry return without
     * inflating the layout.
     */
    private int mListType = 0 ;
	public PoetryTypeListView(Context context ,PoetryTypeData data, int listType ) {
		super(context ,null);
		mData = data ;
		mIsAddView = false ;
        mListType = listType ;
	}
	/**
	 * Add a ListView
	 */
	private void addView() {
		if (!mIsAddView) {
			if (mData == null) {
				return ;
			}
			LayoutInflater.from(getContext()).inflate(R.layout.poetrytypelist, this);
			mListView = (ListView)findViewById(R.id.poetrytypelist_listview);
		}
		mIsAddView = true ;
	}
	/**
	 * Show the poetry list of this type
	 */
	public void showPoetry() {
		// A non-null adapter marks the list as already loaded, so repeated calls leave the list
		// untouched.
		if(mData == null || mPoetryAdapter != null){
			return ;
		}
        // Created before the type check. Callbacks that come in before a list exists therefore
        // still reach updateCollect, which ignores them because the adapter is null.
        mHandler = new PoetryListHandler(this);
        ArrayList<BasePoetry> dataList = null;
        // 0: list by category id, 1: list by author name
        if (mListType == 0){
            dataList = DataManager.getInstance(getContext()).getPoetry(mData.id);
        }else if (mListType == 1){
            dataList = DataManager.getInstance(getContext()).getPoetry(mData.name);
        }else {
            return ;
        }
        addView();
        if(mListView != null) {
            mPoetryAdapter = new PoetryAdapter(getContext(),dataList);
            mListView.setAdapter(mPoetryAdapter);
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
        }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        // Stores the adapter's whole list in the application object and passes the tapped position
        // as the "index" extra, so the index refers to that shared list.
        PoetryApplication.getApplication(getContext()).setCurBasePoetryList(mPoetryAdapter.getItems());
        Intent intent = new Intent(getContext(), PoetryActivity.class);
        intent.putExtra("index", position);
        getContext().startActivity(intent);
	}
	@Override
	public void OnCollectChanged(boolean isCollect, int id) {
		if(mHandler !=null){
			// arg1 carries the poem id and arg2 carries the flag as 1 or 0. what 0 selects
			// updateCollect in handleMessage.
			Message msg = new Message();
			msg.what = 0 ;
			msg.arg1 = id ;
			msg.arg2 = isCollect ? 1:0 ;
			mHandler.sendMessage(msg);
		}
	}
	public void addCollectListener(){
		PoetryApplication.getApplication(getContext()).addCollectChangedListener(this);
	}
	public void removeCollectListener(){
		PoetryApplication.getApplication(getContext()).removeCollectChangedListener(this);
	}
    /**
     * Static, so queued messages do not keep the view alive. Once the reference is cleared, a
     * message does nothing.
     */
    private static class PoetryListHandler extends Handler{
        WeakReference<PoetryTypeListView> mViewRef =  null ;
        PoetryListHandler(PoetryTypeListView view){
            mViewRef = new WeakReference<>(view);
        }
        @Override
        public void handleMessage(Message hmsg) {
            PoetryTypeListView view = mViewRef.get();
            if(view != null){
                view.handleMessage(hmsg);
            }
        }
    }
	private void handleMessage(Message msg){
		switch(msg.what){
		case 0:
			updateCollect(msg.arg2==1,msg.arg1);
		}
	}
	/**
	 * Updates only the first item whose id matches, then redraws. An id that is not in this list
	 * changes nothing.
	 */
	private void updateCollect(boolean isCollect , int curId ){
        if (mPoetryAdapter == null) {
            return ;
        }
        ArrayList<BasePoetry> list = mPoetryAdapter.getItems();
        for(int i = 0 ; i < list.size() ;i++){
            BasePoetry curPoetry = list.get(i);
            if(curPoetry.id == curId){
                curPoetry.isCollected = isCollect ;
                mPoetryAdapter.notifyDataSetChanged();
                break ;
            }
        }
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showContextDlg(position);
        return true ;
	}
	/**
	 * Choosing item 0 collects the poem and item 1 uncollects it, through which==0. The dialog is
	 * dismissed after either choice.
	 */
	private void showContextDlg(final int listItem) {
		String[]items={"添加收藏","取消收藏"};
		mContextDlg = new AlertDialog.Builder(getContext())
		.setTitle(null)
		.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					BasePoetry curPoetry = (BasePoetry)mPoetryAdapter.getItem(listItem);
					if(curPoetry != null){
						collectPoetry(curPoetry,which==0);
					}
					mContextDlg.dismiss();
				}
			})
		.create();
		mContextDlg.show();
	}
	/**
	 * Does nothing when the poem is already in the requested state. The application is told of the
	 * change, and the toast naming the poem's title is shown, only when DataManager.updateCollect
	 * returns true.
	 */
	private void collectPoetry(BasePoetry  basePoetry ,boolean isCollected){
		if(basePoetry.isCollected != isCollected){
            DataManager dataManager = DataManager.getInstance(getContext());
            if(dataManager.updateCollect(basePoetry.id,isCollected)) {
                PoetryApplication.getApplication(getContext()).setIsCollectChanged(isCollected,basePoetry.id);
                if(isCollected){
                    Toast.makeText(getContext(), "已收藏\"" + basePoetry.title.data  + "\"。", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), "已取消收藏\"" + basePoetry.title.data + "\"。", Toast.LENGTH_SHORT).show();
                }
			}
		}
	}

}
