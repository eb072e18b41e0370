/*
 * Covers the branches behind the jobs. These are each answer of the favourite menu item and the
 * pages that show it, when the no-reply timer is offered, and which buttons each service enables.
 * They also cover the info dialog across recreation and how the SIM tables fill from the slots and
 * below API 22. Like JobsTest, it drives MainActivity through AppHarness. Where a test needs new
 * telephony data, it sets the data and then calls start again, so that a new activity reads it.
 */
package com.user.derekpoon.teleservicessubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules that the jobs rest on: their branches and the answers they give. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppHarness {

    @Test
    public void saveFavoriteAnswersNothingNotSaveExistingAndHidesOnFavoritesAndSim() {
        start();
        // Nothing has been dialled yet, so there is no held item to save.
        menu(R.id.favorite);
        assertEquals("Nothing to save.", ShadowToast.getTextOfLatestToast());

        tap(R.id.buttonCFCheck);
        menu(R.id.favorite);
        // Saving the same item twice gives the exists answer and leaves one row, so the duplicate
        // check runs before the insert.
        menu(R.id.favorite);
        assertEquals("Favorite already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new MMIDatabaseHandler(activity).getAllItem().size());

        page(1);
        tap(R.id.radioButtonBC_PASSWORD);
        tap(R.id.buttonCBAct);
        // The password change holds NOT SAVE, which the menu refuses.
        submit(null);
        menu(R.id.favorite);
        assertEquals("Last MMI cannot be saved.", ShadowToast.getTextOfLatestToast());

        // The favourite item shows on CF, CB and OT and is hidden on FV and SIM.
        boolean[] shown = {true, true, true, false, false};
        for (int i = 0; i < shown.length; i++) {
            page(i);
            assertEquals("page " + i, shown[i], toolbar().getMenu().findItem(R.id.favorite).isVisible());
        }
    }

    @Test
    public void noReplyTimerOnlyForCfnaAndPositionZeroLeavesItOut() {
        start();
        // The CF page starts on a service other than CFNA, so its register dialog has no timer
        // spinner; the negative button closes the dialog.
        tap(R.id.buttonCFReg);
        assertNull(find(dialog().getWindow().getDecorView(), Spinner.class));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        tap(R.id.radioButtonCFNA);
        tap(R.id.buttonCFReg);
        // The spinner stays at position 0, which adds nothing after the number.
        submit("5551234");
        assertEquals("tel:**61*5551234%23", dialed());
    }

    @Test
    public void buttonsEnableOnlyForServicesThatTakeThem() {
        start();
        page(1);
        // Changing the password offers no check or deactivate; picking another barring service
        // enables them again.
        tap(R.id.radioButtonBC_PASSWORD);
        assertFalse(activity.findViewById(R.id.buttonCBCheck).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonCBDeact).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonCBAct).isEnabled());
        tap(R.id.radioButtonBAIC);
        assertTrue(activity.findViewById(R.id.buttonCBCheck).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonCBDeact).isEnabled());

        page(2);
        // CLIP only offers a check; CW enables activate and deactivate again.
        tap(R.id.radioButtonCLIP);
        assertFalse(activity.findViewById(R.id.buttonOthersAct).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonOthersDeact).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonOthersCheck).isEnabled());
        tap(R.id.radioButtonCW);
        assertTrue(activity.findViewById(R.id.buttonOthersAct).isEnabled());
        assertTrue(activity.findViewById(R.id.buttonOthersDeact).isEnabled());
    }

    @Test
    public void infoDialogSurvivesRecreationUntilOk() {
        start();
        menu(R.id.info);
        // recreate makes a new activity, so the strings below come from controller.get(); the
        // activity field still holds the old one.
        controller.recreate();
        idle();
        assertTrue(dialog().isShowing());
        assertTrue(shownText().contains(controller.get().getString(R.string.info_heading_1)));

        // Pressing OK dismisses the dialog, and a later recreation does not show it again.
        submit(null);
        assertFalse(dialog().isShowing());
        controller.recreate();
        idle();
        assertFalse(dialog().isShowing());
    }

    @Test
    @Config(shadows = ShadowSubscriberTelephonyManager.class)
    public void simTablesFollowTheSlots() {
        // With no subscription set, the first table has no rows and the second slot's label is
        // hidden.
        start();
        page(4);
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.table1)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewSlot2).getVisibility());

        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setIccId("111").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setIccId("222").buildSubscriptionInfo());
        ShadowSubscriberTelephonyManager.setSubscriberId(1, "4540011");
        ShadowSubscriberTelephonyManager.setSubscriberId(2, "4540022");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(0, "35001");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(1, "35002");
        // start builds a new activity, which reads the subscriptions set above. Each table gets
        // its subscription's ICCID and IMSI and the IMEI of its own slot.
        start();
        page(4);
        assertTrue(rows(R.id.table1), rows(R.id.table1).contains("Serial number: =111, "));
        assertTrue(rows(R.id.table1), rows(R.id.table1).contains("IMSI: =4540011, IMEI: =35001]"));
        assertTrue(rows(R.id.table2), rows(R.id.table2).contains("Serial number: =222, "));
        assertTrue(rows(R.id.table2), rows(R.id.table2).contains("IMSI: =4540022, IMEI: =35002]"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.table2).getVisibility());
    }

    @Test
    @Config(shadows = ShadowSubscriberTelephonyManager.class)
    public void simTablesShowUnknownIdsAndFillTheFirstTableBelowApi22() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        // A SIM whose IMSI and IMEI the phone does not give yet.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).setIccId("111").buildSubscriptionInfo());
        // Subscription 3 has no IMSI and slot 0 has no device id, so both read as --.
        start();
        page(4);
        assertTrue(rows(R.id.table1), rows(R.id.table1).endsWith("IMSI: =--, IMEI: =--]"));

        // A phone below API 22 reads its one SIM from TelephonyManager.
        shadowOf(telephonyManager).setSimSerialNumber("333");
        shadowOf(telephonyManager).setDeviceId("35003");
        start();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is lowered only around page(4) and restored in finally, so later code never sees
        // 21. The tables have to be filled while this page is being shown.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            page(4);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 22 the serial number and IMEI come straight from TelephonyManager, and the
        // second table stays hidden.
        assertTrue(rows(R.id.table1), rows(R.id.table1).startsWith("[Serial number: =333, "));
        assertTrue(rows(R.id.table1), rows(R.id.table1).endsWith("IMEI: =35003]"));
        assertEquals(View.GONE, activity.findViewById(R.id.table2).getVisibility());
    }
}
