/*
 * Shows the current question from QuizState, with its answers from getScrambledAnswers in up to
 * six answer views. A tap records the chosen answer and the question's correct answer at the
 * current index. In normal mode it then opens the feedback screen. In competition mode it advances
 * the index and opens the next question or the summary directly. onCreate sets up the background
 * image and the sound icon, and onStart fills in the question and answers. The mute flag is the
 * same quiz_mute preference the feedback screen uses.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.quiz.model.Answer;
import com.ixberia.rgc.android.quiz.model.Question;
import com.ixberia.rgc.android.quiz.model.QuizConstants;
import com.ixberia.rgc.android.quiz.model.QuizState;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class QuestionActivity extends AppCompatActivity implements View.OnClickListener {

    private Question                                question;
    /**
     * Answers in display order. Answer view slot i shows answers.get(i), and answerTapped maps a
     * view id back through this list.
     */
    private List<Answer>                            answers;
    private final static String LOG_TAG = "QuestionActivity";
    private ImageView                               soundView;
    private MediaPlayer mediaPlayer;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private String titleString(Question q) {
        QuizState state = QuizState.getInstance();
        return getText(R.string.question) + " " + (state.getCurrQuestionIndex()+1) + "/" + state.getQuestions().size();
    }

    private void playFailSound() {
        playSound(QuizConstants.getFailSound());
    }

    private void playSuccessSound() {
        playSound(QuizConstants.getSuccessSound());
    }

    private void playSound(int soundResId) {
        mediaPlayer = MediaPlayer.create(getApplicationContext(), soundResId);
        if(mediaPlayer!=null) {
            mediaPlayer.start();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz_question);

        ImageView questionImgView = (ImageView) findViewById(R.id.q_questionImage);
        QuizFacade.getInstance().setRandomBGImage(questionImgView);

       soundView = (ImageView) findViewById(R.id.sound);
        Integer bgRes = QuizFacade.getInstance().getBackground();
        if(bgRes != null) {
            findViewById(R.id.container).setBackgroundResource(bgRes);
        }

        // The layout may lack a sound view, so all sound-icon setup is skipped when it is null.
        if(soundView != null) {
            if (QuizConstants.getFailSound() == null && QuizConstants.getSuccessSound() == null) {
                soundView.setVisibility(View.GONE);
            } else {
                soundView.setOnClickListener(this);
            }

            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            SharedPreferences prefs = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
            boolean muted = prefs.getBoolean("quiz_mute", false);

            if (muted) {
                soundView.setImageResource(R.drawable.ic_sound_off);
            } else {
                soundView.setImageResource(R.drawable.ic_sound_on);
                // Outside normal ringer mode the icon is hidden.
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    soundView.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        QuizState state = QuizState.getInstance();
        // Loaded in onStart rather than onCreate, so every start reads the question at the current
        // index.
        question = state.getQuestions().get(state.getCurrQuestionIndex());

        TextView title = (TextView)findViewById(R.id.qTitleText);
        title.setText(titleString(question));
        if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
            Typeface face = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
            title.setTypeface(face);
        }

        TextView questionTV = (TextView) findViewById(R.id.questionTV);
        questionTV.setText(question.getText());//TODO localization

        // answers must be set before any answer view gets its listener, because answerTapped
        // indexes into it.
        answers = question.getScrambledAnswers();

        // The analytics name is cut to 50 characters, as on the feedback screen.
        Analyzer.getInstance().onActivityStart(this, question.getText().length() < 50 ? question.getText() : question.getText().substring(0, 50));

        TextView answerViews[] = new TextView[]{
                (TextView) findViewById(R.id.answer1),
                (TextView) findViewById(R.id.answer2),
                (TextView) findViewById(R.id.answer3),
                (TextView) findViewById(R.id.answer4),
                (TextView) findViewById(R.id.answer5),
                (TextView) findViewById(R.id.answer6)
        };

        // This works for at most six answers. answerViews has six slots, so a seventh answer would
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < answers.size(); i++) {
            // Missing views and null answers are skipped, and their slot keeps its visibility from
            // the layout.
            if (answerViews[i] == null || answers.get(i) == null) continue;
            answerViews[i].setText(answers.get(i).getText());
            answerViews[i].setVisibility(View.VISIBLE);
            answerViews[i].setOnClickListener(buttonClickListener);
            Log.i(LOG_TAG, i + ": "+ answers.get(i).getText());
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
                    // Stopping the quiz only finishes this screen; QuizState is not touched here.
                    QuestionActivity.this.finish();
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

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            answerTapped(v);
        }
    };


    public void answerTapped(View v) {
        QuizState state = QuizState.getInstance();

        Answer selectedAnswer = null;
        // Example: a tap on answer3 selects answers.get(2), the third answer in display order.
        if (v.getId() == R.id.answer1) {
            selectedAnswer = answers.get(0);
        } else if (v.getId() == R.id.answer2) {
            selectedAnswer = answers.get(1);
        } else if (v.getId() == R.id.answer3) {
            selectedAnswer = answers.get(2);
        } else if (v.getId() == R.id.answer4) {
            selectedAnswer = answers.get(3);
        } else if (v.getId() == R.id.answer5) {
            selectedAnswer = answers.get(4);
        } else if (v.getId() == R.id.answer6) {
            selectedAnswer = answers.get(5);
        }


        // selectedAnswer is null when the view id matches no slot. The screen still finishes below.
        if (selectedAnswer == null) {
            Log.e(LOG_TAG, "Answer == null");
            Toast.makeText(this, "Answer == null", Toast.LENGTH_SHORT).show();
        } else {
            int questionIndex = state.getCurrQuestionIndex();
            state.answerSelectedAtIndex(selectedAnswer, questionIndex);
            // The correct answer is stored at the same index as the selection, so the feedback
            // screen can compare them question by question.
            state.answerCorrectAtIndex(question.getCorrectAnswer(), questionIndex);
            Intent activityToStart;
            if(QuizConstants.isCompetition()) {
                //Skip feedback screen
                boolean lastQuestion = state.isLastQuestion();
                // Competition mode advances the index here because no feedback screen follows.
                // isLastQuestion is read first so it refers to the answered question.
                state.nextQuestionIndex();
                activityToStart =new Intent(this, lastQuestion ? SummaryActivity.class : QuestionActivity.class);
            } else {
                //Go to feedback screen
                activityToStart = new Intent(this, FeedbackActivity.class);
            }
            startActivity(activityToStart);

            // The custom transition is applied only when both animations are set, and it applies
            // to whichever screen was started, not just feedback.
            Integer feedbackInAnim = QuizFacade.getInstance().getFeedbackInAnim();
            Integer questionOutAnim = QuizFacade.getInstance().getQuestionOutAnim();

            if(feedbackInAnim != null && questionOutAnim != null) {
                overridePendingTransition(feedbackInAnim, questionOutAnim);
            }
        }
        // finish removes the answered question screen, so back navigation cannot return to it.
        finish();

    }

    @Override
    public void onClick(final View v) {
        SharedPreferences prefs = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        boolean muted = prefs.getBoolean("quiz_mute", false);
        if(!muted) {
            if(mediaPlayer!= null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            soundView.setImageResource(R.drawable.ic_sound_off);
        } else {
            soundView.setImageResource(R.drawable.ic_sound_on);
        }
        // Flips quiz_mute to match the icon just set. commit stores the change at once, so the
        // next screen reads the new value.
        prefs.edit().putBoolean("quiz_mute", !muted).commit();
    }

}
