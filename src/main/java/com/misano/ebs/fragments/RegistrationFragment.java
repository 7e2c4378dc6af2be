/*
 * Shows a sign-up form whose postal-code and area spinners are filled from a sticky
 * PostalCodeListEvent, then posts the entered details to the server's signup method. The event
 * handler builds three index-aligned lists (postal code, area, id), and picking a postal code
 * filters them into the area spinner's lists. The register button copies every EditText into
 * fields, checks that the two passwords match, and sends the request with a progress dialog
 * showing. On success the form is cleared and a LoginFragment replaces this one, carrying the cart
 * flag forward. EventBus registration is tied to onStart/onStop, and the app bar is hidden from
 * onCreateView until onDestroy.
 */
package com.misano.ebs.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.EventBus.PostalCodeListEvent;
import com.misano.ebs.ServerAuthentication;
import com.misano.ebs.rest.ApiClient;
import com.misano.ebs.rest.ApiInterface;
import com.misano.ebs.rest.models.PostalCode;
import com.misano.ebs.rest.models.RegisterUser;
import com.misano.ebs.utils.FragmentListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on the host activity implementing FragmentListener; onCreate casts it and will throw
 * ClassCastException otherwise.
 */
public class RegistrationFragment extends Fragment {
    private View mRootView;
    private FragmentListener mListener;

    private String mFirstName, mLastName, mCompany, mPhoneNumber, mEmail;
    private String mPassword,mPassRepeat;
    private String mStreet,mHouseNumber,mPostalCode;
    private int mAreaCode;
    /**
     * Raw entries from the last event; the lists below are rebuilt from it.
     */
    private List<PostalCode> mPostalCodesData = new ArrayList<>();

    private ArrayList<String> mListPostalCodes = new ArrayList<>();
    /**
     * mAllPostalCodes, mAllPostalAreaCodes and mAllPostalCodeIds are parallel: index i in each
     * describes the same entry.
     */
    private ArrayList<String> mAllPostalCodes = new ArrayList<>();
    private ArrayList<Integer> mListPostalIds = new ArrayList<>();
    private ArrayList<Integer> mAllPostalCodeIds = new ArrayList<>();

    private ArrayList<String> mAllPostalAreaCodes = new ArrayList<>();

    /**
     * Area lists for the currently selected postal code, aligned by position with the area
     * spinner.
     */
    private ArrayList<String> mListAreaCodes = new ArrayList<>();
    private ArrayList<Integer> mListAreaCodeIds = new ArrayList<>();

    private ApiInterface mApiInterface;

    private Spinner mSpinnerPostalCodes;
    private Spinner mSpinnerAreaCodes;

    private Boolean mCart;
    private ProgressDialog mProgressDialog;
    private String token;

    /**
     * Supplies an empty Bundle, so getArguments() is non-null and getBoolean("cart") yields its
     * default false.
     */
    public static RegistrationFragment newInstance() {
        Bundle args = new Bundle();
        RegistrationFragment fragment = new RegistrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the subscriber is sticky, the last posted list is delivered right after this
        // call, and onCreateView has already created the spinners it fills.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = (FragmentListener) getActivity();
        mCart = false;
        if (getArguments() != null) {
            mCart = getArguments().getBoolean("cart");
        }
        ServerAuthentication mServerAuthentication = new ServerAuthentication();
        // Kept for the access_token field of the signup request.
        token=mServerAuthentication.getToken_2(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_registration, container, false);
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Undone in onDestroy with hideAppBar(false).
        mListener.hideAppBar(true);

        mSpinnerPostalCodes = (Spinner) mRootView.findViewById(R.id.postalcodes);
        mSpinnerAreaCodes = (Spinner) mRootView.findViewById(R.id.areacodes);
        initButtons(mRootView);



        mSpinnerPostalCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mPostalCode = mListPostalCodes.get(position);
                // Fresh lists rather than clear(): the previous ArrayAdapter still holds the old
                // list as its backing data.
                mListAreaCodes = new ArrayList<>();
                mListAreaCodeIds=new ArrayList<>();
                // Collect all areas belonging to the selected postal code
                if (mAllPostalCodes.contains(mListPostalCodes.get(position))) {
                    for (int i = 0; i < mAllPostalCodes.size(); i++) {
                        Log.d("", mAllPostalCodes.get(i) + ">>" + mListPostalCodes.get(position));
                        if (mAllPostalCodes.get(i).equals(mListPostalCodes.get(position))) {
                            mListAreaCodes.add(mAllPostalAreaCodes.get(i));
                            Log.d("", "....if");
                            mListAreaCodeIds.add(mAllPostalCodeIds.get(i));
                        }
                    }
                }

                // Example: codes [12345,12345,67890], areas [A,B,C], ids [1,2,4]; selecting 12345
                // gives areas [A,B] and ids [1,2].
                final ArrayAdapter<String> areaCodesAdapter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_spinner_item, mListAreaCodes);
                areaCodesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinnerAreaCodes.setAdapter(areaCodesAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mSpinnerAreaCodes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Valid because mListAreaCodeIds was filled in the same loop as the adapter's
                // list, so positions line up; area B above gives 2.
                mAreaCode = mListAreaCodeIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return mRootView;
    }


    /**
     * MAIN thread mode lets the handler touch the spinners directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(PostalCodeListEvent event) {
        mPostalCodesData = event.postalCodesList;
        initBackgroundData();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void initButtons(final View rootView) {
        ImageView imageView = (ImageView) rootView.findViewById(R.id.btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves registration by emptying the back stack through the host rather than
                // popping one entry.
                mListener.clearBackStack();
            }
        });

        Button register = (Button) rootView.findViewById(R.id.btn);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstName = ((EditText) rootView.findViewById(R.id.fname)).getText().toString();
                mLastName = ((EditText) rootView.findViewById(R.id.lname)).getText().toString();
                mCompany = ((EditText) rootView.findViewById(R.id.company)).getText().toString();
                mPhoneNumber = ((EditText) rootView.findViewById(R.id.pno)).getText().toString();
                mStreet = ((EditText) rootView.findViewById(R.id.street)).getText().toString();
                mHouseNumber = ((EditText) rootView.findViewById(R.id.hno)).getText().toString();
                mEmail = ((EditText) rootView.findViewById(R.id.emailid)).getText().toString();
                mPassword = ((EditText) rootView.findViewById(R.id.pass)).getText().toString();
                mPassRepeat = ((EditText) rootView.findViewById(R.id.cpass)).getText().toString();
                // Only a mismatch blocks sending; empty fields, including two empty passwords,
                // pass.
                if(mPassword.equals(""+mPassRepeat)){
                    registerUser();
                }else{
                    Toast.makeText(getActivity(),"Passwort stimmt nicht \u00fcberein",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Precondition: every entry must have a non-null area, or equals throws.
     */
    private void initBackgroundData() {
        // A sticky event is delivered again on each onStart, so the lists are built anew.
        mListPostalCodes.clear();
        mListPostalIds.clear();
        mAllPostalAreaCodes.clear();
        mAllPostalCodes.clear();
        mAllPostalCodeIds.clear();
        for(int i = 0; i < mPostalCodesData.size(); i++) {
            final PostalCode item = mPostalCodesData.get(i);

            // Pickup entries are not offered for registration
            if(!item.getArea().equals("Abholen")) {
                // Keeps the first-seen order and one spinner entry per code; mListPostalIds takes
                // the id of that first non-pickup entry.
                if(!mListPostalCodes.contains(item.getPcode())) {
                    mListPostalCodes.add(item.getPcode());
                    mListPostalIds.add(Integer.valueOf(item.getId()));
                }

                // Added for every kept entry, duplicates included, so the selection listener can
                // find all areas of a code.
                mAllPostalAreaCodes.add(item.getArea());
                mAllPostalCodes.add(item.getPcode());
                mAllPostalCodeIds.add(Integer.valueOf(item.getId()));
            }
        }

        //Setting up the postal code spinner
        final ArrayAdapter<String> postalCodeAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, mListPostalCodes);
        postalCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerPostalCodes.setAdapter(postalCodeAdapter);
    }

    private void registerUser() {
        // Shown before the request and dismissed by either callback.
        showDialog();
        Map<String,String> mValues=new HashMap<String,String>();
        mValues.put("Method","signup");
        // ResId comes from string resources, not from user input.
        mValues.put("ResId",getResources().getText(R.string.ResId).toString());
        mValues.put("email_address",mEmail);
        mValues.put("password",mPassword);
        mValues.put("first_name",mFirstName);
        mValues.put("last_name",mLastName);
        mValues.put("phone",mPhoneNumber);
        mValues.put("street",mStreet);
        mValues.put("houseno",mHouseNumber);
        // getSelectedItem() returns null on an empty spinner (no postal codes yet); the request
        // then carries "null", which the server refuses.
        mValues.put("postalcode","Abholen".equals(mSpinnerPostalCodes.getSelectedItem()) ? "|" : ""+mPostalCode);
        // Sends the displayed area text of the area spinner; String.valueOf turns an empty
        // selection into "null".
        mValues.put("area", String.valueOf(mSpinnerAreaCodes.getSelectedItem()));
        mValues.put("Firm",mCompany);

        mValues.put("access_token",token);
        // enqueue runs the request off the main thread and delivers both callbacks back on it.
        Call<RegisterUser> call=mApiInterface.registerUser(mValues);
        call.enqueue(new Callback<RegisterUser>() {
            @Override
            public void onResponse(Call<RegisterUser> call, Response<RegisterUser> response) {
                // The reply can arrive after the fragment has detached, when there is no activity
                // for the dialog or Toast.
                if (getActivity() == null) {
                    return;
                }
                dismissDialog();
                // Success needs a parsed body whose error field is exactly the string "false"; an
                // HTTP error with no body falls to the failure Toast.
                if(response.body() != null && "false".equals(response.body().getError())){
                    Toast.makeText(getActivity(),"Erfolgreich registriert",Toast.LENGTH_LONG).show();
                    // Emptied before navigating, so the form is blank if the user returns to it.
                    clearFields((ViewGroup) mRootView);
                    if(!mCart) {
                        mListener.setFragment(new LoginFragment(), 2);
                    } else {
                        // Passes cart=true on so the login screen can tell it was reached from the
                        // cart flow.
                        Fragment fragment = new LoginFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("cart",true);
                        fragment.setArguments(bundle);
                        mListener.setFragment(fragment, 2);
                    }
                }else{
                    Toast.makeText(getActivity(),"REGISTRIERUNG FEHLER",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RegisterUser> call, Throwable t) {
                // Logged before the activity check so failures are recorded even after detaching.
                t.printStackTrace();
                if (getActivity() == null) {
                    return;
                }
                dismissDialog();
                Toast.makeText(getActivity(),"NETWORK FEHLER",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Depth-first walk of the whole view tree; only EditText leaves are emptied, other views are
     * left as they are.
     */
    private void clearFields(ViewGroup root) {
        for(int i = 0, j = root.getChildCount(); i < j; ++i) {
            View view = root.getChildAt(i);
            if (view instanceof ViewGroup)
                clearFields((ViewGroup) view);
            else if (view instanceof EditText)
                ((EditText) view).setText("");
        }
    }

    private void showDialog() {
        // Each call replaces the reference, so dismissDialog reaches only the most recent dialog.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Bitte Warten...");
        // The user may dismiss the dialog with back; the request still runs and its callback still
        // fires.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        // Guards against a dialog never created or already dismissed by the user or an earlier
        // callback.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }



    @Override
    public void onDestroy() {
        // Avoids leaving a dialog attached to a window that is going away.
        dismissDialog();
        mListener.hideAppBar(false);
        super.onDestroy();
    }
}
