/*
 * Plays music through one shared MediaPlayer held by a process-wide singleton, and reports changes
 * of the system volume as a percentage. A play call asks for transient audio focus, prepare resets
 * the player and starts asynchronous preparation in the PREPARE state, and onPrepared starts
 * playback and moves to PLAYING. Every change made through onStateChange is pushed to the
 * registered listeners in order. The completion listener installed by each play call either
 * restarts the same track or advances through the list held in the Music object, so musicListSet
 * must supply that list before playNext runs. pause and stop act only while PLAYING, and release
 * drops both the player and the singleton.
 */
package com.pelrerex.hrbrid.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.pelrerex.hrbrid.common.bean.Music;
import com.pelrerex.hrbrid.topic.bean.req.MusicPlayReqData;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 音乐播放功能类
 */
public final class MusicPlayerService implements MediaPlayer.OnPreparedListener {
    private String TAG = getClass().getSimpleName();

    //是否单曲循环播放
    private boolean isSingle = true;

    /**
     * Cleared by release; getsInstance creates it on demand and keeps the Context passed on that
     * first call.
     */
    private static MusicPlayerService sInstance;

    /**
     * Null after release; only setPlayMode, release and the focus listener check for that.
     */
    private MediaPlayer mMediaPlayer;

    // 当前播放音乐的状态
    private PlayState playState = PlayState.STOP;

    /**
     * Used for assets, the content resolver and the audio service for the whole life of the
     * singleton.
     */
    private Context mContext;

    /**
     * Holds the track list and current index that playNext walks; playNext writes it back through
     * musicListSet.
     */
    private Music music;

    /**
     * Registration order is notification order; addStateChangedListener keeps out null and
     * duplicate entries.
     */
    private final ArrayList<OnStateChangedListener> mListeners = new ArrayList<OnStateChangedListener>();

    // 播放状态
    public static enum PlayState {
        /**
         * The byte codes do not follow declaration order: PREPARE is 3 while PLAYING is 0, so
         * ordinal() and getState() differ.
         */
        PREPARE((byte) 3), // 准备中
        PLAYING((byte) 0), // 播放中
        PAUSE((byte) 1), // 暂停中
        STOP((byte) 2); // 停止中

        private byte state;

        private PlayState(byte s) {
            state = s;
        }

        public byte getState() {
            return state;
        }

        /**
         * Linear search over the four codes; any byte outside 0 to 3 yields null, so callers must
         * handle a missing state.
         */
        public static PlayState value2State(byte value) {
            PlayState[] states = PlayState.values();
            for (PlayState s : states) {
                if (s.state == value) {
                    return s;
                }
            }
            return null;
        }
    }

    public static enum PlayMode {
        ORDER((byte) 0), // 顺序
        LOOP((byte) 1); // 循环

        private byte mode;

        private PlayMode(byte m) {
            mode = m;
        }

        public byte getMode() {
            return mode;
        }

        /**
         * Returns ORDER for 0, LOOP for 1 and null for any other byte.
         */
        public static PlayMode value2Mode(byte value) {
            PlayMode[] modes = PlayMode.values();
            for (PlayMode m : modes) {
                if (m.mode == value) {
                    return m;
                }
            }
            return null;
        }
    }

    public interface OnStateChangedListener {
        public void onStateChanged(PlayState state);
    }

    /**
     * Registers this object as the prepare callback, so every prepareAsync on this player ends in
     * onPrepared.
     */
    private MusicPlayerService(Context context) {
        mContext = context;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the context given on later
     * calls is ignored.
     */
    public static synchronized MusicPlayerService getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MusicPlayerService(context);
        }
        return sInstance;
    }

    public void addStateChangedListener(OnStateChangedListener listener) {
        if (listener != null) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeStateChangedListener(OnStateChangedListener listener) {
        mListeners.remove(listener);
    }

    public Music getMusic() {
        return music;
    }

    /**
     * Stores the flag for the next completion decision and applies looping to the current player
     * at once.
     */
    public void setPlayMode(boolean single) {
        isSingle = single;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(isSingle);
        }
    }

    public void musicListSet(Music music) {
        this.music = music;
    }

    /**
     * Releases the player and gives up the audio focus; the next getsInstance makes a new service.
     */
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        am.abandonAudioFocus(afChangeListener);
        sInstance = null;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as asynchronous preparation finishes, whichever play overload
        // began it.
        mp.start();
        onStateChange(PlayState.PLAYING);
    }

    /**
     * The state is recorded before listeners run, so a listener that calls getPlayState sees the
     * new value.
     */
    private void onStateChange(PlayState state) {
        playState = state;
        for (OnStateChangedListener l : mListeners) {
            if (l != null) {
                l.onStateChanged(state);
            }
        }
    }

    /**
     * 准备音乐播放
     *
     * @param url
     * @return
     */
    private boolean prepare(String url) {
        boolean result = false;
        try {
            // reset runs first, so a failing source still stops whatever was playing; the
            // exception is swallowed and false comes back with the earlier state left in place.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);

            mMediaPlayer.prepareAsync();
            // PREPARE is published only after prepareAsync returned without throwing.
            onStateChange(PlayState.PREPARE);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    public void removeOnCompleteListener() {
        mMediaPlayer.setOnCompletionListener(null);
    }

    public boolean play(AssetFileDescriptor afd) {
        return play(afd, null);
    }

    /**
     * Unlike play(String), this overload requests no audio focus, and a non-null completion
     * listener replaces the default restart-or-next behaviour.
     */
    public boolean play(AssetFileDescriptor afd, final MediaPlayer.OnCompletionListener onCompletionListener) {
        if (afd == null) {
            return false;
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mMediaPlayer.prepareAsync();
            onStateChange(PlayState.PREPARE);
        } catch (Exception e) {
            return false;
        }
        if (onCompletionListener != null) {
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
        } else {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (isSingle) {
                        // Rewinds to 1 ms and restarts the same track instead of advancing.
                        mp.seekTo(1);
                        replay();
                    } else {
                        playNext();
                    }
                }
            });
        }
        return true;
    }


    /**
     * 播放列表里的下一首
     */
    public void playNext() {
        Music music = getMusic();
        // When the list is null or empty nothing happens.
        if (music.getMusicDataList() != null && music.getMusicDataList().size() > 0) {
            int position;
            // Wraps around: with three tracks, index 2 moves to 0 and index 0 moves to 1.
            if (music.getCurrentIndex() >= music.getMusicDataList().size() - 1) {
                position = 0;
                music.setCurrentIndex(position);
            } else {
                position = music.getCurrentIndex() + 1;
                music.setCurrentIndex(position);
            }
            MusicPlayReqData.DataBean dataBean = music.getMusicDataList().get(position);
            String tmpPath = "";
            // Keeps the directory part of the entry url and drops its file name: an url a/b/c.mp3
            // gives a/b, and the file played is the custom root directory for the entry's root
            // type, then a/b, a slash and the entry id. An url without a slash gives an empty
            // directory part.
            int splitIdx = dataBean.getUrl().lastIndexOf("/");
            if (splitIdx != -1) {
                tmpPath = dataBean.getUrl().substring(0, splitIdx);
            }
            String path = FileUtil.getCustomDirStr(dataBean.getRootPathType()) + tmpPath;
            play(path + "/" + dataBean.getId());
            music.setId(dataBean.getId());
            // Saves the byte code of whatever state play left behind, PREPARE when preparation
            // began.
            music.setState(getPlayState().getState());
            music.setMusicDataList(music.getMusicDataList());
            music.setCurrentIndex(position);
            musicListSet(music);
        }
    }

    public void playPre() {
    }

    /**
     * 播放默认闹钟歌曲
     *
     * @throws IOException
     */
    public void playDefaultAlarmMusic() throws IOException {
        // No audio focus is requested here, unlike the sleep-aid track; an IOException from openFd
        // goes to the caller.
        AssetFileDescriptor afd = mContext.getAssets().openFd("default_alarm.mp3");
        play(afd, null);
        afd.close();
    }

    public void playDefaultSleepAidMusic() {
        try {
            // Focus is requested before the asset is opened; without a grant the method returns
            // silently, and any exception is only printed.
            int result = am.requestAudioFocus(afChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // 未获得音频焦点则不播放
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return;
            }
            AssetFileDescriptor afd = mContext.getAssets().openFd("default_sleepaid.mp3");
            LogUtil.log(TAG + " playDefaultSleepAidMusic afd:" + afd);
            play(afd, null);
            afd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 开始播放音乐
     *
     * @param url 音乐路径
     * @return 是否播放成功，目前没有用到
     */
    public boolean play(String url) {
        return play(url, isSingle);
    }

    /**
     * Overwrites the shared isSingle field, so this choice also governs later completions and
     * later play(String) calls.
     */
    public boolean play(String url, boolean isSingle) {
        int result = am.requestAudioFocus(afChangeListener,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // 未获得音频焦点则不播放
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return false;
        }

        this.isSingle = isSingle;
        if (FileUtil.isSDCardAvailable()) {

        }
        // Focus has already been granted here, so an empty url or failed prepare returns false
        // with the focus still held.
        if (TextUtils.isEmpty(url) || !prepare(url)) {
            return false;
        }
        mMediaPlayer.setLooping(this.isSingle);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reads the field rather than the parameter, so a later setPlayMode call changes
                // what happens at completion.
                if (MusicPlayerService.this.isSingle) {
                    LogUtil.e(TAG, "===音乐播放完成重复播放==");
                    mp.seekTo(1);
                    replay();
                } else {
                    LogUtil.e(TAG, "===音乐播放完成，播放下一曲==：");
                    playNext();
                }
            }
        });
        return true;
    }

    /**
     * 重复播放音乐
     *
     * @return 是否播放成功，目前没有用到
     */
    public boolean replay() {
        // Listeners see STOP then PLAYING as the mark of a restart, although the player itself is
        // never stopped.
        onStateChange(PlayState.STOP);
        mMediaPlayer.start();
        onStateChange(PlayState.PLAYING);
        return true;
    }

    /**
     * 暂停播放音乐
     *
     * @return 是否暂停成功
     */
    public boolean pause() {
        boolean result = false;
        // Only the PLAYING state pauses; during PREPARE, PAUSE or STOP this returns false and
        // leaves the player alone.
        if (playState == PlayState.PLAYING) {
            mMediaPlayer.pause();
            onStateChange(PlayState.PAUSE);
            result = true;
        }
        return result;
    }

    /**
     * 停止播放音乐
     *
     * @return 是否成功停止了音乐
     */
    public boolean stop() {
        boolean result = false;
        // Like pause, this acts only in PLAYING, so a track still preparing is not stopped by this
        // call.
        if (playState == PlayState.PLAYING) {
            // Removing the completion listener first keeps a stopped track from triggering replay
            // or playNext.
            removeOnCompleteListener();
            mMediaPlayer.stop();
            am.abandonAudioFocus(afChangeListener);
            onStateChange(PlayState.STOP);

            result = true;
        }
        return result;
    }


    public void setVolume(float volume) {
        mMediaPlayer.setVolume(volume, volume);
    }

    /**
     * 获取当前播放状态
     *
     * @return 当前播放状态
     */
    public PlayState getPlayState() {
        return playState;
    }

    /**
     * 当前是否在播放歌曲
     *
     * @return true-歌曲播放中；false-歌曲暂停或者停止状态中
     */
    public boolean isPlaying() {
        return playState == PlayState.PLAYING;
    }

    /**
     * seek to music position
     */
    public void seekToMusic(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public int getMusicDuration() {
        return mMediaPlayer.getDuration();
    }

    public int getMusicPosition() {
        return mMediaPlayer.getCurrentPosition();
    }


    private AudioManager am;
    /**
     * Pauses on transient loss and stops on permanent loss, but sets playState directly instead of
     * calling onStateChange, so listeners are not told; any other focus change, including regained
     * focus, is ignored.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Lost focus temporarily: pause playback
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                    playState = PlayState.PAUSE;
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Lost focus for an unbounded amount of time: stop playback
                if (mMediaPlayer != null) {
                    mMediaPlayer.stop();
                    playState = PlayState.STOP;
                }
            }
        }
    };

    //获取当前系统的音量并实时监听系统音量的变化 手机系统的音量
    public int getCurrentMusicVolume() {
        //数字公式 = 系统音量* 100/ 系统最大音量
        if (am != null) {
            int streamMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int streamVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Scales to a percentage with integer division: volume 7 out of a maximum of 15 gives
            // 700 / 15 = 46.
            return streamVolume * 100 / streamMaxVolume;
        }
        return 0;
    }

    /**
     * 监听手机系统的音量的
     */
    private SettingsContentObserver mSettingsContentObserver;

    /**
     * Watches all of Settings.System including descendants, so any system setting change triggers
     * a recomputed percentage. Each call makes a new observer and only the latest is kept for
     * unregistering.
     */
    public void registerVolumeChangeReceiver() {
        mSettingsContentObserver = new SettingsContentObserver(new Handler());
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
    }

    public void unregisterVolumeChangeReceiver() {

        if (mSettingsContentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
        }

    }

    private VolumeChangeListener mVolumeChangeListener;

    public class SettingsContentObserver extends ContentObserver {

        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            int volume = getCurrentMusicVolume();
            if (mVolumeChangeListener != null) {
                mVolumeChangeListener.onVolumeChanged(volume);
            }
        }
    }

    /**
     * Only one volume listener is held; a new one replaces the old, and null turns reporting off.
     */
    public void setVolumeChangeListener(VolumeChangeListener listener) {
        this.mVolumeChangeListener = listener;
    }

    public VolumeChangeListener getVolumeChangeListener() {
        return this.mVolumeChangeListener;
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(int volume);
    }


}
