/*
 * Builds the fragment for one page of a five-page pager that composes supplementary-service MMI
 * strings and dials them through ACTION_CALL with a tel: URI. Pages 1 to 3 turn radio-group
 * choices into strings; page 4 lists saved actions from MMIDatabaseHandler; page 5 shows SIM and
 * device identifiers per slot. Each composed action is handed to the host activity through
 * Communication.setValue before the dialer is started. The saved list and its adapter are static,
 * so every page-4 instance and refreshAdapter share one copy.
 */
package com.user.derekpoon.teleservicessubscription;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One class serves all five pages: newInstance stores the page number, onCreate reads it back, and
 * onCreateView inflates and wires only that page's views. Fields for the other pages stay null in
 * any given instance.
 */
public class ArrayFragment extends Fragment {

    /**
     * Bundle key for the page number, written by newInstance and read in onCreate.
     */
    private static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Prefixes for the human-readable label stored in MMIItem, e.g. MMI_ACTIVATE + "CW" gives
     * "ACTIVATE - CW".
     */
    public static final String MMI_ACTIVATE = "ACTIVATE - ";
    public static final String MMI_DEACTIVATE = "DEACTIVATE - ";
    public static final String MMI_REGISTER = "REGISTER - ";
    public static final String MMI_INTERROGATE = "INTERROGATE - ";
    public static final String MMI_ERASE = "ERASE - ";
    /**
     * Placeholder value for page-5 rows whose data is unavailable, either because the slot is
     * empty or because a reflective lookup threw.
     */
    public static final String UNKNOWN = "--";
    /**
     * Label given to password-change actions, which are passed to setValue like every other
     * action.
     */
    public static final String NOT_SAVE = "NOT SAVE";

    /**
     * Row labels for the page-5 tables, paired with values in SIMInfo.
     */
    public static final String HEADING1 = "Serial number: ";
    public static final String HEADING2 = "SIM Operator Name: ";
    public static final String HEADING3 = "Phone # (MSISDN): ";
    public static final String HEADING4 = "IMSI: ";
    public static final String HEADING5 = "IMEI: ";
    /**
     * Prefixes of stored barring strings that hold a password. changePassword matches saved
     * actions against them and rewrites each match with the new password. Each is an activate or
     * deactivate prefix ("*" or "%23") followed by a code returned by getSuppService. None of
     * these prefixes is a prefix of another, so the first match found is the only one.
     */
    private static final String CB_MMI[] = {"*33*", "*331*", "*332*", "*35*", "*351*", "%2333*", "%23331*", "%23332*", "%2335*", "%23351*"};

    /**
     * Operation prefixes placed before the service code. "%23" is the percent-encoded '#', needed
     * because a bare '#' in a URI would start a fragment and be cut off. For example, INTERROGATE
     * + "62" + HASH gives "*%2362%23", which the dialer sees as "*#62#".
     */
    private static final String ACTIVATE = "*";
    private static final String DEACTIVATE = "%23";
    private static final String REGISTER = "**";
    private static final String ERASE = "%23%23";
    private static final String INTERROGATE = "*%23";
    private static final String HASH = "%23";

    /**
     * Scratch state for the action being built: the display label and the dial string. Every
     * handler overwrites both before passing them to setValue.
     */
    private String mActionLiteral = "";
    private String mActionMMI = "";
    /**
     * Call-forwarding no-reply delay in seconds, taken from the spinner in inputNumber. It is
     * reset to -1 each time that dialog opens, and 0 means the timer part is left out of the
     * string.
     */
    private int mNo_Reply_Timer = -1;


    /**
     * Host activity, cast in onAttach. It receives each composed action before dialing.
     */
    private Communication mCallback;

    /**
     * Saved actions loaded from the database. The list is static and shared by every instance. Its
     * order matches itemList, so a list position indexes both lists.
     */
    private static List<MMIItem> mmiList;
    /**
     * Labels shown in the page-4 ListView, rebuilt from mmiList by refreshAdapter.
     */
    private static List<String> itemList = new ArrayList<>();
    private int mPage;
    /**
     * Adapter backed by itemList. It is created only when page 4 is built, so refreshAdapter
     * cannot run before that.
     */
    private static ArrayAdapter<String> mArrayAdapter;
    private Button mActivateButton;
    private Button mDeactivateButton;
    private TextView mTextView;
    private RadioGroup mCFRadioGroup;
    private RadioGroup mCBarRadioGroup;
    private RadioGroup mOthersRadioGroup;

    /**
     * Callback the host activity must implement to receive each MMIItem the fragment builds.
     */
    interface Communication {
        void setValue(MMIItem item);
    }

    /**
     * Stores the page number (1 to 5) in the arguments, so it is restored when the system
     * recreates the fragment.
     */
    public static Fragment newInstance(int page) {
        ArrayFragment arrayFragment = new ArrayFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        arrayFragment.setArguments(args);
        return arrayFragment;
    }

    /**
     * Reads the page number. If there are no arguments, mPage stays 0, onCreateView inflates
     * nothing and returns null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPage = getArguments().getInt(ARG_PAGE);
        }
    }

    /**
     * Fails fast with a ClassCastException if the host does not implement Communication. Otherwise
     * every button handler's setValue call would fail later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallback = (Communication) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Picks the layout for mPage, then runs the one wiring block that matches it. A page outside 1
     * to 5 leaves rootView null, skips every block and returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = null;
        switch (mPage) {
            case 1:
                rootView = inflater.inflate(R.layout.fragment_page1, container, false);
                break;
            case 2:
                rootView = inflater.inflate(R.layout.fragment_page2, container, false);
                break;
            case 3:
                rootView = inflater.inflate(R.layout.fragment_page3, container, false);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.fragment_page4, container, false);
                break;
            case 5:
                rootView = inflater.inflate(R.layout.fragment_page5, container, false);
                break;
        }

        // Call forwarding. Each button reads the checked radio button at click time, so the choice
        // is never cached. CFNR is preselected so that getCheckedRadioButtonId always maps to a
        // code.
        if (mPage == 1) {
            mCFRadioGroup = rootView.findViewById(R.id.radioGroupCF);
            mCFRadioGroup.check(R.id.radioButtonCFNR);
            Button button = rootView.findViewById(R.id.buttonCFCheck);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with CFNR checked, the label is "INTERROGATE - CFNR" and the dial
                    // string is "*%2362%23".
                    mActionLiteral = MMI_INTERROGATE + getSuppServiceName(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = INTERROGATE + getSuppService(mCFRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
            button = rootView.findViewById(R.id.buttonCFAct);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_ACTIVATE + getSuppServiceName(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = ACTIVATE + getSuppService(mCFRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
            button = rootView.findViewById(R.id.buttonCFDeact);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_DEACTIVATE + getSuppServiceName(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = DEACTIVATE + getSuppService(mCFRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
            button = rootView.findViewById(R.id.buttonCFErase);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_ERASE + getSuppServiceName(mCFRadioGroup.getCheckedRadioButtonId());
                    // Erase uses the doubled "%23%23" prefix, so for CFU the string is
                    // "%23%2321%23".
                    mActionMMI = ERASE + getSuppService(mCFRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
            // Registration needs a forwarded-to number, so it opens a dialog instead of dialing at
            // once.
            button = rootView.findViewById(R.id.buttonCFReg);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputNumber(mCFRadioGroup.getCheckedRadioButtonId());
                }
            });
        }

        // Call barring. Actions that carry a password go through inputPassword. Choosing the
        // password-change radio button switches the activate button to changePassword.
        if (mPage == 2) {
            final Button btnCBInterrogate = rootView.findViewById(R.id.buttonCBCheck);
            final Button btnCBDeactivate = rootView.findViewById(R.id.buttonCBDeact);
            mCBarRadioGroup = rootView.findViewById(R.id.radioGroupCB);
            mCBarRadioGroup.check(R.id.radioButtonBAOC);
            // With the password-change option checked, only the activate button stays enabled,
            // because that option has no interrogate or deactivate action.
            mCBarRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (checkedId == R.id.radioButtonBC_PASSWORD) {
                        btnCBInterrogate.setEnabled(false);
                        btnCBDeactivate.setEnabled(false);
                    } else {
                        btnCBInterrogate.setEnabled(true);
                        btnCBDeactivate.setEnabled(true);
                    }
                }
            });

            btnCBInterrogate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_INTERROGATE + getSuppServiceName(mCBarRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = INTERROGATE + getSuppService(mCBarRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });

            Button button = rootView.findViewById(R.id.buttonCBAct);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password-change option is routed to changePassword. Every other barring
                    // type asks for the current password and dials with it.
                    if (mCBarRadioGroup.getCheckedRadioButtonId() == R.id.radioButtonBC_PASSWORD) {
                        changePassword();
                    } else {
                        // Passes the button's own view id so inputPassword can tell activate from
                        // deactivate.
                        inputPassword(v.getId(), mCBarRadioGroup.getCheckedRadioButtonId());
                    }
                }
            });

            button = rootView.findViewById(R.id.buttonCBDeact);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputPassword(v.getId(), mCBarRadioGroup.getCheckedRadioButtonId());
                }
            });
        }

        // Other services. Call waiting is preselected, and activate and deactivate are enabled
        // only for it, so CLIP and CLIR can only be interrogated.
        if (mPage == 3) {
            mActivateButton = rootView.findViewById(R.id.buttonOthersAct);
            mDeactivateButton = rootView.findViewById(R.id.buttonOthersDeact);
            mOthersRadioGroup = rootView.findViewById(R.id.radioGroupOthers);
            mOthersRadioGroup.check(R.id.radioButtonCW);
            mOthersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radioButtonCW) {
                        mActivateButton.setEnabled(true);
                        mDeactivateButton.setEnabled(true);
                    } else {
                        mActivateButton.setEnabled(false);
                        mDeactivateButton.setEnabled(false);
                    }
                }
            });
            Button button = rootView.findViewById(R.id.buttonOthersCheck);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_INTERROGATE + getSuppServiceName(mOthersRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = INTERROGATE + getSuppService(mOthersRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
            button = rootView.findViewById(R.id.buttonOthersAct);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_ACTIVATE + getSuppServiceName(mOthersRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = ACTIVATE + getSuppService(mOthersRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
            button = rootView.findViewById(R.id.buttonOthersDeact);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActionLiteral = MMI_DEACTIVATE + getSuppServiceName(mOthersRadioGroup.getCheckedRadioButtonId());
                    mActionMMI = DEACTIVATE + getSuppService(mOthersRadioGroup.getCheckedRadioButtonId()) + HASH;
                    mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                }
            });
        }

        // Saved actions. The static mmiList is reloaded from the database each time the view is
        // built, and the label list is derived from it.
        if (mPage == 4) {
            MMIDatabaseHandler db = new MMIDatabaseHandler(getContext());
            mmiList = db.getAllItem();

            // The adapter wraps the static itemList directly. refreshAdapter therefore changes
            // what is displayed without creating a new adapter.
            mArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, itemList);
            refreshAdapter();

            mTextView = rootView.findViewById(R.id.textView3);
            // Shows the empty-state text only when there are no saved actions.
            if (itemList.size() > 0) {
                mTextView.setVisibility(View.GONE);
            } else {
                mTextView.setVisibility(View.VISIBLE);
            }
            final ListView listView = rootView.findViewById(R.id.listView);
            listView.setAdapter(mArrayAdapter);
            mArrayAdapter.notifyDataSetChanged();
            // A long press asks for confirmation, deletes the row by the database id of mmiList at
            // the same position, then reloads both lists. Returning true stops the long press from
            // also being handled as a click.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                    alertDialogBuilder.setTitle("Confirmation");
                    alertDialogBuilder.setMessage("Are you sure to delete?");
                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MMIDatabaseHandler db = new MMIDatabaseHandler(getActivity());
                            // position is still valid here only because mmiList and itemList are
                            // rebuilt together and kept in the same order.
                            db.deleteItem(mmiList.get(position).getId());
                            mmiList = db.getAllItem();
                            refreshAdapter();
                            if (itemList.size() > 0) {
                                mTextView.setVisibility(View.GONE);
                            } else {
                                mTextView.setVisibility(View.VISIBLE);
                            }
                            mArrayAdapter.notifyDataSetChanged();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    return true;
                }
            });

            // A plain tap redials the stored string exactly as saved, without going through
            // setValue again.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mmiList.get(position).getActionString())));
                }
            });
        }

        // SIM information. On API 22 and later each slot is queried through SubscriptionManager.
        // Older versions get one set of rows for slot 0 from TelephonyManager.
        if (mPage == 5) {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            ArrayList<SIMInfo> infoList = new ArrayList<>();
            // Stays 1 on older API levels, so the second table is never shown there.
            int number_of_slots = 1;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(getActivity());
                // The slot count is capped at 2 because the layout has only two tables.
                number_of_slots = Math.min(subscriptionManager.getActiveSubscriptionInfoCountMax(), 2);

                // Each slot gets five rows in a fixed order (serial, operator, number, IMSI,
                // IMEI). An empty slot gets placeholders for the first four, so both tables keep
                // the same shape.
                for (int slot = 0; slot < number_of_slots; slot++) {
                    SubscriptionInfo subscriptionInfo = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot);

                    if (subscriptionInfo != null) {
                        infoList.add(new SIMInfo(slot, HEADING1, String.valueOf(subscriptionInfo.getIccId())));
                        infoList.add(new SIMInfo(slot, HEADING2, String.valueOf(subscriptionInfo.getCarrierName())));
                        infoList.add(new SIMInfo(slot, HEADING3, String.valueOf(subscriptionInfo.getNumber())));
                        try {
                            // getSubscriberId(int) is called by reflection on the runtime class.
                            // Any reflective failure, including an exception thrown inside the
                            // call, becomes a "--" row instead of crashing.
                            Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
                            Method method = clazz.getMethod("getSubscriberId", Integer.TYPE);
                            Object imsiObject = method.invoke(telephonyManager, subscriptionInfo.getSubscriptionId());
                            infoList.add(new SIMInfo(slot, HEADING4, imsiObject != null ? imsiObject.toString() : UNKNOWN));
                        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            infoList.add(new SIMInfo(slot, HEADING4, UNKNOWN));
                        }
                    } else {
                        infoList.add(new SIMInfo(slot, HEADING1, UNKNOWN));
                        infoList.add(new SIMInfo(slot, HEADING2, UNKNOWN));
                        infoList.add(new SIMInfo(slot, HEADING3, UNKNOWN));
                        infoList.add(new SIMInfo(slot, HEADING4, UNKNOWN));
                    }

                    // The per-slot IMEI is queried for every slot, whether or not it holds a SIM,
                    // using the slot index as the argument of getDeviceId(int).
                    try {
                        Class<?> clazz = Class.forName(telephonyManager.getClass().getName());
                        Method method = clazz.getMethod("getDeviceId", Integer.TYPE);
                        Object imeiObject = method.invoke(telephonyManager, slot);
                        infoList.add(new SIMInfo(slot, HEADING5, imeiObject != null ? imeiObject.toString() : UNKNOWN));
                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        infoList.add(new SIMInfo(slot, HEADING5, UNKNOWN));
                    }
                }
            } else {
                // Before API 22 there is one SIM, so all five values go to slot 0 and end up in
                // the first table.
                infoList.add(new SIMInfo(0, HEADING1, telephonyManager.getSimSerialNumber()));
                infoList.add(new SIMInfo(0, HEADING2, telephonyManager.getSimOperatorName()));
                infoList.add(new SIMInfo(0, HEADING3, telephonyManager.getLine1Number()));
                infoList.add(new SIMInfo(0, HEADING4, telephonyManager.getSubscriberId()));
                infoList.add(new SIMInfo(0, HEADING5, telephonyManager.getDeviceId()));
            }

            // Each SIMInfo becomes a two-column row: a right-aligned heading and a left-aligned
            // value, each given equal weight. Rows go to table1 for slot 0 and to table2
            // otherwise.
            TableLayout tableLayout = rootView.findViewById(R.id.table1);
            TableLayout tableLayout2 = rootView.findViewById(R.id.table2);
            for (int i = 0; i < infoList.size(); i++) {
                TableRow tableRow = new TableRow(getActivity());
                TextView text = new TextView(getActivity());
                TableRow.LayoutParams textViewParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                text.setLayoutParams(textViewParams);
                text.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                text.setText(infoList.get(i).getHeading());
                tableRow.addView(text);

                text = new TextView(getActivity());
                textViewParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f);
                text.setLayoutParams(textViewParams);
                text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                text.setText(infoList.get(i).getValue());
                tableRow.addView(text);

                if (infoList.get(i).getSlot() == 0) {
                    tableLayout.addView(tableRow);
                } else {
                    tableLayout2.addView(tableRow);
                }
            }

            // The second table and its title start hidden and appear only when two slots were
            // queried.
            if (number_of_slots == 2) {
                TextView text2 = rootView.findViewById(R.id.textViewSlot2);
                text2.setVisibility(View.VISIBLE);
                tableLayout2.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    /**
     * Dialog that sets a new barring password. It dials "*03**old*new*new%23", then rewrites every
     * saved barring string that holds a password so that it uses the new one.
     */
    private void changePassword() {
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(getContext());
        inputAlert.setTitle("Register new Call Barring Password");
        View view = getActivity().getLayoutInflater().inflate(R.layout.change_password, null);
        final EditText editTextOldPass = view.findViewById(R.id.editTextOldPass);
        final EditText editTextNewPass = view.findViewById(R.id.editTextNewPass);
        inputAlert.setView(view);
        inputAlert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mActionLiteral = NOT_SAVE;
                // Example: old 1234 and new 5678 give "*03**1234*5678*5678%23". The new password
                // is entered twice because the string carries it twice.
                mActionMMI = "*03**" + editTextOldPass.getText() + "*"
                        + editTextNewPass.getText() + "*" + editTextNewPass.getText() + HASH;
                mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));

                // Saved entries are rewritten right after the dial intent is sent. They are
                // updated even though the network may not yet have accepted the change.
                MMIDatabaseHandler db = new MMIDatabaseHandler(getContext());
                mmiList = db.getAllItem();
                for (MMIItem item : mmiList) {
                    for (String CB_MMI_CODE : CB_MMI) {
                        // Example: a saved "*33*1234%23" starts with "*33*" and becomes
                        // "*33*5678%23". The break stops after the first matching prefix, and the
                        // entry keeps its label and id.
                        if (item.getActionString().startsWith(CB_MMI_CODE)) {
                            db.updateItem(new MMIItem(item.getLiteralName(),
                                    CB_MMI_CODE + editTextNewPass.getText() + HASH), item.getId());
                            break;
                        }
                    }
                }

                // The list is reloaded after the updates, and each id and label is printed to
                // standard output.
                mmiList = db.getAllItem();
                for (MMIItem item : mmiList) {
                    System.out.println(item.getId());
                    System.out.println(item.getLiteralName());
                }

            }
        });

        inputAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
    }

    /**
     * Replaces the contents of the shared mmiList in place, so objects that hold that list see the
     * new items. The list must already exist, which means page 4 or changePassword has loaded it.
     */
    public void refreshMMIList(List<MMIItem> list) {
        mmiList.clear();
        for (int i = 0; i < list.size(); i++) {
            mmiList.add(list.get(i));
        }
    }

    /**
     * Rebuilds the displayed labels from mmiList in the same order, which keeps list positions
     * valid for delete and redial. It needs mArrayAdapter, so it works only after a page-4 view
     * has been built.
     */
    public void refreshAdapter() {
        itemList.clear();
        for (int i = 0; i < mmiList.size(); i++) {
            itemList.add(mmiList.get(i).getLiteralName());
        }
        mArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Password prompt for barring. id is the clicked button's view id and chooses activate or
     * deactivate; serviceId is the checked barring type. Any other id makes Submit do nothing.
     */
    private void inputPassword(final int id, final int serviceId) {
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(getContext());
        inputAlert.setTitle("Enter Call Barring Password");
        inputAlert.setMessage("Please confirm password with your network provider.  Wrong input may cause your password to be blocked.");
        inputAlert.setIcon(R.drawable.exclaimation);
        final EditText userInput = new EditText(getContext());
        // A numeric field with masked input. The text is inserted into the dial string as typed.
        userInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        userInput.setGravity(Gravity.CENTER);
        inputAlert.setView(userInput);
        inputAlert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String userInputValue = userInput.getText().toString();
                switch (id) {
                    case R.id.buttonCBAct:
                        mActionLiteral = MMI_ACTIVATE + getSuppServiceName(serviceId);
                        // Example: BAOC with password 1234 gives "*33*1234%23"; deactivate gives
                        // "%2333*1234%23". Both match entries in CB_MMI, so a later password
                        // change rewrites them.
                        mActionMMI = ACTIVATE + getSuppService(serviceId) + "*" + userInputValue + HASH;
                        mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                        break;
                    case R.id.buttonCBDeact:
                        mActionLiteral = MMI_DEACTIVATE + getSuppServiceName(serviceId);
                        mActionMMI = DEACTIVATE + getSuppService(serviceId) + "*" + userInputValue + HASH;
                        mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
                        break;
                }
            }
        });

        inputAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
    }

    /**
     * Number prompt for call-forwarding registration. Only CFNA adds a spinner for the no-reply
     * timer.
     */
    private void inputNumber(final int serviceId) {
        // Clears any timer left from an earlier dialog before the spinner callback sets a new one.
        mNo_Reply_Timer = -1;
        AlertDialog.Builder inputAlert = new AlertDialog.Builder(getContext());
        inputAlert.setTitle("Enter forwarded-to number");
        inputAlert.setMessage("Note: Operator may impose restriction on forwarded numbers");

        // The outer vertical layout holds the number field in the top container and, for CFNA
        // only, a label and spinner side by side in the bottom one.
        LinearLayout dialogView = new LinearLayout(getContext());
        dialogView.setWeightSum(2);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        //top inside
        LinearLayout dialogViewInside1 = new LinearLayout(getContext());
        dialogViewInside1.setLayoutParams(layoutParams);
        dialogView.addView(dialogViewInside1);
        LinearLayout.LayoutParams layoutParamsInside1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogViewInside1.setOrientation(LinearLayout.VERTICAL);
        dialogViewInside1.setLayoutParams(layoutParamsInside1);

        //bottom inside
        if (serviceId == R.id.radioButtonCFNA) {
            // The label and spinner each have weight 1 against a weight sum of 2, so each takes
            // half the row.
            LinearLayout dialogViewInside2 = new LinearLayout(getContext());
            dialogViewInside2.setLayoutParams(layoutParams);
            dialogView.addView(dialogViewInside2);
            LinearLayout.LayoutParams layoutParamsInside2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialogViewInside2.setOrientation(LinearLayout.HORIZONTAL);
            dialogViewInside2.setWeightSum(2);
            layoutParamsInside2.weight = 1;
            dialogViewInside2.setLayoutParams(layoutParamsInside2);
            TextView textView = new TextView(getContext());
            textView.setText(R.string.NoReplyTimer);
            textView.setLayoutParams(layoutParamsInside2);
            textView.setGravity(Gravity.CENTER);
            dialogViewInside2.addView(textView);
            Spinner spinner = new Spinner(getContext());
            ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.no_reply_timer, android.R.layout.simple_spinner_item);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spinner.setAdapter(spinnerAdapter);
            spinner.setLayoutParams(layoutParamsInside2);
            spinner.setGravity(Gravity.CENTER);
            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The timer is derived from the spinner position, not its text, so entry n
                    // stands for n times 5 seconds: position 0 gives 0, position 4 gives 20.
                    mNo_Reply_Timer = position * 5;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            dialogViewInside2.addView(spinner);
        }

        // Phone-type input field. Its value is appended to the string as typed.
        final EditText userInput = new EditText(getContext());
        userInput.setInputType(InputType.TYPE_CLASS_PHONE);
        userInput.setLayoutParams(layoutParamsInside1);
        userInput.setGravity(Gravity.CENTER);
        dialogViewInside1.addView(userInput);
        inputAlert.setView(dialogView);
        inputAlert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String userInputValue = userInput.getText().toString();
                // For CFNA a timer of 0 leaves the timer part out. Otherwise it is added after
                // "**". Example: number 5551234 with 20 s gives "**61*5551234**20%23", labelled
                // "REGISTER - CFNA - 5551234 - 20s".
                if (serviceId == R.id.radioButtonCFNA) {
                    if (mNo_Reply_Timer == 0) {
                        mActionLiteral = MMI_REGISTER + getSuppServiceName(serviceId) + " - " + userInputValue;
                        mActionMMI = REGISTER + getSuppService(serviceId) + "*" + userInputValue + HASH;
                    } else {
                        mActionLiteral = MMI_REGISTER + getSuppServiceName(serviceId) + " - " + userInputValue + " - " + mNo_Reply_Timer + "s";
                        mActionMMI = REGISTER + getSuppService(serviceId) + "*" + userInputValue + "**" + mNo_Reply_Timer + HASH;
                    }
                } else {
                    // Other forwarding types register only the number, e.g. CFU gives
                    // "**21*5551234%23".
                    mActionLiteral = MMI_REGISTER + getSuppServiceName(serviceId) + " - " + userInputValue;
                    mActionMMI = REGISTER + getSuppService(serviceId) + "*" + userInputValue + HASH;
                }
                mCallback.setValue(new MMIItem(mActionLiteral, mActionMMI));
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionMMI)));
            }
        });

        inputAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
    }

    /**
     * Maps a radio-button id to the numeric service code placed in the dial string. Any id not
     * listed returns an empty string, so the string is built without a code.
     */
    private String getSuppService(int id) {
        String suppService = "";
        switch (id) {
            case (R.id.radioButtonCFNR):  //FW-NR
                suppService = "62";
                break;
            case (R.id.radioButtonCFB):  //FW-B
                suppService = "67";
                break;
            case (R.id.radioButtonCFNA):  //FW-NA
                suppService = "61";
                break;
            case (R.id.radioButtonCFU):  //FW-U
                suppService = "21";
                break;
            case (R.id.radioButtonBAOC):  //BAOC
                suppService = "33";
                break;
            case (R.id.radioButtonBOIC):  //BOIC
                suppService = "331";
                break;
            case (R.id.radioButtonBOIC_exHC):  //BOIC_exHC
                suppService = "332";
                break;
            case (R.id.radioButtonBAIC):  //BAIC
                suppService = "35";
                break;
            case (R.id.radioButtonBAIC_ROAMING):  //BAIC_roaming
                suppService = "351";
                break;
            case (R.id.radioButtonCW):  //CW
                suppService = "43";
                break;
            case (R.id.radioButtonCLIP):  //CLIP
                suppService = "30";
                break;
            case (R.id.radioButtonCLIR):  //CLIR
                suppService = "31";
                break;
        }
        return suppService;
    }

    /**
     * Returns the label used in MMIItem for each id, using the same cases as getSuppService.
     * Unmatched ids return an empty string.
     */
    private String getSuppServiceName(int id) {
        String suppService = "";
        switch (id) {
            case (R.id.radioButtonCFNR):  //FW-NR
                suppService = "CFNR";
                break;
            case (R.id.radioButtonCFB):  //FW-B
                suppService = "CFB";
                break;
            case (R.id.radioButtonCFNA):  //FW-NA
                suppService = "CFNA";
                break;
            case (R.id.radioButtonCFU):  //FW-U
                suppService = "CFU";
                break;
            case (R.id.radioButtonBAOC):  //BAOC
                suppService = "BAOC";
                break;
            case (R.id.radioButtonBOIC):  //BOIC
                suppService = "BOIC";
                break;
            case (R.id.radioButtonBOIC_exHC):  //BOIC_exHC
                suppService = "BOIC_EXHC";
                break;
            case (R.id.radioButtonBAIC):  //BAIC
                suppService = "BAIC";
                break;
            case (R.id.radioButtonBAIC_ROAMING):  //BAIC_roaming
                suppService = "BAIC_ROAM";
                break;
            case (R.id.radioButtonCW):  //CW
                suppService = "CW";
                break;
            case (R.id.radioButtonCLIP):  //CLIP
                suppService = "CLIP";
                break;
            case (R.id.radioButtonCLIR):  //CLIR
                suppService = "CLIR";
                break;
        }
        return suppService;
    }
}
