/*
 * Runs the onboarding pager for logged-out users. A ViewPager shows four images, while a separate
 * container shows the matching title, icon and caption. The activity registers itself with
 * CirclePageIndicator as its PositionInterface. Through that interface, onPageSelected swaps the
 * container's content and onPageScrollStateChanged fades it out on a drag and back in once the
 * pager settles. The start button goes to the logged-in or logged-out offer screen according to
 * fakedb.getLogged(). onCreate also starts a countries request through wrapper.
 */
package com.bravolin.zweet.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appboy.Appboy;
import com.bravolin.zweet.R;
import com.bravolin.zweet.ui.CirclePageIndicator;
import com.bravolin.zweet.ui.OnboardingPagerAdapter;
import com.bravolin.zweet.ui.PositionInterface;

import org.json.JSONException;

public class HowToUseOneActivity extends BaseZweetClassNotLoggedIn implements PositionInterface {
    private ImageView onboardImageView;
    private TextView onboardTextView;
    private TextView onboardTiteTextView;
    private TextView btnStartZweeting;
    private LinearLayout container;
    /**
     * Records whether a fade-in has started since the last drag, so the idle state does not fade
     * the container in a second time after settling already did.
     */
    private boolean contentDisplayed = false;
    /**
     * Captions indexed by page position 0 to 3, one for each of the four drawables given to the
     * adapter. Each case in onPageSelected reads one entry.
     */
    private String[] textsArray = new String[]{
            "Save on your favorite brands\nwithout the hassle of coupons",
            "Browse your Zweet offers, and\npurchase the products at any\nstore.",
            "Use Zweet to snap a photo\nof your receipt.",
            "Get cash back.\nYep, cash!"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use_one);

        btnStartZweeting = (TextView) findViewById(R.id.got_it_button);
        ViewPager pager = (ViewPager) findViewById(R.id.view_pager);
        container = (LinearLayout) findViewById(R.id.onboard_image_text_container);
        onboardTextView = (TextView) findViewById(R.id.onboard_text);
        onboardTiteTextView = (TextView) findViewById(R.id.title_onboard_text);
        onboardImageView = (ImageView) findViewById(R.id.onboard_image);

        btnStartZweeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Appboy.getInstance(_context).logCustomEvent("Start Zweeting button tapped");
                Intent intent = null;
                // The destination depends on fakedb.getLogged(), so a user who already has a
                // session skips the logged-out offer screen.
                if (fakedb.getLogged()) {
                    intent = new Intent(HowToUseOneActivity.this, OfferScreenActivity.class);
                } else {
                    intent = new Intent(HowToUseOneActivity.this, OfferScreenNotLoggedActivity.class);
                }

                // CLEAR_TOP together with finish() keeps onboarding off the back stack once the
                // user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The pages carry only these images. The title, icon and caption for each page live in the
        // container and change in onPageSelected.
        pager.setAdapter(new OnboardingPagerAdapter(this,
                new int[]{
                        R.drawable.onboard_1,
                        R.drawable.onboard_2,
                        R.drawable.onboard_3,
                        R.drawable.onboard_4,
                }));

        CirclePageIndicator circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(pager);
        circlePageIndicator.setpositionInterface(this);

        // Starts the countries request during onboarding. A JSONException from building the call
        // is only logged, and onboarding goes on.
        try {
            wrapper.countries();
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Left empty because the fades depend on the scroll state, not on offsets.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A position outside 0 to 3 matches no case and leaves the container unchanged. The title
        // is hidden only on page 0. Only page 3 gives the start button the action_button2
        // background; the other pages reset it to transparent, so swiping back from the last page
        // removes it again.
        switch (position) {
            case 0:
                onboardTextView.setText(textsArray[0]);
                onboardTiteTextView.setVisibility(View.GONE);
                onboardImageView.setImageDrawable(getResources().getDrawable(R.drawable.zweet_logo_onboarding));
                btnStartZweeting.setBackgroundResource(R.color.transparent);
                break;
            case 1:
                onboardTextView.setText(textsArray[1]);
                onboardTiteTextView.setVisibility(View.VISIBLE);
                onboardTiteTextView.setText(getString(R.string.explore));
                onboardImageView.setImageDrawable(getResources().getDrawable(R.drawable.explore_icon));
                btnStartZweeting.setBackgroundResource(R.color.transparent);
                break;
            case 2:
                onboardTextView.setText(textsArray[2]);
                onboardTiteTextView.setVisibility(View.VISIBLE);
                onboardTiteTextView.setText(getString(R.string.capture));
                onboardImageView.setImageDrawable(getResources().getDrawable(R.drawable.capture_icon));
                btnStartZweeting.setBackgroundResource(R.color.transparent);
                break;
            case 3:
                onboardTextView.setText(textsArray[3]);
                onboardTiteTextView.setVisibility(View.VISIBLE);
                onboardTiteTextView.setText(getString(R.string.get_payed));
                onboardImageView.setImageDrawable(getResources().getDrawable(R.drawable.money_icon));
                btnStartZweeting.setBackgroundResource(R.drawable.action_button2);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // SETTLING means the pager is snapping to a page after release, so the new content starts
        // fading in while the pages still move.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            contentDisplayed = true;
            Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            container.startAnimation(fadein);
        }

        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            contentDisplayed = false;
            Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            // Cancels any fade-in still running before the fade-out replaces it.
            container.clearAnimation();
            container.startAnimation(fadeOut);
        }

        // If IDLE follows a drag without a SETTLING state in between, contentDisplayed is still
        // false and this branch fades the container back in. After SETTLING it is already true, so
        // no second fade-in runs.
        if (state == ViewPager.SCROLL_STATE_IDLE && !contentDisplayed) {
            contentDisplayed = true;
            Animation fadein = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
            container.startAnimation(fadein);
        }
    }
}
