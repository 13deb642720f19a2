/*
 * Builds and fills a lazily built panel for one poem. showPoetry inflates the layout once through
 * addView, loads the full Poetry from DataManager by the BasePoetry id, then fills the title,
 * author, one row per content line, comments, rhyme notes and appreciation. Clicks go through
 * onClick to pinyin resizing, audio play and pause, and collect toggling. Collect toggling writes
 * to the database and mirrors the flag onto both poetry objects. Playback callbacks from the
 * shared AudioMgr come in through OnPlayState and OnPlayingTime. They are posted as messages to a
 * handler that holds this view weakly, and it updates the play button, progress bar and time
 * label.
 */
package com.hm.poetry.recite.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hm.poetry.recite.PoetryApplication;
import com.hm.poetry.recite.R;
import com.hm.poetry.recite.audio.AudioMgr;
import com.hm.poetry.recite.data.BasePoetry;
import com.hm.poetry.recite.data.PinYinData;
import com.hm.poetry.recite.data.Poetry;
import com.hm.poetry.recite.provider.DataManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class PoetryView extends FrameLayout implements View.OnClickListener, AudioMgr.OnPlayStateListener
{
    /**
     * Lets the host react when the free audio quota is used up and reading is not opened; with no
     * listener set, playAudio shows a toast instead.
     */
    public interface OnPlayNeedOpenListener
    {
        void onPlayNeedOpen();
    };

    /**
     * Message codes for the handler; arg1 carries an AudioMgr state for MSG_PLAY_STATE and the
     * elapsed milliseconds for MSG_PLAY_TIME.
     */
    private static final int MSG_PLAY_STATE = 0;
    private static final int MSG_PLAY_TIME = 1;

    /**
     * Inclusive bounds for mPinYinSize; TextView.setTextSize(float) reads the value as sp.
     */
    private static final int PINYIN_FONT_MIN = 10;
    private static final int PINYIN_FONT_MAX = 18;

    private Poetry mPoetry = null;
    private ImageView mPlayIV = null;
    private ImageView mCollectIV = null;
    private TextView mTitleTV = null;
    private TextView mTitlePYTV = null;
    private TextView mAuthorTV = null;
    private TextView mAuthorPYTV = null;
    private TextView mContentTV = null;
    private TextView mCommentTV = null;
    private TextView mRhymeTV = null;
    private TextView mAppreciationTV = null;
    private TextView mCollectTV = null;

    private ImageView mBigIV;
    private ImageView mSmallIV;

    private LinearLayout mContentLL = null;
    private BasePoetry mBasePoetry = null;

    /**
     * Guards addView so the layout is inflated and its listeners are wired only once.
     */
    private boolean mIsAddView = false;
    /**
     * Applied to the number label only inside showPoetry, so it must be set before the first
     * showPoetry call to appear.
     */
    private String mNumText = null;

    private ProgressBar mPB = null;
    private TextView mTimeLongTV = null;

    /**
     * Created in addView when this poem is already playing, or on the first playAudio call; while
     * it is null, the playback callbacks are dropped.
     */
    private ActivtyHandler mHandler = null;
    private AudioMgr mAudioMgr = null;

    /**
     * Derived from the poem id, e.g. id 42 gives "42.dat". It is used as the asset name for the
     * existence probe and compared with AudioMgr's playing file name.
     */
    private String mAudioName = null;
    private PoetryApplication mApp = null;

    private OnPlayNeedOpenListener mNeedOpenListener = null;

    /**
     * Current pinyin size, starting at 13 and kept within PINYIN_FONT_MIN..PINYIN_FONT_MAX by the
     * resize methods.
     */
    private int mPinYinSize;

    /**
     * Inflation and data loading are deferred to showPoetry, so constructing many of these views
     * stays cheap.
     */
    public PoetryView(Context context, BasePoetry basePoetry)
    {
        super(context, null);
        mBasePoetry = basePoetry;
        mIsAddView = false;
        mApp = PoetryApplication.getApplication(context);
        mPinYinSize = 13;
    }

    private void addView()
    {
        if (mIsAddView == false)
        {
            // With no BasePoetry there is no id for the audio name or the data lookup, so nothing
            // is inflated.
            if (mBasePoetry == null)
            {
                return;
            }

            mAudioName = "" + mBasePoetry.id + ".dat";
            mAudioMgr = AudioMgr.getInstance();
            LayoutInflater.from(getContext()).inflate(R.layout.poetryview, this);
            mTitleTV = (TextView) findViewById(R.id.poetry_title_tv);
            mTitlePYTV = (TextView) findViewById(R.id.poetry_title_py_tv);
            mAuthorTV = (TextView) findViewById(R.id.poetry_author_tv);
            mAuthorPYTV = (TextView) findViewById(R.id.poetry_author_pinyin_tv);
            mContentLL = (LinearLayout) findViewById(R.id.poetry_content_ll);
            mContentTV = (TextView) findViewById(R.id.poetry_content_tv);
            mCommentTV = (TextView) findViewById(R.id.poetry_comment_tv);
            mRhymeTV = (TextView) findViewById(R.id.poetry_rhyme_tv);
            mAppreciationTV = (TextView) findViewById(R.id.poetry_appreciation_tv);
            mCollectIV = (ImageView) findViewById(R.id.poetry_collect_iv);
            mCollectIV.setOnClickListener(this);
            mPlayIV = (ImageView) findViewById(R.id.poetry_play_iv);
            mPlayIV.setOnClickListener(this);
            mCollectTV = (TextView) findViewById(R.id.poetry_collect_tv);
            mCollectTV.setOnClickListener(this);
            mPB = (ProgressBar) findViewById(R.id.poetry_playing_pb);
            mTimeLongTV = (TextView) findViewById(R.id.poetry_timelong_tv);

            // The checkbox starts from the application-wide flag; toggling it only changes this
            // view's visibility, not the flag.
            CheckBox pincb = (CheckBox) findViewById(R.id.pin_checkbox);
            pincb.setChecked(PoetryApplication.mIsShowPinYin);
            pincb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    showPinYin(isChecked);
                }
            });

            mBigIV = (ImageView) findViewById(R.id.big_iv);
            mBigIV.setOnClickListener(this);
            mSmallIV = (ImageView) findViewById(R.id.small_iv);
            mSmallIV.setOnClickListener(this);

            showZoomTextIV(PoetryApplication.mIsShowPinYin);

            // Opening the asset only probes whether audio exists for this poem. If open throws, is
            // stays null and the play button is hidden; otherwise the stream is closed at once.
            InputStream is = null;
            try
            {
                is = getContext().getResources().getAssets().open(mAudioName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if (is == null)
            {
                mPlayIV.setVisibility(INVISIBLE);
            }
            else
            {
                mPlayIV.setVisibility(VISIBLE);
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // If the shared AudioMgr is already playing this same file, the view attaches itself
            // as listener and restores the progress bar, elapsed time and pause icon instead of
            // showing the idle state.
            String playingName = mAudioMgr.getPlayingFileName();
            if (playingName != null && playingName.equals(mAudioName)
                    && mAudioMgr.getPlayState() == AudioMgr.STATE_PLAYING)
            {
                mHandler = new ActivtyHandler(this);
                mPB.setVisibility(VISIBLE);
                mTimeLongTV.setVisibility(VISIBLE);
                mAudioMgr.setOnPlayStateListener(this);
                mPB.setMax(mAudioMgr.getTimeLongMS());
                setTimeText(mAudioMgr.getPlayTimeMS());
                mPlayIV.setImageResource(R.drawable.pause_btn_select);
            }
            else
            {
                mPB.setVisibility(INVISIBLE);
                mTimeLongTV.setVisibility(INVISIBLE);
            }
        }
        mIsAddView = true;
    }

    /**
     * The zoom buttons only change pinyin size, so they follow pinyin visibility; INVISIBLE keeps
     * their space in the layout.
     */
    private void showZoomTextIV(boolean show)
    {
        if (show)
        {
            mBigIV.setVisibility(VISIBLE);
            mSmallIV.setVisibility(VISIBLE);
        }
        else
        {
            mBigIV.setVisibility(INVISIBLE);
            mSmallIV.setVisibility(INVISIBLE);
        }
    }

    public void setNumText(String numtext)
    {
        mNumText = numtext;
    }

    /**
     * Pinyin labels use GONE so hidden pinyin frees its space. Every child of mContentLL is cast
     * to PoetryItemView, which holds because addContent is the only code here that adds to it.
     */
    private void showPinYin(boolean show)
    {
        if (show)
        {
            mTitlePYTV.setVisibility(VISIBLE);
            mAuthorPYTV.setVisibility(VISIBLE);
        }
        else
        {
            mTitlePYTV.setVisibility(GONE);
            mAuthorPYTV.setVisibility(GONE);
        }
        showZoomTextIV(show);
        for (int i = 0; i < mContentLL.getChildCount(); i++)
        {
            PoetryItemView view = (PoetryItemView) mContentLL.getChildAt(i);
            view.showPinYin(show);
        }
    }
    
    /**
     * Steps up by one per click, e.g. 13 becomes 14, and stops at 18. The title, the author and
     * every content row get the same size.
     */
    private void bigPinYinTextSize()
    {
        if (mPinYinSize < PINYIN_FONT_MAX)
        {
            mPinYinSize++;
            mTitlePYTV.setTextSize(mPinYinSize);
            mAuthorPYTV.setTextSize(mPinYinSize);
            for (int i = 0; i < mContentLL.getChildCount(); i++)
            {
                PoetryItemView view = (PoetryItemView) mContentLL.getChildAt(i);
                view.setPinYinSize(mPinYinSize);
            }
        }
    }
    
    /**
     * Mirror of bigPinYinTextSize, stepping down by one per click until it reaches 10.
     */
    private void smallPinYinTextSize()
    {
        if (mPinYinSize > PINYIN_FONT_MIN)
        {
            mPinYinSize--;
            mTitlePYTV.setTextSize(mPinYinSize);
            mAuthorPYTV.setTextSize(mPinYinSize);
            for (int i = 0; i < mContentLL.getChildCount(); i++)
            {
                PoetryItemView view = (PoetryItemView) mContentLL.getChildAt(i);
                view.setPinYinSize(mPinYinSize);
            }
        }
    }

    /**
     * Adds one row per PinYinData in contentList order, each starting with the global pinyin
     * visibility.
     */
    private void addContent()
    {
        if (mPoetry != null)
        {
            for (PinYinData data : mPoetry.contentList)
            {
                PoetryItemView view = new PoetryItemView(getContext());
                view.setPinYinData(data, PoetryApplication.mIsShowPinYin);
                mContentLL.addView(view);
            }
        }
    }

    /**
     * Only the first successful call does work: once mPoetry is set, later calls return at once.
     * If getPoetryById returns null, mPoetry stays null and the next call tries the lookup again,
     * while addView's guard prevents a second inflation.
     */
    public void showPoetry()
    {
        if (mBasePoetry != null && mPoetry == null)
        {
            addView();
            mPoetry = DataManager.getInstance(getContext()).getPoetryById(mBasePoetry.id);
            if (mPoetry != null)
            {
                mTitleTV.setText(mPoetry.title.data);
                mAuthorTV.setText(" " + mPoetry.author.data + " ");
                mTitlePYTV.setText(mPoetry.title.pinyin);
                // The parenthesised author pinyin is set only when it is non-empty; otherwise the
                // label keeps the text it had.
                if (!TextUtils.isEmpty(mPoetry.author.pinyin))
                {
                    mAuthorPYTV.setText("(" + mPoetry.author.pinyin + ")");
                }
                if (PoetryApplication.mIsShowPinYin)
                {
                    mTitlePYTV.setVisibility(VISIBLE);
                    mAuthorPYTV.setVisibility(VISIBLE);
                }
                else
                {
                    mTitlePYTV.setVisibility(GONE);
                    mAuthorPYTV.setVisibility(GONE);
                }
                addContent();

                StringBuffer sb = new StringBuffer();

                // Comment lines are joined with CRLF and have no trailing separator, e.g.
                // ["a","b"] gives "a\r\nb"; an empty list gives an empty string.
                boolean isFirst = true;
                sb = new StringBuffer();
                for (String p : mPoetry.commentList)
                {
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        sb.append("\r\n");
                    }
                    sb.append(p);
                }
                mCommentTV.setText(sb.toString());

                // Rhyme notes use the same CRLF join as the comments.
                isFirst = true;
                sb = new StringBuffer();
                for (String p : mPoetry.rhymeList)
                {
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        sb.append("\r\n");
                    }
                    sb.append(p);
                }
                mRhymeTV.setText(sb.toString());

                // Each appreciation paragraph is indented by four spaces, and paragraphs are
                // separated by a blank line, e.g. ["x","y"] gives "    x\r\n\r\n    y".
                isFirst = true;
                sb = new StringBuffer();
                for (String p : mPoetry.appreciationList)
                {
                    if (isFirst)
                    {
                        isFirst = false;
                    }
                    else
                    {
                        sb.append("\r\n\r\n");
                    }
                    sb.append("    ");
                    sb.append(p);
                }
                mAppreciationTV.setText(sb.toString());

                TextView num_tv = (TextView) findViewById(R.id.poetry_num);
                if (mNumText != null)
                {
                    num_tv.setText(mNumText);
                }
                else
                {
                    num_tv.setText("");
                }

                // The collect icon starts from the stored flag so the button offers the opposite
                // action.
                updateCollectIV(mPoetry.isCollected);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The collect icon and its label share one handler, so either toggles the collection
        // state.
        switch (v.getId())
        {
        case R.id.big_iv:
            bigPinYinTextSize();
            break;
        case R.id.small_iv:
            smallPinYinTextSize();
            break;
        case R.id.poetry_play_iv:
            playAudio();
            break;
        case R.id.poetry_collect_iv:
        case R.id.poetry_collect_tv:
            collectPoetry();
            break;
        }
    }

    /**
     * Toggles the collection state in the database. The local flags, the icon and the application
     * notice change only when updateCollect reports success; on failure a toast is shown and
     * nothing else changes. Nothing happens before the poem is loaded.
     */
    public void collectPoetry()
    {
        if (mPoetry != null)
        {
            DataManager dbMgr = DataManager.getInstance(getContext());
            if (mPoetry.isCollected)
            {
                boolean bdel = dbMgr.updateCollect(mPoetry.id, false);
                if (bdel)
                {
                    Toast.makeText(getContext(), "已取消收藏。", Toast.LENGTH_SHORT).show();
                    mPoetry.isCollected = false;
                    // The flag is also written to the BasePoetry so whatever holds that object
                    // sees the new state without reloading.
                    mBasePoetry.isCollected = false;
                    updateCollectIV(mPoetry.isCollected);
                    PoetryApplication.getApplication(getContext()).setIsCollectChanged(false, mPoetry.id);
                }
                else
                {
                    Toast.makeText(getContext(), "取消收藏失败！", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                boolean bins = dbMgr.updateCollect(mPoetry.id, true);
                if (bins)
                {
                    Toast.makeText(getContext(), "收藏成功。", Toast.LENGTH_SHORT).show();
                    mPoetry.isCollected = true;
                    mBasePoetry.isCollected = true;
                    updateCollectIV(mPoetry.isCollected);
                    PoetryApplication.getApplication(getContext()).setIsCollectChanged(true, mPoetry.id);
                }
                else
                {
                    Toast.makeText(getContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * A collected poem shows the uncollect drawable and label, i.e. the button names the action a
     * click will take. The null check skips the update when the layout was never inflated.
     */
    private void updateCollectIV(boolean iscollected)
    {
        if (mCollectIV != null)
        {
            if (iscollected)
            {
                mCollectIV.setImageResource(R.drawable.uncollect_btn_select);
                mCollectTV.setText(R.string.uncollectthepoetry);
            }
            else
            {
                mCollectIV.setImageResource(R.drawable.collect_btn_select);
                mCollectTV.setText(R.string.collectthepoetry);
            }
        }
    }

    /**
     * If AudioMgr's current file is this poem's, the click toggles between pause and replay.
     * Otherwise a new playback starts, gated by the free quota when showAd is set: with freeAudio
     * 3, app audio indexes 0, 1 and 2 are counted up and played. At index 3 or above, reading must
     * be opened; if it is not, the method notifies the listener or shows a toast and returns
     * without playing.
     */
    private void playAudio()
    {
        if (mHandler == null)
        {
            mHandler = new ActivtyHandler(this);
        }
        String playingName = mAudioMgr.getPlayingFileName();
        if (playingName != null && playingName.equals(mAudioName))
        {
            if (mAudioMgr.getPlayState() == AudioMgr.STATE_PLAYING)
            {
                mAudioMgr.pause();
                mPlayIV.setImageResource(R.drawable.play_btn_select);
            }
            else
            {
                mAudioMgr.replay();
                // Re-registers on resume so this view receives the state and time callbacks again.
                mAudioMgr.setOnPlayStateListener(this);
                mPlayIV.setImageResource(R.drawable.pause_btn_select);
            }
        }
        else
        {
            if (PoetryApplication.mConfig.showAd)
            {
                if (mApp.getAudioIndex() < PoetryApplication.mConfig.freeAudio)
                {
                    mApp.addAudioIndex();
                }
                else
                {
                    if (!mApp.isOepnAudio())
                    {
                        if (mNeedOpenListener != null)
                        {
                            mNeedOpenListener.onPlayNeedOpen();
                        }
                        else
                        {
                            Toast.makeText(getContext(), "您还没开通朗读功能，需要100积分。", Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                }
            }

            // The return value is the track length in milliseconds and becomes the progress
            // maximum; zero or less is treated as a failure.
            int timelong = mAudioMgr.playAudio(mAudioName, getContext());
            if (timelong > 0)
            {
                mAudioMgr.setOnPlayStateListener(this);
                mTimeLongTV.setText("00:00");
                mTimeLongTV.setVisibility(VISIBLE);
                mPB.setVisibility(VISIBLE);
                mPB.setMax(timelong);
                mPlayIV.setImageResource(R.drawable.pause_btn_select);
            }
            else
            {
                Toast.makeText(getContext(), "播放失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Converts milliseconds to a mm:ss label and a progress value, e.g. 75500 gives 75 s, then
     * "01:15", with progress 75500. Minutes are not wrapped, so 3600000 shows "60:00".
     */
    private void setTimeText(int timelong)
    {
        int sec = timelong / 1000;
        int min = sec / 60;
        sec = sec % 60;
        mTimeLongTV.setText(String.format("%02d:%02d", min, sec));
        mPB.setProgress(timelong);
    }

    /**
     * Runs on the handler's thread. States other than error and stop leave the button as it is.
     */
    private void handleMessage(Message msg)
    {
        switch (msg.what)
        {
        case MSG_PLAY_STATE:
            if (msg.arg1 == AudioMgr.STATE_ERROR)
            {
                Toast.makeText(getContext(), "播放失败。", Toast.LENGTH_SHORT).show();
                mPlayIV.setImageResource(R.drawable.play_btn_select);
            }
            else if (msg.arg1 == AudioMgr.STATE_STOP)
            {
                mPlayIV.setImageResource(R.drawable.play_btn_select);
            }
            break;
        // Each time tick from AudioMgr advances both the label and the progress bar.
        case MSG_PLAY_TIME:
            setTimeText(msg.arg1);
            break;
        }
    }

    /**
     * Wraps the state in a message so the widgets are updated from the handler's thread; the state
     * is dropped if no handler exists yet.
     */
    @Override
    public void OnPlayState(int what)
    {
        if (mHandler != null)
        {
            Message msg = new Message();
            msg.arg1 = what;
            msg.what = MSG_PLAY_STATE;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void OnPlayingTime(int time)
    {
        if (mHandler != null)
        {
            Message msg = new Message();
            msg.arg1 = time;
            msg.what = MSG_PLAY_TIME;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the view through a WeakReference, so pending messages do not keep a discarded view
     * reachable; messages for a collected view are ignored.
     */
    private static class ActivtyHandler extends Handler
    {
        WeakReference<PoetryView> mPoetryViewRef;

        ActivtyHandler(PoetryView view)
        {
            mPoetryViewRef = new WeakReference<PoetryView>(view);
        }

        @Override
        public void handleMessage(Message msg)
        {
            PoetryView view = mPoetryViewRef.get();
            if (view != null)
            {
                view.handleMessage(msg);
            }
        }
    }

    /**
     * Optional; when unset, playAudio falls back to a toast once the free quota is used up.
     */
    public void setOnPlayNeedOpenListener(OnPlayNeedOpenListener l)
    {
        mNeedOpenListener = l;
    }
}
