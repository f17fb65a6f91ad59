/*
 * Shows the quiz's categories as a multi-choice list, copies the checked ones into the shared
 * QuizState singleton and moves on to SelectQuestionCountActivity. onCreate only applies the
 * optional banner, background and title styling from QuizFacade. The list and the continue button
 * are wired up in onStart, so the state is reset and the list rebuilt each time the screen becomes
 * visible. In competition mode no list is built: an unregistered user gets a dialog that leads to
 * registration or out, and a registered one is forwarded straight on. onClick reads listView and
 * adapter, which only the non-competition path of onStart assigns.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.Category;
import com.ixberia.rgc.android.quiz.model.Quiz;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SelectCategoryActivity extends AppCompatActivity implements View.OnClickListener {

	private static Logger LOGGER = Logger.getLogger(SelectCategoryActivity.class.getName());

	private ListView listView;
	private ArrayAdapter<Category> adapter;
	private String title;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets the Calligraphy library apply its fonts to every view
		// this activity inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.quiz_select_cats);

		// ChooseCatsImage Image
		Integer res = QuizFacade.getInstance().getCategoryBanner();
		// The banner is optional; the image view is made visible only when QuizFacade returns a
		// resource id.
		if (res != null) {
			ImageView image = (ImageView) findViewById(R.id.q_selectCatsImage);
			image.setImageResource(res);
			image.setVisibility(View.VISIBLE);
		}
		
		ButtonFormatter.formatButtons(this, R.id.buttonContinue);

		res = QuizFacade.getInstance().getBackground();
		if (res != null) {
			findViewById(R.id.container).setBackgroundResource(res);
		}

		title = QuizFacade.getInstance().getQuizTitle();
		if (title != null) {
			TextView titleTV = (TextView) findViewById(R.id.titleText);
			titleTV.setText(title);
			
			// A null or empty font name keeps the default typeface, because createFromAsset needs
			// a real asset path.
			if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
				Typeface font = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
				titleTV.setTypeface(font);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Analyzer.getInstance().onActivityStart(this, title);

		if (QuizConstants.isCompetition()) {
			SharedPreferences preferences = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
			// Registration counts as complete only when "regstatus" is exactly "done"; a missing
			// key yields null, which fails the equals check, so a fresh install always sees this
			// dialog.
			if (!"done".equals(preferences.getString("regstatus", null))) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SelectCategoryActivity.this, R.style.DefaultTheme_Dialog);
				alertDialog.setMessage(R.string.quiz_registration_required);
				alertDialog.setPositiveButton(R.string.quiz_to_registration, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent();
						intent.setClass(SelectCategoryActivity.this, RGCApplication.REGISTRATION_CLASS);
						startActivity(intent);
					}
				});
				alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling closes the screen, since in competition mode no category list
						// was built to fall back on.
						finish();
					}
				});
				alertDialog.create().show();
			} else {
				// Registered competitors skip the category choice. This activity leaves the back
				// stack once it has handed on, so coming back leaves the quiz.
				Intent intent = new Intent(this, SelectQuestionCountActivity.class);
				startActivity(intent);
				finish();
			}
		} else {

			// reset the state
			QuizState state = QuizState.getInstance();
			// The reset runs on every start, before the categories are read from the state's quiz.
			state.reset();
			List<Category> cats;
			Quiz quiz = state.getQuiz();
			if (quiz != null) {
				// The categories are copied into a new list so that sorting reorders only this
				// copy and not the list the quiz returned.
				cats = new ArrayList<Category>(quiz.getCleanedCategories());

				// sort them by name or by the number in the category id
				Comparator<Category> comparator;
				if (QuizConstants.isSortCatByName()) {
					comparator = new Comparator<Category>() {
						@Override
						public int compare(Category lhs, Category rhs) {
							return lhs.getName().compareTo(rhs.getName());
						}
					};
				} else {
					comparator = new Comparator<Category>() {
						@Override
						public int compare(Category lhs, Category rhs) {
							// The first seven characters of each id are skipped and the rest is
							// parsed as an int, so ids must have a seven-character prefix followed
							// by digits. For example, "abcdefg2" and "abcdefg10" parse to 2 and
							// 10, so 2 comes first, while plain string order would put "abcdefg10"
							// first. A non-numeric remainder throws NumberFormatException, and an
							// id shorter than seven characters throws
							// StringIndexOutOfBoundsException.
							return Integer.valueOf(Integer.parseInt(lhs.getCatId().substring(7))).compareTo(
									Integer.valueOf(Integer.parseInt(rhs.getCatId().substring(7))));
						}
					};
				}
				Collections.sort(cats, comparator);

				adapter = new ArrayAdapter<Category>(this, R.layout.quiz_category_item, android.R.id.text1, cats);

				listView = (ListView) findViewById(R.id.categoryList);
				// In multiple-choice mode the ListView itself tracks the checked positions, and
				// onClick reads them back.
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setAdapter(adapter);

				Button buttonContinue = (Button) findViewById(R.id.buttonContinue);
				buttonContinue.setOnClickListener(this);

				adapter.notifyDataSetChanged();
			} else {
				LOGGER.warning("quiz == null");
			}
		}
	}

	@Override
	public void onClick(View v) {
		QuizState state = QuizState.getInstance();
		// clear the selected categories first
		state.clearSelectedCategories();

		// get the selected categories
		SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();

		// iterate over these and add the selected categories to the state
		for (int idx = 0; idx < checkedItemPositions.size(); idx++) {
			// getCheckedItemPositions can keep an entry with the value false for a row that was
			// checked and then unchecked, so the value has to be tested, not just the presence of
			// the key.
			int pos = checkedItemPositions.keyAt(idx);
			boolean checked = checkedItemPositions.valueAt(idx);
			if (checked) {
				// The positions index the adapter's sorted list, so each one maps back to the
				// category shown in that row.
				state.addSelectedCategory(adapter.getItem(pos));
			}
		}

		// print what was selected
		for (Category cat : state.getSelectedCategories()) {
			Log.i(getClass().toString(), cat.getCatId() + ": " + cat.getName());
		}

		// if none was chosen show an alert and stay on this page
		List<Category> selectedCategories = state.getSelectedCategories();
		// With nothing chosen, the dialog only closes and the user stays on this screen. Otherwise
		// the next screen opens without finishing this one, so Back returns to the list.
		if (selectedCategories.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);
			builder.setMessage(getString(R.string.chooseACategory)).setCancelable(true)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		// else start the QuestionCount
		else {
			Intent intent = new Intent(SelectCategoryActivity.this, SelectQuestionCountActivity.class);
			startActivity(intent);
		}
	}
}
