/*
 * Plays each user job end to end. A test starts the activity, moves to a page, taps radio buttons
 * and buttons and fills dialogs. It then checks the tel: URI that was dialled, the item
 * MainActivity holds for saving, the database rows and what the screen shows. Expected URIs show
 * '#' as %23, the form the intent data prints. The password test writes favourites through
 * MMIDatabaseHandler before start. The SIM test puts in the telephony shadow that supplies IMSIs
 * for each subscription.
 */
package com.user.derekpoon.teleservicessubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One test for each job in shared/jobs.md, through MainActivity as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends AppHarness {

    /**
     * Each tab is selected before its page's view is looked up, because by default a ViewPager
     * keeps only the pages next to the current one built. Icons are compared by the resource id
     * their background drawable was loaded from.
     */
    @Test
    public void startShowsToolbarFiveTabsAndTheirPages() {
        start();
        assertEquals(activity.getString(R.string.app_name), toolbar().getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        String[] titles = {"CF", "CB", "OT", "FV", "SIM"};
        int[] icons = {R.drawable.cf, R.drawable.cb, R.drawable.other, R.drawable.favorite, R.drawable.sim_card_icon_1};
        int[] pageViews = {R.id.radioGroupCF, R.id.radioGroupCB, R.id.radioGroupOthers, R.id.listView, R.id.table1};
        assertEquals(5, tabs.getTabCount());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        for (int i = 0; i < 5; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(titles[i], tab.getText().toString());
            View icon = tab.getCustomView().findViewById(R.id.icon);
            assertEquals(icons[i], shadowOf(icon.getBackground()).getCreatedFromResId());
            page(i);
            assertNotNull(activity.findViewById(pageViews[i]));
        }
    }

    @Test
    public void callForwardingButtonsDialTheirProcedures() {
        start();
        // No radio button has been tapped yet, so this dials the service the CF page starts on;
        // the favourite test saves that item as INTERROGATE - CFNR.
        tap(R.id.buttonCFCheck);
        assertEquals("tel:*%2362%23", dialed());
        tap(R.id.radioButtonCFB);
        tap(R.id.buttonCFAct);
        assertEquals("tel:*67%23", dialed());
        tap(R.id.radioButtonCFNA);
        tap(R.id.buttonCFDeact);
        assertEquals("tel:%2361%23", dialed());
        tap(R.id.radioButtonCFU);
        tap(R.id.buttonCFErase);
        assertEquals("tel:%23%2321%23", dialed());
        // The erase is also the held item, with a literal name built from the action and the
        // service.
        assertEquals("ERASE - CFU", held().getLiteralName());
        assertEquals("%23%2321%23", held().getActionString());
    }

    @Test
    public void registerForwardingDialsNumberAndNoReplyTimer() {
        start();
        tap(R.id.radioButtonCFU);
        tap(R.id.buttonCFReg);
        submit("5551234");
        assertEquals("tel:**21*5551234%23", dialed());

        tap(R.id.radioButtonCFNA);
        tap(R.id.buttonCFReg);
        // Spinner position 3 adds **15 to the code and 15s to the name. The idle drains any work
        // the selection posts before the dialog is submitted.
        find(dialog().getWindow().getDecorView(), Spinner.class).setSelection(3);
        idle();
        submit("5551234");
        assertEquals("tel:**61*5551234**15%23", dialed());
        assertEquals("REGISTER - CFNA - 5551234 - 15s", held().getLiteralName());
    }

    @Test
    public void callBarringChecksAndAsksThePassword() {
        start();
        page(1);
        // A check dials with no password, while activate and deactivate first open a dialog for
        // it. Here the password 1234 follows the service code.
        tap(R.id.buttonCBCheck);
        assertEquals("tel:*%2333%23", dialed());
        tap(R.id.radioButtonBOIC);
        tap(R.id.buttonCBAct);
        submit("1234");
        assertEquals("tel:*331*1234%23", dialed());
        tap(R.id.radioButtonBAIC_ROAMING);
        tap(R.id.buttonCBDeact);
        submit("1234");
        assertEquals("tel:%23351*1234%23", dialed());
        assertEquals("DEACTIVATE - BAIC_ROAM", held().getLiteralName());
    }

    @Test
    public void changeBarringPasswordDialsAndRewritesOnlySavedBarringEntries() {
        // The rows are seeded before start so they already exist when the password change runs.
        // Two barring entries carry the old password 1111, one barring check carries none, and the
        // CFU entry is not barring.
        MMIDatabaseHandler db = new MMIDatabaseHandler(RuntimeEnvironment.getApplication());
        db.addMMIItem(new MMIItem("ACTIVATE - BAOC", "*33*1111%23"));
        db.addMMIItem(new MMIItem("DEACTIVATE - BOIC", "%23331*1111%23"));
        db.addMMIItem(new MMIItem("INTERROGATE - BAOC", "*%2333%23"));
        db.addMMIItem(new MMIItem("ACTIVATE - CFU", "*21%23"));
        start();
        page(1);
        tap(R.id.radioButtonBC_PASSWORD);
        tap(R.id.buttonCBAct);
        ((TextView) dialog().findViewById(R.id.editTextOldPass)).setText("1111");
        ((TextView) dialog().findViewById(R.id.editTextNewPass)).setText("2222");
        // null keeps the two passwords typed by id above; the code dials *03**, then the old
        // password, then the new one twice.
        submit(null);
        assertEquals("tel:*03**1111*2222*2222%23", dialed());
        // A password change is held as NOT SAVE, which RulesTest shows the favourite menu refuses.
        assertEquals("NOT SAVE", held().getLiteralName());

        // Rows come back in insert order. Only the entries holding *33*1111 and %23331*1111 change
        // to 2222, and all names stay the same.
        List<MMIItem> items = db.getAllItem();
        assertEquals("*33*2222%23", items.get(0).getActionString());
        assertEquals("ACTIVATE - BAOC", items.get(0).getLiteralName());
        assertEquals("%23331*2222%23", items.get(1).getActionString());
        assertEquals("*%2333%23", items.get(2).getActionString());
        assertEquals("*21%23", items.get(3).getActionString());
    }

    @Test
    public void otherServicesDialTheirCodes() {
        start();
        page(2);
        // With no radio button tapped, the page starts on the service with code 43, which the
        // favourites test lists as CW.
        tap(R.id.buttonOthersCheck);
        assertEquals("tel:*%2343%23", dialed());
        tap(R.id.buttonOthersAct);
        assertEquals("tel:*43%23", dialed());
        tap(R.id.buttonOthersDeact);
        assertEquals("tel:%2343%23", dialed());
        tap(R.id.radioButtonCLIR);
        tap(R.id.buttonOthersCheck);
        assertEquals("tel:*%2331%23", dialed());
    }

    @Test
    public void saveFavoriteStoresTheLastDialledItem() {
        start();
        tap(R.id.buttonCFCheck);
        menu(R.id.favorite);
        assertEquals("Favorite is added.", ShadowToast.getTextOfLatestToast());
        // The stored row is the held item of the last dial, here the CF check.
        MMIItem saved = new MMIDatabaseHandler(activity).getAllItem().get(0);
        assertEquals("INTERROGATE - CFNR", saved.getLiteralName());
        assertEquals("*%2362%23", saved.getActionString());
    }

    @Test
    public void favouritesListDialsAndDeletesSavedItems() {
        start();
        // On OT the FV page stays built beside it, so only its reload on selection can list the
        // favourite saved here.
        page(2);
        // The empty-list label is on the FV page, which is already built while OT is shown.
        TextView empty = activity.findViewById(R.id.textView3);
        assertEquals(View.VISIBLE, empty.getVisibility());
        tap(R.id.buttonOthersCheck);
        menu(R.id.favorite);
        page(3);
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("INTERROGATE - CW", list.getAdapter().getItem(0));

        // Drops the OT check's unread intent, so that dialed() reads the intent the list click
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("tel:*%2343%23", dialed());

        // A long press on the row opens a dialog whose positive button deletes the favourite from
        // the adapter and from the database.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        submit(null);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(new MMIDatabaseHandler(activity).getAllItem().isEmpty());
    }

    @Test
    @Config(shadows = ShadowSubscriberTelephonyManager.class)
    public void simPageShowsEachSlotOfThePhone() {
        Context context = RuntimeEnvironment.getApplication();
        // Two subscriptions make two slots; the second is in no slot, so slot 1 is empty.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(7).setSimSlotIndex(0).setIccId("8985200")
                        .setCarrierName("Carrier A").setNumber("5550100").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(8).setSimSlotIndex(-1).buildSubscriptionInfo());
        // Only subscription 7 gets an IMSI and IMEIs are set per slot, so slot 1 shows --
        // everywhere except its IMEI.
        ShadowSubscriberTelephonyManager.setSubscriberId(7, "454001234567890");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(0, "358240051111110");
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId(1, "358240051111128");
        start();
        page(4);
        assertEquals("[Serial number: =8985200, SIM Operator Name: =Carrier A, Phone # (MSISDN): =5550100, "
                + "IMSI: =454001234567890, IMEI: =358240051111110]", rows(R.id.table1));
        assertEquals("[Serial number: =--, SIM Operator Name: =--, Phone # (MSISDN): =--, IMSI: =--, "
                + "IMEI: =358240051111128]", rows(R.id.table2));
        // The second slot's label and table stay visible even though no SIM is in it.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewSlot2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.table2).getVisibility());
    }

    @Test
    public void infoShowsTheCurrentPageHelp() {
        start();
        // Page 1 is CB, so the help shows the second heading and not the first. No literal <b> in
        // the message means it was rendered from markup.
        page(1);
        menu(R.id.info);
        assertTrue(dialog().isShowing());
        TextView message = dialog().findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text, text.contains("Change barring password") && !text.contains("<b>"));
        assertTrue(shownText().contains(activity.getString(R.string.info_heading_2)));
        assertFalse(shownText().contains(activity.getString(R.string.info_heading_1)));
    }
}
