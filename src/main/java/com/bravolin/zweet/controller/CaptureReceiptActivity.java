/*
 * Runs a receipt-capture screen. It opens the device camera onto a surface preview, takes JPEG
 * shots, and saves each one rotated to external storage, recording its path in default shared
 * preferences under a numbered key. The count field ties these together: it numbers the saved
 * file, the preference key and the on-screen counter, and it grows when the user adds a section.
 * Tapping Finish calls wrapper.account(). The "account" success then calls wrapper.receipt(), and
 * the "receipt" success stores the parsed Receipt, attaches the saved picture paths, uploads it
 * and opens the checklist screen. The camera is opened by a 300 ms delayed post or when the
 * surface is created.
 */
package com.bravolin.zweet.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.APICaller;
import com.bravolin.zweet.model.Picture;
import com.bravolin.zweet.model.Receipt;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback to open and release the camera with the preview surface, and
 * APICaller to receive the results of wrapper requests; wrapper, fakedb and _context are inherited
 * members.
 */
public class CaptureReceiptActivity extends BaseZweetClass implements SurfaceHolder.Callback, APICaller {
    private String TAG = CaptureReceiptActivity.class.getSimpleName();
    /**
     * Holds the open camera or null. Cancel, Finish and surfaceDestroyed set it to null after
     * release, while Retake and Add Section replace it with a camera newly opened by startCamera.
     */
    private Camera mCamera;
    private Camera.ShutterCallback shutterCallback;
    private Camera.PictureCallback rawCallback;
    /**
     * Of the three capture callbacks, only this one has a body: it hands the JPEG bytes to
     * StoreByteImage.
     */
    private Camera.PictureCallback jpegCallback;
    private SurfaceView surfaceView;
    private SurfaceHolder mSurfaceHolder;
    private ImageView buttonTakeCameraPicture;
    private RelativeLayout AddSectionBottomBar;
    private TextView countTxt;
    private ImageView addSectionPicture;
    private TextView topText;
    private TextView bottomText;
    private RelativeLayout hintCam;
    private LinearLayout rlTipsLayout;
    private LinearLayout rlCancelLayout;
    private LinearLayout tipsForCapturingLayout;
    private Button buttonGotItCaptureReceipt;
    private LinearLayout retakeButton;
    private LinearLayout finishButton;
    private SharedPreferences.Editor editor;
    private SharedPreferences myPrefrence;
    /**
     * Built during instance construction, so mLoadCamera runs on the looper of the thread that
     * creates the activity.
     */
    private Handler mHandler = new Handler();
    private SharedPreferences sharedPreferences;
    /**
     * Keeps the last rotated bitmap written by StoreByteImage.
     */
    private Bitmap rotated;
    private RelativeLayout cameraBottomBar;
    /**
     * The delayed camera start posted by setContent; surfaceCreated removes it so the camera is
     * not opened a second time.
     */
    private final Runnable mLoadCamera = new Runnable() {
        @Override
        public void run() {
            startCamera();
        }

    };
    /**
     * One-based number of the current receipt section. For example, after two Add Section taps
     * count is 3, so the next shot is saved as image3.png under key receiptPic3 and
     * receiptPicCount becomes 3.
     */
    int count = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_receipt);
        setContent();

        // Get the local UI Henceforth
        buttonTakeCameraPicture = (ImageView) findViewById(R.id.takecamerapicture);
        AddSectionBottomBar = (RelativeLayout) findViewById(R.id.relativeLayoutAddSectionBottomBar);
        cameraBottomBar = (RelativeLayout) findViewById(R.id.relativeLayoutCameraBottomBar);
        rlTipsLayout = (LinearLayout) findViewById(R.id.tipsLayout);
        rlCancelLayout = (LinearLayout) findViewById(R.id.cancelLayout);
        tipsForCapturingLayout = (LinearLayout) findViewById(R.id.tipsForCapturingLayout);
        buttonGotItCaptureReceipt = (Button) findViewById(R.id.buttonGotItCaptureReceipt);
        retakeButton = (LinearLayout) findViewById(R.id.retakeLayout);
        hintCam = (RelativeLayout) findViewById(R.id.hintsCamera);
        finishButton = (LinearLayout) findViewById(R.id.finishLayout);
        addSectionPicture = (ImageView) findViewById(R.id.imageViewAddSection);
        countTxt = (TextView) findViewById(R.id.countText);

        topText = (TextView) findViewById(R.id.infoStore);
        bottomText = (TextView) findViewById(R.id.valueLeft);
        surfaceView = (SurfaceView) findViewById(R.id.cameraSurfaceLayout);
        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // Push buffers is the surface type camera preview required on older Android releases;
        // later releases set it automatically and ignore this call.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        rawCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera mCamera) {

            }
        };
        shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {

            }
        };
        jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Saves at JPEG quality 50 under the current count.
                StoreByteImage(_context, data, 50, "ImageName");

            }
        };
        retakeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraBottomBar.setVisibility(View.VISIBLE);
                AddSectionBottomBar.setVisibility(View.GONE);
                hintCam.setVisibility(View.VISIBLE);
                // The camera is stopped and released before startCamera because Camera.open throws
                // while the camera is still held. count is unchanged, so the retaken shot
                // overwrites the same file and preference key.
                mCamera.stopPreview();
                mCamera.release();
                startCamera();
            }
        });
        /** determines that Finish button is clicked */
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Camera Finish button tapped");
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                try {
                    // Starts the request chain; its result comes back through onSuccess with event
                    // "account".
                    wrapper.account();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /** determines that take picture button is clicked */
        buttonTakeCameraPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shot is taken only while the tips overlay is hidden. takePicture is
                // asynchronous and stops the preview, so the review bar appears at once while the
                // JPEG reaches jpegCallback later.
                if (tipsForCapturingLayout.getVisibility() == View.GONE) {
                    mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
                    cameraBottomBar.setVisibility(View.GONE);
                    topText.setText("Can you read the text? if not, tap 'Retake'");
                    bottomText.setText("Be sure to include the date and total.");
                    AddSectionBottomBar.setVisibility(View.VISIBLE);
                    if (countTxt.getVisibility() == View.INVISIBLE) {
                        countTxt.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        addSectionPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddSectionBottomBar.setVisibility(View.GONE);
                cameraBottomBar.setVisibility(View.VISIBLE);
                hintCam.setVisibility(View.VISIBLE);
                topText.setText("Store Name/Logo");
                bottomText.setText("Long Receipt? Add the rest on the next screen");
                mCamera.stopPreview();
                mCamera.release();
                startCamera();
                // count is raised after the camera restarts, so the next shot gets a new file and
                // key instead of replacing the last one; setCameratext shows the new number.
                count ++;
                setCameratext(count);
            }
        });

        /** determines that Cancel button is clicked */
        rlCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                Intent intent = new Intent(CaptureReceiptActivity.this, OfferScreenActivity.class);
                // CLEAR_TOP returns to an existing OfferScreenActivity and removes the activities
                // above it, and finish then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        /** determines that Tip button is clicked */
        rlTipsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the overlay also blocks the shutter button, which only fires while the
                // overlay is gone.
                if (View.GONE == tipsForCapturingLayout.getVisibility()) {
                    tipsForCapturingLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        /** determines that Got It button is clicked */
        buttonGotItCaptureReceipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsForCapturingLayout.getVisibility() == View.VISIBLE) {
                    tipsForCapturingLayout.setVisibility(View.GONE);
                }
            }
        });

    }
    public void setCameratext(int value){
        countTxt.setText(String.valueOf(value));
    }

    /**
     * Decodes the JPEG bytes and scales them to 1280 by 960 regardless of the capture's aspect
     * ratio. It then rotates the image by the same 90 degrees applied to the preview display,
     * compresses it as JPEG at the given quality into zweet/temp/image<count>.png, and records the
     * path and count in preferences. It returns false if opening or writing the file throws.
     */
    public boolean StoreByteImage(Context mContext, byte[] data, int quality, String expName) {
        File directory = new File(Environment.getExternalStorageDirectory(), "zweet/temp");
        // Creates zweet/temp under external storage if missing; a directory that already exists is
        // left as it is.
        directory.mkdirs();
        File sdImageMainDirectory = new File(directory, "image" + count + ".png");
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            Bitmap myImage = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Example: a 2592 by 1944 capture becomes 1280 by 960 here, then 960 by 1280 after the
            // rotation below.
            myImage = Bitmap.createScaledBitmap(myImage, 1280, 960, false);
            FileOutputStream fileOutputStream = new FileOutputStream(sdImageMainDirectory.toString());
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            rotated = null;
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            rotated = Bitmap.createBitmap(myImage, 0, 0, myImage.getWidth(), myImage.getHeight(), matrix, true);
            rotated.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            // The stored count equals the current section number, so processImagesReceipt later
            // reads keys receiptPic1 up to that number.
            savePreference("receiptPicCount", count);
            savePreference("receiptPic" + count, sdImageMainDirectory.toString());
            bos.flush();
            bos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Each overload refreshes the sharedPreferences and editor fields, then writes synchronously
     * with commit; the two differ only in the value type.
     */
    private void savePreference(String key, String value) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        this.editor = sharedPreferences.edit();
        this.editor.putString(key, value);
        this.editor.commit();
    }

    private void savePreference(String key, int value) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        this.editor = sharedPreferences.edit();
        this.editor.putInt(key, value);
        this.editor.commit();
    }


    /**
     * Compresses at JPEG quality 50 and encodes with Base64.DEFAULT, which inserts line breaks
     * into the string, then logs the whole string at debug level.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        Log.d("Image Log:", imageEncoded);

        return imageEncoded;
    }

    public static Bitmap decodeBase64(String input) {
        // Base64.DEFAULT accepts the output of encodeTobase64. The result is null if the bytes are
        // not a decodable image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }

    /**
     * Opens the first back-facing camera, turns the preview 90 degrees for portrait, binds it to
     * the surface holder, asks for continuous focus and starts the preview. A RuntimeException,
     * such as the camera being in use by another client, is logged and leaves the preview not
     * started.
     */
    private void startCamera() {
        try {
            this.mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            try {
                // A failure to bind the surface is only logged; the remaining steps still run.
                mCamera.setPreviewDisplay(mSurfaceHolder);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            Camera.Parameters parameters = mCamera.getParameters();
            /** use continuous autofocus; a camera without it keeps its own focus mode */
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            try {
                mCamera.setParameters(parameters);
            } catch (RuntimeException e) {
                Log.e(TAG, e.toString());
            }
            mCamera.startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Called from onCreate before the views are looked up; the posted start runs after onCreate
     * returns, by which time mSurfaceHolder is assigned.
     */
    private void setContent() {
        // start the camera after a short delay
        mHandler.postDelayed(mLoadCamera, 300);
    }

    /**
     * Dispatches on event: "account" requests the receipt, and "receipt" turns the JSON into a
     * Receipt with Gson, stores it in fakedb, attaches and uploads the pictures, then opens
     * OfferCheckList. Other events are ignored.
     */
    @Override
    public void onSuccess(JSONObject obj, String event) {
        if ("account".equals(event)) {
            try {
                wrapper.receipt();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (event.equals("receipt")) {
            Gson g = new Gson();
            this.fakedb.setReceipt(g.fromJson(obj.toString(), Receipt.class));
            processImagesReceipt();
            Intent intent = new Intent(CaptureReceiptActivity.this, OfferCheckList.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle extras = new Bundle();
            // Passes the counter text, which is the current count as a string such as "3".
            extras.putString("numPhoto",countTxt.getText().toString());
            intent.putExtras(extras);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Adds one Picture per saved section to the stored Receipt, using the file path as its URL,
     * then uploads the receipt. For example, a stored count of 2 adds the paths saved under
     * receiptPic1 and receiptPic2. A missing key gives an empty URL, and the upload still runs
     * when no count is stored.
     */
    private void processImagesReceipt() {
        Receipt r = this.fakedb.getReceipt();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.contains("receiptPicCount")) {
            int picCount = sp.getInt("receiptPicCount", 0);
            if (picCount > 0) {
                for (int i = 1; i <= picCount; i++) {
                    Picture pic = new Picture();
                    pic.setUrl(sp.getString("receiptPic" + i, ""));
                    r.getPictures().add(pic);
                }
            }
        }
        this.wrapper.uploadReceipt(r, this._context);
    }

    /**
     * A failed request produces no change on this screen.
     */
    @Override
    public void onFailure(JSONObject errorResponse) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any camera still open is released first so that Camera.open inside startCamera can
        // succeed.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
        }
        // The camera opens on the new surface, in place of the delayed start; surfaceDestroyed
        // released it when the screen went to the background.
        mHandler.removeCallbacks(mLoadCamera);
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "Stopping preview in SurfaceDestroyed().");
        // Cancel and Finish release the camera themselves before the surface goes.
        if (mCamera != null) {
            // The preview callback is cleared before stopping so no frame is delivered to a camera
            // being released.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
