/*
 * Wraps the app's REST calls. Each public method builds an endpoint URL, usually ending in the
 * current user's token from the FakeDB singleton, and sends it through ZweetClient with a JSON
 * response handler. Results go back to the APICaller given to the constructor: onSuccess with an
 * event string, or onFailure with the parsed error body. Several handlers first parse the reply
 * with Gson and store it in FakeDB. Receipt submission spans uploadReceipt, updateReceiptMatchData
 * and markCurrentReceiptDone, which share flags in SharedPreferences, so the completion request
 * goes out only once both the pictures and every match have been accepted.
 */
package com.bravolin.zweet.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.appboy.Appboy;
import com.bravolin.zweet.controller.helper.Utils;
import com.bravolin.zweet.db.FakeDB;
import com.bravolin.zweet.model.AgeGroup;
import com.bravolin.zweet.model.Country;
import com.bravolin.zweet.model.Offers;
import com.bravolin.zweet.model.Payments;
import com.bravolin.zweet.model.Picture;
import com.bravolin.zweet.model.Receipt;
import com.bravolin.zweet.model.Reward;
import com.bravolin.zweet.model.User;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiWrapper {

	
	/**
	 * Most methods call getCurrentUser at request time and take its token, so they send the token
	 * of whichever user the singleton holds at that moment.
	 */
	final FakeDB fakedb = FakeDB.getInstance();
		
	/**
	 * Receives every result. The register, email sign-in and Facebook handlers also cast it to
	 * Context for Appboy, so with those calls it must be a Context or the cast throws
	 * ClassCastException.
	 */
	private APICaller mainClass;
	
	
	/**
	 * Set by updateReceiptMatchData and uploadReceipt and read later by handlers and the upload
	 * task, after the request has returned. A later call on the same instance replaces them.
	 */
	private Context mContext;
	private Receipt mReceipt;
	private SharedPreferences preferences;
	/**
	 * Preference keys for how many match requests were sent for the current receipt and how many
	 * of them have succeeded so far.
	 */
	private String TOTAL_MATCH_PREF_NAME = "total_match_pref_name";
	private String CURRENT_MATCH_PREF_NAME = "current_match_pref_name";
	
	public ApiWrapper(APICaller mClass)
	{
		mainClass = mClass;
	}
	
	

	/**
	 * Shared handler for the simpler calls. It reads _event only when the reply arrives, so it
	 * reports the value set by the latest call on this instance, not the one that sent the
	 * request.
	 */
	private JsonHttpResponseHandler _responseJSon = new JsonHttpResponseHandler(){
		@Override
	    public void onSuccess(JSONObject obj)
	    {
			mainClass.onSuccess(obj, _event);
	    }
	    @Override
	    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
	    {
	    	String jsonString;
			JSONObject jsonObj = null;
	    	try
	    	{
	    		// A null body makes this constructor throw NullPointerException, and a body that
	    		// is not JSON throws JSONException. Both are caught, so the caller then receives
	    		// null instead of an object.
	    		jsonString = new String (responseBody);
				
	    		jsonObj = new JSONObject(jsonString);
	    		
			} 
	    	catch (JSONException e) 
			{
				e.printStackTrace();
			} 
	    	catch (Exception e)
	    	{
				e.printStackTrace();
			}
	    	
	    	mainClass.onFailure(jsonObj);
	      
	    }
	    
	    

	};
	
	/**
	 * Counts successful match replies. For a receipt with 3 matches, TOTAL is 3. The third success
	 * raises CURRENT to 3, sets matchDone and tries completion. A failed reply is never counted,
	 * so that receipt cannot reach matchDone through this handler.
	 */
	private JsonHttpResponseHandler _responseMatchDataJSon = new JsonHttpResponseHandler(){
		@Override
	    public void onSuccess(JSONObject obj)
	    {
			// Reads the count, adds one and commits synchronously, so the comparison below sees
			// the new value.
			preferences.edit().putInt(CURRENT_MATCH_PREF_NAME, preferences.getInt(CURRENT_MATCH_PREF_NAME, 0) + 1).commit();
			
			if(preferences.getInt(CURRENT_MATCH_PREF_NAME, 0) == preferences.getInt(TOTAL_MATCH_PREF_NAME, 0)) {
				preferences.edit().putBoolean("matchDone", true).commit();
				// This posts only if uploadDone is already true. Otherwise the upload path
				// triggers completion later.
				markCurrentReceiptDone(mReceipt, mContext);
			}
	    }
	    @Override
	    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
	    {
	    	String jsonString;

	    	try
	    	{
	    		// A network error brings no body: the caller then gets an empty object.
	    		jsonString = responseBody != null ? new String (responseBody) : "{}";
				
	    		JSONObject jsonObj = new JSONObject(jsonString);
				mainClass.onFailure(jsonObj);
	    		
			} 
	    	catch (JSONException e) 
			{
				e.printStackTrace();
			}

	    }
		@Override	protected Object parseResponse(String responseBody) throws JSONException {
		
			// Delegates unchanged to the library's parsing.
			return super.parseResponse(responseBody);

		}
	};
	
	
	
	
	
	
	private String _event;
	/**
	 * Does not set _event, so the shared handler reports whatever an earlier call left there, or
	 * null if none has.
	 */
	public void confirmationEmail(StringEntity body){

		String request = "https://api.service.example/v5/confirmation";
		ZweetClient.post(request,body,this._responseJSon);
		
	}
	
	
	
	
	public void resetPassWord(StringEntity body){

		String request = "https://api.service.example/v5/password";
		
		ZweetClient.post(request,body,this._responseJSon);
		
	}
	
	
	public void viewRegionforLatitudeAndLongitude(double  latitude, double  longitude) throws JSONException, UnsupportedEncodingException {
		// The coordinates go in through Double's toString. For example, 48.85 and 2.35 give
		// lat=48.85&lng=2.35.
		String path = "https://api.service.example/v5/regions?lat="+latitude+"&lng="+longitude;
		_event = "view_region";
		ZweetClient.get(path,null,_responseJSon);
	}

	public void viewRegionforPostalCode(String  postalcode) throws JSONException, UnsupportedEncodingException {
		// The postal code is inserted exactly as given.
		String path = "https://api.service.example/v5/regions?code="+postalcode;
		_event = "view_region";
		ZweetClient.get(path,null,_responseJSon);
	}

	
	
	
	
public void receipt() throws JSONException, UnsupportedEncodingException {
		
		String token = fakedb.getCurrentUser().getToken();
		String path = "https://api.service.example/v5/receipts?token="+token;
		_event = "receipt";
		
		// Posts with no body. The shared handler reports the event "receipt".
		ZweetClient.post(path,null,this._responseJSon);
		
	}
	
	
public void receipts(String number_page) throws JSONException {
		
		String token = fakedb.getCurrentUser().getToken();
		
		// number_page is inserted as text, so the caller chooses the page label, for example "1".
		String path = "https://api.service.example/v5/receipts?page="+number_page+"&token="+token;
		_event = "receipt";
		ZweetClient.get(path,null,this._responseJSon);
		
	}



	/**
	 * Resets the match counters for this receipt and then sends one asynchronous POST per match.
	 * Replies may arrive in any order because the handler only counts them. With zero matches,
	 * TOTAL is 0 and no request is sent, so this path never sets matchDone.
	 */
	public void updateReceiptMatchData(Receipt r, Context context) {

		
		// Saved so the match handler can pass them to markCurrentReceiptDone when the last reply
		// arrives.
		mContext = context;
		mReceipt = r;

		
		String token = fakedb.getCurrentUser().getToken();
		String path = "https://api.service.example/v5/receipts/"+r.getId()+"/matches"+"?token="+token;
		StringEntity s = null; 
		
		JSONObject r_put = new JSONObject();

		
		preferences = context.getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = preferences.edit();
		// TOTAL must be written before any request goes out, so an early reply compares against
		// the right total.
		editor.putInt(TOTAL_MATCH_PREF_NAME, r.getMatches().size()).commit();
		preferences.edit().putInt(CURRENT_MATCH_PREF_NAME, 0).commit();
		// Clears the flag so a previous receipt's finished state cannot complete this one.
		preferences.edit().putBoolean("matchDone", false).commit();
		
		try {
			
			
			for (int i = 0; i < r.getMatches().size(); i++) {

				JSONObject o = new JSONObject();
				try {
					// The survey answers are stored as JSON array text. If parsing fails, the
					// exception skips the puts, and this match is sent as an empty object.
					JSONArray ja = new JSONArray(r.getMatches().get(i).getSurveyAnswers());

					o.put("offer_id", r.getMatches().get(i).getOffer().getId());
					o.put("quantity_claimed", r.getMatches().get(i).getOffer().getAmoutChecked());
					o.put("answers", ja);

				} catch (JSONException e1) { e1.printStackTrace(); }
				
				try {

					// r_put is reused, and the "match" key is overwritten on each pass. Each
					// request body therefore holds only the current match, in the form
					// {"match":{...}}.
					r_put.put("match", o);
					
				} catch (JSONException e) { e.printStackTrace(); }
				
				try {
					s = new StringEntity(r_put.toString(), "UTF-8");
					
				} catch (UnsupportedCharsetException e) { e.printStackTrace(); }
				
				_event = "match_updates";
				
				// Every match goes to the same path. Only the count of successes decides
				// completion.
				ZweetClient.post(path, s, this._responseMatchDataJSon);
			}
			
		} catch (Exception e) { e.printStackTrace(); }
		
		

	}
	
	/**
	 * getAdvertisingIdInfo blocks while it queries Google Play services. Any of the three caught
	 * exceptions leaves adInfo null, so the method returns null.
	 */
	public String getIdThread(final Context context) {

	    AdvertisingIdClient.Info adInfo = null;

		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

		} catch (IOException| GooglePlayServicesNotAvailableException| GooglePlayServicesRepairableException e) {

		}
        return adInfo != null ? adInfo.getId() : null;
	}
	
	
	public void deviceCheckins(Context c) {

		// Stays empty if the package lookup fails.
		String versionName = "";
		
		try {
			versionName = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		String token = fakedb.getCurrentUser().getToken();
		String path = "https://api.service.example/v5/device_checkins?token="+token;
		StringEntity s = null; 
		
		JSONObject d = new JSONObject();	

		TimeZone tz = TimeZone.getDefault();
	    Calendar cal = GregorianCalendar.getInstance(tz);
	    // The offset is taken at the current instant, so it includes daylight saving time when
	    // that is in effect.
	    int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
	    
	    // For an offset of +19800000 ms: 19800000/3600000 = 5, and (19800000/60000)%60 = 330%60 =
	    // 30, giving "05:30". For -12600000 ms, the parts are -3 and -210%60 = -30. abs makes them
	    // "03:30", and the sign is added on the next line.
	    String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
	    offset = (offsetInMillis >= 0 ? "+" : "-") + offset;
	    
	    TelephonyManager telephonyManager = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
	    
	    // A null id from any of these sources is replaced with an empty string, so each field is
	    // always present in the JSON.
	    String deviceID = telephonyManager.getDeviceId();
	    if (deviceID == null)
	    	deviceID = "";
	    
	    String udid = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	    if (udid == null)
	    	udid = "";
	    
	    // Advertising id, empty when unavailable
	    String a_id = getIdThread(c);
	    if (a_id == null)
	    	a_id = "";

		try {

			d.put("device", Build.MODEL);
			d.put("app_version", versionName);
			d.put("app_name", "Zweet");
			d.put("system_version", Build.VERSION.SDK_INT);
			d.put("system_name", "android");
			d.put("country", fakedb.getCurrentUser().getCountry().getName());
			d.put("lang", fakedb.getCurrentUser().getLanguage());
			// false asks for the standard-time name, in its short form.
			d.put("timezone", TimeZone.getTimeZone(tz.getID()).getDisplayName(false, TimeZone.SHORT));
			d.put("gmtoffset", offset);
			d.put("user_agent", System.getProperty("http.agent")); 
			d.put("clientid", deviceID);
			d.put("udid", udid);
			d.put("a_id", a_id);
			d.put("device_type", "android");
			
			JSONObject body = new JSONObject();
			body.put("device", d);
			// If any step above throws, s stays null, and the request below is still sent without
			// a body.
			s = new StringEntity(body.toString(), "UTF-8");
			
		} catch (JSONException e1) { e1.printStackTrace();
		} catch (UnsupportedCharsetException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		
		ZweetClient.post(path, s, this._responseJSon);

	}
	
	
	public void Promotions(String promotion) {
		// Only the empty string skips the request. A null id passes this check.
		if ("".equals(promotion)) return;

		String token = fakedb.getCurrentUser().getToken();
		String path = "https://api.service.example/v5/promotions?token=" + token;

		JSONObject r_put;
		StringEntity s = null;

		try {
			r_put = new JSONObject();

			JSONObject inner = new JSONObject();
			inner.put("id", promotion);

			r_put.put("promotion", inner);

			// The body has the form {"promotion":{"id":"<promotion>"}} and goes to the shared
			// handler without setting _event.
			s = new StringEntity(r_put.toString(), "UTF-8");
			
			ZweetClient.post(path, s, this._responseJSon);
			
		} catch (UnsupportedCharsetException e1) { e1.printStackTrace();
		} catch (Exception e) { e.printStackTrace();}
	}
	
	public void SurveyAnswer(String answer) {
		
		String token = fakedb.getCurrentUser().getToken();

		String path = "https://api.service.example/v5/survey_answers?token="+token;		
		
		try {
			_event = "match_updates_finish";	
			// answer is sent verbatim as the body, so the caller must pass JSON text.
			StringEntity s = new StringEntity(answer, "UTF-8");
			ZweetClient.post(path, s, this._responseJSon);
		} catch (UnsupportedCharsetException e) { e.printStackTrace(); }
		
	}
	
	/**
	 * Both the match handler and the upload side call this method. Whichever of the two finishes
	 * second finds both flags true and posts the completion request. Until then the call does
	 * nothing.
	 */
	public void markCurrentReceiptDone(Receipt r, Context context) {
		
		// Re-read from the given context, because this can run before any other method has set the
		// field.
		preferences = context.getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
		
		if(preferences.getBoolean("uploadDone", false) == true && preferences.getBoolean("matchDone", false) == true) {
				
			String token = fakedb.getCurrentUser().getToken();
			String path = "https://api.service.example/v5/receipts/"+r.getId()+"/complete?token="+token;

			_event = "receiptUploaddone";

			ZweetClient.post(path, null, this._responseJSon);
		}

    }
	
	
	
/**
 * Uploads the receipt's pictures one at a time in the background and stops at the first failure.
 * It relies on mContext and preferences from the outer instance, which uploadReceipt sets before
 * calling execute.
 */
protected class ReceiptUploadTask extends AsyncTask<Receipt, Void, Boolean> {
	
	/**
	 * Holds the text of the latest successful picture response.
	 */
	private String dataAsString = null;
	
	@Override
	protected void onPostExecute(Boolean result) {
		// onPostExecute runs on the main thread, so the preference write and the broadcast happen
		// there.
		super.onPostExecute(result);

		if (!result) {
			// On failure the caller gets null rather than an error object.
			mainClass.onFailure(null);
		} else {
			// The broadcast reaches SurveyActivity, which calls markCurrentReceiptDone, so a
			// receipt whose matches were all posted first is completed then.
			preferences.edit().putBoolean("uploadDone", true).commit();
			
			sendMessageUploadDone(mContext);
		}
	}

	@Override
	protected Boolean doInBackground(Receipt... params) {

		String token = fakedb.getCurrentUser().getToken();
		Receipt r = params[0];
		
		// One client and one HttpPost serve every picture. Only the entity is replaced on each
		// pass.
		HttpClient httpclient = new DefaultHttpClient();
		String path = "https://api.service.example/v5/receipts/"+r.getId()+"/pictures"+"?token="+token;
		HttpPost httpPost = new HttpPost(ZweetClient.url(path));
		httpPost.addHeader("X-HTTP-Method-Override", "POST");
		
		// Each picture gets a builder of its own, so the request for picture p carries only its
		// part and its position field. An empty picture list sends nothing and returns true.
		for (int p = 0; p < r.getPictures().size(); p++) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			
			try {
				Picture pic = r.getPictures().get(p);

				builder.addPart("picture[attachment]", 
						new FileBody(new File(
								pic.getUrl()), ContentType.DEFAULT_BINARY, "picture["+ p +"].jpg"));
				
				// Sent as decimal text: "0", "1" and so on.
				builder.addTextBody("picture[position]", p +"");

				
				
				httpPost.setEntity(builder.build());

				
				

				
				HttpResponse response = httpclient.execute(httpPost);
				StatusLine status = response.getStatusLine();
				
				// A status other than 200 or 201 fails the upload.
				if (status.getStatusCode() == 200 || status.getStatusCode() == 201) {

				} else {
					Log.e("Zweet", "Error uploading receipt picture " + status.getStatusCode());
					return Boolean.valueOf(false);
				}

			
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] sBuffer = new byte[512];
				int readBytes = 0;
				// Reading the content to the end releases the connection, so the next execute on
				// the same client can reuse it.
				while ((readBytes = is.read(sBuffer)) != -1) {
					bos.write(sBuffer, 0, readBytes);
				}

				dataAsString = new String(bos.toByteArray());
				
				
				// Logged once per picture, so a receipt with three pictures logs this event three
				// times.
				Appboy.getInstance(mContext).logCustomEvent("Receipts Uploaded with Success");

			} catch (ClientProtocolException e) {
				
				Appboy.getInstance(mContext).logCustomEvent("Receipts Upload Failures");

				return Boolean.valueOf(false);
			} catch (IOException e) {
				
				// A missing picture file fails here too, as an IOException while the request is
				// written.
				Appboy.getInstance(mContext).logCustomEvent("Receipts Upload Failures");

				return Boolean.valueOf(false);
			}
		}
		return Boolean.valueOf(true);
	}
}

	/**
	 * Clears uploadDone and matchDone before the task starts, so an earlier receipt's flags cannot
	 * complete this one.
	 */
	public void uploadReceipt(Receipt r, Context context) {

		// The upload task uses mContext for Appboy and for the completion broadcast.
		mContext = context;
		preferences = context.getSharedPreferences("com.zweet.application", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("uploadDone", false).commit();
		preferences.edit().putBoolean("matchDone", false).commit();
		// AsyncTask runs doInBackground off the main thread and delivers the result to
		// onPostExecute on the main thread.
		new ReceiptUploadTask().execute(r);
	}

	private void sendMessageUploadDone(Context c) {
		// A local broadcast with the action "pictureUpload". The extra carries fixed text only.
		Intent i = new Intent("pictureUpload");
		i.putExtra("message", "This is my message!");
		LocalBroadcastManager.getInstance(c).sendBroadcast(i);
	}
	/**
	 * Fetches a page of payments, parses the whole reply into Payments, attaches it to the current
	 * user, and reports with an empty event string.
	 */
	public void payments(String number_page) throws JSONException {

		String token = fakedb.getCurrentUser().getToken();
		
		String path = "https://api.service.example/v5/payments?page="+number_page+"&token="+token;
		ZweetClient.get(path,null,new JsonHttpResponseHandler(){
			 @Override
			    public void onSuccess(JSONObject obj)
			    {
				 // Gson parses dates such as "2015-03-04T13:30"; "HH" is the 24-hour field.
				 com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
			        .setDateFormat("yyyy-MM-dd'T'HH:mm")
			        .create();

			    String raw = obj.toString();
			    Payments r = gson.fromJson  (raw, Payments.class);
			    fakedb.getCurrentUser().setPayments(r);
			    mainClass.onSuccess(obj, "");
			    
			 }
			  @Override
			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
			    {
				  
				  String jsonString;

			      
				  	// Starts as an empty object, so the caller never receives null from this
				  	// handler, even when the body is missing or not JSON.
				  	JSONObject jsonObj = new JSONObject();
				  	
				  	if(responseBody!=null)
					{
					  	try
					  	{
					  		jsonString = new String (responseBody);
						
					  		jsonObj = new JSONObject(jsonString);
					    		
						} 
					  	catch (JSONException e) 
						{
							e.printStackTrace();
						} 
					}
					mainClass.onFailure(jsonObj);
			    }
		});
		
	}

	/**
	 * r is the raw JSON body built by the caller. Success and failure come back with an empty
	 * event string or the parsed error object.
	 */
	public void payment(String r) throws JSONException, UnsupportedEncodingException{

        System.out.println("Payment start!");

		String token = fakedb.getCurrentUser().getToken();
			
		String path = "https://api.service.example/v5/payments?token=" + token;

		StringEntity s = new StringEntity(r, "UTF-8");
		
		ZweetClient.post(path, s, new JsonHttpResponseHandler(){
 			 @Override
			    public void onSuccess(JSONObject obj)
			    {
 				 mainClass.onSuccess(obj, "");
			 }
			  @Override
			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
			    {
				  
				  String jsonString;
			      
				  JSONObject jsonObj = new JSONObject();
				  System.out.println("Payment FAIL! + " + jsonObj.toString() + ", Code: " + statusCode);
				  
				  if(responseBody!=null)
				  {
					  try
					  {
						  
						  jsonString = new String (responseBody);
						  // An empty or non-JSON body leaves the empty object from above in place.
						  jsonObj = new JSONObject(jsonString);
					    		
					  } 
					  catch (JSONException e) 
					  {
						  e.printStackTrace();
					  } 
				   }
					mainClass.onFailure(jsonObj);
				  
			     
			    }
		});
		
	}
	/**
	 * Overriding the raw-bytes onSuccess lets the body be parsed here, directly as a JSON array of
	 * countries.
	 */
	public void countries() throws JSONException {
		
		String path = "https://api.service.example/v5/countries";
		
		ZweetClient.get(path,null,new JsonHttpResponseHandler(){
 			 @Override
			    public void onSuccess(int statusCode,Header[] headers,byte[] responseBody)
			    {
 				   String jsonString = new String (responseBody);
 				   com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
       		        .setDateFormat("yyyy-MM-dd'T'hh:mm")
       		        .create();
 				   Country[] countries = gson.fromJson(jsonString, Country[].class);
 				   
 			       // The list is stored in FakeDB before the caller is notified with a null
 			       // object, so the caller reads the countries from FakeDB.
 			       FakeDB.getInstance().setCountries(Arrays.asList(countries));
 			       
			       mainClass.onSuccess(null, "event_countries");
			    }
			    @Override
			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
			    {
				   
				  String jsonString;
			      
				  JSONObject jsonObj = new JSONObject();
				  
				  if(responseBody!=null)
				  {
					  try
					  {
						  jsonString = new String (responseBody);
						  jsonObj = new JSONObject(jsonString);
					    		
					  } 
					  catch (JSONException e) 
					  {
						  e.printStackTrace();
					  } 
				   }
					mainClass.onFailure(jsonObj);
			     
			    }
		});
		
	}
	
/**
 * Sends {"reward":{"id":id}}. Both success overloads report "reward_request" with no object, so
 * the caller sees the same event whichever one the handler invokes.
 */
public void requestReward(String id) throws JSONException, UnsupportedEncodingException {
		
		String token = fakedb.getCurrentUser().getToken();
		String path = "https://api.service.example/v5/reward_requests?token="+token;
		
		
		JSONObject reward = new JSONObject();	
		JSONObject jsonid = new JSONObject();
		jsonid.put("id", id);
		reward.put("reward", jsonid);
		StringEntity s = new StringEntity(reward.toString(),"UTF-8");
		
		ZweetClient.post(path,s,new JsonHttpResponseHandler(){
			 
 			 @Override
			    public void onSuccess(JSONObject obj)
			    {
 				mainClass.onSuccess(null, "reward_request");
			  }
			 @Override
			    public void onSuccess(int statusCode,Header[] headers,byte[] responseBody)
			    {
				 mainClass.onSuccess(null, "reward_request");
			    }
			   
			  @Override
			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
			    {
				  String jsonString;
			      
				  JSONObject jsonObj = new JSONObject();
				  
				  if(responseBody!=null)
				  {
					  try
					  {
						  jsonString = new String (responseBody);
						  jsonObj = new JSONObject(jsonString);
					    		
					  } 
					  catch (JSONException e) 
					  {
						  
						  e.printStackTrace();
					  } 
				   }
					mainClass.onFailure(jsonObj);
			
			    }
		});
		
	}
	
/**
 * Expects an object holding an "age_groups" array.
 */
public void ageGroups() throws JSONException {
		
		String path = "https://api.service.example/v5/age_groups";
		
		ZweetClient.get(path,null,new JsonHttpResponseHandler(){
			
	 			@Override
	 			 public void onSuccess(JSONArray obj)
		 		    {
					super.onSuccess(obj);
		 		}
	 			
	 			 @Override
	 			 public void onSuccess(JSONObject response)
		 		    {
	 				super.onSuccess(response);
	 				
	 				try 
	 				{
	 					// If the key is missing, the JSONException is only printed, and the caller
	 					// gets neither onSuccess nor onFailure.
	 					JSONArray jsonArray = response.getJSONArray("age_groups");
	 					String jsonString = jsonArray.toString();
	 					com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
	                		        .setDateFormat("yyyy-MM-dd'T'hh:mm")
	                		        .create();
	                  
	 					AgeGroup[] ageGroups = gson.fromJson(jsonString, AgeGroup[].class);
	 					// Replaces the stored age groups, then notifies the caller with a null
	 					// object and "event_age_group".
	 					FakeDB.getInstance().setAgeGroups(Arrays.asList(ageGroups));
	 					mainClass.onSuccess(null, "event_age_group");
	 					
					}
	 				catch (JSONException e)
	 				{
						e.printStackTrace();
					}
	 				catch (Exception e) 
	 				{
						e.printStackTrace();
					}
	 				
	 		}
	 			 
	 			  @Override
	 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
	 			    {
	 				  
	 				  String jsonString;
	 			      
	 				  JSONObject jsonObj = new JSONObject();
	 				  
	 				  if(responseBody!=null)
	 				  {
	 					  try
	 					  {
	 						  jsonString = new String (responseBody);
	 						  jsonObj = new JSONObject(jsonString);
	 					    		
	 					  } 
	 					  catch (JSONException e) 
	 					  {
	 						  
	 						  e.printStackTrace();
	 					  } 
	 				   }
	 					mainClass.onFailure(jsonObj);
	 		     
	 			    }
	 			  @Override	protected Object parseResponse(String responseBody)
	 					throws JSONException {
	 			
	 				return super.parseResponse(responseBody);
	 			  
	 			  }
		});
		
	}
	
/**
 * Expects a top-level JSON array of rewards.
 */
public void rewards() throws JSONException {
	
	String token = fakedb.getCurrentUser().getToken();
	String path = "https://api.service.example/v5/rewards?token=" + token;
	
	ZweetClient.get(path,null,new JsonHttpResponseHandler(){
			
 			@Override
 			 public void onSuccess(JSONArray response)
	 		    {
				String jsonString = response.toString();
				
				com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
            		        .setDateFormat("yyyy-MM-dd'T'hh:mm")
            		        .create();
              
				Reward[] rewards = gson.fromJson(jsonString, Reward[].class);
				
 				// The rewards are stored and the caller notified before the superclass is called.
 				fakedb.setRewards(Arrays.asList(rewards));
				mainClass.onSuccess(null, "REWARDS_EVENT");
				
				
				super.onSuccess(response);
	 		}
 			
 			 @Override
 			 public void onSuccess(JSONObject response)
	 		    {
 				
	 				// An object reply only reaches the superclass, so the caller is not notified.
	 				super.onSuccess(response);				
	 		}
 			
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 			  
 				  String jsonString;
 				  JSONObject jsonObj = new JSONObject();
 				  
 				  if(responseBody!=null)
 				  {
 					  try
 					  {
 						  jsonString = new String (responseBody);
 						  jsonObj = new JSONObject(jsonString);
 					  } 
 					  catch (JSONException e) 
 					  {
 						  e.printStackTrace();
 					  } 
 				  }
					mainClass.onFailure(jsonObj);
 			    }
 			  @Override	protected Object parseResponse(String responseBody)
 					throws JSONException {
 			
 				return super.parseResponse(responseBody);
 			  
 			  }
	});
	
}
	
public void offers() throws JSONException {
		
	String path;

	// A signed-in user whose region has an id gets that region's offers, authenticated with the
	// token. Everyone else gets the offers of the current country, with no token.
	if (FakeDB.getInstance().getLogged() && FakeDB.getInstance().getCurrentUser().getRegion().getId() != null) {
    		
		path = "https://api.service.example/v5/regions/@region_id/offers?locale=@lng&token=" + FakeDB.getInstance().getCurrentUser().getToken();

		// With region id 12 and locale "fr", the path becomes
		// .../regions/12/offers?locale=fr&token=<token>.
		path = path.replaceAll("@region_id", FakeDB.getInstance().getCurrentUser().getRegion().getId().toString());
		path = path.replaceAll("@lng", FakeDB.getInstance().getCurrentLocale());
	} else {
	
		path = "https://api.service.example/v5/countries/@country_id/offers?locale=@lng";
	
		// When no current country is set, the "@country_id" placeholder stays in the path as
		// written.
		if (fakedb.getCurrentCountry() != null)
			path = path.replaceAll("@country_id", fakedb.getCurrentCountry());
		
		path = path.replaceAll("@lng", fakedb.getCurrentLocale());
    }
	
	ZweetClient.get(path,null,new JsonHttpResponseHandler(){
			
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
 				com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
         		        .setDateFormat("yyyy-MM-dd'T'HH:mm")
         		        .create();

 				 // Gson parses the whole reply into Offers, which FakeDB keeps for later reads,
 				 // and the caller gets the raw object as well.
 				 fakedb.setOffers(gson.fromJson(obj.toString(), Offers.class));
 				 mainClass.onSuccess(obj, "offer");
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (JSONException e) { e.printStackTrace(); } 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
	}
	
	
	/**
	 * The caller builds the registration body. On success an Appboy event is logged before the
	 * "register" event is reported.
	 */
	public void register(StringEntity body) throws JSONException, UnsupportedEncodingException{

		ZweetClient.post("https://api.service.example/v5/registrations",body,new JsonHttpResponseHandler(){
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
					Appboy.getInstance((Context) mainClass).logCustomEvent("Account registered");
 				 	mainClass.onSuccess(obj, "register");
 			      
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	
 				  	JSONObject jsonObj = new JSONObject();
 				  	
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{
 					  		jsonString = new String (responseBody);
 						
 					  		jsonObj = new JSONObject(jsonString);
 					    		
 						} 
 					  	catch (Exception e)
 					  	{
 					  		e.printStackTrace();
 					  	} 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
		
	}
	
	public void update_account() throws JSONException, UnsupportedEncodingException{
		User u = fakedb.getCurrentUser();
		// The request body is the current user's own JSON form, sent by PATCH to the registrations
		// endpoint.
		String token = u.getToken().toString();
		StringEntity s = new StringEntity(u.toJson(),"UTF-8");
		
		String path = "https://api.service.example/v5/registrations?token="+token;

		ZweetClient.patch(path,s,new JsonHttpResponseHandler(){
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
 				 mainClass.onSuccess(obj, "update_account");
 			      
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (JSONException e) { e.printStackTrace(); } 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
		
	}
	
	public void account() throws JSONException {
		
		String path;
		// The locale is appended only when Utils accepts it. Otherwise the account is requested
		// without one.
		if(Utils.isValidLocale(fakedb.getCurrentLocale())) {
			path = "https://api.service.example/v5/account?token="+fakedb.getCurrentUser().getToken()+"&locale="+fakedb.getCurrentLocale();
		} else {
			path = "https://api.service.example/v5/account?token="+fakedb.getCurrentUser().getToken();
		}
		ZweetClient.get(path,null,new JsonHttpResponseHandler(){
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
 				com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
         		        .setDateFormat("yyyy-MM-dd'T'hh:mm")
         		        .create();

         		User user = gson.fromJson(obj.toString(), User.class);
         		 
 				 // Replaces the stored user with the parsed one, so later requests read their
 				 // token from this new object.
 				 fakedb.setCurrentUser(user);
 				 mainClass.onSuccess(obj, "account");
 			      
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (Exception e) { e.printStackTrace(); } 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
	}
	
	/**
	 * Sends the same request as account and handles the reply the same way, reporting the same
	 * "account" event.
	 */
	public void accountUpdateAndDisplay() throws JSONException {
		
		String path;
		if(Utils.isValidLocale(fakedb.getCurrentLocale())) {
			path = "https://api.service.example/v5/account?token="+fakedb.getCurrentUser().getToken()+"&locale="+fakedb.getCurrentLocale();
		} else {
			path = "https://api.service.example/v5/account?token="+fakedb.getCurrentUser().getToken();
		}
		ZweetClient.get(path,null,new JsonHttpResponseHandler(){
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
 				com.google.gson.Gson gson = new com.google.gson.GsonBuilder()
         		        .setDateFormat("yyyy-MM-dd'T'hh:mm")
         		        .create();

         		User user = gson.fromJson(obj.toString(), User.class);
         		 
 				 fakedb.setCurrentUser(user);	  
 				 mainClass.onSuccess(obj, "account");
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (Exception e) { e.printStackTrace(); } 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
	}
	
	
	public void signOut() throws JSONException {
		
		// The token names the session that the server ends.
		String path = "https://api.service.example/v5/sign_out?token="+fakedb.getCurrentUser().getToken();
		ZweetClient.delete(path,new JsonHttpResponseHandler(){
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
 				 // The event string reported here is the endpoint URL itself.
 				 mainClass.onSuccess(obj, "https://api.service.example/v5/sign_out");
 			      
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (Exception e) { e.printStackTrace(); } 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
	}
	
	
	/**
	 * Posts to the same endpoint as confirmationEmail, but with its own handler, so the reply is
	 * reported as "confirmation_resend" whatever _event holds.
	 */
	public void resend_confirmation(StringEntity obj) throws JSONException, UnsupportedEncodingException {


		String path = "https://api.service.example/v5/confirmation";
			
		ZweetClient.post(path,obj,new JsonHttpResponseHandler(){
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
 				 mainClass.onSuccess(obj, "confirmation_resend");
 			      
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (Exception e) { e.printStackTrace(); } 
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
	}
	
	public void signInWithEmail(StringEntity obj) throws JSONException, UnsupportedEncodingException {
		
		String path = "https://api.service.example/v5/sign_in";
		ZweetClient.post(path,obj,new JsonHttpResponseHandler(){
			
			
			 
 			 @Override
 			    public void onSuccess(JSONObject obj)
 			    {
				 Appboy.getInstance((Context) mainClass).logCustomEvent("Login via Email");
				 // Callers must match the event string "signin_even" exactly as written.
				 mainClass.onSuccess(obj, "signin_even");
 				 
 			 }
 			  @Override
 			    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
 			    {
 				  String jsonString;
 				  	JSONObject jsonObj = new JSONObject();
 				  	if(responseBody!=null)
 					{
 					  	try
 					  	{ 
 					  		jsonString = new String (responseBody);
 					  		jsonObj = new JSONObject(jsonString);
 						} 
 					  	catch (JSONException e) { e.printStackTrace(); } 
						catch (Exception e) { e.printStackTrace(); }
 					}
 					mainClass.onFailure(jsonObj);
 			    }
 		});
		
	}
	
	
	public void signUpWithFacebook(StringEntity obj) throws JSONException, UnsupportedEncodingException {
		
		// Logs the Facebook login event on success, and also on the 422 case below.
		String path = "https://api.service.example/v5/facebook_sessions";
			
		ZweetClient.post(path,obj,new JsonHttpResponseHandler(){
			
			 
 			@Override
		    public void onSuccess(JSONObject obj)
		    {
				Appboy.getInstance((Context) mainClass).logCustomEvent("Login via Facebook");
				 mainClass.onSuccess(obj, "facebook");
		      
		    }
		    @Override
		    public void onFailure(int statusCode,Header[] headers,byte[] responseBody, Throwable error)
		    {
			  String jsonString;
		  		JSONObject jsonObj = new JSONObject();
		  	// The try covers both the parsing and the status check. A non-JSON body therefore
		  	// skips the 422 branch and reports failure with the empty object, even for a 422.
		  	try{
		  	
			  	if(responseBody!=null)
				{
				  	
				  		jsonString = new String (responseBody);
				  		// A 422 with no body reaches onSuccess with an empty object.
				  		jsonObj = new JSONObject(jsonString);
					
				}
			  	// 422 is treated as an already existing Facebook account
			  	if(statusCode == 422) {
			  		Appboy.getInstance((Context) mainClass).logCustomEvent("Login via Facebook");
			  		 mainClass.onSuccess(jsonObj, "facebook");
			  	} else {
			  		mainClass.onFailure(jsonObj);
			  	}
			  	
				
		  } catch (JSONException e) { e.printStackTrace(); mainClass.onFailure(jsonObj); }
			
		    }
		});
		
	}
	
}
