/*
 * Offers two ways into an account: a Facebook login, or a button that hands off to SignInActivity.
 * The Facebook button drops any existing session, disables itself and starts login.
 * mOnLoginListener receives the outcome and, on success, passes the session token to
 * signInWithFacebook, which posts it through the ApiWrapper built in onCreate. The server reply
 * comes back through the APICaller methods: onSuccess stores the parsed User and routes onward,
 * and onFailure shows the error and logs out of Facebook. The back arrow and the system back key
 * both lead to the logged-out offer list, not the previous screen.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;
import com.bravolin.zweet.tools.ConnectionDetector;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFacebookOrEmailSignInActivityBackUp extends BaseZweetClassNotLoggedIn
        implements APICaller {

    private String TAG = ChooseFacebookOrEmailSignInActivityBackUp.class.getSimpleName();
    /**
     * Fetched again in onResume with this activity, so the instance used by the click handler and
     * onActivityResult is the one obtained on the latest resume.
     */
    private SimpleFacebook mSimpleFacebook;
    Button _btnFacebook, _signInBtn;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Created before any button can be tapped, because signInWithFacebook sends through it;
        // this activity is passed as the APICaller.
        wrapper = new ApiWrapper(this);
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        ZweetApplication application = (ZweetApplication) getApplication();
        application.getTracker(ZweetApplication.TrackerName.APP_TRACKER);
        cd = new ConnectionDetector(getApplicationContext());

        _btnFacebook = (Button) findViewById(R.id.btn_facebook);
        _signInBtn = (Button) findViewById(R.id.btn_sign_in_login);

        _btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing and clearing a cached session forces a fresh login, so the token sent to
                // the server comes from this attempt rather than an earlier one.
                Session s = mSimpleFacebook.getSession();
                if (s != null) {
                    mSimpleFacebook.getSession().closeAndClearTokenInformation();
                }
                // Disabled to block repeated taps while login runs; onFail, onException, onLogin
                // and onNotAcceptingPermissions each turn it back on, and onThinking leaves it
                // alone.
                _btnFacebook.setEnabled(false);
                mSimpleFacebook.login(mOnLoginListener);
            }
        });

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goListOfferScreen();
            }
        });

        // Unlike the back arrow, this area only closes the screen and does not open the offer
        // list.
        RelativeLayout rlBackLogin = (RelativeLayout) findViewById(R.id.rl_back_login);

        rlBackLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                finish();
            }
        });

        TextView tvTos = (TextView) findViewById(R.id.tv_tos);

        tvTos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseFacebookOrEmailSignInActivityBackUp.this, TermOfServiceActivity.class);
                // If an instance of the target is already in the back stack, the activities above
                // it are cleared instead of a second copy being stacked; the other intents here
                // use the same flag for the same reason.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        TextView tvPriv = (TextView) findViewById(R.id.tv_privacy_policy);

        tvPriv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseFacebookOrEmailSignInActivityBackUp.this, PrivacyPolicyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        _signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ChooseFacebookOrEmailSignInActivityBackUp.this, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // Finishing here means pressing back in SignInActivity does not return to this
                // chooser.
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result of the Facebook login activity so the library can finish the session
        // and report to mOnLoginListener.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
    }

    private OnLoginListener mOnLoginListener = new OnLoginListener() {

        @Override
        public void onFail(String reason) {
            // Re-enabled here and in onException, so the user can try the login again.
            _btnFacebook.setEnabled(true);
            Log.w(TAG, "Failed to login");

        }

        @Override
        public void onException(Throwable throwable) {
            _btnFacebook.setEnabled(true);
            Log.e(TAG, "Bad thing happened", throwable);
        }

        @Override
        public void onThinking() {

        }

        @Override
        public void onLogin() {
            _btnFacebook.setEnabled(true);
            // The session has just opened, so its access token is the credential sent to the
            // server; the button is already re-enabled, so a failed request can be retried.
            signInWithFacebook(mSimpleFacebook.getSession().getAccessToken());
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            _btnFacebook.setEnabled(true);
            toast(String.format("You didn't accept %s permissions", type.name()));
        }
    };

    /**
     * Parses the whole reply into a User with default Gson settings and makes it the current user
     * before branching. A non-null id counts as a known account: the database is saved and
     * OfferScreenActivity opens. A null id sends the user on to SetLocationOneActivity without
     * saving.
     */
    @Override
    public void onSuccess(JSONObject obj, String event) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        String raw = obj.toString();
        User new_user = gson.fromJson(raw, User.class);

        fakedb.setCurrentUser(new_user);
        if (new_user.getId() != null) {
            FakeDB.saveSerialDatabase(_context);
            Intent intent = new Intent(this, OfferScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            _btnFacebook.setEnabled(true);
            finish();
        } else {
            Intent intent = new Intent(this, SetLocationOneActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Runs after finish(), which only schedules the activity to close.
        Log.i("Facebook Object", new_user.toString());
    }

    /**
     * Shows the raw error JSON, re-enables the button and logs out of Facebook, so the next
     * attempt starts with no session.
     */
    @Override
    public void onFailure(JSONObject errorResponse) {
        Toast.makeText(getApplicationContext(), errorResponse.toString(), Toast.LENGTH_SHORT).show();
        _btnFacebook.setEnabled(true);
        mSimpleFacebook.logout(mOnLogoutListener);

    }

    private void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logout outcomes are only logged; nothing on screen depends on them.
     */
    private OnLogoutListener mOnLogoutListener = new OnLogoutListener() {

        @Override
        public void onFail(String reason) {
            Log.w(TAG, "Failed to login");

        }

        @Override
        public void onException(Throwable throwable) {
            Log.e(TAG, "Bad thing happened", throwable);
        }

        @Override
        public void onThinking() {
        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Builds {"user":{"facebook_access_token":token}} as a UTF-8 body and sends it only when the
     * connectivity check passes; otherwise a no-internet alert appears and nothing is sent. A JSON
     * or encoding error is printed and the request is dropped.
     */
    private void signInWithFacebook(String token) {
        JSONObject params = new JSONObject();
        JSONObject paramsValue = new JSONObject();
        try {
            paramsValue.put("facebook_access_token", token);
            params.put("user", paramsValue);
            StringEntity entity = new StringEntity(params.toString(), "UTF-8");
            if (cd.isConnectingToInternet()) {
                wrapper.signUpWithFacebook(entity);
            } else {
                CustomBox.NoInternetAlertBox(_context);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Opens the logged-out offer list and closes this screen.
     */
    private void goListOfferScreen() {
        Intent intent = new Intent(this, OfferScreenNotLoggedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goListOfferScreen();
    }

}
