/*
 * Checks MainActivity from the outside: its permission and GPS dialogs, how fixes become speed
 * text in the chosen unit, the speed-limit beep, the colour picker, rotation, the double-back
 * exit, the rating prompt and the address lookup. Each test starts from a fresh app and drives it
 * through AppTest's helpers. It reads only views, dialogs, toasts, preferences and started
 * intents, so the activity's internals can change while these tests still pin down what the user
 * sees.
 */
package com.ellarel.speedometer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.thebluealliance.spectrum.SpectrumDialog;
import com.thebluealliance.spectrum.internal.ColorItem;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivityTest extends AppTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private String message() {
        // android.R.id.message is the platform id of an AlertDialog's message text.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartShowsTheScreenAndTheAppsPermissionDialog() {
        // Nothing is granted and no preference is set, so the app shows its own explanation dialog
        // before asking the system.
        start();
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(activity.getString(R.string.waiting_for_fix), text(R.id.status));
        assertEquals("00:00:00", text(R.id.time));
        assertEquals("----", text(R.id.distance));
        assertEquals(activity.getString(R.string.offtxt), text(R.id.textspeedlimitonoff));
        // The play button stays hidden until the first fix arrives.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fab).getVisibility());
        // White is the text colour when no colour has been picked.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.currentSpeed)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.permdialogtext),
                ((TextView) dialog().findViewById(R.id.dialog_title)).getText().toString());
        // Declining the app's own dialog is the way out; the system is never asked.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void allowAsksTheSystemAndAGrantStartsGps() {
        start();
        // Allowing stores ispermdialogaccept, so later starts skip this dialog, and it asks the
        // system for fine location.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(FINE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(prefs().getBoolean("ispermdialogaccept", false));

        shadowOf(app).grantPermissions(FINE);
        // Robolectric does not answer the request itself, so the grant is set on the app and the
        // result is delivered by hand with request code 4.
        activity.onRequestPermissionsResult(4, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // 10 m/s is 36 km/h; a fix also clears the status line.
        fix(0, 10);
        assertEquals("36 km/h", text(R.id.currentSpeed));
        assertEquals("", text(R.id.status));
        // A status whose only satellite is not used in a fix brings the waiting text back.
        satellites(false);
        assertEquals(activity.getString(R.string.waiting_for_fix), text(R.id.status));
    }

    @Test
    public void aLaterStartAsksTheSystemAndADenialExplainsOrSendsToSettings() {
        // Only the preference is set, not the grant, so start asks the system at once without the
        // app's dialog.
        prefs().edit().putBoolean("ispermdialogaccept", true).commit();
        start();
        // Kept for comparison, because asking again records a new request object.
        Object asked = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(asked);
        assertNull(ShadowDialog.getLatestDialog());

        // With a rationale to show, a denial explains why, and the positive button asks again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, true);
        activity.onRequestPermissionsResult(4, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.pleasegrantperm), message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // after "don't ask again"
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(FINE, false);
        // No rationale after a denial means the system won't ask again, so the dialog offers the
        // app's settings page instead.
        activity.onRequestPermissionsResult(4, new String[]{FINE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.pleasegrantpermfromsettings), message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // back from settings without a grant: offered again
        controller.pause().resume();
        // Lets work posted during resume, including the new dialog, run before it is read.
        idle();
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.pleasegrantpermfromsettings), message());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffAsksToEnableIt() {
        // The GPS provider is off while the permission is granted, so start asks to enable it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        startGranted();
        assertEquals(activity.getString(R.string.please_enable_gps), message());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        Object before = dialog();
        // A GNSS stop event raises the request again as a new dialog rather than reusing the old
        // one.
        shadowOf(lm).simulateGnssStatusStopped();
        idle();
        assertNotSame(before, dialog());
        assertEquals(activity.getString(R.string.please_enable_gps), message());
    }

    @Test
    public void aFixShowsTheSpeedInTheChosenUnitAndTheButtons() {
        startGranted();
        fix(0, 10);
        assertEquals("36 km/h", text(R.id.currentSpeed));
        assertEquals("36 km/h", text(R.id.speedcur));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hud).getVisibility());
        // With no trip running, the first fix also prompts the user to press play.
        assertEquals(activity.getString(R.string.pressplaytostart), ShadowToast.getTextOfLatestToast());

        // The unit changes without a restart: 10 m/s is about 22.37 mph, shown as 22.
        prefs().edit().putBoolean("miles_per_hour", true).commit();
        fix(0, 10);
        assertEquals("22 mi/h", text(R.id.currentSpeed));
        assertEquals("22 mi/h", text(R.id.speedcur));
    }

    @Test
    public void belowApi23APauseAndResumeKeepsTheSpeedComing() {
        startGranted();
        fix(0, 10);
        // Robolectric lets tests overwrite SDK_INT. Lowering it to API 22 makes only this pause
        // and resume run as they would on an older platform.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        controller.pause().resume();
        // Restored before the next fix, so only the pause and resume ran at the old level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        fix(0, 20);
        // 20 m/s = 72 km/h, so updates still arrive after the resume.
        assertEquals("72 km/h", text(R.id.currentSpeed));
    }

    /**
     * Collects the picker's swatch views depth first in layout order, so an index picks the same
     * colour every run.
     */
    private static List<ColorItem> colorItems(View view, List<ColorItem> found) {
        if (view instanceof ColorItem) {
            found.add((ColorItem) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                colorItems(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private void pick(int index) {
        menu(R.id.color_picker);
        SpectrumDialog picker = (SpectrumDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog_demo_1");
        // Reads the picker's private colour array to check that it offers demo_colors in order, so
        // an index maps to that array.
        assertArrayEquals(activity.getResources().getIntArray(R.array.demo_colors), (int[]) ReflectionHelpers.getField(picker, "mColors"));
        // Clicking a swatch selects it; idle lets the picker's result reach the activity.
        colorItems(picker.getDialog().getWindow().getDecorView(), new ArrayList<>()).get(index).performClick();
        idle();
    }

    /**
     * The play button's icon tint, which follows whether the picked colour is bright or dark.
     */
    private int fabIconTint() {
        return ((ImageView) activity.findViewById(R.id.fab)).getImageTintList().getDefaultColor();
    }

    @Test
    public void aPickedColourRecoloursTheScreenAndIsUsedAtTheNextStart() {
        startGranted();
        // Index 7 of demo_colors, the colour this test calls indigo; a dark colour gives a white
        // icon.
        pick(7);
        int indigo = 0xFF3F51B5;
        assertEquals(indigo, ((TextView) activity.findViewById(R.id.currentSpeed)).getCurrentTextColor());
        assertEquals(indigo, ((TextView) activity.findViewById(R.id.titleTime)).getCurrentTextColor());
        assertEquals(Color.WHITE, fabIconTint());
        // Index 1 is a bright yellow, so the icon turns black, and the choice is saved under the
        // color key.
        pick(1);
        int yellow = 0xFFFFEB3B;
        assertEquals(Color.BLACK, fabIconTint());
        assertEquals(yellow, prefs().getInt("color", 0));

        // A full destroy and a new start, so the colour shown comes back from the saved
        // preference.
        controller.pause().stop().destroy();
        start();
        assertEquals(yellow, ((TextView) activity.findViewById(R.id.currentSpeed)).getCurrentTextColor());
        assertEquals(Color.BLACK, fabIconTint());
    }

    @Test
    public void brightAndDarkColoursSplitAtHalfDarkness() {
        // Grey 128 counts as bright and 127 as dark, so the split lies exactly between them; pure
        // yellow is bright and pure blue is dark.
        assertTrue(MainActivity.isBrightColor(Color.YELLOW));
        assertTrue(MainActivity.isBrightColor(Color.WHITE));
        assertFalse(MainActivity.isBrightColor(Color.BLUE));
        assertTrue(MainActivity.isBrightColor(Color.rgb(128, 128, 128)));
        assertFalse(MainActivity.isBrightColor(Color.rgb(127, 127, 127)));
    }

    @Test
    public void theSpeedLimitBeepsAtOrAboveItUntilTurnedOff() {
        // A minute-long clip, so a beep that has started is still playing when it is checked.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        startGranted();
        View button = activity.findViewById(R.id.layoutbtnspeedlimit);
        // With the limit off, a tap opens the picker dialog.
        button.performClick();
        NumberPicker picker = (NumberPicker) dialog().findViewById(R.id.numberpicker);
        assertEquals(20, picker.getMinValue());
        assertEquals(200, picker.getMaxValue());
        assertEquals(60, picker.getValue());
        // 36 km/h is exactly 10 m/s, so the fixes below straddle the limit: 9.9 m/s is 35.64 km/h.
        picker.setValue(36);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("36", text(R.id.textspeedlimitonoff));
        assertEquals(36, prefs().getInt("limitvalue", 0));

        fix(0, 9.9f);
        assertFalse(activity.mp.isPlaying());
        fix(0, 10); // 36 km/h, the limit itself
        assertTrue(activity.mp.isPlaying());
        // Falling below the limit stops the beep.
        fix(0, 9.9f);
        assertFalse(activity.mp.isPlaying());

        // A tap while the limit is on turns it off instead of opening the picker.
        button.performClick();
        assertEquals(activity.getString(R.string.offtxt), text(R.id.textspeedlimitonoff));
        // 72 km/h with the limit off: no beep.
        fix(0, 20);
        assertFalse(activity.mp.isPlaying());
        // The picker reopens at the saved limitvalue, not the default 60.
        button.performClick();
        assertEquals(36, ((NumberPicker) dialog().findViewById(R.id.numberpicker)).getValue());
    }

    @Test
    public void theHudShowsTheBigSpeedAndDefaultBringsTheScreenBack() {
        startGranted();
        fix(0, 10);
        // The HUD button swaps the main layout for the large-speed layout, and btndefault swaps
        // them back.
        activity.findViewById(R.id.hud).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layouthud).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutall).getVisibility());
        activity.findViewById(R.id.btndefault).performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layouthud).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutall).getVisibility());
    }

    @Test
    public void rotateSwitchesOrientationAndTheBannerIsRenewed() {
        startGranted();
        View banner = activity.findViewById(R.id.adView);
        menu(R.id.action_rotate);
        // Rotate asks for landscape from a portrait start and rearranges the layout in place: ll1
        // turns horizontal and rl1's width becomes 0.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.ll1)).getOrientation());
        assertEquals(0, activity.findViewById(R.id.rl1).getLayoutParams().width);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Simulates the system's configuration change. The same instance survives, so the activity
        // handles this change itself rather than being recreated.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        View renewed = activity.findViewById(R.id.adView);
        // The banner is replaced by a new view placed directly under layoutall.
        assertNotSame(banner, renewed);
        assertSame(activity.findViewById(R.id.layoutall), renewed.getParent());

        menu(R.id.action_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) activity.findViewById(R.id.ll1)).getOrientation());
        // Back in portrait, rl1's height becomes 0.
        assertEquals(0, activity.findViewById(R.id.rl1).getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "land")
    public void rotateFromALandscapeStartGoesToPortrait() {
        startGranted();
        // From a landscape start, rotate goes to portrait, so the toggle follows the current
        // orientation rather than a fixed first step.
        menu(R.id.action_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void backTwiceWithinTwoSecondsGoesHome() {
        startGranted();
        // The first back press only warns with a toast.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exitbackmessage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        // A second press within the window starts the home screen instead of finishing the
        // activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // After three seconds the two-second window has passed, so back warns again and starts
        // nothing.
        wait(3);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theRatingDialogComesOnItsSessionAndFeedbackIsThanked() {
        startGranted();
        // Start counts as session 1 and each pause and resume adds one. The check runs before each
        // resume, so the prompt first appears at session 12.
        for (int session = 2; session <= 12; session++) {
            assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
            controller.pause().resume();
            idle();
        }
        RatingDialog rating = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_rating_bar)).setRating(2);
        ((EditText) rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)).setText("Too slow");
        rating.findViewById(com.codemybrainsout.ratingdialog.R.id.dialog_rating_button_feedback_submit).performClick();
        idle();
        assertEquals(activity.getString(R.string.feedbacksubmitted), ShadowToast.getTextOfLatestToast());
    }

    /** A geocoder with one street at positive latitudes, none at 0, and no service below. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // A negative latitude stands for no geocoding service and throws IOException.
            if (latitude < 0) {
                throw new IOException("no service");
            }
            List<Address> found = new ArrayList<>();
            // A latitude of exactly 0 yields an empty list, meaning no match.
            if (latitude > 0) {
                Address address = new Address(Locale.UK);
                address.setAddressLine(0, "1 High Street");
                address.setAddressLine(1, "London");
                found.add(address);
            }
            return found;
        }
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void theAddressIsTheFirstLineOrEmpty() {
        // Only the first address line is returned.
        assertEquals("1 High Street", MainActivity.getAddressFromLatLng(app, 51.5, 0));
        assertEquals("", MainActivity.getAddressFromLatLng(app, 0, 0));
        // A lookup error gives the empty string, the same as no match.
        assertEquals("", MainActivity.getAddressFromLatLng(app, -1, 0));
    }
}
