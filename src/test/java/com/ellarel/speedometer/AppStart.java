/*
 * Starts MainActivity once under Robolectric, with the same intent a launcher sends. It then walks
 * the view tree depth first and prints every visible non-empty text, first for the activity window
 * and then for the newest dialog if it is still showing. It asserts nothing, so it shows what a
 * first run displays rather than checking it.
 */
package com.ellarel.speedometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (README): MainActivity built from its launcher intent and resumed, as a phone's
 * launcher would on a first run, nothing granted; prints what the screen and the open dialog show.
 * Run only by name: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // the host's part: the media that Robolectric's MediaPlayer plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ellarel.speedometer", MainActivity.class.getName());
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launcher start does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs main-looper tasks queued during start, so dialogs and layout work posted there are
        // done before printing.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== screen ==");
        print(activity.getWindow().getDecorView());
        // Null when no dialog was ever created; a dismissed one is skipped by isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so blank views print no lines; buttons are TextViews and print
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
