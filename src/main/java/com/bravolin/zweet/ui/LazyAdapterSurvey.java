package com.bravolin.zweet.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bravolin.zweet.R;
import com.bravolin.zweet.api.ApiWrapper;
import com.bravolin.zweet.model.MiniProduct;
import com.bravolin.zweet.model.SurveyOption;
import com.bravolin.zweet.model.SurveyQuestion;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A row per chosen offer with its first survey question and that question's options; the option
 * chosen on each row is kept here, so rows can be recycled while the list scrolls.
 */
public class LazyAdapterSurvey extends BaseAdapter {
	private final Activity activity;
	private final ArrayList<MiniProduct> products;
	/** Row → id of the option chosen on it. */
	private final HashMap<Integer, Integer> answers = new HashMap<Integer, Integer>();

	/**
	 * The wrapper argument is not kept.
	 */
	public LazyAdapterSurvey(Activity activity, ArrayList<MiniProduct> products, ApiWrapper wrapper) {
		this.activity = activity;
		this.products = products;
	}

	/** The ids of the options chosen on a row; empty when none is. */
	public ArrayList<Integer> getAnswerIDForSurvey(int row) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (answers.containsKey(row)) {
			ids.add(answers.get(row));
		}
		return ids;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is its position, the same key the answers map uses.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.ui_survey_row, parent, false);
		}
		// Only the first question is shown. A product with no questions makes get(0) throw.
		SurveyQuestion question = products.get(position).getSurveyQuestions().get(0);
		((TextView) convertView.findViewById(R.id.survey_question)).setText(question.getQuestion());

		RadioGroup options = (RadioGroup) convertView.findViewById(R.id.survey_options);
		// The listener is dropped first. Otherwise clearCheck would report -1 and erase the stored
		// answer of whatever row this view showed before.
		options.setOnCheckedChangeListener(null);
		options.clearCheck();
		options.removeAllViews();
		for (SurveyOption option : question.getSurveyOptions()) {
			RadioButton button = new RadioButton(activity);
			// Buttons take the option ids, so checkedId in the listener is the chosen option's id.
			button.setId(option.getId());
			button.setText(option.getOption());
			button.setTextColor(0xFF222222);
			options.addView(button);
		}
		// The stored answer is restored only after the buttons are rebuilt, because check needs
		// the button with that id.
		if (answers.containsKey(position)) {
			options.check(answers.get(position));
		}
		options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// -1 means the group has no button checked.
				if (checkedId == -1) {
					answers.remove(position);
				} else {
					answers.put(position, checkedId);
				}
			}
		});
		return convertView;
	}
}
