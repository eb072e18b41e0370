/*
 * Builds one of four tabbed pages that compose supplementary-service codes and dial them. The page
 * number is read from the fragment arguments in onCreate, and it chooses both the layout and the
 * listeners wired in onCreateView. Pages 1 to 3 join an operation prefix, a service code from
 * getSuppService for the checked radio button and a trailing encoded hash, sometimes through a
 * dialog that adds a number or a password. Each result is stored in mActionString, handed to the
 * host activity through the Communication callback set in onAttach, then dialled with ACTION_CALL.
 * Page 4 lists stored codes from MMIDatabaseHandler, dialling one on tap and deleting one on long
 * press after confirmation.
 */
package com.user.derekpoon.teleservicessubscription;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PageFragment extends Fragment {

    // Store instance variables
    private static final String ARG_PAGE = "ARG_PAGE";

    private SampleFragmentPagerAdapter mSampleFragmentPagerAdapter;

    /**
     * Page number, expected to be 1 to 4; it stays 0 if the fragment was created without
     * arguments.
     */
    private int mPage;

    private RadioGroup mCFRadioGroup;

    private RadioGroup mCBarRadioGroup;

    private RadioGroup mOthersRadioGroup;

    private Button mActivateButton;

    private Button mDeactivateButton;

    /**
     * Last code built by a button or dialog; every builder overwrites it just before calling
     * setValue and dialling, so it holds the most recent request.
     */
    public String mActionString = "";

    /**
     * Operation prefixes and the terminator are joined around a service code; '#' is written as
     * its percent encoding %23 because a raw '#' in a tel: URI would start a fragment and be
     * dropped from the number.
     */
    private static final String ACTIVATE = "*";
    private static final String DEACTIVATE = "%23";
    private static final String ERASE = "%23%23";
    private static final String REGISTER = "**";
    private static final String INTERROGATE = "*%23";
    private static final String HASH = "%23";

    // for user to set the time before no-reply
    private int mNo_Reply_Timer = -1;

    /**
     * Parallel to itemList: index i of itemList is the action string of item i here, which lets a
     * list position find the database id to delete.
     */
    List<MMIItem> mmiList;

    List<String> itemList = new ArrayList<String>();

    /**
     * Bound to the itemList object, so refreshes must refill that same list rather than replace
     * it.
     */
    private ArrayAdapter<String> adapter;

    // Store instance variables based on arguments passed
    public PageFragment newInstance(int page, SampleFragmentPagerAdapter sampleFragmentPagerAdapter) {

        PageFragment pagerfragment = new PageFragment();
        // The page number travels in the arguments bundle so onCreate can read it back when the
        // fragment is created.
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        pagerfragment.setArguments(args);
        mSampleFragmentPagerAdapter = sampleFragmentPagerAdapter;
        return pagerfragment;
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null when mPage is not 1 to 4; then none of the page blocks below run and null is
        // returned.
        View view = null;
        switch (mPage) {
            case 1:
                view = inflater.inflate(R.layout.fragment_page1, container, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.fragment_page2, container, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.fragment_page3, container, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.fragment_page4, container, false);
                break;

        }

        // Care for fragment_page1________________________________________________________________________
        if (mPage == 1) {
            // Each radio group is pre-checked so getCheckedRadioButtonId has a selection the first
            // time a button is pressed.
            mCFRadioGroup = view.findViewById(R.id.radioGroupCF);
            mCFRadioGroup.check(R.id.radioButtonCFNR);

            View button = view.findViewById(R.id.buttonCFCheck);
            View button1 = view.findViewById(R.id.buttonCFAct);
            View button2 = view.findViewById(R.id.buttonCFDeact);
            View button3 = view.findViewById(R.id.buttonCFErase);
            View button4 = view.findViewById(R.id.buttonCFReg);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example with the default radioButtonCFNR: '*%23' + '62' + '%23' gives
                    // *%2362%23.
                    String suppService = getSuppService(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionString = INTERROGATE + suppService + HASH;
                    // The host activity receives the code before the call is started; mCallback is
                    // the activity cast in onAttach.
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionString = ACTIVATE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionString = DEACTIVATE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            button3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mCFRadioGroup.getCheckedRadioButtonId());
                    mActionString = ERASE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            button4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Registration needs a forwarded-to number, so it goes through the inputNumber
                    // dialog instead of dialling at once.
                    inputNumber(mCFRadioGroup.getCheckedRadioButtonId());
                }
            });
        }
        //_____________________________________________________________________________________

        // Care for fragment_page2_______________________________________________________________
        if (mPage == 2) {
            mCBarRadioGroup = view.findViewById(R.id.radioGroupCB);
            mCBarRadioGroup.check(R.id.radioButtonBAOC);

            View buttonCBCheck = view.findViewById(R.id.buttonCBCheck);
            View buttonCBAct = view.findViewById(R.id.buttonCBAct);
            View buttonCBDeact = view.findViewById(R.id.buttonCBDeact);

            buttonCBCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mCBarRadioGroup.getCheckedRadioButtonId());
                    mActionString = INTERROGATE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            buttonCBAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both barring buttons open the same password dialog; the clicked button's id
                    // tells inputPassword whether to build an activate or a deactivate code.
                    inputPassword(v.getId(), mCBarRadioGroup.getCheckedRadioButtonId());
                }
            });
            buttonCBDeact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputPassword(v.getId(), mCBarRadioGroup.getCheckedRadioButtonId());
                }
            });
        }
        //_____________________________________________________________________________________

        // Care for fragment_page3_______________________________________________________________
        if (mPage == 3) {
            mActivateButton = view.findViewById(R.id.buttonOthersAct);
            mDeactivateButton = view.findViewById(R.id.buttonOthersDeact);

            mOthersRadioGroup = view.findViewById(R.id.radioGroupOthers);
            mOthersRadioGroup.check(R.id.radioButtonCW);
            // Only radioButtonCW can be activated or deactivated here; for the other choices only
            // Check stays enabled. The listener fires only on a change, and the default selection
            // already leaves both buttons enabled.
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
            View buttonOthersCheck = view.findViewById(R.id.buttonOthersCheck);
            // These are the same views as mActivateButton and mDeactivateButton, found again by
            // id.
            View buttonOthersAct = view.findViewById(R.id.buttonOthersAct);
            View buttonOthersDeact = view.findViewById(R.id.buttonOthersDeact);

            buttonOthersCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mOthersRadioGroup.getCheckedRadioButtonId());
                    mActionString = INTERROGATE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            buttonOthersAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mOthersRadioGroup.getCheckedRadioButtonId());
                    mActionString = ACTIVATE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
            buttonOthersDeact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String suppService = getSuppService(mOthersRadioGroup.getCheckedRadioButtonId());
                    mActionString = DEACTIVATE + suppService + HASH;
                    mCallback.setValue(mActionString);
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                    startActivity(i);
                }
            });
        }
        //_____________________________________________________________________________________


        if (mPage == 4) {
            // Every stored item is read once, when the view is created.
            MMIDatabaseHandler db = new MMIDatabaseHandler(getContext());
            mmiList = db.getAllItem();
            itemList = new ArrayList<String>();
            for (MMIItem item : mmiList) {
                itemList.add(item.getActionString());
            }
            adapter = new ArrayAdapter<String>(getContext(), R.layout.iconview, itemList);

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);

            adapter.notifyDataSetChanged();

            // A long press asks for confirmation, deletes by the database id at that position and
            // reloads the whole list; returning true consumes the press so no item click fires as
            // well.
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView < ?> parent, final View view, final int position,
                                               long id){

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(view.getContext());
                    alertDialogBuilder.setTitle("Confirmation");
                    alertDialogBuilder.setMessage("Are you sure to delete?");
                    alertDialogBuilder.setNegativeButton("Cancel", null);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MMIDatabaseHandler db = new MMIDatabaseHandler(getActivity());
                            db.deleteItem(mmiList.get(position).getId());
                            // itemList is cleared and refilled in place because the adapter holds
                            // this list object; notifyDataSetChanged then redraws it.
                            itemList.clear();
                            mmiList = db.getAllItem();
                            for (MMIItem item : mmiList) {

                                itemList.add(item.getActionString());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                    alertDialogBuilder.create().show();
                    return true;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick (AdapterView < ?> parent, View view, int position,
                                        long id){
                    // A tap dials the stored text as the tel: number, exactly as it was saved.
                    Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + itemList.get(position)));
                    startActivity(i);
                }
            });
        }

        // Return the fragment view/layout
        return view;
    }

    /**
     * Shows a masked numeric password dialog, and on Submit builds prefix + service + '*' +
     * password + '%23'. Example: radioButtonBAOC ('33') with password 1234 gives *33*1234%23 for
     * Act and %2333*1234%23 for Deact. An id matching neither button builds and dials nothing, and
     * an empty password still dials, e.g. *33*%23. Cancel only dismisses.
     */
    private void inputPassword(final int id, final int serviceId) {

        AlertDialog.Builder inputAlert = new AlertDialog.Builder(getContext());
        inputAlert.setTitle("Enter Call Barring Password");
        inputAlert.setMessage("Please confirm password with your network provider.  " +
                "Wrong input may cause your password to be blocked.");
        inputAlert.setIcon(R.drawable.exclaimation);
        final EditText userInput = new EditText(getContext());
        // The number class with the password variation gives a digit keypad and hides the typed
        // digits.
        userInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        userInput.setGravity(Gravity.CENTER);
        inputAlert.setView(userInput);
        inputAlert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String userInputValue = userInput.getText().toString();
                switch (id) {
                    case R.id.buttonCBAct:

                        mActionString = ACTIVATE + getSuppService(serviceId)
                                + ACTIVATE + userInputValue + HASH;
                        mCallback.setValue(mActionString);
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                        startActivity(i);
                        break;

                    case R.id.buttonCBDeact:
                        mActionString = DEACTIVATE + getSuppService(serviceId)
                                + ACTIVATE + userInputValue + HASH;
                        mCallback.setValue(mActionString);
                        Intent j = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                        startActivity(j);
                        break;
                }
            }
        });
        inputAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
    }

    /**
     * Shows a dialog for the forwarded-to number, plus a no-reply timer row only for
     * radioButtonCFNA; Submit builds a register code from these values and dials it.
     */
    private void inputNumber(final int serviceId) {

        // Reset for each dialog so a value from an earlier dialog is not reused.
        mNo_Reply_Timer = -1;                    // Reset the timer

        AlertDialog.Builder inputAlert = new AlertDialog.Builder(getContext());
        inputAlert.setTitle("Enter forwarded-to number");
        inputAlert.setMessage("Note: Operator may impose restriction on forwarded numbers");

        // Outer vertical layout: layout2 holds the number field and, for CFNA, layout1 holds the
        // timer label and spinner side by side.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setWeightSum(2);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        LinearLayout layout2 = new LinearLayout(getContext());
        layout2.setLayoutParams(params);
        layout.addView(layout2);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setLayoutParams(params2);

        if(serviceId == R.id.radioButtonCFNA){
            LinearLayout layout1 = new LinearLayout(getContext());
            layout1.setLayoutParams(params);
            layout.addView(layout1);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout1.setOrientation(LinearLayout.HORIZONTAL);
            layout1.setWeightSum(2);
            params1.weight = 1;
            layout1.setLayoutParams(params1);
            TextView prompt = new TextView(getContext());
            prompt.setText(R.string.NoReplyTimer);
            prompt.setLayoutParams(params1);
            prompt.setGravity(Gravity.CENTER);
            layout1.addView(prompt);

            final Spinner spinner = new Spinner(getContext());
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                    R.array.no_reply_timer, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
            spinner.setAdapter(adapter);
            spinner.setLayoutParams(params1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                spinner.setGravity(Gravity.CENTER);
            }
            spinner.setSelection(0);
            // Example: choosing position 3 sets the timer to 15; position 0 sets 0, which the
            // Submit handler treats as no timer.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Timer in seconds is derived from the position, not from the displayed text
                    mNo_Reply_Timer = position * 5;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            layout1.addView(spinner);
        }

        final EditText userInput = new EditText(getContext());
        // The phone input type allows digits and dialling symbols for the forwarded-to number.
        userInput.setInputType(InputType.TYPE_CLASS_PHONE);
        userInput.setLayoutParams(params2);
        userInput.setGravity(Gravity.CENTER);
        layout2.addView(userInput);
        inputAlert.setView(layout);
        inputAlert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String userInputValue = userInput.getText().toString();

                // With number 12345, a timer of 0 gives **61*12345%23 and a timer of 15 gives
                // **61*12345**15%23. Other forwarding choices never add a timer, e.g.
                // radioButtonCFNR gives **62*12345%23.
                if(serviceId == R.id.radioButtonCFNA){
                    if (mNo_Reply_Timer == 0) {
                        mActionString = REGISTER + getSuppService(serviceId)
                                + ACTIVATE + userInputValue + HASH;
                    } else {
                        mActionString = REGISTER + getSuppService(serviceId)
                                + ACTIVATE + userInputValue + REGISTER
                                + Integer.toString(mNo_Reply_Timer) + HASH;
                    }
                }
                else{
                    mActionString = REGISTER + getSuppService(serviceId)
                            + ACTIVATE + userInputValue + HASH;
                }

                mCallback.setValue(mActionString);
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mActionString));
                startActivity(i);
            }
        });
        inputAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = inputAlert.create();
        alertDialog.show();
    }

    /**
     * Maps a checked radio button id to its service code string. Ids not listed, such as -1 from a
     * group with nothing checked, return an empty string, which leaves only the prefix and
     * terminator in the code.
     */
    private String getSuppService(int serviceId) {
        String suppService = "";
        switch (serviceId) {
            case R.id.radioButtonCFNR:
                suppService = "62";
                break;
            case R.id.radioButtonCFB:
                suppService = "67";
                break;
            case R.id.radioButtonCFNA:
                suppService = "61";
                break;
            case R.id.radioButtonCFU:
                suppService = "21";
                break;
            case R.id.radioButtonBAOC:
                suppService = "33";
                break;
            case R.id.radioButtonBOIC:
                suppService = "331";
                break;
            case R.id.radioButtonBOIC_exHC:
                suppService = "332";
                break;
            case R.id.radioButtonBAIC:
                suppService = "35";
                break;
            case R.id.radioButtonBAIC_ROAMING:
                suppService = "351";
                break;
            case R.id.radioButtonCW:
                suppService = "43";
                break;
            case R.id.radioButtonCLIP:
                suppService = "30";
                break;
            case R.id.radioButtonCLIR:
                suppService = "31";
                break;
        }
        return suppService;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the page number before onCreateView runs; without arguments mPage stays 0 and no
        // layout is chosen.
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            mPage = getArguments().getInt(ARG_PAGE);

        }
    }

    // Initialize the state of the fragment and get the instance of Activity's class

    private Communication mCallback;

    /**
     * Implemented by the host activity to receive each code just before it is dialled.
     */
    public interface Communication {
        void setValue(String value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement Communication; otherwise attaching fails with a
        // ClassCastException.
        try {
            mCallback = (Communication) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }
}
