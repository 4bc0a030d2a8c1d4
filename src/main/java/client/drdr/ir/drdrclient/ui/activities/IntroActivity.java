/*
 * First-run introduction built on AppIntro2, with four slides shown full screen, a zoom animation,
 * a custom background view, vibration on taps and no skip button. onCreate reads the first-run
 * flag from AppPreferencesHelper. If the flag is already cleared, it opens EnterActivity and
 * finishes. It then clears the flag. Pressing done on the last slide also opens EnterActivity and
 * closes the intro.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.ui.fragments.appIntro.IntroFragment1;
import client.drdr.ir.drdrclient.ui.fragments.appIntro.IntroFragment2;
import client.drdr.ir.drdrclient.ui.fragments.appIntro.IntroFragment3;
import client.drdr.ir.drdrclient.ui.fragments.appIntro.IntroFragment4;

import com.github.paolorotolo.appintro.AppIntro2;

public class IntroActivity extends AppIntro2 {

    IntroFragment1 introFragment1;
    IntroFragment2 introFragment2;
    IntroFragment3 introFragment3;
    IntroFragment4 introFragment4;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppPreferencesHelper.getInstance(IntroActivity.this).isFirstRun()) {
            Intent signActivity = new Intent(IntroActivity.this, EnterActivity.class);
            startActivity(signActivity);
            finish();
        }
        // Cleared on every launch, so only the first launch shows the slides, even when the user
        // leaves the intro before the end.
        AppPreferencesHelper.getInstance(IntroActivity.this).setFirstRun(false);
        fullScreencall();
        setZoomAnimation();

        LayoutInflater layoutFactory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, hence the suppressed lint warning; if the inflater service
        // is missing, null is passed as the background.
        View v = layoutFactory != null ? layoutFactory.inflate(R.layout.intro_bg, null) : null;
        setBackgroundView(v);

        // Each slide comes from its Companion.newInstance factory and is added in order 1 to 4.
        introFragment1 = IntroFragment1.Companion.newInstance();
        introFragment2 = IntroFragment2.Companion.newInstance();
        introFragment3 = IntroFragment3.Companion.newInstance();
        introFragment4 = IntroFragment4.Companion.newInstance();


        addSlide(introFragment1);
        addSlide(introFragment2);
        addSlide(introFragment3);
        addSlide(introFragment4);

        // With no skip button, done on the last slide is the only way forward. The progress button
        // stays on, and taps vibrate at intensity 30.
        showSkipButton(false);
        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(30);

    }

    public void fullScreencall() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Below API 19 the status and navigation bars are hidden directly. From 19 on,
        // IMMERSIVE_STICKY lets bars that were swiped in hide again by themselves.
        if (Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Done leads to EnterActivity, the screen later launches jump to, and finish keeps back
        // navigation from reopening the slides.
        Intent signActivity = new Intent(IntroActivity.this, EnterActivity.class);
        startActivity(signActivity);
        finish();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
