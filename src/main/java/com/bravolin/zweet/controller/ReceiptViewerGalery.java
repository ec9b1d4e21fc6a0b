/*
 * Shows the pictures of one receipt one at a time, with previous and next arrows and a position
 * counter. onCreate parses the receipt JSON from the intent into Picture objects, keeps them in
 * _urls and displays the first one. The arrow handlers move _currentPic within the list bounds and
 * call displayPicture, which loads the image and updates the id and counter texts.
 */
package com.bravolin.zweet.controller;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.ZweetApplication;
import com.bravolin.zweet.controller.helper.ImageLoader;
import com.bravolin.zweet.model.Picture;
import com.bravolin.zweet.model.Receipt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ReceiptViewerGalery extends BaseZweetClass {
	
	public ImageLoader _imageLoader;
	
	private ImageView _btnPrev, _btnNext, _btnBack;
	ImageView _picture;
    /**
     * _currentPic is a zero-based index into _urls, and _total is the picture count shown on the
     * right of the counter.
     */
    Integer _currentPic, _total;
    private TextView _currentPicture, _totalPicture, _pictureId;
    List<Picture> _urls = new ArrayList<Picture>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_receipt_viewer);

		this._currentPic = 0;
		this._imageLoader = new ImageLoader(getApplicationContext());
		// The receipt JSON has to be passed in the "receipt" extra; without it getReceiptPictures
		// throws.
		this._urls.addAll(getReceiptPictures());
		this._total = this._urls.size();

		ZweetApplication app = (ZweetApplication) ReceiptViewerGalery.this.getApplication();
		app.getTracker(ZweetApplication.TrackerName.APP_TRACKER);
		
		// A single picture needs no counter or navigation arrows
		if(_total == 1){
			LinearLayout imageCount = (LinearLayout)findViewById(R.id.imageCount);
			ImageView arrowLeft = (ImageView)findViewById(R.id.arrow_left);
			ImageView arrowRight = (ImageView)findViewById(R.id.arrow_right);
			
			// INVISIBLE hides these views but keeps their layout space.
			imageCount.setVisibility(View.INVISIBLE);
			arrowLeft.setVisibility(View.INVISIBLE);
			arrowRight.setVisibility(View.INVISIBLE);
		}
		
		this._currentPicture = (TextView)findViewById(R.id.value_left_image);
		this._totalPicture = (TextView)findViewById(R.id.value_right_image);
		this._pictureId = (TextView)findViewById(R.id.tv_id_photo);
		this._totalPicture.setText(String.valueOf(this._total));
		this._picture = (ImageView)findViewById(R.id.img_receipt_show);
		this._btnBack = (ImageView)findViewById(R.id.btn_back_receipt_gallery);
		this._btnPrev = (ImageView)findViewById(R.id.arrow_left);
		this._btnNext = (ImageView)findViewById(R.id.arrow_right);
		
		this._btnBack.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		this._btnPrev.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Index 0 is the first picture, so previous stops there.
				if(_currentPic != 0){
					_currentPic--;
					displayPicture(_urls.get(_currentPic));
				}
			}
		});
		
		this._btnNext.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Example: with 3 pictures, index 2 is the last; 2 + 1 < 3 is false, so next does
				// nothing.
				if(_currentPic + 1 < _urls.size()){
					_currentPic++;
					displayPicture(_urls.get(_currentPic));
				}
			}
		});
		
		// The receipt needs at least one picture, because get(0) throws on an empty list.
		displayPicture(this._urls.get(0));
	}
	
    private void displayPicture(Picture picture)
    {
    	this._imageLoader.DisplayImage(picture.getUrl(), this._picture);
    	this._pictureId.setText(String.valueOf(picture.getId()));
    	// The counter is one-based, so index 0 shows as 1.
    	this._currentPicture.setText(String.valueOf(this._currentPic + 1));
    }

	private List<Picture> getReceiptPictures(){
		List<String> urls = new ArrayList<String>();
		String raw = getIntent().getExtras().getString("receipt");
		// Uses the same yyyy-MM-dd'T'HH:mm pattern as the payments screen, so receipt dates with a
		// 24-hour time parse.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm").create();
		Receipt receipt = gson.fromJson(raw, Receipt.class);
		
		for(Picture picture : receipt.getPictures()){
			urls.add(picture.getUrl());
		}
		return receipt.getPictures();
	}

}
