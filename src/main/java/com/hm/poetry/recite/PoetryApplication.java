/*
 * Holds app-wide state for the poetry screens. On startup it hands the installed APK path to
 * Audio.open, failing hard if the package cannot be found. It then copies the ad, recitation and
 * pinyin flags from SharedPreferences into static fields. Each setter writes to the PREFS_NAME
 * file with commit(); the three mirrored flags also update their static field, so screens can read
 * them without touching preferences. It also keeps the current poem and type lists handed between
 * screens, and passes collect changes on to registered listeners.
 */
package com.hm.poetry.recite;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PoetryTypeData;
import com.hm.poetry.recite.data.UserConfig;
import com.hm.poetry.recite.jni.Audio;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PoetryApplication extends Application {
	
	public final static String PREFS_NAME = "com.hm.tangpoetry.PrefsFile"; //配置文件名称
	
	public final static String KEY_ISADDPINYIN = "addpinyin"; //是否加上拼音
	
	public final static String KEY_DELETEAD = "deleteAD"; //是否删除广告	

	public final static String KEY_INDEXAUDIO = "firstaudio"; // 第一个音频下标
	
	public final static String KEY_SHOWPINYIN = "showpinyin"; // 是否显示拼音

	public final static String KEY_OPEN = "open"; //是否开通朗诵功能

	public final static String KEY_FIRST = "first"; //是否第一次启动
	
	/**
	 * Read and written as a long counter by getAdTime and setAdTime.
	 */
	public final static String KEY_SHOWADTIME = "nopic"; 
	
	public final static String KEY_SHOWADHINT = "showadhint"; 
	
	public final static String KEY_BOOTTIME = "boottime";
	
	/**
	 * Last known point total: overwritten by point replies and lowered locally when points are
	 * spent.
	 */
	public static int mTotalPoint = 0; // 总积分

	/**
	 * Replaced with a new UserConfig on every onCreate; screens read openAudioPoint and freeAudio
	 * from it.
	 */
	public static UserConfig mConfig = null; // 配置
	
	public static boolean	mIsShowPinYin = true;
	
	public static boolean	mIsDeleteAd = false;
	
	public static boolean mIsOpenAudio = false; // 是否开通朗诵功能

	private ArrayList<BasePoetry> mBasePoetryList = null;
	
	private ArrayList<PoetryTypeData> mPoetryTypeList = null;
	
	/**
	 * A set, so registering the same listener twice still notifies it once.
	 */
	private Set<OnCollectChangedListener> mCollectChangedListeners = null;// 收藏改变事件
	
	public static final int OPEN_POINT = 100;
	
	public static final int AD_POINT = 100;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mConfig = new UserConfig();
		
        // Load the assets.
        PackageManager pm = getPackageManager();
        try {
        	// The package is looked up by a fixed name; if it is not installed under that name,
        	// startup aborts with a RuntimeException.
        	ApplicationInfo appInfo = pm.getApplicationInfo("com.hm.poetry.recite", 0);
        	Audio.open(appInfo.sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        	throw new RuntimeException("Unable to locate assets, aborting...");
        }
        
		mCollectChangedListeners = new HashSet<OnCollectChangedListener>();
		
		// 超过1000时自动删除广告并清零
		if(getAdTime() > 1000){
			// setIsDeleteAd also sets mIsDeleteAd, so both branches leave the static flag current.
			setIsDeleteAd(true);
			setAdTime(0);
		}
		else{
			mIsDeleteAd = isDeleteAd();
		}
		
		mIsOpenAudio = isOepnAudio();
		
		mIsShowPinYin = isShowPinYin();
	}
	
	public static PoetryApplication	getApplication(Context context){
		
		// The cast only succeeds while this class is the process's Application; otherwise it
		// throws ClassCastException.
		return (PoetryApplication)context.getApplicationContext();
	}

	/**
	 * 是否加上拼音
	 */
	public boolean isAddPinYin() {
		// No static mirror, so each call reads preferences afresh; the default is false.
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_ISADDPINYIN, false);
	}

	/**
	 * 是否加上拼音
	 */
	public void setIsAddPinYin(boolean bool) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(KEY_ISADDPINYIN, bool);
		editor.commit();
	}
	
	/**
	 * 是否删除广告
	 */
	public boolean isDeleteAd() {
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_DELETEAD, false);
	}

	/**
	 * 是否删除广告
	 */
	public void setIsDeleteAd(boolean bool) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(KEY_DELETEAD, bool);
		editor.commit();
		
		mIsDeleteAd = bool;
	}
	
	/**
	 * 获取首页音频下标
	 */
	public int getAudioIndex() {
		int index = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(KEY_INDEXAUDIO, 0);
		return index;
	}
	
	/**
	 * 首页音频下标加一
	 */
	public void addAudioIndex() {
		// Read, then rewrite: with no stored value, the first call stores 1.
		int index = getAudioIndex() + 1;
		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(KEY_INDEXAUDIO, index);
		editor.commit();
	}
	
	/**
	 * 是否显示拼音
	 */
	public boolean isShowPinYin() {
		// Defaults to true, the same as the initial value of mIsShowPinYin.
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_SHOWPINYIN, true);
	}

	/**
	 * 是否显示拼音
	 */
	public void setIsShowPinYin(boolean bool) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(KEY_SHOWPINYIN, bool);
		editor.commit();
		mIsShowPinYin = bool;
	}
	
	/**
	 * 是否开通朗诵功能
	 */
	public boolean isOepnAudio() {
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_OPEN, false);
	}

	/**
	 * 是否开通朗诵功能
	 */
	public void setIsOepnAudio(boolean bool) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(KEY_OPEN, bool);
		editor.commit();
		// Updating the mirror lets screens that check mIsOpenAudio see the unlock without
		// rereading preferences.
		mIsOpenAudio = bool;
	}
	
	/**
	 * 获取广告计数
	 */
	private long getAdTime() {
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getLong(KEY_SHOWADTIME, 0);
	}

	/**
	 * 保存广告计数
	 */
	private void setAdTime(long time) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putLong(KEY_SHOWADTIME, time);
		editor.commit();
	}
	
	/**
	 * 获取当前版本名
	 */
	public String getVersionName(){
		
		// Returned unchanged if the package lookup throws.
		String value = "";
		
		try {
			String pkName = this.getApplicationContext().getPackageName();//应用包名  
			
			PackageInfo packageInfo= this.getPackageManager().getPackageInfo(pkName,0);
			value = packageInfo.versionName;//获得应用版本名
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return value;
	}
	
	// 保存当前唐诗列表
	public void setCurBasePoetryList(ArrayList<BasePoetry>		list){
		// Keeps the caller's list reference; PoetryActivity reads it back in onCreate to build its
		// pages.
		mBasePoetryList = list;
	}
	
	// 获取当前唐诗列表
	public ArrayList<BasePoetry> getCurBasePoetryList(){
		return mBasePoetryList;
	}
	
	// 保存当前唐诗体裁列表
	public void setCurPoetryTypeList(ArrayList<PoetryTypeData>		list){
		mPoetryTypeList = list;
	}
	
	// 获取当前唐诗体裁列表
	public ArrayList<PoetryTypeData> getCurPoetryTypeList(){
		return mPoetryTypeList;
	}
	
	public void	setIsCollectChanged(boolean isCollected,int poetryId){
		// The set is iterated directly, so a listener must not add or remove listeners from inside
		// its callback, or a ConcurrentModificationException is thrown.
		for(OnCollectChangedListener listener : mCollectChangedListeners){
			listener.OnCollectChanged(isCollected, poetryId);
		}
	}
	
	public void	addCollectChangedListener(OnCollectChangedListener listener){
		mCollectChangedListeners.add(listener);
	}
	
	public void	removeCollectChangedListener(OnCollectChangedListener listener){
		mCollectChangedListeners.remove(listener);
	}
	
	/**
	 * 是否显示广告提示
	 */
	public boolean isShowAdHint() {
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_SHOWADHINT, true);
	}

	/**
	 * 是否显示广告提示
	 */
	public void setShowAdHint(boolean bool) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean(KEY_SHOWADHINT, bool);
		editor.commit();
	}
	
	/**
	 * 启动次数
	 */
	public int getBootTime() {
		// Defaults to 0 when no count has been saved.
		return this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getInt(KEY_BOOTTIME, 0);
	}

	/**
	 * 启动次数
	 */
	public void setBootTime(int times) {

		SharedPreferences setting = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = setting.edit();
		editor.putInt(KEY_BOOTTIME, times);
		editor.commit();
	}
}
