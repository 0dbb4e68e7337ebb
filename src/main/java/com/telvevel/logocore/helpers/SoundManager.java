/*
 * Plays short sounds through one shared SoundPool and loads each resource on demand. A play
 * request for an unknown id starts an asynchronous load and registers a SoundInfo under the
 * resource id. The load-complete callback then marks it loaded and plays it if the request asked
 * for pending playback, while requests for ids still loading neither reload nor play. release
 * stops the tracked streams and frees the pool on a background thread, after which getInstance
 * builds a fresh manager.
 */
package com.telvevel.logocore.helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.telvevel.logocore.models.config.ConfigManager;
import com.telvevel.logocore.utils.LogHelper;
import com.telvevel.logocore.utils.ResourcesHelper;

import com.telvevel.logocore.R;
import app.resources.CrashSafeApplication;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SoundManager {
    public static final String TAG = "g0";
    private static SoundManager instance;
    private SoundPool soundPool;
    private float volume;
    /**
     * Ids whose load has started; entries are never removed, so together with loadedSounds they
     * prevent a second load of the same resource.
     */
    private ArrayList<Integer> loadingSoundIds = new ArrayList<>();
    private ConcurrentHashMap<Integer, SoundInfo> loadedSounds = new ConcurrentHashMap<>();

    /**
     * Per-resource state: loadedId is the SoundPool sample id returned by load, and streamId is
     * the latest stream from play, used by stopSound and release.
     */
    private static class SoundInfo {
        private int soundId;
        private int loadedId;
        private int streamId;
        private boolean playPending;
        private boolean isLoaded;
        private boolean loop;

        public SoundInfo(int soundId, boolean playPending) {
            this.soundId = soundId;
            this.playPending = playPending;
        }

        public SoundInfo(int soundId, boolean playPending, boolean loop){
            this.soundId = soundId;
            this.playPending = playPending;
            this.loop = loop;
        }
    }

    public SoundManager(){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            soundPool = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .build();
        } else {
            soundPool = new SoundPool(5, android.media.AudioManager.STREAM_MUSIC, 5);
        }

        AudioManager audioManager = (AudioManager) CrashSafeApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume is a 0 to 1 fraction of the music stream's volume, read once here; for example, 6
        // of 15 gives 0.4, and later device volume changes are not picked up.
        volume = currentVolume / maxVolume;
    }

    public static SoundManager getInstance(){

        if(instance == null){
            instance = new SoundManager();
        }
        return instance;
    }

    public void playSoundWhenLoaded(int soundId) {
        playLoadedSound(new SoundInfo(soundId, true));
    }

    public void stopSound(int soundId){
        if(loadedSounds.containsKey(soundId)){
            SoundInfo soundInfo = loadedSounds.get(soundId);
            // Only the most recent stream of the sound is stopped, since each play overwrites
            // streamId.
            soundPool.stop(soundInfo.streamId);
        }
    }

    public void playSound(int soundId){
        playLoadedSound(new SoundInfo(soundId, false));
    }

    public void release(){

        for (ConcurrentHashMap.Entry<Integer, SoundInfo> entry: loadedSounds.entrySet())
        {
            SoundInfo soundInfo = entry.getValue();
            soundPool.stop(soundInfo.streamId);
        }

        // Clearing instance lets the next getInstance build a fresh pool.
        new Thread(() -> {
            soundPool.release();
            soundPool = null;
            instance = null;
        }).start();
    }

    private void playLoadedSound(SoundInfo soundInfo){

        // Nothing plays, and nothing is loaded on demand, while AppInfo reports telemetry
        // disabled.
        if (!com.telvevel.logocore.helpers.appinfo.AppInfo.getInstance().isTelemetryEnabled()) {
            return;
        }

        int soundId = soundInfo.soundId;

        if(soundPool == null){
            LogHelper.logErrorMessage(TAG, "SoundPool instance can not be null!");
            return;
        }

        if(loadedSounds.containsKey(soundId)){
            // Play only loaded sounds
            SoundInfo loadedSound = loadedSounds.get(soundId);
            if(loadedSound.isLoaded) {
                // The loop setting comes from this request, not the stored entry: -1 repeats
                // forever and 0 plays once. play returns 0 on failure, in which case streamId
                // keeps the previous stream.
                int streamId = soundPool.play(loadedSound.loadedId, volume, volume, 0, soundInfo.loop ? -1 : 0, 1);
                if(streamId != 0){
                    loadedSound.streamId = streamId;
                }
                LogHelper.logDebug(TAG, "Sound playing: " + ResourcesHelper.getResourceEntryName(soundId));
            } else{
                LogHelper.logErrorMessage(TAG, "Sound loading in progress: " + ResourcesHelper.getResourceEntryName(soundId));
            }
        } else {
            // Sound will be requested to play when has been loaded
            LogHelper.logErrorMessage(TAG, "Sound is not loaded yet: " + ResourcesHelper.getResourceEntryName(soundId));
            // A request from playSound, whose playPending is false, only starts the load; nothing
            // plays until a later call finds the sound loaded.
            loadSound(CrashSafeApplication.getAppContext(), soundInfo);
        }
    }

    public void playLoopingSound(int soundId){
        playLoadedSound(new SoundInfo(soundId, true, true));
    }

    public void loadSound(Context context, SoundInfo soundInfo){
        int soundId = soundInfo.soundId;

        if(!loadedSounds.containsKey(soundId) && !loadingSoundIds.contains(soundId)) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    onSoundLoaded(soundPool, sampleId, status);
                }
            });

            new Thread(() -> {
                // Holding the lock across load and put makes a completion callback that arrives
                // meanwhile wait until the entry with its loadedId is in the map, so its search
                // finds it.
                synchronized (loadedSounds) {
                    int loadedId = soundPool.load(context, soundId, 1);
                    soundInfo.loadedId = loadedId;
                    loadedSounds.put(soundId, soundInfo);
                }
                LogHelper.logDebug(TAG, "Load sound: " + ResourcesHelper.getResourceEntryName(soundId));
            }).start();

            loadingSoundIds.add(soundId);
        }
    }

    private void onSoundLoaded(SoundPool soundPool, int loadedId, int status){

        Integer loadedIdNumber = Integer.valueOf(loadedId);
        synchronized (loadedSounds) {
        if(loadedIdNumber != null) {

            // The callback supplies the sample id, not the resource id, so the entry is found by
            // scanning for a matching loadedId.
            for (ConcurrentHashMap.Entry<Integer, SoundInfo> entry: loadedSounds.entrySet()) {
                SoundInfo soundInfo = entry.getValue();
                if(soundInfo.loadedId == loadedId) {
                    // Set loaded flag
                    soundInfo.isLoaded = true;
                    LogHelper.logDebug(TAG, "Sound loaded: " + ResourcesHelper.getResourceEntryName(soundInfo.soundId));

                    if (soundInfo.playPending) {
                        // Cleared first so that a later callback for the same sample does not play
                        // it again.
                        soundInfo.playPending = false;
                        playLoadedSound(soundInfo);
                    }
                }
            }
        }
        }
    }

    /**
     * Preloads three common sounds, plus two chosen by multiple-choice or letter mode and one more
     * in multiplayer mode, so 5 or 6 loads start without playing anything.
     */
    public void loadDefaultSounds(Context context){
        ArrayList<Integer> soundIds = new ArrayList<>();

        soundIds.add(R.raw.defaultSoundPrimary);
        soundIds.add(R.raw.defaultSoundSecondary);
        soundIds.add(R.raw.defaultSoundTertiary);

        if(ConfigManager.getInstance().isMultipleChoiceMode()){
            soundIds.add(R.raw.multipleChoiceSound);
            soundIds.add(R.raw.multipleChoiceSoundAlt);
        } else {
            soundIds.add(R.raw.letterModeSound);
            soundIds.add(R.raw.letterModeSoundAlt);
        }

        if(ConfigManager.getInstance().isMultiplayerModeActive()){
            soundIds.add(R.raw.multiplayerSound);
        }

        loadSounds(context, soundIds);
    }

    public void loadSounds(Context context, ArrayList<Integer> soundIds){
        for (Integer soundId : soundIds) {
            loadSound(context, new SoundInfo(soundId, false));
        }
    }
}
