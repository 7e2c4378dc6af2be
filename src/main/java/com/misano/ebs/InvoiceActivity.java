/*
 * Runs the checkout screen for the cart. On start it posts the cart to the server's getCartAmount
 * method to fill in the totals, discounts and payment options, and it fetches the device's public
 * IP. The order button sends addOrder, paying either in cash or through the PayPal SDK. The
 * cart-amount reply has to arrive first, because it supplies the payment titles, the amount, the
 * currency and the client id that the order and payment steps read from shared fields. For PayPal,
 * the order id returned by addOrder feeds the payment screen, and an approved result triggers a
 * setStatus call that finishes the order.
 */
package com.misano.ebs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.elnoro.varel.R;
import com.misano.ebs.EventBus.SetFragmentEvent;
import com.misano.ebs.activities.MainActivity;
import com.misano.ebs.fragments.LoginFragment;
import com.misano.ebs.fragments.RegistrationFragment;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends Activity {

    /**
     * The payment SDK talks to the live environment, so a completed payment here is a real charge.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_PRODUCTION;
    /**
     * Static and rebuilt on every loadPaypalScreen call, so each payment uses the client id and
     * order number current at that moment.
     */
    private static PayPalConfiguration config = null;
    /**
     * Request code that onActivityResult checks to recognise the reply from the payment screen.
     */
    private static final int REQUEST_CODE_PAYMENT=1 ;
    // replaced by the client id delivered with the payment methods from the server
    private static String CONFIG_CLIENT_ID = "credential from developer.paypal.com";
    /**
     * Chooses between the two payment titles when ordering; it starts false, so cash is assumed
     * until the PayPal box is tapped.
     */
    boolean isPaypalChecked=false;
    /**
     * Alias of this activity, used by the inner listeners and tasks wherever a Context is needed.
     */
    Context context = this;
    boolean isLogin = false;
    /**
     * Comes from preferences and defaults to 0 when no user has been stored.
     */
    int user_id;
    String token;
    String pcode;
    String area;
    /**
     * Stays null until an addOrder reply contains Z_orderId; the payment description and setStatus
     * both use it.
     */
    String z_order_id=null;
    /**
     * Raw Gesamtpreis text from the last cart-amount reply; it is later parsed with new
     * BigDecimal, so it must be a plain number with a dot.
     */
    String paypalamount="0.0";
    String paypaltitle="pizza";
    String paypalshopname = null;
    /**
     * Default currency, replaced by currency_code from the second payment entry.
     */
    String paypalpaymentcode="EUR";
    /**
     * The coupon code sent as CouponId to getCartAmount and addOrder; it is empty when no coupon
     * is set.
     */
    String coupon_number="";
    public static final String MY_PREFS = "SharedPreferences";
    /**
     * Title of the first payment entry (index 0), sent as ord_payment_method when PayPal is not
     * chosen.
     */
    String title0;
    /**
     * Title of the second payment entry (index 1), sent when PayPal is chosen.
     */
    String title1;
    /**
     * The payment title actually posted by placeOrderThread; it is set just before each order.
     */
    String title;
    /**
     * Sent as mode on every order except pickup, where mode becomes Abholen.
     */
    String deliverymode = "LIEFERBESTELLUNG";
    /**
     * Serialized cart from local storage, posted unchanged as the order field to both server
     * methods.
     */
    String orderdata;
    /**
     * Public IP reported by getIPThread; it stays null until that reply is parsed.
     */
    String myIP;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice);
        TextView tvtitle = (TextView)findViewById(R.id.headtitle);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "font_harder.ttf");
        tvtitle.setTypeface(myTypeface);

        // Loads the session values (token, postal code, area, saved coupon) that every server
        // request below needs.
        ServerAuthentication sa = new ServerAuthentication();
        token = sa.getToken_2(context);
        pcode = sa.getPcode(context);
        area = sa.getArea(context);
        coupon_number = sa.getCop(context);
        CartLocalStorage cs = new CartLocalStorage(context);
        // The cart is read once here; later changes to the stored cart are not picked up by this
        // screen.
        orderdata = cs.getOrder();

        SharedPreferences prefs = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
        // isLogin decides whether the order button places the order or asks the user to log in or
        // register.
        user_id = prefs.getInt("userid", 0);
        isLogin = prefs.getBoolean("isLogin", false);
        ImageView btnback = (ImageView)findViewById(R.id.btn_back);
        // The back icon closes the screen with a custom transition, unlike the hardware back key.
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.animation1,R.anim.animation3);
            }
        });
        CheckBox cbbar = (CheckBox)findViewById(R.id.cbbar);
        // The two checkboxes act as a radio pair: each listener unchecks the other and re-checks
        // its own box, so tapping an already checked box does not leave both unchecked.
        cbbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaypalChecked=false;
                CheckBox cbpaypal = (CheckBox)findViewById(R.id.cbpaypal);
                cbpaypal.setChecked(false);
                CheckBox cbbar = (CheckBox) findViewById(R.id.cbbar);
                cbbar.setChecked(true);
            }
        });
        CheckBox cbpaypal = (CheckBox)findViewById(R.id.cbpaypal);
        cbpaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaypalChecked=true;

                CheckBox cbbar = (CheckBox)findViewById(R.id.cbbar);
                cbbar.setChecked(false);
                CheckBox cbpaypal = (CheckBox)findViewById(R.id.cbpaypal);
                cbpaypal.setChecked(true);
            }
        });
        // Ordering needs title0 or title1 from the cart-amount reply; if that reply has not
        // arrived yet, title is null when it is posted.
        findViewById(R.id.btnorderpayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogin) {
                    if(isPaypalChecked) {
                        // title is assigned before execute because doInBackground reads the field
                        // on the background thread.
                        title=title1;
                        new placeOrderThread().execute();
                    } else {
                        title=title0;
                        new placeOrderThread().execute();
                    }
                }
                else
                {
                    // Not logged in: a dialog offers login or registration instead of placing the
                    // order.
                    LayoutInflater li = LayoutInflater.from(context);
                    View promptsView = li.inflate(R.layout.message_dialog, null);

                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

                    // set the dialog layout
                    alertDialogBuilder.setView(promptsView);


                    // set dialog buttons
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("Anmelden",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    Fragment fragment = new LoginFragment();

                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("cart", true);
                                    fragment.setArguments(bundle);

                                    // Posted as sticky so MainActivity can still receive the
                                    // fragment after it starts; the cart flag in the arguments
                                    // marks that the request came from checkout, and 1 is passed
                                    // here while registration passes 2.
                                    EventBus.getDefault().postSticky(new SetFragmentEvent(fragment, 1));
                                    Intent intenthome = new Intent(context, MainActivity.class);
                                    intenthome.putExtra("Token",token);
                                    startActivity(intenthome);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    // This screen is not finished, so it stays on the back stack
                                    // under MainActivity.
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Registrieren",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    Fragment fragment = new RegistrationFragment();

                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("cart", true);
                                    fragment.setArguments(bundle);

                                    EventBus.getDefault().postSticky(new SetFragmentEvent(fragment, 2));
                                    Intent intenthome = new Intent(context, MainActivity.class);
                                    intenthome.putExtra("Token",token);
                                    startActivity(intenthome);
                                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }

            }
        });
        // Coupon entry: a dialog with one text field; OK saves the code and refreshes the totals.
        findViewById(R.id.btncoupon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get the coupon input view
                LayoutInflater li = LayoutInflater.from(context);
                View promptsView = li.inflate(R.layout.input_dialog, null);

                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);

                // set the dialog layout
                alertDialogBuilder.setView(promptsView);

                final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

                // set dialog buttons
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                coupon_number = userInput.getText().toString();
                                // The code is persisted first so later screens read the same
                                // coupon, and then the cart amount is requested again so the
                                // discounts reflect it.
                                sa.addCop(context, coupon_number);
                                new getOrderThread().execute();
                            }
                        })
                        .setNegativeButton("ABBRECHEN",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();

                // show it
                alertDialog.show();
            }
        });

        // Both requests start at once, and each shows its own non-cancelable progress dialog until
        // its reply is handled.
        new getOrderThread().execute();
        new getIPThread().execute();
        uiConfig();
    }
    @Override
    public void onBackPressed() {
        // Only the default behaviour; unlike the back icon, no custom transition is applied.
        super.onBackPressed();
    }

    /**
     * Estimates the screen diagonal in inches and widens the left padding of both payment
     * checkboxes on small screens.
     */
    private void uiConfig() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int dens=dm.densityDpi;
        // Converting pixels to inches divides by densityDpi; for example, 480x800 px at 240 dpi
        // gives 2.0 by 3.33 inches.
        double wi=(double)width/(double)dens;
        double hi=(double)height/(double)dens;
        double x = Math.pow(wi,2);
        double y = Math.pow(hi,2);
        // Pythagoras on the inch sizes; in the example, sqrt(4 + 11.11) is about 3.89 inches.
        double screenInches = Math.sqrt(x+y);


        // Below 4 inches, as in the example, the extra padding is applied; larger screens keep the
        // layout as it is.
        if(screenInches<4) {

            // Density scale converts 30 dp to pixels; at scale 1.5 that is (int)(45 + 0.5) = 45
            // px, and the +0.5 rounds to the nearest pixel.
            final float scale = getResources().getDisplayMetrics().density;

            CheckBox pocb = (CheckBox) findViewById(R.id.cbpaypal);
            pocb.setPadding(pocb.getPaddingLeft() + (int)(30 * scale + 0.5f),
                    pocb.getPaddingTop(),
                    pocb.getPaddingRight() ,
                    pocb.getPaddingBottom());

            pocb = (CheckBox) findViewById(R.id.cbbar);
            pocb.setPadding(pocb.getPaddingLeft() + (int)(30 * scale + 0.5f),
                    pocb.getPaddingTop(),
                    pocb.getPaddingRight() ,
                    pocb.getPaddingBottom());
        }
    }
    /**
     * Needs z_order_id from addOrder and the client id, amount and currency from the cart-amount
     * reply, all set before it is called from placeOrderThread.
     */
    private void loadPaypalScreen() {
        config = new PayPalConfiguration()
                .environment(CONFIG_ENVIRONMENT)
                .clientId(CONFIG_CLIENT_ID)
                .acceptCreditCards(false)
                .merchantName("Bestellungsnummer: " + z_order_id)
                .merchantPrivacyPolicyUri(
                        Uri.parse("https://www.example.com/privacy"))
                .merchantUserAgreementUri(
                        Uri.parse("https://www.example.com/legal"));

        // The sale intent asks for immediate capture rather than a later authorisation.
        PayPalPayment thingToBuy = getThingToBuy("sale");

        Intent intent = new Intent(this, PaymentActivity.class);

        // send the same configuration for restart resiliency
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);

        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

        // The outcome comes back through onActivityResult under REQUEST_CODE_PAYMENT.
        startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
    /**
     * Builds the payment from the raw paypalamount text; for example, "12.50" with EUR gives 12.50
     * EUR. Text that is not a number makes BigDecimal throw NumberFormatException.
     */
    private PayPalPayment getThingToBuy(String paymentIntent) {
        return new PayPalPayment(new BigDecimal(paypalamount), paypalpaymentcode, "Bestellungsnummer: " + z_order_id,
                paymentIntent);
    }
    /**
     * Formats a server price for display: it strips an "ab " prefix, parses the rest, formats it
     * with two decimals, turns the dot into a comma and puts the prefix back.
     */
    private String doubleCon(String price) {
        Boolean ab = false;
        if(price.contains("ab ")) {
            price = price.replace("ab ","");
            ab = true;
        }
        // Text that is not numeric throws NumberFormatException here, and the coupon branch in
        // getOrderThread relies on that to detect a message instead of an amount.
        Float value = Float.parseFloat(price);
        DecimalFormat df = new DecimalFormat("0.00");
        df.setMaximumFractionDigits(2);
        // Example with a dot-based format: "ab 7.5" gives "ab 7,50", and "3" gives "3,00".
        return (ab) ? "ab " + df.format(value).replace('.', ',') : df.format(value).replace('.', ',');
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK, a missing confirmation extra makes the result be ignored without
                // any message.
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        // Only the state "approved" tells the server to mark the order; any other
                        // state is shown to the user as a toast.
                        String state = confirm.toJSONObject().getJSONObject("response").getString("state");
                        if(state.equals("approved")) {
                            new setStatusThread().execute();
                        } else {
                            Toast.makeText(context,state,Toast.LENGTH_SHORT).show();
                        }
                        Log.e("paypal resp", confirm.toJSONObject().toString(4));
                        Log.e("paypal resp", confirm.getPayment().toJSONObject().toString(4));

                        // The payment id and payment JSON are only logged; they are not sent
                        // anywhere.
                        String paymentId = confirm.toJSONObject().getJSONObject("response").getString("id");
                        String paymentJson = confirm.getPayment().toJSONObject().toString();
                        Log.e("paypal resp", "paymentId: " + paymentId + ", payment_json: " + paymentJson);

                    } catch (JSONException e) {
                        Log.e("paypal resp", "an extremely unlikely failure occurred: ", e);
                    }
                }
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancelling leaves the order already created by addOrder in place without a
                // status update.
                Toast.makeText(context,"Zahlungsvorgang abgebrochen",Toast.LENGTH_SHORT).show();
                Log.e("paypal resp", "The user canceled.");
            }
            else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                // The SDK reports invalid configuration or payment extras, for example an unusable
                // client id or amount.
                Toast.makeText(context,"Invalid Paypal Configration",Toast.LENGTH_SHORT).show();
                Log.e("paypal resp", "An invalid Payment or PayPalConfiguration was submitted.");
            }
        }
    }
    /**
     * After an approved payment, sets the order's status to 1 on the server, then clears the cart
     * and coupon and opens the main screen.
     */
    private class setStatusThread extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Bitte Warten ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            // Stays "Time Out!" on TimeoutException; that text is not JSON, so onPostExecute falls
            // into its JSONException branch.
            String result = "Time Out!";

            try {

                // The 2 is only the starting capacity; the list grows for all four fields.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("Method", "setStatus"));
                nameValuePairs.add(new BasicNameValuePair("order_Id",z_order_id));
                nameValuePairs.add(new BasicNameValuePair("status","1"));
                nameValuePairs.add(new BasicNameValuePair("access_token",token));

                result = HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
            } catch (TimeoutException e) {
            } catch (Exception e) {
                e.printStackTrace();
                // The "Server Problem!" text is also not JSON, so it ends up as the network error
                // toast.
                result = "Server Problem!" + e.getMessage();
            }

            return result;
        }
        @Override
        protected void onPostExecute(String json) {

            Log.d("server reply", ">>" + z_order_id + json);

            try {
                JSONObject jsonobj = new JSONObject(json);

                // Success is signalled only by an error field with the text false; a missing field
                // throws and shows the network toast.
                if (jsonobj.getString("error").equals("false")) {
                    CartLocalStorage ca = new CartLocalStorage(context);
                    // The coupon is reset together with the cart so the next checkout does not
                    // reuse it.
                    ca.clearCart();

                    Toast.makeText(context, "Ihre Bestellung wurde \u00fcbermittelt", Toast.LENGTH_SHORT).show();

                    ServerAuthentication sa = new ServerAuthentication();
                    sa.addCop(context, "");

                    //Open Main activity
                    Intent openMainActivity = new Intent(context, MainActivity.class);
                    openMainActivity.putExtra("Token",token);
                    // MainActivity opens on top; this activity is not finished.
                    startActivity(openMainActivity);

                } else {
                    Toast.makeText(context, "responce invalid", Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
            }
            // Runs after both branches and after JSON errors, so the dialog never stays up once a
            // reply is handled.
            pDialog.dismiss();
        }
    }
    /**
     * Posts the order with addOrder; on success a cash order ends here, while a PayPal order goes
     * on to the payment screen.
     */
    private class placeOrderThread extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Bitte Warten ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String result = "Time Out!";

            try {
                Log.d("???????" , "Method:addOrder...user_id:"+user_id+"...order:"+orderdata+"...ord_payment_method:"+title+"...PCodeId:"+pcode+"....mode:"+deliverymode+"...ord_platform:ANDROID  area:"+area+".");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("Method", "addOrder"));
                // ResId comes from string resources, so it is fixed at build time.
                nameValuePairs.add(new BasicNameValuePair("ResId", getResources().getText(R.string.ResId).toString()));

                nameValuePairs.add(new BasicNameValuePair("user_id", "" + user_id));
                nameValuePairs.add(new BasicNameValuePair("ord_platform", "ANDROID"));
                nameValuePairs.add(new BasicNameValuePair("ord_payment_method", title));
                // myIP is still null if the IP request has not finished.
                nameValuePairs.add(new BasicNameValuePair("ord_ip_address", myIP));
                nameValuePairs.add(new BasicNameValuePair("InstforDboy",((TextView)findViewById(R.id.additionalinfo)).getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("InstforKitchen",((TextView)findViewById(R.id.deliveryinst)).getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("CouponId",coupon_number));
                // An area that is empty or a single space is sent as "|"; for example "" becomes
                // "|", while "Mitte" is sent unchanged.
                nameValuePairs.add(new BasicNameValuePair("area", area.equals("")?"|":area.equals(" ")?"|":area));
                // For pickup (area Abholen) the postal code is replaced by "|" and mode becomes
                // Abholen, so no delivery data is sent.
                if(area.equals("Abholen")) {
                    nameValuePairs.add(new BasicNameValuePair("PCodeId", "|"));
                    nameValuePairs.add(new BasicNameValuePair("mode", "Abholen"));
                }
                else {
                    nameValuePairs.add(new BasicNameValuePair("PCodeId", pcode));
                    nameValuePairs.add(new BasicNameValuePair("mode", deliverymode));
                }
                nameValuePairs.add(new BasicNameValuePair("order", orderdata));
                nameValuePairs.add(new BasicNameValuePair("access_token", token));

                result = HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
            } catch (TimeoutException e) {
            } catch (Exception e) {
                e.printStackTrace();
                result = "Server Problem!" + e.getMessage();
            }

            return result;
        }
        @Override
        protected void onPostExecute(String json) {

            Log.d("server reply", ">>" + json);

            try {
                JSONObject jsonobj = new JSONObject(json);
                // Replies whose error is not false are dropped without any message; only the
                // dialog is closed.
                if (jsonobj.getString("error").equals("false")) {

                    // Z_orderId is stored only when present; the cash path finishes the order
                    // here, and the PayPal path needs it for the payment description.
                    if(jsonobj.has("Z_orderId")) {
                        z_order_id=jsonobj.getString("Z_orderId");
                        if(!isPaypalChecked) {
                            Toast.makeText(context, "Ihre Bestellung wurde \u00fcbermittelt", Toast.LENGTH_SHORT).show();
                            CartLocalStorage ca = new CartLocalStorage(context);
                            ca.clearCart();

                            ServerAuthentication sa = new ServerAuthentication();
                            sa.addCop(context, "");

                            //Open Main activity
                            Intent openMainActivity = new Intent(context, MainActivity.class);
                            openMainActivity.putExtra("Token",token);
                            startActivity(openMainActivity);
                        }
                    }

                    // Runs on every successful reply while PayPal is chosen, using whatever
                    // z_order_id holds at that point.
                    if(isPaypalChecked) {
                        loadPaypalScreen();
                    }
                }


            } catch (JSONException e) {
                // Timeouts, server problems and malformed replies all lead here with the same
                // toast.
                e.printStackTrace();
                Toast.makeText(context, "NETWORK FEHLER", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }
    /**
     * Asks the configured IP service for this device's public address so addOrder can send it.
     */
    private class getIPThread extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Bitte Warten ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String result = "Time Out!";

            try {
                result = HTTP.executeHttpGet(getResources().getText(R.string.serverurlforip).toString());
            } catch (TimeoutException e) {
            } catch (Exception e) {
                e.printStackTrace();
                result = "Server Problem!" + e.getMessage();
            }

            return result;
        }
        @Override
        protected void onPostExecute(String json) {

            Log.d("server reply", ">>" + json);

            try {
                JSONObject jsonobj = new JSONObject(json);
                // A reply without an ip key leaves myIP unchanged.
                if(jsonobj.has("ip")) {
                    myIP = jsonobj.getString("ip");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            pDialog.dismiss();
        }
    }
    /**
     * Requests the cart totals for the current coupon and area, updates the price rows, and saves
     * the payment settings that ordering and PayPal need.
     */
    private class getOrderThread extends AsyncTask<String, String, String> {
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Bitte Warten ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) {
            String result = "Time Out!";

            try {
                Intent intent = getIntent();
                // The setid extra defaults to 0 and appears only in this log line.
                Log.d("geting dressing on setid",intent.getIntExtra("setid", 0)+"");
                Log.d("???????" , "getCartAmount----- area::>"+(area.equals("")?"|":area.equals(" ")?"|":area)+"  PCodeId:::>"+pcode+" data::>"+orderdata);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("Method", "getCartAmount"));
                nameValuePairs.add(new BasicNameValuePair("ResId", getResources().getText(R.string.ResId).toString()));
                nameValuePairs.add(new BasicNameValuePair("CouponId",coupon_number));
                nameValuePairs.add(new BasicNameValuePair("area", area.equals("")?"|":area.equals(" ")?"|":area));
                // Same pickup rule as in addOrder: Abholen sends "|" in place of the postal code.
                if(area.equals("Abholen")) {
                    nameValuePairs.add(new BasicNameValuePair("PCodeId", "|"));
                }
                else {
                    nameValuePairs.add(new BasicNameValuePair("PCodeId", pcode));
                }
                nameValuePairs.add(new BasicNameValuePair("order", orderdata));
                nameValuePairs.add(new BasicNameValuePair("access_token", token));

                result = HTTP.executeHttpPost(getResources().getText(R.string.serverurl).toString(), nameValuePairs);
            } catch (TimeoutException e) {
            } catch (Exception e) {
                e.printStackTrace();
                result = "Server Problem!" + e.getMessage();
            }

            return result;
        }
        @Override
        protected void onPostExecute(String json) {

            Log.d("server reply", ">>" + json);

            try {
                JSONObject jsonobj = new JSONObject(json);

                // Finds discount keys by prefix; if several keys share a prefix, the last one in
                // iteration order wins. If none matches, the name stays empty and the matching
                // has() check below is false.
                Iterator<String> keys = jsonobj.keys();
                String Rabatt = "";
                String Coupon_Rabatt = "";
                while (keys.hasNext()) {
                    String temp = keys.next();
                    if(temp.startsWith("Rabatt")) {
                        Rabatt = temp;
                    }
                    if(temp.startsWith("Coupon-Rabatt")) {
                        Coupon_Rabatt = temp;
                    }
                }

                Log.d("tttttttttttttt","r" + Rabatt + " cr" + Coupon_Rabatt);
                if (jsonobj.getString("error").equals("false")) {
                    JSONArray jsonArray = jsonobj.getJSONArray("payment");

                    // Checks for the PayPal option with a text search of the serialized array, so
                    // the exact "Title":"PAYPAL" form must appear. INVISIBLE keeps the layout
                    // space.
                    if(jsonArray.toString().contains("\"Title\":\"PAYPAL\"")) {
                        CheckBox pocb = (CheckBox) findViewById(R.id.cbpaypal);
                        pocb.setVisibility(View.VISIBLE);
                    }
                    else {
                        CheckBox pocb = (CheckBox) findViewById(R.id.cbpaypal);
                        pocb.setVisibility(View.INVISIBLE);
                    }

                    ((TextView) findViewById(R.id.totalcost)).setText(doubleCon(jsonobj.getString("Zwischensumme")) + " €");
                    ((TextView) findViewById(R.id.totalcostwithdiscount)).setText(doubleCon(jsonobj.getString("Gesamtpreis")) + " €");
                    ((Button) findViewById(R.id.btnorderpayment)).setText("Jetzt Bestellen " + doubleCon(jsonobj.getString("Gesamtpreis")) + " €");
                    // The unformatted total is kept for the payment amount, while the screen shows
                    // the comma-formatted version.
                    paypalamount = jsonobj.getString("Gesamtpreis");
                    ((TextView) findViewById(R.id.travelcost)).setText(doubleCon(jsonobj.getString("Lieferkosten")) + " €");
                    // Only an exact Rabatt key fills the delivery discount row; otherwise the row
                    // is hidden and reset to 0.00.
                    if(jsonobj.has("Rabatt")) {
                        Log.d("server reply", ">>1");
                        ((TextView) findViewById(R.id.traveldiscount)).setText(doubleCon(jsonobj.getString("Rabatt")) + " €");
                        ((TextView) findViewById(R.id.traveldiscount)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txttraveldiscount)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lltraveldiscount123)).setVisibility(View.VISIBLE);
                    }
                    else {
                        Log.d("server reply", ">>2");
                        ((TextView) findViewById(R.id.traveldiscount)).setText("0.00 €");
                        ((TextView) findViewById(R.id.traveldiscount)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txttraveldiscount)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lltraveldiscount123)).setVisibility(View.GONE);


                    }
                    // Uses the key found by the prefix scan; the key itself becomes the row label,
                    // so any text after the prefix is shown as it is.
                    if(jsonobj.has(Rabatt)) {
                        Log.d("server reply", ">>3");
                        ((TextView) findViewById(R.id.discount10)).setText(doubleCon(jsonobj.getString(Rabatt)) + " €");
                        ((TextView) findViewById(R.id.discount10)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtdiscount10)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtdiscount10)).setText(Rabatt);
                        ((LinearLayout) findViewById(R.id.lldiscount10123)).setVisibility(View.VISIBLE);
                    }
                    else {
                        Log.d("server reply", ">>4");
                        ((TextView) findViewById(R.id.discount10)).setText("0.00 €");
                        ((TextView) findViewById(R.id.discount10)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txtdiscount10)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lldiscount10123)).setVisibility(View.GONE);
                    }
                    // The coupon key found by the scan is tried first; a value that does not parse
                    // as a number hides the row and is shown as a toast.
                    if(jsonobj.has(Coupon_Rabatt)) {
                        Log.d("server reply", ">>5");
                        try {
                            ((TextView) findViewById(R.id.discount5)).setText(doubleCon(jsonobj.getString(Coupon_Rabatt)) + " €");
                            ((TextView) findViewById(R.id.discount5)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtdiscount5)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtdiscount5)).setText(Coupon_Rabatt);
                            ((LinearLayout) findViewById(R.id.lldiscount5)).setVisibility(View.VISIBLE);
                        } catch(NumberFormatException e) {
                            // The server's refusal text under the coupon key, instead of an amount
                            ((LinearLayout) findViewById(R.id.lldiscount5)).setVisibility(View.GONE);
                            Toast.makeText(context,jsonobj.getString(Coupon_Rabatt),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(jsonobj.has("Coupon-Rabatt")) {
                        Log.d("server reply", ">>5");
                        // Here any exception, not just a parse failure, turns the value into a
                        // toast, and the row's visibility is left as it was.
                        try {
                            ((TextView) findViewById(R.id.discount5)).setText(doubleCon(jsonobj.getString("Coupon-Rabatt")) + " €");
                            ((TextView) findViewById(R.id.discount5)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.txtdiscount5)).setText("Coupon-Rabatt");
                            ((TextView) findViewById(R.id.txtdiscount5)).setVisibility(View.VISIBLE);
                            ((LinearLayout) findViewById(R.id.lldiscount5)).setVisibility(View.VISIBLE);
                        } catch(Exception e) {
                            Toast.makeText(context,jsonobj.getString("Coupon-Rabatt"),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(jsonobj.has("Coupon-Rabatt ( 50% )")) {
                        Log.d("server reply", ">>5");
                        ((TextView) findViewById(R.id.discount5)).setText(doubleCon(jsonobj.getString("Coupon-Rabatt ( 50% )")) + " €");
                        ((TextView) findViewById(R.id.discount5)).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.txtdiscount5)).setText("Coupon-Rabatt ( 50% )");
                        ((TextView) findViewById(R.id.txtdiscount5)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.lldiscount5)).setVisibility(View.VISIBLE);
                    }
                    else {
                        // With no coupon key, the coupon row is hidden and reset so an earlier
                        // coupon's amount does not stay on screen.
                        Log.d("server reply", ">>6");
                        ((TextView) findViewById(R.id.discount5)).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.txtdiscount5)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.lldiscount5)).setVisibility(View.GONE);

                        if(jsonobj.has("Coupon-Rabatt") && coupon_number!="") {
                            Toast.makeText(context,""+jsonobj.getString("Coupon-Rabatt"),Toast.LENGTH_SHORT).show();
                        }

                        ((TextView) findViewById(R.id.discount5)).setText("0.00 €");
                    }
                    // The payment array must have at least two entries: index 0 gives the cash
                    // title and index 1 the PayPal settings. With fewer entries a JSONException is
                    // thrown after the price rows were already updated.
                    JSONObject jsonObj = jsonArray.getJSONObject(0);
                    title0 = jsonObj.getString("Title");

                    jsonObj = jsonArray.getJSONObject(1);

                    // The value is discarded, but getString throws if Res is missing, so the reply
                    // must contain it. The same holds for username and currency_sign below.
                    jsonObj.getString("Res");
                    title1 = jsonObj.getString("Title");
                    jsonObj.getString("username");
                    paypalpaymentcode = jsonObj.getString("currency_code");
                    jsonObj.getString("currency_sign");
                    // Overwrites the static client id that the next loadPaypalScreen passes to the
                    // SDK.
                    CONFIG_CLIENT_ID = jsonObj.getString("client_id");
                    paypalshopname = jsonObj.getString("shop_name");

                }

            } catch (JSONException e) {
                // Parse errors are only printed; fields that were not reached keep their earlier
                // values.
                e.printStackTrace();
            }
            // Closed in every case, so the screen never stays blocked after a reply.
            pDialog.dismiss();
        }
    }
}
