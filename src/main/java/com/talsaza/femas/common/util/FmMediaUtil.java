package com.talsaza.femas.common.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public class FmMediaUtil {
    /**
     * Held strongly, so a garbage collection cannot cut a playing sound off or lose the pool's
     * loaded samples. Every use still checks for null and creates a new player if needed.
     */
    private static AtomicReference<MediaPlayer> playerRef;
    private static AtomicReference<SoundPool> soundPoolRef;
    /**
     * Maps an asset name to a sample ID in the current pool. IDs only belong to the pool that
     * returned them, so this map is cleared whenever a new pool is made.
     */
    private static final Map<String, Integer> soundIds = new HashMap<>();
    /**
     * Maps a sample ID that is still loading to its asset name, since the pool's one load listener
     * serves every load.
     */
    private static final Map<Integer, String> loadingNames = new HashMap<>();

    /**
     * 立即取消音频播放
     */
    public static void cancelMediaPlay(){
        if (Objects.isNull(playerRef)) return;
        MediaPlayer mp = playerRef.get();
        if (Objects.isNull(mp)) return;
        // reset after stop puts the player back in the idle state, which playAsset needs before it
        // can call setDataSource again. stop throws in the idle state that a cancel or a failed
        // play leaves, so it is called only while playing.
        if (mp.isPlaying()) mp.stop();
        mp.reset();
    }

    /**
     * 取消震动
     * @param context 上下文环境
     */
    public static void cancelVibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    /**
     * @param context 上下文环境
     * @param name    音频资源名称
     */
    public static void playMediaFile(Context context, String name) {
        playAsset(context, name, false);
    }

    /**
     * @param context 上下文环境
     * @param name    音频资源名称
     */
    public static void playMediaFileWithVibrate(Context context, String name) {
        playAsset(context, name, true);
    }

    /**
     * @param context 上下文环境
     * @param name    音频资源名称
     */
    public static void soundPoolPlay(Context context, String name) {
        if (Objects.isNull(soundPoolRef)) {
            soundPoolRef = new AtomicReference<>(createSoundPool());
            soundIds.clear();
        }

        SoundPool soundPool = soundPoolRef.get();
        if (Objects.isNull(soundPool)) {
            soundPool = createSoundPool();
            soundPoolRef = new AtomicReference<>(soundPool);
            soundIds.clear();

        }

        Integer id = soundIds.get(name);
        if (id != null) {
            soundPool.play(id, 1, 1, 1, 0, 1);
        } else {
            AssetManager assetManager = context.getAssets();
            AssetFileDescriptor descriptor;
            try {
                descriptor = assetManager.openFd("femas/" + name);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            // Loading is asynchronous. The sound plays from onSoundLoaded once loading finishes,
            // not here.
            Integer loadId = soundPool.load(descriptor, 1);
            loadingNames.put(loadId, name);
            // The pool has read from its own copy of the descriptor, so this one can be closed.
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> FmMediaUtil.onSoundLoaded(loadingNames.remove(sampleId), sampleId, pool, sampleId, status));
        }
    }

    /**
     * @param context  上下文环境
     * @param duration 震动时长
     */
    public static void startVibrate(Context context, int duration) {
        cancelVibrate(context);
        // Android reads the pattern as alternating off/on spans, starting with off. Each span is
        // 1000 ms and the length is clamped to 2..120. For example, duration 5 gives off 1s, on
        // 1s, off 1s, on 1s, off 1s. Repeat -1 plays the pattern once.
        long[] times = new long[Math.min(120, Math.max(2, duration))];
        Arrays.fill(times, 1000);
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(times, -1);
    }

    private static SoundPool createSoundPool() {
        SoundPool.Builder builder = new SoundPool.Builder();
        // One stream, so only one sound from this pool plays at a time.
        builder.setMaxStreams(1);
        AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
        // Sounds use the music stream, so the media volume applies to them.
        audioAttributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        builder.setAudioAttributes(audioAttributesBuilder.build());
        return builder.build();
    }

    private static void cancelVibrateOnComplete(Context context, MediaPlayer mp) {
        cancelVibrate(context);
    }

    private static void playAsset(Context context, String name, boolean withVibrate) {
        // Any current sound and vibration are stopped first, so a new call replaces them instead
        // of overlapping them.
        cancelMediaPlay();
        cancelVibrate(context);
        if (Objects.isNull(playerRef)) {
            playerRef = new AtomicReference<>(new MediaPlayer());
        }

        MediaPlayer mp = playerRef.get();
        if (Objects.isNull(mp)) {
            mp = new MediaPlayer();
            playerRef = new AtomicReference<>(mp);
        }

        AssetManager assetManager = context.getAssets();
        try {
            final AssetFileDescriptor descriptor = assetManager.openFd("femas/" + name);
            mp.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            if (withVibrate) {
                // getDuration is in milliseconds, so a 7500 ms clip gives 7 pattern entries. Clips
                // under 2 s still get 2 entries.
                startVibrate(context, mp.getDuration() / 1000);
            }
            // Vibration stops when playback ends, not only when its pattern runs out.
            mp.setOnCompletionListener((MediaPlayer mediaPlayer) -> cancelVibrateOnComplete(context, mediaPlayer));
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, a vibration already started above is stopped too.
            cancelVibrate(context);
        }
    }

    private static void onSoundLoaded(String name, Integer soundId, SoundPool soundPool, int sampleId, int status) {
        // Status 0 means the sample loaded. Only then is its ID cached, so a failed load is tried
        // again by the next call with the same name.
        if (status == 0) {
            soundIds.put(name, soundId);
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
