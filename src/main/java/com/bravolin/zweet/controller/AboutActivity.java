/*
 * Shows the About screen: the app version, links to the how-it-works, terms and privacy screens, a
 * feedback mail, the store page, and a sign-out action. onCreate wires each row to its target, and
 * every in-app jump uses FLAG_ACTIVITY_CLEAR_TOP. Sign-out asks for confirmation first, then wipes
 * the local preference file, tells the backend through the inherited wrapper, logs out of Facebook
 * if a session exists, and returns to MainActivity. The Facebook handle is fetched in onResume, so
 * it is set before any dialog button can be pressed.
 */
package com.bravolin.zweet.controller;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.api.EndPointUrl;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnLogoutListener;

public class AboutActivity extends BaseZweetClassNotLoggedIn{


	private ImageView backToMenu;
	private TextView vName;
	private LinearLayout howZweet, termsServ, privacyP, feedBack, rateApp;
    private SimpleFacebook mSimpleFacebook;

    /**
     * The logout result is ignored; every callback is empty, and sign-out goes on to MainActivity
     * without waiting for it.
     */
    private OnLogoutListener mOnLogoutListener = new OnLogoutListener() {

		@Override
		public void onFail(String reason) {
		}

		@Override
		public void onException(Throwable throwable) {
        }

		@Override
		public void onThinking() {
        }

		@Override
		public void onLogout() {
        }

    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

        TextView tvSignOut = (TextView) findViewById(R.id.tv_signout);


        tvSignOut.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                chooseToSignOutOrNot();
            }

        });


		// Defaults stay as an empty name and build 0 if the package lookup fails; with name 1.4
		// and code 27 the label reads version 1.4(27).
		String versionName = "";
        Integer buildNumber = 0;
		try {
			versionName = getApplicationContext().getPackageManager().
					getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
            buildNumber = getApplicationContext().getPackageManager().
                    getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		backToMenu = (ImageView)findViewById(R.id.btn_back);

		// The back arrow and onBackPressed do the same thing: open AccountActivity with a cleared
		// top and finish this screen.
		backToMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(AboutActivity.this, AccountActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
                finish();
			}
		});

		vName = (TextView)findViewById(R.id.versionName);
		vName.setText("version " + versionName+"("+buildNumber+")");

		howZweet = (LinearLayout)findViewById(R.id.btnHowZweet);
		termsServ = (LinearLayout)findViewById(R.id.btnToService);
		privacyP = (LinearLayout)findViewById(R.id.btnPrivacyP);
		feedBack = (LinearLayout)findViewById(R.id.btnSendFeed);
		rateApp = (LinearLayout)findViewById(R.id.btnRateApp);

		// Only this row logs an Appboy custom event before opening its screen.
		howZweet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                Appboy.getInstance(_context).logCustomEvent("How It Works button tapped");
				Intent i =new Intent(AboutActivity.this , HowWorksZweet.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		termsServ.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i =new Intent(AboutActivity.this , TermOfServiceActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);	
			}
		});

		privacyP.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i =new Intent(AboutActivity.this , PrivacyPolicyActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		feedBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String zweetFeedback = _context.getResources().getString(R.string.feedback);
				String noMailApp = _context.getResources().getString(R.string.no_email_app);
				
				// ACTION_SENDTO with a mailto address offers only apps that handle mail; if
				// starting the chooser fails with ActivityNotFoundException the user gets a toast
				// instead.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", EndPointUrl.ZWEET_SUPPORT_EMAIL, null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, zweetFeedback);
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				try {
					startActivity(Intent.createChooser(emailIntent,  _context.getResources().getString(R.string.send_feedback)));
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(AboutActivity.this, noMailApp, Toast.LENGTH_SHORT).show();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		rateApp.setOnClickListener(new View.OnClickListener() {


			public void onClick(View v) {
				// Opens the store listing through ACTION_VIEW, leaving the choice of app to the
				// system.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(EndPointUrl.ZWEET_PLAYSTORE_URL));
				startActivity(i);
			}
		});

	}

    /**
     * Builds a non-cancellable yes/no dialog, so it closes only through a button; No does nothing
     * beyond closing it.
     */
    private void chooseToSignOutOrNot()
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getString(R.string.sign_out));
        alertDialogBuilder
                .setMessage(getString(R.string.are_you_sure_you_want_to_sign_out_))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // clear() drops every key in this preference file, including the two
                        // removed by name, and commit() writes the change at once, so local login
                        // data is gone before the server call.
                        SharedPreferences preferencesReader = getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencesReader.edit();
                        editor.remove("fakedb_data");
                        editor.remove("fakedb");
                        editor.clear();
                        editor.commit();

                        // A failing server sign-out is only printed; the local sign-out and
                        // navigation still go ahead.
                        try {
                            wrapper.signOut();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // mSimpleFacebook is set in onResume, which has run by the time the dialog
                        // is on screen.
                        if (mSimpleFacebook.isLogin()) {
                            mSimpleFacebook.logout(mOnLogoutListener);
                        }

                        // CLEAR_TOP drops any screens above MainActivity if it is already in the
                        // stack.
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

	@Override
	public void onResume() {
		super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
    }


	@Override
	public void onBackPressed() {
		Intent i = new Intent(AboutActivity.this, AccountActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
        finish();
	}
}
