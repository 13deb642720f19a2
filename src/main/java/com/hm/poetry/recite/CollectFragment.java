/*
 * Lists the user's collected poems from DataManager and reloads them whenever the application
 * reports a collect change. Those change callbacks are posted through a Handler that holds the
 * fragment weakly, and each one starts UpdateAsyncTask, which rebuilds the adapter. Batch removal
 * uses an action mode with checkboxes and runs in DeleteAsyncTask behind a modal progress dialog.
 * The change listener is detached while that task runs. Single removal comes from a long-press
 * dialog and runs directly on the main thread.
 */
package com.hm.poetry.recite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.hm.poetry.recite.adpter.CollectPoetryAdapter;
import com.hm.poetry.recite.adpter.CollectPoetryAdapter.CollectPoetry;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.provider.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CollectFragment extends SherlockFragment implements
		AdapterView.OnItemClickListener, OnCollectChangedListener, AdapterView.OnItemLongClickListener {

	private ListView mListView = null;
	private CollectPoetryAdapter mPoetryAdapter = null;
	private ProgressDialog mProgressDialog = null;
	private ActionMode mMode = null;
	private ArrayList<BasePoetry> mPoetryList = null; //不要进行修改，否则其他的类也会修改
	private CollectHandler mCollectHandler = null;
	private Dialog mContextDlg = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		setHasOptionsMenu(true);
		
		// The Handler is created on the main thread, so its messages are handled there.
		mCollectHandler = new CollectHandler(this);
		mListView = (ListView) getActivity().findViewById(R.id.collect_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		
		// This list is handed to the application on item click, so PoetryActivity's index matches
		// the list position.
		mPoetryList = DataManager.getInstance().getCollectPoetry();
		
		// This registration is paired with the removal in onDestroyView.
		PoetryApplication.getApplication(getActivity()).addCollectChangedListener(this);
		
		setData();
		
		//添加广告
		AdViewData.addAdView(R.id.collect_adview, getActivity());
	}
	
	/**
	 * Builds a new adapter each call, with every item unselected. A null or empty list shows the
	 * empty-state view over an empty adapter.
	 */
	private void setData() {

		LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.collect_null_ll);
		if(mPoetryList != null && mPoetryList.size() > 0)
		{
			ArrayList<CollectPoetry> collectList = new ArrayList<CollectPoetry>();
			CollectPoetry collect = null;
			for(BasePoetry poetry: mPoetryList)
			{
				collect = new CollectPoetry();
				collect.poetry = poetry;
				collect.isSelected = false;
				collectList.add(collect);
			}
			
			mPoetryAdapter = new CollectPoetryAdapter(getActivity(), collectList);
			mListView.setAdapter(mPoetryAdapter);
			
			ll.setVisibility(View.GONE);
		}
		else 
		{
			mPoetryAdapter = new CollectPoetryAdapter(getActivity(), new ArrayList<CollectPoetry>());
			mListView.setAdapter(mPoetryAdapter);
			ll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroyView() {
		
		// onActivityCreated adds the listener again when the view is rebuilt.
		PoetryApplication.getApplication(getActivity()).removeCollectChangedListener(this);
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the view itself.
		return inflater.inflate(R.layout.collectfragment, container, false);
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		int i = 0;
		// The id 0 given here is the value matched by case 0 in onOptionsItemSelected.
		menu.add(Menu.NONE, i++, Menu.NONE, "删除").setIcon(R.drawable.ic_delete)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			((SherlockFragmentActivity)getActivity()).startActionMode(new AnActionModeOfEpicProportions());
			if(mPoetryAdapter != null)
			{
				mPoetryAdapter.setShowCheckBox(true);
				mPoetryAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}

		// The result comes from super even when item 0 was handled here.
		return super.onOptionsItemSelected(item);
	}
	
	private final class AnActionModeOfEpicProportions implements
			ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			// This item is added without an id, but onActionItemClicked treats every id as delete.
			menu.add("删除")
					.setIcon(R.drawable.ic_delete)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false means the action menu needs no refresh.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			switch (item.getItemId()) {

			case 0:
			default:
				deleteItem(mode);

				break;
			}

			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			if(mPoetryAdapter != null)
			{
				mPoetryAdapter.setShowCheckBox(false);
				mPoetryAdapter.notifyDataSetChanged();
			}

		}
	}
	
	private void deleteItem(ActionMode mode) {
		
		// The mode is kept so that onDeleteResult can close it once the task finishes.
		mMode = mode;
		if(mPoetryAdapter != null)
		{
			int num = mPoetryAdapter.getSelectNum();
			if(num > 0)
			{
				// While the progress dialog shows, another tap does not start a second task.
				if(mProgressDialog == null || !mProgressDialog.isShowing()) {
					
					//移除收藏状态更改监听
					PoetryApplication.getApplication(getActivity()).removeCollectChangedListener(this);
					
					// The last two arguments make the dialog indeterminate and not cancelable, so
					// it stays up until onDeleteResult dismisses it.
					mProgressDialog = ProgressDialog.show(getActivity(), null,
							"正在取消收藏...", false, false);
					DeleteAsyncTask deleteTask = new DeleteAsyncTask(mPoetryAdapter.getItems());
					deleteTask.execute();
				}
			}
			else 
			{
				Toast.makeText(getActivity(), "请选择要取消收藏的项！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Runs on the main thread from onPostExecute. The UI is reset whatever the result, the
	 * collection is reloaded and the change listener is reattached.
	 */
	private void onDeleteResult(boolean result)
	{
		if(mPoetryAdapter != null)
		{
			mPoetryAdapter.setShowCheckBox(false);
			mPoetryAdapter.notifyDataSetChanged();
		}
		
		if (mMode != null) {

			mMode.finish();
		}
		
		if (mProgressDialog != null && mProgressDialog.isShowing()) {

			mProgressDialog.dismiss();
		}
		
		// The removal works on a copy, so the reload shows what is left, or the empty-state view.
		new UpdateAsyncTask().execute();
		
		//收藏状态更改监听
		PoetryApplication.getApplication(getActivity()).addCollectChangedListener(this);
		
		if(!result)
		{
			Toast.makeText(getActivity(), "取消收藏失败！", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		PoetryApplication.getApplication(getActivity()).setCurBasePoetryList(mPoetryList);
		
		Intent intent = new Intent(getActivity(), PoetryActivity.class);
		intent.putExtra("index", position);
		startActivity(intent);
	}
	
	private class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private ArrayList<CollectPoetry> mCollectList = null;
		
		public DeleteAsyncTask(ArrayList<CollectPoetry> poetryList) {
			// A copy, so the list the screen shows is not changed off the main thread.
			mCollectList = new ArrayList<CollectPoetry>(poetryList);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			DataManager dbMgr = DataManager.getInstance(getActivity());
			CollectPoetry collect = null;
			// When a removal succeeds, its entry is dropped and i steps back, so the element that
			// shifts into slot i is still checked. With [A selected, B selected], A is removed, i
			// goes from 0 to -1 and back to 0, and B is checked next. The first database failure
			// returns false, and the rows already updated stay updated.
			for(int i = 0; i < mCollectList.size(); i++)
			{
				collect = mCollectList.get(i);
				if(collect.isSelected)
				{
					if(!dbMgr.updateCollect(collect.poetry.id, false))
					{
						return false;
					}
					else 
					{
						mCollectList.remove(i);
						i--;
					}
				}
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);

			// onPostExecute runs on the main thread, so onDeleteResult can touch views.
			onDeleteResult(result);
		}
	}
	
	@Override
	public void OnCollectChanged(boolean collected, int id) {
		
		if(mCollectHandler != null)
		{
			// The message packs the poem id into arg1 and the collected flag into arg2 as 1 or 0.
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = id;
			msg.arg2 = collected? 1: 0;
			mCollectHandler.sendMessage(msg);
		}
	}
	
	private void handleMessage(Message msg) {
		
		switch(msg.what)
		{
		case 0:
		{
			boolean isCollected = false;
			
			// Any arg2 other than 1 is read as not collected.
			if(msg.arg2 == 1)
			{
				isCollected = true;
			}
			updateCollect(isCollected, msg.arg1);
			break;
		}
		}
	}
	
	private void updateCollect(boolean isCollected, int id) {
		
		// Both arguments are ignored here; any change reloads the whole collection.
		new UpdateAsyncTask().execute();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returning true consumes the long press, so no item click follows it.
		showContextDlg(position);
		return true;
	}
	
	private void showContextDlg(final int listItem) {
		
		mContextDlg = new AlertDialog.Builder(getActivity())
        	.setTitle(null)
        	.setItems(new String[] {"取消收藏"}, 
        			new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// The position is the one captured at long-press time.
						CollectPoetry collect = (CollectPoetry) mPoetryAdapter.getItem(listItem);
						if(collect != null)
						{
							RemoveCollectPoetry(collect);
						}
						
						mContextDlg.dismiss();
					}
				})
			.create();

		mContextDlg.show();
	}
	
	private void RemoveCollectPoetry(CollectPoetry collect) {
		
		DataManager dbMgr = DataManager.getInstance(getActivity());
		// This runs on the main thread and then reports the change to the application. On failure,
		// no message is shown.
		if(dbMgr.updateCollect(collect.poetry.id, false))
		{
			PoetryApplication.getApplication(getActivity())
				.setIsCollectChanged(false, collect.poetry.id);
			
			Toast.makeText(getActivity(), "已取消收藏\"" + 
					collect.poetry.title.data + "\"。", Toast.LENGTH_SHORT).show();
		}
	}
	
	private static class CollectHandler extends Handler
	{
		//以弱引用持有Fragment
		WeakReference<CollectFragment> mFragmentRef = null;  
		
		CollectHandler(CollectFragment fragment) {
			mFragmentRef = new WeakReference<CollectFragment>(fragment);  
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			// The message is dropped once the fragment has been garbage collected.
			CollectFragment fragment = mFragmentRef.get();  
			if (fragment != null)  
			{  
				fragment.handleMessage(msg);
			}  
		}
	}
	
	private class UpdateAsyncTask extends AsyncTask<Void, Void, ArrayList<BasePoetry>> {
		
	    @Override
	    protected ArrayList<BasePoetry> doInBackground(Void... params)
	    {
	    	DataManager dbMgr = DataManager.getInstance(getActivity());
	    	return dbMgr.getCollectPoetry();
	    }

	    @Override
	    protected void onPostExecute(ArrayList<BasePoetry> result) 
	    {
	        super.onPostExecute(result);
	        
	        // A null result keeps the previous list, but the adapter is still rebuilt from it.
	        if(result != null)
	        {
	        	CollectFragment.this.mPoetryList = result;
	        }
	        
	        setData(); //更新收藏列表
	    }
	}
}
