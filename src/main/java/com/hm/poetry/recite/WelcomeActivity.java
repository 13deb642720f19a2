/*
 * Shows the splash screen with the app version and, in the background, fetches an online ad/config
 * string whose parsed flags are resolved against this build's market string and stored in
 * PoetryApplication.mConfig. When the application's isAddPinYin flag is false, NetAsyncTask wipes
 * the database and reloads every poetry type, the authors and the sentences from bundled XML. On
 * success it sets the flag and opens the main screen; on failure it shows an error and stays here.
 * When the flag is already true, a random sentence is shown and a Timer opens the main screen
 * after two seconds, unless onDestroy cancels it first.
 */
package com.hm.poetry.recite;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.hm.gaokao.AppConnect;
import com.hm.poetry.recite.data.AuthorInfo;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.Poetry;
import com.hm.poetry.recite.data.Sentence;
import com.hm.poetry.recite.data.UserConfig;
import com.hm.poetry.recite.provider.DataManager;
import com.hm.poetry.recite.provider.XmlParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

// 开屏欢迎界面
// 首次打开时初始化诗词数据
public class WelcomeActivity extends SherlockActivity {

    // 所有xml文件id标识，顺序与BasePoetry.TYPES对应
    private static final long[] XML_IDS = { R.xml.wuyan_gushi, R.xml.qiyan_gushi,
            R.xml.wuyan_jueju, R.xml.qiyan_jueju, R.xml.wuyan_yuefu, R.xml.qiyan_yuefu,
            R.xml.wuyan_lvshi, R.xml.qiyan_lvshi, R.xml.qita };

    /**
     * Only created on the already-initialised path, so it stays null during a first-run import and
     * onDestroy has to check it.
     */
    private Timer mTimer = null; // 延迟启动主界面的计时器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Runs after requestWindowFeature, because window features must be requested before any
        // content is added to the window.
        setContentView(R.layout.welcome);

        TextView versiontv = (TextView) findViewById(R.id.welcome_version_tv);
        String version = PoetryApplication.getApplication(this)
                .getVersionName();
        // For a version name of "1.2" the label reads "当前版本:V1.2".
        versiontv.setText("当前版本:V" + version);
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar1);
        TextView loadingTV = (TextView) findViewById(R.id.welcome_loading_tv);

        // 查看是否有广告展示
        new ConfigAsyncTask().execute();

        // The flag is set to true only after a fully successful import, so false means either a
        // first run or an earlier failed import; both lead to a full reload.
        if (!PoetryApplication.getApplication(getApplicationContext())
                .isAddPinYin()) {
            Drawable draw = getResources().getDrawable(
                    R.drawable.progressbar_loading);
            pb.setIndeterminateDrawable(draw);
            pb.setIndeterminate(true);
            pb.setVisibility(View.VISIBLE);
            loadingTV.setText("正在初始化数据...");

            // 异步请求插入诗词
            NetAsyncTask task = new NetAsyncTask();
            // On this path the main screen is opened from onPostExecute once the import finishes,
            // not by the two-second timer.
            task.execute();
        } else {
            pb.setVisibility(View.GONE);
            // 加载随机诗词
            Sentence sen = DataManager.getInstance(this).getOneSentence();
            if (null != sen) {
                loadingTV.setText(sen.content);
                TextView fromtv = (TextView) findViewById(R.id.welcome_from_tv);
                fromtv.setText(sen.from);
            } else {
                // With no sentence available the text is cleared, and the source view keeps
                // whatever the layout gives it.
                loadingTV.setText("");
            }

            // 延迟两秒启动主界面
            mTimer = new Timer();
            // The task runs onStartMainUI on the Timer's own thread at an absolute time, now plus
            // 2000 ms.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onStartMainUI();
                }
            }, new Date(System.currentTimeMillis() + 2000l));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Leaving the welcome screen early does not open the main screen after it.
        if (mTimer != null) {
            // Cancelling drops the scheduled task if it has not yet run, so the main screen is not
            // opened after this activity is gone.
            mTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 启动主界面
     */
    public void onStartMainUI() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so Back from the main screen
        // does not return here.
        finish();
    }

    /**
     * 获取广告展示信息并作出相应处理
     * 
     * @param config
     *            广告展示结果
     */
    private void getAdShowResult(UserConfig config) {
        // A null config, from an empty fetch or a failed parse, leaves PoetryApplication.mConfig
        // as it was.
        if (config != null) {
            // The all flag overrides every per-market flag.
            if (config.all) {
                // 任何市场都显示广告
                config.showAd = true;
            } else {
                // The market resource string picks which flag applies. For example, a market whose
                // flag parsed as 0 gets showAd false. A market string matching none of the
                // branches leaves showAd unchanged.
                String market = getString(R.string.market);
                if (market.equals("app360")) {
                    config.showAd = config.app360;
                } else if (market.equals("appChina")) {
                    config.showAd = config.appChina;
                } else if (market.equals("baidu")) {
                    config.showAd = config.baidu;
                } else if (market.equals("eoe")) {
                    config.showAd = config.eoe;
                } else if (market.equals("gfan")) {
                    config.showAd = config.gfan;
                } else if (market.equals("goapk")) {
                    config.showAd = config.goapk;
                } else if (market.equals("hiapk")) {
                    config.showAd = config.hiapk;
                } else if (market.equals("mumayi")) {
                    config.showAd = config.mumayi;
                } else if (market.equals("qq")) {
                    config.showAd = config.qq;
                } else if (market.equals("WAPS")) {
                    config.showAd = config.waps;
                }
            }
            PoetryApplication.mConfig = config;
        }
    }

    class Ad_Show {
        public boolean all;

        public boolean app360;

        public boolean appChina;

        public boolean baidu;

        public boolean eoe;

        public boolean gfan;

        public boolean goapk;

        public boolean hiapk;

        public boolean mumayi;

        public boolean qq;

        public boolean waps;
    }

    /**
     * 配置异步
     */
    private class ConfigAsyncTask extends AsyncTask<Void, Void, UserConfig> {

        @Override
        protected UserConfig doInBackground(Void... params) {
            // 同步获取在线配置，失败时重试一次
            UserConfig userConfig = null;
            String adstr = null;
            // A blocking call, which is why it runs inside doInBackground; a null or empty reply
            // triggers exactly one more attempt.
            adstr = AppConnect.getInstance(WelcomeActivity.this)
                    .getConfig_Sync("info");
            try {
                if (TextUtils.isEmpty(adstr)) {
                    adstr = AppConnect.getInstance(WelcomeActivity.this)
                            .getConfig_Sync("info");
                }
                if (!TextUtils.isEmpty(adstr)) {
                    // If the reply is still empty after the retry, nothing is parsed and null is
                    // returned.
                    userConfig = parseJSON(adstr);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return userConfig;
        }

        @Override
        protected void onPostExecute(UserConfig result) {
            // Runs on the UI thread once doInBackground returns, so the market lookup and the
            // global assignment happen there.
            super.onPostExecute(result);
            // 获取广告展示结果
            getAdShowResult(result);
        }

        /**
         * Expects an object with an "adshow" object of integer flags plus top-level integers
         * "free", "delete_ad" and "open_audio". getInt throws if any key is missing, so one absent
         * key makes the whole result null.
         */
        public UserConfig parseJSON(String adstr) throws JSONException {
            UserConfig admodel = new UserConfig();
            JSONObject jsonObj = new JSONObject(adstr);
            JSONObject adobj = jsonObj.getJSONObject("adshow");
            // A flag of 1 becomes true; 0 or any other integer becomes false.
            admodel.all = (adobj.getInt("all") == 1) ? true : false;
            admodel.app360 = (adobj.getInt("app360") == 1) ? true : false;
            admodel.appChina = (adobj.getInt("appChina") == 1) ? true : false;
            admodel.baidu = (adobj.getInt("baidu") == 1) ? true : false;
            admodel.eoe = (adobj.getInt("eoe") == 1) ? true : false;
            admodel.gfan = (adobj.getInt("gfan") == 1) ? true : false;
            admodel.goapk = (adobj.getInt("goapk") == 1) ? true : false;
            admodel.hiapk = (adobj.getInt("hiapk") == 1) ? true : false;
            admodel.mumayi = (adobj.getInt("mumayi") == 1) ? true : false;

            admodel.qq = (adobj.getInt("qq") == 1) ? true : false;
            admodel.waps = (adobj.getInt("WAPS") == 1) ? true : false;
            // The three top-level numbers are copied unchanged.
            admodel.freeAudio = jsonObj.getInt("free");
            admodel.deleteAdPoint = jsonObj.getInt("delete_ad");
            admodel.openAudioPoint = jsonObj.getInt("open_audio");
            return admodel;
        }
    }

    /**
     * 异步插入诗词
     */
    private class NetAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Every run starts by deleting all data, so a run after a partial failure begins
                // from an empty store.
                DataManager dbMgr = DataManager
                        .getInstance(getApplicationContext());
                // 首先清掉所有数据
                dbMgr.deleteAllData();
                // 插入所有诗词数据
                for (int i = 0; i < BasePoetry.TYPES.length; i++) {
                    // XML_IDS[i] is paired with BasePoetry.TYPES[i] by index, so XML_IDS needs at
                    // least as many entries as TYPES, in the same order.
                    ArrayList<Poetry> list = XmlParser.parseXml(
                            getApplicationContext(), XML_IDS[i]);
                    // The first failed insert stops the import; types inserted before it stay
                    // until the next run deletes them.
                    if (!dbMgr.insertPoetry(list, BasePoetry.TYPES[i])) {
                        return false;
                    }
                }

                // 插入作者信息
                ArrayList<AuthorInfo> authorList = XmlParser
                        .parseAuthorXml(getApplicationContext(),
                                R.xml.authors);
                // A null or empty author list counts as failure, just like a failed insert.
                if (null != authorList && authorList.size() > 0) {
                    if (!dbMgr.insertAuthorInfo(authorList))
                        return false;
                } else
                    return false;

                // 插入唐诗句
                ArrayList<Sentence> sentenceList = XmlParser
                        .parseTangSentence(getApplicationContext());
                if (null != sentenceList && sentenceList.size() > 0) {
                    if (!dbMgr.insertSentence(sentenceList))
                        return false;
                } else
                    return false;
            } catch (XmlPullParserException e) {
                // XML or I/O errors end the import with false; other exception types are not
                // caught here.
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Set only when every step succeeded, so the next launch skips the import and
                // takes the timer path.
                PoetryApplication.getApplication(getApplicationContext())
                        .setIsAddPinYin(true);
                onStartMainUI();
            } else {
                TextView textView = (TextView) findViewById(R.id.welcome_loading_tv);
                // The activity stays on this screen with the error text. The flag is still false,
                // so the next launch runs the whole import again.
                textView.setText("数据初始化失败！");
            }
        }
    }
}
