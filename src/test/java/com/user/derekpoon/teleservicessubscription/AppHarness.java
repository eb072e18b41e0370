/*
 * Drives MainActivity through Robolectric the way the tests need it. start builds the activity,
 * and each action helper performs a gesture and then drains the main looper, so posted work, tab
 * changes and dialogs are in place before the caller asserts. The controller and activity fields
 * are shared state that start sets, so start must run before any instance helper, and a second
 * start replaces both. The static helpers read the latest dialog from ShadowDialog and walk its
 * view tree depth first. dialed and held read what the app produced: the next started intent and
 * the item MainActivity keeps for saving.
 */
package com.user.derekpoon.teleservicessubscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts MainActivity under Robolectric and taps it the way a user does: tabs, buttons, menu
 * items and dialog buttons.
 */
abstract class AppHarness {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    void start() {
        // setup() runs the activity through create, start, resume and visible; the idle afterwards
        // lets work posted during that run finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void page(int position) {
        ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(position).select();
        idle();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void menu(int id) {
        toolbar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    /** The data of the ACTION_CALL intent started last. */
    String dialed() {
        // Each call takes the oldest started intent not yet read and removes it, so a test that
        // dials several times reads them in order. If nothing was started the intent is null and
        // the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        return intent.getData().toString();
    }

    /** The MMIItem that the fragment handed to MainActivity.setValue, the one saveFavorite stores. */
    MMIItem held() {
        // The private field is read by reflection, so renaming mMMIItem in MainActivity breaks
        // every test that calls this.
        return ReflectionHelpers.getField(activity, "mMMIItem");
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the text into the dialog's first EditText and presses its positive button. */
    static void submit(String text) {
        AlertDialog dialog = dialog();
        // A null text leaves the dialog's fields as the test already set them; the password
        // dialogs are filled by id before this is called.
        if (text != null) {
            find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches depth first in child order and checks the view itself before its children, so the
     * first match is the one nearest the top of the tree. Gives null when nothing matches, and
     * submit then throws on setText.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Heading and value of each row of a SIM table, as heading=value. */
    String rows(int tableId) {
        TableLayout table = activity.findViewById(tableId);
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Assumes every child is a TableRow whose first two children are TextViews; a heading
            // that appears twice keeps only its last value.
            rows.put(((TextView) row.getChildAt(0)).getText().toString(), ((TextView) row.getChildAt(1)).getText().toString());
        }
        // An entry set prints as [heading=value, ...] in row order, for example [Serial number:
        // =111, ...]; an empty table gives [].
        return rows.entrySet().toString();
    }

    /** All text in the latest dialog's window. */
    static String shownText() {
        StringBuilder text = new StringBuilder();
        collect(dialog().getWindow().getDecorView(), text);
        return text.toString();
    }

    static void collect(View view, StringBuilder text) {
        // Buttons and EditTexts are TextViews too, so their labels and contents also land in the
        // text, one per line.
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
