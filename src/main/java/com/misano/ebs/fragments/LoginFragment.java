/*
 * Login screen that posts credentials and password-reset requests through Retrofit, then stores
 * the returned account data in preferences and routes the user onward. onCreate reads the cart
 * flag and the access token. onCreateView builds the API client and fills in remembered
 * credentials, and the button handlers drive loginUser or onForgetPass. Both network calls show a
 * progress dialog and return through asynchronous callbacks that stop once the fragment is
 * detached. On success, handleLoginResponse writes preferences, tells the host through
 * FragmentListener, and either returns home or, when opened from the cart, opens InvoiceActivity,
 * possibly after asking ABHOLEN or LIEFERUNG.
 */
package com.misano.ebs.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.elnoro.varel.R;
import com.misano.ebs.InvoiceActivity;
import com.misano.ebs.ServerAuthentication;
import com.misano.ebs.rest.ApiClient;
import com.misano.ebs.rest.ApiInterface;
import com.misano.ebs.rest.models.LoginUser;
import com.misano.ebs.rest.models.ResetPassword;
import com.misano.ebs.utils.FragmentListener;
import com.misano.ebs.utils.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LoginFragment extends Fragment {

    private FragmentListener mListener;

    /**
     * Mirrors the remember-details checkbox and decides whether the password is saved after a
     * successful login.
     */
    private boolean isChecked;
    private String mEmail, mPassword, reset_email, token;

    private ProgressDialog mProgressDialog;
    private PrefsUtils mPrefs;
    private ApiInterface mApiInterface;
    /**
     * True when the fragment was opened with a cart argument. A successful login then continues to
     * InvoiceActivity instead of clearing the back stack.
     */
    private boolean mCart;

    private ServerAuthentication mServerAuthentication;
    private EditText EtEmailId;
    private EditText EtPassword;

    /**
     * The arguments are empty, so fragments made here leave mCart false and take the home route
     * after login.
     */
    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement FragmentListener, or this cast throws. Taking it here
        // means it is set before onCreateView calls hideAppBar.
        mListener = (FragmentListener) getActivity();

        if(getArguments() != null) {
            mCart = getArguments().getBoolean("cart");
        }

        // The token from getToken_2 is read once here and sent as access_token with every login
        // and reset request of this instance.
        mServerAuthentication = new ServerAuthentication();
        //set Access Token
        token = mServerAuthentication.getToken_2(getActivity());
    }

    /**
     * Kept so that hideKeyboard can take the window token. It stays null until onCreateView runs.
     */
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        // A new ApiInterface proxy is made on each view creation. Both request methods use it, so
        // they can only run after onCreateView.
        mApiInterface = ApiClient.getClient().create(ApiInterface.class);

        // Hides the host's app bar while login is shown; onDestroy shows it again.
        mListener.hideAppBar(true);

        CheckBox mCheckBox = (CheckBox) rootView.findViewById(R.id.rememberDetails);
        EtEmailId = (EditText) rootView.findViewById(R.id.emailid);
        EtPassword = (EditText) rootView.findViewById(R.id.password);

        mPrefs = new PrefsUtils(getActivity());

        // The checkbox listener is attached later in initButtons, so setChecked does not fire it
        // and isChecked has to be set by hand. A remembered user who leaves the box alone
        // therefore has the password saved again on the next login.
        if (mPrefs.getBoolean("isChecked")) {
            mCheckBox.setChecked(true);
            EtEmailId.setText(mPrefs.getString("username"));
            EtPassword.setText(mPrefs.getString("password"));

            isChecked = true;
        }

        initButtons(rootView);
        return rootView;
    }

    private void initButtons(View rootView) {

        ImageView imageView = (ImageView) rootView.findViewById(R.id.btn_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clearBackStack();
            }
        });

        Button login = (Button) rootView.findViewById(R.id.btnlogin);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are kept in fields because loginUser and, later, handleLoginResponse
                // read mEmail and mPassword from there.
                mEmail = EtEmailId.getText().toString();
                mPassword = EtPassword.getText().toString();
                // An empty email or password makes the click do nothing and show no message. No
                // other check runs before the request.
                if (!mEmail.equals("") && !mPassword.equals("")) {
                    loginUser();
                }
            }
        });

        Button forgetPass = (Button) rootView.findViewById(R.id.btnforget);
        forgetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onForgetPass();
            }
        });

        // This is the same view as mCheckBox in onCreateView, looked up again by id.
        CheckBox rememberDetails = (CheckBox) rootView.findViewById(R.id.rememberDetails);
        rememberDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LoginFragment.this.isChecked = isChecked;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPrefs.getBoolean("isLogin")) {
        }

    }

    private void onForgetPass() {

        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.reset_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

        // The dialog cannot be cancelled by back or by an outside touch, so it ends only through
        // OK or ABBRECHEN. OK sends whatever was typed, even an empty string.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Stored in a field because resetPassword reads reset_email
                                // instead of taking a parameter.
                                reset_email = userInput.getText().toString();
                                resetPassword();
                            }
                        })
                .setNegativeButton("ABBRECHEN",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void resetPassword() {
        showDialog();

        // Form fields for the passReset method. ResId comes from a string resource rather than
        // from user input.
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "passReset");
        mValues.put("username", reset_email);
        mValues.put("access_token", token);
        mValues.put("ResId", getResources().getText(R.string.ResId).toString());

        Call<ResetPassword> call = mApiInterface.resetPassword(mValues);
        call.enqueue(new Callback<ResetPassword>() {
            @Override
            public void onResponse(Call<ResetPassword> call, Response<ResetPassword> response) {
                // When the fragment is detached, getActivity is null, so the callback returns
                // before touching the dialog, the resources or a Toast.
                if (getActivity() == null) {
                    return;
                }
                // A missing body, as Retrofit gives for a non-success HTTP status, goes to
                // onFailure so the dialog closes and the network-error toast shows.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // The dialog is dismissed before the result toast appears.
                dismissDialog();
                handleResetPassResponse(response.body());
            }

            @Override
            public void onFailure(Call<ResetPassword> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) {
                    return;
                }
                dismissDialog();
                Toast.makeText(getActivity(), "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void handleResetPassResponse(ResetPassword response) {
        // The error field is compared with the string "true". Any other value counts as a sent
        // reset.
        if (response.getError().equals("true")) {
            Toast.makeText(getActivity(), "E-Mail-Adresse ist ung?ltig", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), "Ihre Passwort wurde gesendet per E-Mail",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void loginUser() {
        showDialog();

        // Same form layout as resetPassword, with Method set to login and the password added.
        Map<String, String> mValues = new HashMap<>();
        mValues.put("Method", "login");
        mValues.put("username", mEmail);
        mValues.put("password", mPassword);
        mValues.put("access_token", token);
        mValues.put("ResId", getResources().getText(R.string.ResId).toString());

        Call<LoginUser> call = mApiInterface.userLogin(mValues);
        call.enqueue(new Callback<LoginUser>() {
            @Override
            public void onResponse(Call<LoginUser> call, Response<LoginUser> response) {
                if (getActivity() == null) {
                    return;
                }
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // Unlike the reset path, the response is handled before the dialog is dismissed,
                // so the dialog is still up while preferences are written and any new activity
                // starts.
                handleLoginResponse(response.body());
                dismissDialog();
            }

            @Override
            public void onFailure(Call<LoginUser> call, Throwable t) {
                t.printStackTrace();
                if (getActivity() == null) {
                    return;
                }
                // Every failure, including an empty body passed on from onResponse, ends in the
                // same generic toast.
                dismissDialog();
                Toast.makeText(getActivity(), "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDialog() {
        // Each call creates a new ProgressDialog and overwrites the field, so dismissDialog
        // reaches only the most recent one.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Bitte Warten...");
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    private void dismissDialog() {
        // The null and isShowing checks let this run from the callbacks and from onDestroy whether
        // or not a dialog was shown or already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void handleLoginResponse(final LoginUser response) {
        Log.w("Logger", response.toString());
        // An error of "true", or any message other than exactly "login successful", leads to the
        // invalid-credentials toast. Only that exact message counts as success.
        if (response.getError().equals("true")) {
            Toast.makeText(getActivity(), "Ung?ltige Anmeldedaten!", Toast.LENGTH_SHORT).show();
        } else if (response.getMessage().equals("login successful")) {
            Toast.makeText(getActivity(),"Sie sind jetzt angemeldet", Toast.LENGTH_SHORT).show();

            mPrefs.putBoolean("isChecked", isChecked);
            mPrefs.putBoolean("isLogin", true);
            // The password is saved only when remember is checked and is otherwise blanked. The
            // username is saved either way.
            mPrefs.putString("password", isChecked ? mPassword : "");
            mPrefs.putString("username", mEmail);
            mPrefs.putInt("userid", response.getUserId());
            // An empty pcode is stored as "|", the same value the ABHOLEN choice passes to
            // addPcode. Otherwise the id is stored as text.
            mPrefs.putString("pcodeid", (response.getPcodeId().equals("")) ? "|"
                    : "" + response.getPcodeId());
            mPrefs.putString("area", response.getArea());
            mPrefs.putInt("levelmin", response.getLevelMin());
            // The host is told about the login before any navigation starts.
            mListener.setLogin(true);

            mServerAuthentication = new ServerAuthentication();

            // Outside the cart, the user goes back home and the host checks the login again. From
            // the cart, a non-empty saved pcode leads to a choice dialog. An empty one stores the
            // response values and opens InvoiceActivity at once.
            if (!mCart) {
                mServerAuthentication.addPcode(getActivity(), "" + response.getPcodeId());
                mServerAuthentication.addArea(getActivity(), "" + response.getArea());
                mServerAuthentication.addMin(getActivity(), "" + response.getLevelMin());
                mListener.clearBackStack();
                mListener.checkUserLogin();
            } else if (!mServerAuthentication.getPcode(getActivity()).equals("")){
                LayoutInflater li = LayoutInflater.from(getActivity());
                View promptsView = li.inflate(R.layout.message_dialog_delivery,
                        null);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        getActivity());
                alertDialogBuilder.setView(promptsView);

                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("ABHOLEN",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        // This choice replaces the account's data with pcode "|",
                                        // area "Abholen" and the minimum stored under the min
                                        // preference, which this class never writes.
                                        mServerAuthentication.addPcode(getActivity(), "|");
                                        mServerAuthentication.addArea(getActivity(), "Abholen");
                                        mServerAuthentication.addMin(getActivity(), mPrefs.getString("min"));
                                        startActivity(new Intent(getActivity(), InvoiceActivity.class));
                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("LIEFERUNG",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // This choice keeps the pcode, area and minimum level from
                                        // the login response.
                                        mServerAuthentication.addPcode(getActivity(), "" + response.getPcodeId());
                                        mServerAuthentication.addArea(getActivity(), "" + response.getArea());
                                        mServerAuthentication.addMin(getActivity(), "" + response.getLevelMin());
                                        startActivity(new Intent(getActivity(), InvoiceActivity.class));
                                        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                                        dialog.cancel();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                mServerAuthentication.addPcode(getActivity(), "" + response.getPcodeId());
                mServerAuthentication.addArea(getActivity(), "" + response.getArea());
                mServerAuthentication.addMin(getActivity(), "" + response.getLevelMin());

                startActivity(new Intent(getActivity(), InvoiceActivity.class));
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        } else {
            Toast.makeText(getActivity(), "Ung?ltige Anmeldedaten!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        // Closes any open progress dialog so it does not outlive the fragment, shows the app bar
        // again and hides the keyboard.
        dismissDialog();
        mListener.hideAppBar(false);
        hideKeyboard();
        super.onDestroy();
    }

    private void hideKeyboard() {
        // rootView is null if onCreateView never ran, and EtEmailId is then unset as well, so this
        // one check guards both.
        if (rootView != null) {
            EtEmailId.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }
}
