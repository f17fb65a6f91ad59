/*
 * Shows the result of the question just answered. It reads the current question, the selected
 * answer and the correct answer from the QuizState singleton at the current index. It colours the
 * verdict green or red, shows the correct answer text and the explanation, and plays a success or
 * failure sound unless muted or the ringer is not in normal mode. The mute flag is kept in shared
 * preferences under quiz_mute and is toggled by the sound icon. continueTapped advances the index
 * and opens either the next question or the summary.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.Answer;
import com.ixberia.rgc.android.quiz.model.Question;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private Question                                question;
    private ImageView                               soundView;
    private MediaPlayer mediaPlayer;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // question is assigned in onCreate, which runs before onStart. The analytics name is the
        // question text cut to 50 characters, so a 70-character question reports characters 0 to
        // 49.
        Analyzer.getInstance().onActivityStart(this, question.getText().length() < 50 ? question.getText() : question.getText().substring(0, 50));

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_feedback);
        // A null banner id leaves the banner image view as the layout defines it.
        Integer feedbackImg = QuizFacade.getInstance().getFeedbackBanner();
        if(feedbackImg != null) {
            ImageView feedbackImgView = (ImageView) findViewById(R.id.q_feedBackImage);
            feedbackImgView.setImageResource(feedbackImg);
            feedbackImgView.setVisibility(View.VISIBLE);
        }

        ButtonFormatter.formatButtons(this, R.id.nextq);


        Integer bgRes = QuizFacade.getInstance().getBackground();
        if(bgRes != null) {
            findViewById(R.id.container).setBackgroundResource(bgRes);
        }

        soundView = (ImageView) findViewById(R.id.sound);
        // The sound icon is hidden when neither sound is configured, and only otherwise becomes a
        // mute toggle.
        if(QuizConstants.getFailSound() == null && QuizConstants.getSuccessSound() == null) {
            soundView.setVisibility(View.GONE);
        } else {
            soundView.setOnClickListener(this);
        }

        QuizState state = QuizState.getInstance();
        // This must run before the title and texts below. The index still points at the answered
        // question because, outside competition mode, it is advanced only by continueTapped on
        // this screen.
        question = state.getQuestions().get(state.getCurrQuestionIndex());

        TextView title = (TextView)findViewById(R.id.fbTitleText);
        title.setText(titleString(question));
        if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
            Typeface face = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
            title.setTypeface(face);
        }

        //TODO localization
        TextView questionTV = (TextView) findViewById(R.id.question);
        questionTV.setText(question.getText());

        int questionIndex = state.getCurrQuestionIndex();

        // Both lists are indexed by question number and are filled by
        // QuestionActivity.answerTapped before this screen starts.
        Answer selectedAnswer = state.getSelectedAnswers().get(questionIndex);
        Answer correctAnswer = state.getCorrectAnswers().get(questionIndex);

        TextView userAnswerTV = (TextView) findViewById(R.id.answerFeedback);
        TextView correctAnswerTV = (TextView) findViewById(R.id.correctAnswerText);
        userAnswerTV.setTextColor(selectedAnswer.isCorrect() ? getResources().getColor(R.color.QUIZ_GREEN) : getResources().getColor(R.color.QUIZ_RED));
        userAnswerTV.setText(selectedAnswer.isCorrect() ? getString(R.string.isCorrect) : getString(R.string.isWrong));

        correctAnswerTV.setText(correctAnswer.getText());

        TextView explanationTV = (TextView) findViewById(R.id.explanation);
        explanationTV.setText(question.getDescription());

        Button buttonNext = (Button) findViewById(R.id.nextq);
        // On the last question the button leads to the summary instead of the next question.
        buttonNext.setText(getString(state.isLastQuestion() ? R.string.toSummary : R.string.toNext));

        AudioManager audioManager =  (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        SharedPreferences prefs = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        // quiz_mute defaults to false, so sound plays until the user mutes it.
        boolean muted = prefs.getBoolean("quiz_mute", false);

        if(muted) {
            soundView.setImageResource(R.drawable.ic_sound_off);
        } else {
            //play sound
            soundView.setImageResource(R.drawable.ic_sound_on);
            // In silent or vibrate ringer mode the sound is skipped and the icon is hidden.
            if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (selectedAnswer.isCorrect()) {
                    if (QuizConstants.getSuccessSound() != null) {
                        playSuccessSound();
                    }
                } else if (QuizConstants.getFailSound() != null) {
                    playFailSound();
                }
            } else {
                soundView.setVisibility(View.GONE);

            }
        }

    }

    private String titleString(Question q) {
        QuizState state = QuizState.getInstance();
        // Example: index 2 of 10 questions gives the feedback label followed by 3/10.
        return getText(R.string.feedback) + " " + (state.getCurrQuestionIndex()+1) + "/" + state.getQuestions().size();
    }

    private void playFailSound() {
        playSound(QuizConstants.getFailSound());
    }

    private void playSuccessSound() {
        playSound(QuizConstants.getSuccessSound());
    }

    private void playSound(int soundResId) {
        // MediaPlayer.create returns null when it cannot create a player for the resource, and the
        // null check then skips playback. The player is kept in a field so that onClick can stop
        // it and onDestroy can release it.
        mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
        if(mediaPlayer!=null) {
            mediaPlayer.start();
        }

    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player created by playSound. Only the most recently created player is held.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);
        alertDialogBuilder.setMessage(getString(R.string.msg_quit_quiz));
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(getString(R.string.msg_quit_quiz_button_stop),	new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    // Calls the default back handling, which finishes this screen, instead of this
                    // override, which would show the dialog again.
                    FeedbackActivity.super.onBackPressed();
                } catch (Exception e) {
                    Log.e("WQ", "Class for name failed", e);
                }
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.msg_quit_quiz_button_continue), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    public void continueTapped(View v) {
        QuizState state = QuizState.getInstance();
        boolean lastQuestion = state.isLastQuestion();
        // isLastQuestion is read before the index advances, so it still describes the answered
        // question rather than the next one.
        state.nextQuestionIndex();

        Intent activityToStart =new Intent(this, lastQuestion ? SummaryActivity.class : QuestionActivity.class);
        startActivity(activityToStart);
        // finish removes this feedback screen from the back stack, so going back from the next
        // screen does not return here.
        finish();

    }

    @Override
    public void onClick(final View v) {
        SharedPreferences prefs = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        boolean muted = prefs.getBoolean("quiz_mute", false);
        if(!muted) {
            // Muting stops a sound that is still playing. Unmuting does not replay it.
            if(mediaPlayer!= null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            soundView.setImageResource(R.drawable.ic_sound_off);
        } else {
            soundView.setImageResource(R.drawable.ic_sound_on);
        }
        // commit writes the flag synchronously, so it is stored before the next screen reads it.
        prefs.edit().putBoolean("quiz_mute", !muted).commit();
    }
}
