/*
 * Plays one sound resource at a time through a single shared MediaPlayer and remembers the current
 * and the previous sound number. An unforced start plays only when no sound is current, while a
 * forced start replaces whatever is playing. release frees the player and marks no sound as
 * current. All state is static and shared by every caller.
 */
package mobi.ixvolio.thachdau.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import mobi.ixvolio.thachdau.R;

public class SubMusicManager {
    private static final String TAG = "MusicManager";
    /**
     * Passing -1 to start replays the sound stored in previousMusic.
     */
    public static final int MUSIC_PREVIOUS = -1;
    public static final int MUSIC_YOU_WIN = 2;
    public static final int MUSIC_YOU_LOSE = 3;
    public static final int MUSIC_TIE = 4;
    public static final int MUSIC_5_SECONDS_LEFT = 5;
    public static final int MUSIC_BACK_PRESSED = 6;
    public static final int MUSIC_ANS_CORRECT = 7;
    public static final int MUSIC_FOUND_OPPONENT = 8;
    public static final int MUSIC_ANS_INCORRECT = 9;
    public static final int MUSIC_LOOKING_RANDOM_OPPONENT = 10;
    public static final int MUSIC_OPPONENT_CORRECT = 11;
    public static final int MUSIC_OPPONENT_INCORRECT = 12;
    public static final int MUSIC_PUSH_NOTIFICATION= 13;
    public static final int MUSIC_VS_OPPONENT_SLIDE_IN= 14;
    public static final int MUSIC_GAIN_LEVEL = 15;

    /**
     * -1 means no sound is current. previousMusic keeps the last replaced sound and survives
     * release.
     */
    private static int currentMusic = -1;
    private static int previousMusic = -1;
    private static MediaPlayer mp;

    /**
     * Plays the sound looping and without forcing, so it starts only when no other sound is
     * current.
     */
    public static void start(final Context context, final int music) {
        start(context, music, false, true);
    }

    public static void start(final Context context, final int musicNumber,
                             final boolean forceStart, final boolean looping) {
        if (context == null) return;

        // Unforced calls go ahead only when currentMusic is -1, for example after release.
        if (forceStart || (!forceStart && currentMusic <= -1)) {
            int music = musicNumber;

            if (music == MUSIC_PREVIOUS) {
                Log.d(TAG, "Using previous music [" + previousMusic + "]");
                music = previousMusic;
            }

            // Asking for the sound that is already current keeps it playing instead of restarting
            // it.
            if (currentMusic == music) {
                return;
            }

            // Trace: with 7 current, a forced start(9) stores 7 as previous, releases the player
            // and plays 9. A forced start(-1) then resolves to 7, stores 9 as previous and plays
            // 7.
            if (currentMusic != -1) {
                previousMusic = currentMusic;
                Log.d(TAG, "Previous music was [" + previousMusic + "]");
                release();
            }

            currentMusic = music;
            Log.d(TAG, "Current music is now [" + currentMusic + "]");

            mp = null;
            if (mp != null) {
                mp.release();
                if (!mp.isPlaying()) {
                    mp.start();
                }
            } else {
                // Only the ten numbers with a branch below map to a raw resource; any other number
                // is logged and nothing is played.
                if (music == MUSIC_YOU_WIN) {
                    mp = MediaPlayer.create(context, R.raw.you_win);
                } else if (music == MUSIC_YOU_LOSE) {
                    mp = MediaPlayer.create(context, R.raw.you_lose);
                } else if (music == MUSIC_TIE) {
                    mp = MediaPlayer.create(context, R.raw.tie);
                } else if (music == MUSIC_5_SECONDS_LEFT) {
                    mp = MediaPlayer.create(context, R.raw.timer_5sec_left);
                } else if (music == MUSIC_ANS_INCORRECT) {
                    mp = MediaPlayer.create(context, R.raw.incorrect_answer);
                } else if (music == MUSIC_FOUND_OPPONENT) {
                    mp = MediaPlayer.create(context, R.raw.found_opponent);
                } else if (music == MUSIC_LOOKING_RANDOM_OPPONENT) {
                    mp = MediaPlayer.create(context, R.raw.looking_for_random_opponent);
                } else if (music == MUSIC_BACK_PRESSED) {
                    mp = MediaPlayer.create(context, R.raw.back_button_click);
                } else if (music == MUSIC_ANS_CORRECT) {
                    mp = MediaPlayer.create(context, R.raw.correct);
                } else if (music == MUSIC_GAIN_LEVEL) {
                    mp = MediaPlayer.create(context, R.raw.xp_progress_gain_level_up);
                }else {
                    Log.e(TAG, "unsupported music number - " + music);
                    return;
                }

                // MediaPlayer.create returns null when the resource cannot be prepared.
                if (mp == null) {
                    Log.e(TAG, "player was not created successfully");
                    return;
                }

                try {
                    mp.setLooping(looping);
                    mp.start();
                } catch (final Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Pauses without changing currentMusic, so a later unforced start does nothing until release
     * is called.
     */
    public static void pause() {
        if (mp != null && mp.isPlaying()) {
            mp.pause();
        }
    }

    /**
     * Frees the player and resets currentMusic to -1. previousMusic is kept for a later
     * MUSIC_PREVIOUS request.
     */
    public static void release() {
        Log.d(TAG, "Releasing media players");
        if (mp != null) {
            mp.release();
            mp = null;
        }
        currentMusic = -1;
    }
}
