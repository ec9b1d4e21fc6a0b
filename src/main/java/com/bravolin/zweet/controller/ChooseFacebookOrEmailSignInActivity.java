/*
 * Activity for the signed-out screen that lets a user sign up by email, sign in by email, or log
 * in with Facebook, with the forms on a swipeable pager. Click handlers named in the layout read
 * the fields next to the clicked view, validate them, and then either store a new user locally or
 * post JSON through the shared wrapper. Replies come back through onSuccess, which branches on the
 * event name, and onFailure; both use the shared fakedb current user, the progress dialog and
 * _context. onCreate must run before any handler, because it creates wrapper, the Facebook helper
 * and the connection detector. The Facebook path runs facebookLogin, then
 * mOnLoginListener.onLogin, then signInWithFacebook, then the "facebook" branch of onSuccess.
 */
package com.bravolin.zweet.controller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.Session;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.controller.helper.AppStatus;
import com.bravolin.zweet.controller.helper.CustomBox;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.User;
import com.bravolin.zweet.tools.ConnectionDetector;
import com.bravolin.zweet.ui.PositionInterface;
import com.bravolin.zweet.ui.SignUpNavigationContainerView;
import com.bravolin.zweet.ui.SignUpPagerAdapter;
import com.bravolin.zweet.ui.TabPageIndicator;
import com.bravolin.zweet.ui.UnderlinePageIndicator;
import com.bravolin.zweet.ui.WrapContentHeightViewPager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseFacebookOrEmailSignInActivity extends BaseZweetClassNotLoggedIn
    implements APICaller, PositionInterface {
  /**
   * Validation messages, loaded from string resources in onCreate and used by signUpButton; they
   * are null before onCreate runs.
   */
  private String invalidEmail;
  private String emptyPasword;
  private String emptyFirstName;
  private String emptyLastName;
  private String notTheSamePassword;
  private String passwordTooShort;
  private String TAG = ChooseFacebookOrEmailSignInActivity.class.getSimpleName();

  /**
   * Fetched again in onResume and used for login, logout and forwarding activity results.
   */
  private SimpleFacebook mSimpleFacebook;

  private SignUpNavigationContainerView navContainer;

  private ImageView zweetLogo;

  /**
   * Set true on the first settle or idle pager state and never set back to false in this class, so
   * the idle branch of onPageScrollStateChanged bounces the logo at most once.
   */
  private boolean contentDisplayed;

  /**
   * Used only on the Facebook path; email sign-in checks connectivity through AppStatus instead.
   */
  ConnectionDetector cd;
  /**
   * Stays null until the first signInButton call, which builds a new dialog on every tap.
   */
  ProgressDialog progressDialog;

  /**
   * Passed to logout in onFailure, so a failed server call also ends the Facebook session; its
   * callbacks only log.
   */
  private OnLogoutListener mOnLogoutListener = new OnLogoutListener() {
    @Override public void onFail(String reason) {
      Log.w(TAG, "Failed to login");
    }

    @Override public void onException(Throwable throwable) {
      Log.e(TAG, "Bad thing happened", throwable);
    }

    @Override public void onThinking() {

    }

    @Override public void onLogout() {

    }
  };

  /**
   * On login the session's access token is sent to the server; a refused permission type is named
   * in a toast, and failures are only logged.
   */
  private OnLoginListener mOnLoginListener = new OnLoginListener() {
    @Override public void onFail(String reason) {
      Log.w(TAG, "Failed to login");
    }

    @Override public void onException(Throwable throwable) {
      Log.e(TAG, "Bad thing happened", throwable);
    }

    @Override public void onThinking() {
    }

    @Override public void onLogin() {
      signInWithFacebook(mSimpleFacebook.getSession().getAccessToken());
    }

    @Override public void onNotAcceptingPermissions(Permission.Type type) {
      toast(String.format("You didn't accept %s permissions", type.name()));
    }
  };

  /**
   * Links the pager to both indicators and registers this activity as the underline indicator's
   * PositionInterface. It then caches the messages and creates the objects the click handlers
   * depend on.
   */
  @Override protected void onCreate(Bundle savedInstanceBundle) {
    super.onCreate(savedInstanceBundle);

    setContentView(R.layout.activity_login);

    WrapContentHeightViewPager pager =
        (WrapContentHeightViewPager) findViewById(R.id.view_pager_signup);
    pager.setAdapter(new SignUpPagerAdapter(this));

    TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_view);
    tabPageIndicator.setViewPager(pager);

    UnderlinePageIndicator underlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.nav_bar);
    underlinePageIndicator.setViewPager(pager);
    underlinePageIndicator.setpositionInterface(this);

    invalidEmail = getString(R.string.email_is_invalid);
    emptyPasword = getString(R.string.password_is_empty);
    emptyFirstName = getString(R.string.first_name_is_empty);
    emptyLastName = getString(R.string.last_name_is_empty);
    notTheSamePassword = getString(R.string.passwords_are_not_the_same);
    passwordTooShort = getString(R.string.must_be_at_least_6_characters);

    navContainer = (SignUpNavigationContainerView) findViewById(R.id.nav_container);

    zweetLogo = (ImageView) findViewById(R.id.zweet_logo_sign_in);

    // The logo is hidden when the soft keyboard shows, and onHidden leaves it hidden.
    navContainer.setOnSoftKeyboardListener(
        new SignUpNavigationContainerView.OnSoftKeyboardListener() {
          @Override public void onShown() {
            zweetLogo.setVisibility(View.GONE);
          }

          @Override public void onHidden() {
          }
        });

    // Built with this activity, which supplies the APICaller methods onSuccess and onFailure.
    wrapper = new ApiWrapper(this);

    mSimpleFacebook = SimpleFacebook.getInstance(this);

    // Get tracker.
    ((ZweetApplication) this.getApplication()).getTracker(ZweetApplication.TrackerName.APP_TRACKER);

    cd = new ConnectionDetector(getApplicationContext());
  }

  /**
   * Fields are found through the clicked view's parent, so the button must sit directly in the
   * LinearLayout that holds them. Every check runs even after one fails, so all errors show at
   * once, and the last failing field ends up with focus. On success the user is only stored
   * locally; no server call is made here.
   */
  public void signUpButton(View view) {

    EditText editTextEmail =
        (EditText) ((LinearLayout) view.getParent()).findViewById(R.id.edittext_email);
    EditText editTextFirstName =
        (EditText) ((LinearLayout) view.getParent()).findViewById(R.id.edittext_firstname);
    EditText editTextLastname =
        (EditText) ((LinearLayout) view.getParent()).findViewById(R.id.edittext_lastname);
    EditText editTextPassword =
        (EditText) ((LinearLayout) view.getParent()).findViewById(R.id.edittext_password);
    EditText editTextConfirmPassword =
        (EditText) ((LinearLayout) view.getParent()).findViewById(R.id.edittext_confirmpassword);

    Spinner spinnerGender = (Spinner) ((LinearLayout) view.getParent()).findViewById(R.id.genderspinner);

    Boolean validationFlag = true;

    // First validate email
    String email = editTextEmail.getEditableText().toString();

    // Unlike signInButton, the address is neither trimmed nor lowercased, so a trailing space
    // makes the pattern fail.
    if (email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      editTextEmail.clearFocus();
      editTextEmail.setError(null);
    } else {
      editTextEmail.requestFocus();
      editTextEmail.setError(invalidEmail);
      validationFlag = false;
    }

    String firstname = editTextFirstName.getEditableText().toString();

    if (firstname != null && !firstname.isEmpty()) {
      editTextFirstName.clearFocus();
      editTextFirstName.setError(null);
    } else {
      editTextFirstName.requestFocus();
      editTextFirstName.setError(emptyFirstName);
      validationFlag = false;
    }

    String lastname = editTextLastname.getEditableText().toString();

    if (lastname != null && !lastname.isEmpty()) {
      editTextLastname.clearFocus();
      editTextLastname.setError(null);
    } else {
      editTextLastname.requestFocus();
      editTextLastname.setError(emptyLastName);
      validationFlag = false;
    }

    String password = editTextPassword.getEditableText().toString();

    String confirmpassword = editTextConfirmPassword.getEditableText().toString();

    // Both password checks write the error on the same field, so the later one wins. An empty
    // password first gets the empty message and then the too-short one, since 0 < 6. "abc" is
    // cleared here and then flagged, and "abcdef" passes both.
    if (password != null && password.isEmpty()) {
      editTextPassword.setError(emptyPasword);
      editTextPassword.requestFocus();
      validationFlag = false;
    } else {
      editTextPassword.clearFocus();
      editTextPassword.setError(null);
    }

    if (password.length() < 6) {
      editTextPassword.setError(passwordTooShort);
      editTextPassword.requestFocus();
      validationFlag = false;
    } else {
      editTextPassword.clearFocus();
      editTextPassword.setError(null);
    }

    // Exact comparison, so any difference in case or spacing fails the match.
    if (password != null && confirmpassword != null && password.equals(confirmpassword)) {
      editTextConfirmPassword.clearFocus();
      editTextConfirmPassword.setError(null);
    } else {
      editTextConfirmPassword.requestFocus();
      editTextConfirmPassword.setError(notTheSamePassword);
      validationFlag = false;
    }

    // Replaces the current user with a new User built from the form. The text is read again from
    // the same views that were just validated.
    if (validationFlag) {
      FakeDB fakeDb = FakeDB.getInstance();
      fakeDb.setCurrentUser(new User());
      User u = fakeDb.getCurrentUser();
      u.setEmail(editTextEmail.getEditableText().toString());
      u.setFirst_name(editTextFirstName.getEditableText().toString());
      u.setLast_name(editTextLastname.getEditableText().toString());
      u.setPassword(editTextPassword.getEditableText().toString());
      u.setGender((String)spinnerGender.getSelectedItem());
      // Only locale languages containing "fr" or "es" set a language; any other locale, such as
      // "de", leaves it unset.
      String currentLang = Locale.getDefault().getLanguage();
      if (currentLang.contains("fr")) {
        u.setLanguage("fr");
      } else if (currentLang.contains("es")) {
        u.setLanguage("es");
      }

      // finish() removes the form, so Back from the age-group screen does not return to it.
      Intent ageGroupActivity = new Intent(this, AgeGroupActivity.class);
      ageGroupActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(ageGroupActivity);
      finish();
    }
  }

  /**
   * Any open session is closed and its token cleared, so each tap starts a new login; the result
   * arrives in mOnLoginListener.
   */
  public void facebookLogin(View view) {
    Session s = mSimpleFacebook.getSession();
    if (s != null) {
      mSimpleFacebook.getSession().closeAndClearTokenInformation();
    }

    mSimpleFacebook.login(mOnLoginListener);
  }

  /**
   * This screen and the two link screens below don't call finish(), so Back returns here.
   */
  public void forgotYourPassword(View view) {
    Intent forgotYourPasswordActivity = new Intent(this, ForgotPasswordActivity.class);
    forgotYourPasswordActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(forgotYourPasswordActivity);
  }

  public void termsClick(View view) {
    Intent termsActivity = new Intent(this, TermOfServiceActivity.class);
    termsActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(termsActivity);
  }

  public void privacyClick(View view) {
    Intent privacyActivity = new Intent(this, PrivacyPolicyActivity.class);
    privacyActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(privacyActivity);
  }

  public void signInButton(View view) {
    progressDialog = new ProgressDialog(view.getContext());

    RelativeLayout parentVIewContainer = (RelativeLayout) view.getParent();
    EditText editTextEmailSignIn = (EditText) parentVIewContainer.findViewById(R.id.edittext_email);
    EditText editTextPasswordSignIn = (EditText) parentVIewContainer.findViewById(R.id.edittext_password);

    String email = editTextEmailSignIn.getEditableText().toString();
    String password = editTextPasswordSignIn.getEditableText().toString();

    email = email.toLowerCase(Locale.US).trim();

    // These locals hide the fields of the same name, so sign-in fetches its messages on every tap.
    String invalidEmail = getString(R.string.email_is_invalid);
    String emptyPassword = getString(R.string.password_is_empty);

    Boolean validationFlag = true;

    if (email == null || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
      editTextEmailSignIn.setError(invalidEmail);
      validationFlag = false;
    }

    // Only emptiness is checked here; a short password is left to the server.
    if (password != null && password.isEmpty()) {
      editTextPasswordSignIn.setError(emptyPassword);
      validationFlag = false;
    }

    if (validationFlag) {
      // The dialog is shown before the online check. If the device is offline, it is dismissed
      // and the no-internet box appears.
      progressDialog.show();
      progressDialog.setMessage(getString(R.string.sign_in) + " " + email);
      JSONObject user = new JSONObject();
      JSONObject emailpassword = new JSONObject();

      try {
        emailpassword.put("email", email);
        emailpassword.put("password", password);
        user.put("user", emailpassword);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      try {
        StringEntity postParams = new StringEntity(user.toString(), "UTF-8");

        if (AppStatus.getInstance(this).isOnline(this)) {
          wrapper.signInWithEmail(postParams);
        } else {
          progressDialog.dismiss();
          CustomBox.NoInternetAlertBox(_context);
        }
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fetches the helper again with this activity as its context on each resume.
   */
  @Override public void onResume() {
    super.onResume();
    mSimpleFacebook = SimpleFacebook.getInstance(this);
  }

  /**
   * Forwarding the result lets the Facebook helper finish its login flow and call back into
   * mOnLoginListener.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
  }

  /**
   * Only the event names "facebook" and "signin_even" are handled, and any other event is ignored.
   * The Facebook reply is parsed with Gson into the current user. A non-null id saves the database
   * and opens OfferScreenActivity; otherwise SetLocationOneActivity opens.
   */
  @Override public void onSuccess(JSONObject obj, String event) {

    if (event.equalsIgnoreCase("facebook")) {
      // Convert from JSONObject to Object using Gson
      GsonBuilder gsonBuilder = new GsonBuilder();
      Gson gson = gsonBuilder.create();
      String raw = obj.toString();

      User new_user = gson.fromJson(raw, User.class);
      fakedb.setCurrentUser(new_user);

      if (new_user.getId() != null) {
        FakeDB.saveSerialDatabase(_context);
        Intent offerScreenActivity = new Intent(this, OfferScreenActivity.class);
        offerScreenActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(offerScreenActivity);
        finish();
      } else {
        Intent setLocation = new Intent(this, SetLocationOneActivity.class);
        setLocation.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(setLocation);
        finish();
      }
      // finish() only schedules the close, so this log still runs after either branch.
      Log.i("Facebook Object", new_user.toString());
    }

    // If Gson throws, the exception is caught and setCurrentUser is skipped, so the previous
    // current user is the one saved and used for the language below.
    if (event.equalsIgnoreCase("signin_even")) {

      Log.e("SUCCESS", ">> " + obj.toString());

      Gson gson = new GsonBuilder().create();
      try {
        fakedb.setCurrentUser(gson.fromJson(obj.toString(), User.class));
      } catch (Throwable t) {
        t.printStackTrace();
      }

      // The whole database is stored as one string under "fakedb_data" in private preferences.
      // commit() writes it synchronously before the next screen starts, unlike the
      // saveSerialDatabase call on the Facebook path.
      SharedPreferences dataStorage = getSharedPreferences("com.zweet.application", MODE_PRIVATE);
      SharedPreferences.Editor editor = dataStorage.edit();
      editor.putString("fakedb_data", fakedb.serialize());
      editor.commit();

      // Applies the signed-in user's language to the application context before the offer screen
      // opens.
      Utils.updateLanguage(getApplicationContext(), fakedb.getCurrentUser().getLanguage());

      Intent offerScreenActivity = new Intent(this, OfferScreenActivity.class);
      offerScreenActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(offerScreenActivity);
      if (progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
      finish();
    }
  }

  /**
   * Shows the reply's "error" value in an error dialog. A missing key throws JSONException, which
   * is caught, and the dialog gets null. Logout runs on every failure, including email sign-in
   * failures.
   */
  @Override public void onFailure(JSONObject errorResponse) {
    // The dialog only exists after an email sign-in attempt
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    String error = null;
    try {
      error = errorResponse.get("error").toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }
    CustomBox.errorDialog(_context, error, this.getResources().getString(R.string.error));
    mSimpleFacebook.logout(mOnLogoutListener);
  }

  private void toast(String message) {
    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
  }

  /**
   * Sends {"user":{"facebook_access_token":…}} as a UTF-8 body. When offline, only the no-internet
   * box appears and nothing is posted; no progress dialog is used on this path.
   */
  private void signInWithFacebook(String access_token) {
    JSONObject userWithFacebookAccesToken  = new JSONObject();
    JSONObject user = new JSONObject();
    try {
      user.put("facebook_access_token", access_token);
      userWithFacebookAccesToken.put("user", user);
      StringEntity postParams = new StringEntity(userWithFacebookAccesToken.toString(), "UTF-8");

      if (cd.isConnectingToInternet()) {
        wrapper.signUpWithFacebook(postParams);
      } else {
        CustomBox.NoInternetAlertBox(_context);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Opens the signed-out offer list with CLEAR_TOP and closes this screen.
   */
  private void goListOfferScreen() {
    Intent listofferActivity = new Intent(this, OfferScreenNotLoggedActivity.class);
    listofferActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(listofferActivity);
    finish();
  }

  /**
   * Back never returns to the previous screen; it always goes to the signed-out offer list.
   */
  @Override public void onBackPressed() {
    goListOfferScreen();
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Both cases are empty, so selecting a page has no effect.
   */
  @Override public void onPageSelected(int position) {
    switch (position) {
      case 0:
        break;

      case 1:

        break;
    }
  }

  /**
   * The logo bounces every time a swipe settles. When the pager goes idle, it bounces only if
   * contentDisplayed is still false.
   */
  @Override public void onPageScrollStateChanged(int state) {
    if (state == ViewPager.SCROLL_STATE_SETTLING) {
      contentDisplayed = true;
      Animation bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce);
      zweetLogo.startAnimation(bounce);
    }

    // This covers an idle state reported before any settle. Once either branch has run,
    // contentDisplayed is true and this branch cannot fire again.
    if (state == ViewPager.SCROLL_STATE_IDLE && !contentDisplayed) {
      contentDisplayed = true;
      Animation bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_bounce);
      zweetLogo.startAnimation(bounce);
    }
  }
}
