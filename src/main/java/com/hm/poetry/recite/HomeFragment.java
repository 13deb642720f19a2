/*
 * Shows the poem list in a ListView, filters it by search text on a background task, and sets a
 * poem's collected flag from a long-press dialog. The adapter starts with DataManager's full
 * sub-poetry list and is replaced by each non-empty search result. A tap hands the adapter's
 * current items to the application and opens PoetryActivity at the tapped index. Collect changes
 * that arrive through OnCollectChangedListener become HomeHandler messages and are applied to the
 * matching item of the current adapter. The fragment registers as that listener in
 * onActivityCreated and unregisters in onDestroyView.
 */
package com.hm.poetry.recite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.hm.poetry.recite.adpter.PoetryAdapter;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.provider.DataManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class HomeFragment extends SherlockFragment implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, OnCollectChangedListener, AdapterView.OnItemLongClickListener{
	private ListView mListView = null;
	private PoetryAdapter mPoetryAdapter = null;
	private LinearLayout  mLoadingLL = null;
	private ImageView mFailureFace = null;
	/**
	 * Last query text that started a search; it starts empty, so the first non-empty text differs
	 * from it.
	 */
	private String mKey = "";
	/**
	 * Whether the last finished search returned rows; together with mKey it lets onQueryTextChange
	 * skip queries that only extend a query that found nothing.
	 */
	private boolean mIsLastSucc = true;
	private HomeHandler mHomeHandler = null;
	/**
	 * Kept in a field so the item listener can dismiss the dialog it belongs to.
	 */
	private Dialog mContextDlg = null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		// Views are looked up through the activity, which works because onActivityCreated runs
		// after onCreateView has attached the inflated layout.
		mListView = (ListView)getActivity().findViewById(R.id.home_listview);
		mPoetryAdapter = new PoetryAdapter(getActivity(), DataManager.getInstance(getActivity()).getAllSubPoetry());
		mListView.setAdapter(mPoetryAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mFailureFace = (ImageView)getActivity().findViewById(R.id.home_fail_iv);
		mLoadingLL = (LinearLayout)getActivity().findViewById(R.id.home_loading_ll);
		ProgressBar pb = (ProgressBar)getActivity().findViewById(R.id.home_loading_pb);
		Drawable draw = getResources().getDrawable(R.drawable.progressbar_loading);
		pb.setIndeterminateDrawable(draw);
		pb.setIndeterminate(true);
		mLoadingLL.setVisibility(View.GONE);
		// OnCollectChanged drops events while this handler is still null.
		mHomeHandler = new HomeHandler(this);
		PoetryApplication.getApplication(getActivity()).addCollectChangedListener(this);
		AdViewData.addAdView(R.id.home_adview, getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.homefragment, container, false);
	}
	
	@Override
	public void onDestroyView() {
		// onActivityCreated adds the listener again when the view is rebuilt.
		PoetryApplication.getApplication(getActivity()).removeCollectChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter may hold a search result, so its items are handed over to keep the index
		// valid for the list PoetryActivity uses.
		PoetryApplication.getApplication(getActivity()).setCurBasePoetryList(mPoetryAdapter.getItems());
		Intent intent = new Intent(getActivity(), PoetryActivity.class);
		intent.putExtra("index", position);
		startActivity(intent);
	}
	
	
	//Search...
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		SearchView searchView = new SearchView(getActivity());
		searchView.setQueryHint("输作者、标题、内容");
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				Log.e("jdoe", "onClose");
				return false;
			}
		});
		// The SearchView is the collapsible action view of this menu item; each text change goes
		// to onQueryTextChange.
		menu.add("搜索").setIcon(R.drawable.ic_search).setActionView(searchView).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView's default handling; searching happens on
		// each text change instead.
		return false;
	}

	public boolean onQueryTextChange(String newText) {
	    // Example: a search for "ab" found nothing; "abc" starts with "ab" and is skipped, and
	    // mKey stays "ab"; deleting back to "a" does not start with "ab", so it searches and mKey
	    // becomes "a".
	    if(!mKey.equals(newText)){
	    	if(mIsLastSucc || (!mIsLastSucc && !newText.startsWith(mKey)) ){
		    	mKey = newText;
				search(newText);
	    	}
	    }
		return false;
	}
	
	private void search(String key){
		// Each call starts a new task; tasks already running are not cancelled.
		new SearchAsyncTask(key).execute();
	}
	
	private class SearchAsyncTask extends AsyncTask<Void, Void, ArrayList<BasePoetry>>{

		private String mSearchKey = null;
		public SearchAsyncTask(String key){
			this.mSearchKey = key;
		}
		@Override
		protected ArrayList<BasePoetry> doInBackground(Void... params) {
			DataManager dbMgr = DataManager.getInstance(getActivity());
			return dbMgr.searchPoetry(mSearchKey);
			
		}
		
		@Override
		protected void onPostExecute(ArrayList<BasePoetry> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so searchResult may change views.
			searchResult(result);
		}
	}
	
	/**
	 * A non-empty result replaces the adapter, so later taps and collect updates work on the
	 * search rows. A null or empty result hides the list, shows the failure image and sets
	 * mIsLastSucc to false.
	 */
	private void searchResult(ArrayList<BasePoetry> list){
		if(list != null && list.size() > 0){
			mIsLastSucc = true;
			mPoetryAdapter = new PoetryAdapter(getActivity(), list);
			mListView.setAdapter(mPoetryAdapter);
			mFailureFace.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}else{
			mIsLastSucc = false;
			mListView.setVisibility(View.GONE);
			mFailureFace.setVisibility(View.VISIBLE);
			Toast.makeText(getActivity(), "没有搜索到相应数据。", Toast.LENGTH_SHORT).show();
		}
	}

	//-------------------OnCollectChanged----------
	@Override
	public void OnCollectChanged(boolean isCollected, int id) {
		if(mHomeHandler != null){
			// The change is posted as a message (what 0, id in arg1, 1 or 0 in arg2) so
			// updateCollect runs on the looper of the main thread, where onActivityCreated built
			// the handler.
			Message msg = new Message();
			msg.what = 0;
			msg.arg1 = id;
			msg.arg2 = (isCollected ? 1 : 0);
			mHomeHandler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Static, holding only a weak reference, so queued messages do not keep the fragment alive; a
	 * message that arrives after the fragment is collected is dropped.
	 */
	private static class HomeHandler extends Handler{
		WeakReference<HomeFragment> mFragmentRef = null;
		
		HomeHandler(HomeFragment fragment){
			mFragmentRef = new WeakReference<HomeFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeFragment fragment = mFragmentRef.get();
			if(fragment != null){
				fragment.handleMessage(msg);
			}
		}
		
	}
	
	private void handleMessage(Message msg){
		switch(msg.what){
		case 0://OnCollectIsChanged
			updateCollect(msg.arg2 == 1, msg.arg1);
			break;
		}
	}
	
	/**
	 * Scans the current adapter's items by id, sets the flag on the first match and redraws; an id
	 * not in the shown list is ignored.
	 */
	private void updateCollect(boolean isCollected, int id){
		if(mPoetryAdapter != null){
			ArrayList<BasePoetry> list = mPoetryAdapter.getItems();
			for(int i=0; i<list.size(); i++){
				BasePoetry bp = list.get(i);
				if(bp.id == id){
					bp.isCollected = isCollected;
					mPoetryAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The position is captured here, and the item is looked up again when a dialog entry is
		// picked.
		showContextDlg(position);
		// True reports the long press as handled, so no tap follows it.
		return true;
	}
	
	private void showContextDlg(final int listItem){
		mContextDlg = new AlertDialog.Builder(getActivity()).setTitle(null). 
				setItems(new String[]{"添加收藏","取消收藏"}, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog,int which) {
						BasePoetry poetry = (BasePoetry)mPoetryAdapter.getItem(listItem);
						if(poetry != null){
							collectPoetry(poetry, which == 0);
						}
						mContextDlg.dismiss();
					}
				}).create();
		mContextDlg.show();
	}
	
	private void collectPoetry(BasePoetry poetry, boolean isCollect){
		// A request for the state the poem already has does nothing. The application is told only
		// when DataManager reports success, and the item's own flag is not set here.
		if(poetry.isCollected != isCollect){
			if(DataManager.getInstance(getActivity()).updateCollect(poetry.id,isCollect)){
				PoetryApplication.getApplication(getActivity()).setIsCollectChanged(isCollect, poetry.id);
				if(isCollect){
					Toast.makeText(getActivity(), "已收藏\""+poetry.title.data+"\"。", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "已取消收藏\""+poetry.title.data+"\"。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	
}
