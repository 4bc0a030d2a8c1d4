/*
 * Wraps one private SharedPreferences file for the user id, a first-run flag and eight guide
 * flags. The getInstance singleton always uses the file "PREFERENCE", while the public constructor
 * can open any other file on its own. Each getter supplies a default for a key that was never
 * written.
 */
package client.drdr.ir.drdrclient.controllers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferencesHelper {
    /**
     * Created on the first getInstance call and kept for the life of the process. Only the
     * SharedPreferences object is held, not the context.
     */
    private static AppPreferencesHelper INSTANCE;
    private final SharedPreferences sp;
    /**
     * The key strings double as field names. Renaming a value makes previously stored data
     * unreadable.
     */
    private final String UserId = "UserId";

    private final String FirstRun = "FirstRun";
    private final String guide1 = "guide1";
    private final String guide2 = "guide2";
    private final String guide3 = "guide3";
    private final String guide4 = "guide4";
    private final String guide5 = "guide5";
    private final String guide6 = "guide6";
    private final String guide7 = "guide7";
    private final String guide8 = "guide8";

    public AppPreferencesHelper(Context context, String preferencesName) {
        sp = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static AppPreferencesHelper getInstance(Context context) {
        if (INSTANCE == null)
            INSTANCE = new AppPreferencesHelper(context, "PREFERENCE");
        return INSTANCE;
    }

    public int getUserId() {
        // -1 means no user is saved, and AppController.logEvent checks for it.
        return this.sp.getInt(this.UserId, -1);
    }

    public void setUserId(int userId) {
        // apply writes to disk in the background, but a getUserId call made straight after already
        // sees the new value.
        this.sp.edit().putInt(this.UserId, userId).apply();
    }

    public boolean isFirstRun() {
        // Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
        // called.
        return this.sp.getBoolean(this.FirstRun, true);
    }

    public void setFirstRun(boolean isFirstRun) {
        this.sp.edit().putBoolean(this.FirstRun, isFirstRun).apply();
    }

    public boolean getGuide1() {
        // All guide flags default to false when never set.
        return this.sp.getBoolean(this.guide1, false);
    }

    public boolean getGuide2() {
        return this.sp.getBoolean(this.guide2, false);
    }

    public boolean getGuide3() {
        return this.sp.getBoolean(this.guide3, false);
    }

    public boolean getGuide4() {
        return this.sp.getBoolean(this.guide4, false);
    }

    public boolean getGuide5() {
        return this.sp.getBoolean(this.guide5, false);
    }

    public boolean getGuide6() {
        return this.sp.getBoolean(this.guide6, false);
    }

    public boolean getGuide7() {
        return this.sp.getBoolean(this.guide7, false);
    }

    public boolean getGuide8() {
        return this.sp.getBoolean(this.guide8, false);
    }

    public void setGuide1(boolean isGuide1) {
        // Like every setter here, this uses apply, which never reports a failed write.
        this.sp.edit().putBoolean(this.guide1, isGuide1).apply();
    }

    public void setGuide2(boolean isGuide2) {
        this.sp.edit().putBoolean(this.guide2, isGuide2).apply();
    }

    public void setGuide3(boolean isGuide3) {
        this.sp.edit().putBoolean(this.guide3, isGuide3).apply();
    }

    public void setGuide4(boolean isGuide4) {
        this.sp.edit().putBoolean(this.guide4, isGuide4).apply();
    }

    public void setGuide5(boolean isGuide5) {
        this.sp.edit().putBoolean(this.guide5, isGuide5).apply();
    }

    public void setGuide6(boolean isGuide6) {
        this.sp.edit().putBoolean(this.guide6, isGuide6).apply();
    }

    public void setGuide7(boolean isGuide7) {
        this.sp.edit().putBoolean(this.guide7, isGuide7).apply();
    }

    public void setGuide8(boolean isGuide8) {
        this.sp.edit().putBoolean(this.guide8, isGuide8).apply();
    }

}
