/*
 * Robolectric tests of the quiz module, driven through a Phone helper that launches activities,
 * taps controls by label and renders the current screen as text for assertions. The flow tests
 * build a QuizStartScreen from a raw resource, a stream or a file. They hand it to the application
 * with setNextActivityData, launch QuizStartActivity, then step through category choice, question
 * count, questions, feedback and the summary, checking labels, sounds, shared preferences and
 * outgoing intents. The remaining tests call QuizParser, Quiz and QuizState directly: which
 * questions and categories survive parsing, random draws per category, and the summary's
 * percentage and rating. QuizState is a shared instance from getInstance, so the summary test
 * resets it before each case.
 */
package com.ixberia.rgc.android.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.MenuScreenActivity;
import com.ixberia.rgc.android.activity.QuizStartActivity;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.MenuStyle;
import com.ixberia.rgc.android.quiz.model.Answer;
import com.ixberia.rgc.android.quiz.model.Category;
import com.ixberia.rgc.android.quiz.model.Question;
import com.ixberia.rgc.android.quiz.model.Quiz;
import com.ixberia.rgc.android.quiz.model.QuizState;
import com.ixberia.rgc.android.quiz.parser.QuizParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The quiz module, started as a caller starts it: a QuizStartScreen handed over to the dispatch. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /** Any raw ids serve as the caller's sounds: the phone's player doesn't decode them. */
    private static final int RIGHT = android.R.raw.loaderror, WRONG = android.R.raw.nodomain;

    /**
     * One category holding one question with one right and one wrong answer; it covers the
     * single-category path and serialization.
     */
    private static final String ONE_CATEGORY = "<quiz><category id=\"quizcat1\" name=\"Nur\"/>"
            + "<question id=\"a\"><text>Eins?</text><description>d</description><category_ref>quizcat1</category_ref>"
            + "<answer id=\"x\" is_correct=\"true\">Ja</answer><answer id=\"y\" is_correct=\"false\">Nein</answer></question></quiz>";

    /** What startQuizActivity in ActionScreenActivity does for a screen that doesn't start at once. */
    private static Phone start(Phone phone, QuizStartScreen screen) {
        ((RGCApplication) phone.app()).setNextActivityData(screen);
        // The application data must be set before launch, because the started activity reads the
        // screen from it.
        return phone.launch(new Intent(phone.app(), QuizStartActivity.class));
    }

    /**
     * The view with the given id must be a TextView in the current activity, or the cast fails.
     */
    private static String text(Phone phone, int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    /**
     * This is the same preference file the app uses, so the test can read the mute flag and preset
     * registration data.
     */
    private static SharedPreferences prefs(Phone phone) {
        return phone.app().getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The correct answer of each question of res/raw/quiz.xml, by its text. */
    private static final Map<String, String> CORRECT = new HashMap<>();
    static {
        // The keys must match the shown question text exactly, because answer() looks the correct
        // text up by the question on screen.
        CORRECT.put("Was steht am Anfang eines Verkaufsgesprächs?", "Die Bedarfsanalyse");
        CORRECT.put("Wie reagieren Sie auf einen Einwand?", "Ich frage nach und höre zu.");
        CORRECT.put("Welche Frage ist eine offene Frage?", "Was ist Ihnen wichtig?");
        CORRECT.put("Wie lange sollte eine Trainingseinheit ohne Pause dauern?", "Höchstens 90 Minuten");
        CORRECT.put("Was zahlt ein Franchisenehmer laufend an den Franchisegeber?", "Eine Franchisegebühr");
    }

    /** Taps the right answer, or the first wrong one shown. */
    private static void answer(Phone phone, boolean right) {
        // For a question missing from CORRECT this is null; no answer then equals it, so a right
        // answer is never found, while a wrong answer takes the first shown slot.
        String correct = CORRECT.get(text(phone, R.id.questionTV));
        // There are up to six answer slots; hidden ones are skipped through isShown, so questions
        // with fewer answers work too.
        int[] slots = {R.id.answer1, R.id.answer2, R.id.answer3, R.id.answer4, R.id.answer5, R.id.answer6};
        for (int slot : slots) {
            TextView tv = (TextView) phone.current().findViewById(slot);
            // Comparing the match with the wanted outcome picks the slot. With right true, only
            // the text equal to the correct answer qualifies; with right false, the first shown
            // slot whose text differs is tapped.
            if (tv.isShown() && tv.getText().toString().equals(correct) == right) {
                phone.tap(tv.getText().toString());
                return;
            }
        }
        // No fitting slot: the test fails with the rendered screen as its message.
        throw new AssertionError(phone.screen());
    }

    @Test
    public void quizRunsFromTheStartScreenToTheSummary() throws Exception {
        Phone phone = new Phone().withServers();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer reports a 500 ms duration so Robolectric can prepare and start it. The
        // listener records each player in creation order, so the last entry is the most recent
        // sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try {
            QuizStartScreen screen = new QuizStartScreen(R.raw.quiz, false, true, true, "Verkaufsquiz", "Los geht's");
            HtmlText html = new HtmlText();
            html.setValue("<b>Testen</b> Sie Ihr Wissen.");
            screen.setHtmlText(html);
            ImageItem banner = new ImageItem();
            // The banner is loaded from the web service host, with the path segment replaced; the
            // BitmapDrawable check below shows that it was fetched and set as the navbar
            // background.
            banner.setUrl(phone.app().getString(R.string.webserviceUrl).replace("ws/synch", "res/banner_trainings.png"));
            screen.setImg(banner);
            screen.setRidSound(RIGHT);
            screen.setRidFailSound(WRONG);
            screen.setRidSelectQuestionCountBanner(R.drawable.banner_trainings);
            start(phone, screen);

            assertEquals("Verkaufsquiz", text(phone, R.id.navbarTitle));
            WebView description = (WebView) phone.current().findViewById(R.id.textQSS);
            // The description reaches the WebView through loadDataWithBaseURL, with its markup
            // intact.
            assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("<b>Testen</b>"));
            assertTrue(phone.current().findViewById(R.id.navbarLayout).getBackground() instanceof BitmapDrawable);

            // the splash parses the quiz and hands on to the categories
            phone.tap("Los geht's");
            assertTrue(phone.screen(), phone.screen().contains("SelectCategoryActivity"));
            // The three categories appear in this order, each in its own text row.
            assertTrue(phone.screen().contains("Verkauf\n[text1] Training\n[text1] Franchise"));
            phone.tap("Weiter");
            // Pressing Weiter with no category selected shows this hint; OK dismisses it before
            // two categories are chosen.
            assertTrue(phone.screen().contains("Bitte wählen Sie mindestens eine Kategorie."));
            phone.tap("OK").tap("Verkauf").tap("Training").tap("Weiter");

            // the demo: no count to choose, its text, and the count screen's banner
            String count = phone.screen();
            // In demo mode the count is fixed at 8, so the 10-question option is never offered.
            assertTrue(count, count.contains("Demoversion: Das Quiz startet mit 8 Fragen."));
            assertFalse(count.contains("10 Fragen"));
            assertEquals(View.VISIBLE, phone.current().findViewById(R.id.q_selQCountImage).getVisibility());
            phone.tap("Quiz starten");

            // Verkauf and Training hold four questions; the open question has six answers
            boolean[] right = {false, true, true, false};
            // right[] is false, true, true, false, which gives 2 of 4 and matches the summary
            // asserted after the loop.
            for (int i = 0; i < 4; i++) {
                assertEquals("Frage " + (i + 1) + "/4", text(phone, R.id.qTitleText));
                if (text(phone, R.id.questionTV).equals("Welche Frage ist eine offene Frage?")) {
                    assertTrue(phone.current().findViewById(R.id.answer6).isShown());
                }
                if (i == 0) {
                    // Tapping sound on the first question mutes the quiz and stores true under
                    // quiz_mute.
                    phone.tap("sound");
                    assertTrue(prefs(phone).getBoolean("quiz_mute", false));
                }
                String question = text(phone, R.id.questionTV);
                answer(phone, right[i]);
                assertEquals("Auflösung " + (i + 1) + "/4", text(phone, R.id.fbTitleText));
                assertEquals(right[i] ? "Richtig!" : "Leider falsch!", text(phone, R.id.answerFeedback));
                assertEquals(CORRECT.get(question), text(phone, R.id.correctAnswerText));
                assertFalse(text(phone, R.id.explanation).isEmpty());
                if (i == 0) {
                    // While muted, no player is created; unmuting here lets the later answers play
                    // their sounds.
                    assertTrue("muted: no sound", players.isEmpty());
                    phone.tap("sound");
                    assertFalse(prefs(phone).getBoolean("quiz_mute", true));
                } else {
                    // The newest player is the feedback sound: RIGHT for a correct answer, WRONG
                    // otherwise, and already started.
                    ShadowMediaPlayer played = players.get(players.size() - 1);
                    assertEquals(right[i] ? RIGHT : WRONG, played.getSourceResId());
                    assertEquals(ShadowMediaPlayer.State.STARTED, played.getState());
                }
                // The last question's button leads to the evaluation instead of the next question.
                phone.tap(i < 3 ? "Nächste Frage" : "Zur Auswertung");
            }

            // 2 of 4 is 50 %, followed by the rating text for half right.
            assertEquals("2 von 4 Fragen richtig (50 %)\n\nDie Hälfte ist geschafft.", text(phone, R.id.summaryTV));
            phone.tap("share");
            // Phone records outgoing intents in external; the last one is the share intent.
            Intent share = phone.external.get(phone.external.size() - 1);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("Ich habe beim Quiz 2 von 4 Fragen richtig beantwortet!", share.getStringExtra(Intent.EXTRA_TEXT));
            // Playing again returns to the category choice, not to the start screen.
            phone.tap("Nochmal spielen");
            assertTrue(phone.screen(), phone.screen().contains("SelectCategoryActivity"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void aStartScreenWithItsQuizInAStreamCanBeSerialized() throws Exception {
        // The test only checks that writing completes. Both the quiz-package and the model-package
        // QuizStartScreen, built from a stream, must be serializable or writeObject throws.
        ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
        out.writeObject(new QuizStartScreen(new ByteArrayInputStream(ONE_CATEGORY.getBytes("UTF-8")),
                false, true, true, "Eins", "Start"));
        out.writeObject(new com.ixberia.rgc.android.model.QuizStartScreen(new ByteArrayInputStream(ONE_CATEGORY.getBytes("UTF-8")),
                false, true, true, "Eins", "Start"));
    }

    @Test
    public void oneCategoryGoesStraightOnAndUnreadableDataGetsTheErrorDialog() throws Exception {
        Phone phone = new Phone();
        try {
            start(phone, new QuizStartScreen(new ByteArrayInputStream(ONE_CATEGORY.getBytes("UTF-8")),
                    false, true, true, "Eins", "Start"));
            // With one category the choice screen is skipped: Start leads straight to the count
            // screen, and the quiz has a single question.
            phone.tap("Start").tap("Quiz starten");
            assertEquals("Frage 1/1", text(phone, R.id.qTitleText));

            // The temporary file holds truncated XML, so parsing it fails.
            File broken = File.createTempFile("quiz", ".xml");
            try (FileWriter w = new FileWriter(broken)) {
                w.write("<quiz><category id=");
            }
            start(phone, new QuizStartScreen(broken, true, true, true, "Kaputt", "Start"));
            phone.tap("Start");
            // The unreadable quiz shows the error dialog, and Zurück leads back to the start
            // screen of that quiz.
            assertTrue(phone.screen(), phone.screen().contains("Die Daten konnten nicht geladen werden."));
            phone.tap("Zurück");
            assertTrue(phone.screen(), phone.screen().contains("[navbarTitle] Kaputt"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void demoAsksEightQuestionsInAllOverTheChosenCategories() throws Exception {
        // Ten questions alternate between the two categories through 1 + i % 2 (q0 goes to
        // quizcat1, q1 to quizcat2, and so on), five each. Choosing both makes ten available, and
        // the demo caps the quiz at 8.
        StringBuilder xml = new StringBuilder("<quiz><category id=\"quizcat1\" name=\"Erste\"/><category id=\"quizcat2\" name=\"Zweite\"/>");
        for (int i = 0; i < 10; i++) {
            xml.append("<question id=\"q").append(i).append("\"><text>Frage ").append(i).append("?</text><description>d</description><category_ref>quizcat")
                    .append(1 + i % 2).append("</category_ref><answer id=\"x\" is_correct=\"true\">Ja</answer><answer id=\"y\" is_correct=\"false\">Nein</answer></question>");
        }
        Phone phone = new Phone();
        try {
            start(phone, new QuizStartScreen(new ByteArrayInputStream(xml.append("</quiz>").toString().getBytes("UTF-8")),
                    false, true, true, "Zwei", "Start"));
            phone.tap("Start").tap("Erste").tap("Zweite").tap("Weiter").tap("Quiz starten");
            assertEquals("Frage 1/8", text(phone, R.id.qTitleText));
        } finally {
            phone.close();
        }
    }

    @Test
    public void backAndASecondStartReuseTheParsedQuiz() {
        Phone phone = new Phone();
        try {
            start(phone, new QuizStartScreen(R.raw.quiz, false, true, true, "Verkaufsquiz", "Los geht's"));
            // Going back from the category choice must land on the start screen without the load
            // error.
            phone.tap("Los geht's").back();
            assertTrue(phone.screen(), phone.screen().contains("QuizStartActivity"));
            assertFalse(phone.screen().contains("Die Daten konnten nicht geladen werden."));
            phone.tap("Los geht's");
            // A second start must list the categories again.
            assertTrue(phone.screen(), phone.screen().contains("[text1] Franchise"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void competitionAutostartTimesARegisteredUserAndHandsTheResultOn() throws Exception {
        Phone phone = new Phone();
        try {
            // A completed registration with user id 42 is stored; commit writes synchronously, so
            // the values are in place before the quiz reads them.
            prefs(phone).edit().putString("regstatus", "done").putInt("userid", 42).commit();
            // The handler fills result with user id, seconds, correct and total, then counts down
            // the latch to signal that it ran.
            final float[] result = new float[4];
            final CountDownLatch handled = new CountDownLatch(1);
            QuizStartScreen screen = new QuizStartScreen(R.raw.quiz, false, true, true, "Gewinnspiel", "Start");
            // With autoStart set, the quiz skips the splash and goes straight to the questions.
            screen.setAutoStart(true);
            screen.setCompetition(QuizState.QCountOption.C_10, new CompetitionResultHandler() {
                @Override
                public boolean handleQuizResult(Context context, int userId, float seconds, int correct, int total, long stopTime) {
                    result[0] = userId;
                    result[1] = seconds;
                    result[2] = correct;
                    result[3] = total;
                    handled.countDown();
                    return true;
                }
            });
            // a menu item targets the screen: the dispatch starts the splash at once
            MenuScreen menu = new MenuScreen();
            menu.setStyle(MenuStyle.PLAIN);
            MenuItem item = new MenuItem();
            item.setLabel("Gewinnspiel");
            item.setTarget(screen);
            menu.getMenuItems().add(item);
            menu.getMenuItems().add(new MenuItem());
            ((RGCApplication) phone.app()).setNextActivityData(menu);
            // Tapping the menu item dispatches the QuizStartScreen target from MenuScreenActivity.
            phone.launch(new Intent(phone.app(), MenuScreenActivity.class)).tap("Gewinnspiel");

            // straight to the questions, all five, without feedback in between
            for (int i = 1; i <= 5; i++) {
                assertEquals("Frage " + i + "/5", text(phone, R.id.qTitleText));
                // The first four answers are right and the fifth is wrong, so the handler must
                // report 4 correct of 5.
                answer(phone, i != 5);
            }
            assertTrue(phone.screen(), text(phone, R.id.quiz_time).startsWith("Ihre Zeit:"));
            // The handler may run after the summary is shown, so the test waits up to five seconds
            // for the latch.
            assertTrue(handled.await(5, TimeUnit.SECONDS));
            assertEquals(42f, result[0], 0);
            assertTrue(result[1] >= 0);
            assertEquals(4f, result[2], 0);
            assertEquals(5f, result[3], 0);
            // back on the summary leaves the quiz, with no further round
            phone.back();
            assertTrue(phone.screen(), phone.screen().contains("MenuScreenActivity"));
        } finally {
            phone.close();
        }
    }

    @Test
    public void competitionAsksAnUnregisteredUserToRegister() {
        Phone phone = new Phone();
        try {
            QuizStartScreen screen = new QuizStartScreen(R.raw.quiz, false, true, true, "Gewinnspiel", "Start");
            // There is no registration data in the preferences and no handler, so starting must
            // ask for registration first.
            screen.setCompetition(QuizState.QCountOption.C_10, null);
            start(phone, screen).tap("Start");
            assertTrue(phone.screen(), phone.screen().contains("Für die Teilnahme am Gewinnspiel ist eine vollständige Registrierung nötig."));
            phone.tap("Zur Registrierung");
            // Zur Registrierung opens the activity class the application names for registration.
            assertEquals(RGCApplication.REGISTRATION_CLASS, phone.current().getClass());
        } finally {
            phone.close();
        }
    }

    @Test
    public void rankingShowsTheProvidersContentAndOfflineOffersARetry() {
        Phone phone = new Phone();
        try {
            // PROVIDER is a static field read by the activity, so it has to be set before launch;
            // here it adds one row to the content frame.
            QuizRankingActivity.PROVIDER = new QuizRankingActivity.QuizRankingProvider() {
                @Override
                public void fillContent(QuizRankingActivity activity) {
                    TextView row = new TextView(activity);
                    row.setText("1. Anna 12,5 s");
                    ((FrameLayout) activity.findViewById(R.id.content)).addView(row);
                }
            };
            ConnectivityManager cm = (ConnectivityManager) phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The current network info is kept so it can be restored after the offline part.
            android.net.NetworkInfo online = cm.getActiveNetworkInfo();
            // A null active network makes the ranking treat the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            phone.launch(new Intent(phone.app(), QuizRankingActivity.class));
            assertTrue(phone.screen(), phone.screen().contains("Für die Rangliste ist eine Internetverbindung nötig."));
            phone.tap("Erneut versuchen");
            // A retry while still offline shows the same message again.
            assertTrue(phone.screen().contains("Für die Rangliste ist eine Internetverbindung nötig."));
            shadowOf(cm).setActiveNetworkInfo(online);
            phone.tap("Erneut versuchen");
            // Once the network is back, a retry fills the content through the provider and removes
            // the offline message.
            assertTrue(phone.screen(), phone.screen().contains("1. Anna 12,5 s"));
            assertFalse(phone.screen().contains("Internetverbindung"));
        } finally {
            phone.close();
        }
    }

    private static Quiz sampleQuiz() throws Exception {
        // res/raw/quiz.xml is parsed directly through QuizParser, with no activity involved.
        return new QuizParser(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.quiz)).parseQuiz();
    }

    @Test
    public void parserKeepsOnlyAnswerableQuestionsAndCategoriesThatHoldOne() throws Exception {
        // Three questions test the filter. "ok" has one right and one wrong answer; "one" has only
        // one answer; "none" has no answer marked true ("false" and "no"). Only "ok" survives, so
        // quizcat2 is left empty and drops out of the cleaned categories.
        String xml = "<quiz><category id=\"quizcat1\" name=\"A\"/><category id=\"quizcat2\" name=\"Leer\"/>"
                + "<question id=\"ok\"><text>T</text><category_ref>quizcat1</category_ref>"
                + "<answer id=\"1\" is_correct=\"true\">R</answer><answer id=\"2\" is_correct=\"false\">F</answer></question>"
                + "<question id=\"one\"><text>T</text><category_ref>quizcat1</category_ref>"
                + "<answer id=\"1\" is_correct=\"true\">R</answer></question>"
                + "<question id=\"none\"><text>T</text><category_ref>quizcat2</category_ref>"
                + "<answer id=\"1\" is_correct=\"false\">F</answer><answer id=\"2\" is_correct=\"no\">F</answer></question></quiz>";
        Quiz quiz = new QuizParser(new ByteArrayInputStream(xml.getBytes("UTF-8"))).parseQuiz();
        assertEquals(1, quiz.getNumberOfQuestions());
        assertEquals(2, quiz.getCategories().size());
        assertEquals(1, quiz.getCleanedCategories().size());
        // The first category's only question keeps R as its correct answer.
        assertEquals("R", quiz.getQuestions4Category(quiz.getFirstCategory()).get(0).getCorrectAnswer().getText());

        Quiz sample = sampleQuiz();
        assertEquals(5, sample.getNumberOfQuestions());
        // quizcat1 holds three of the sample quiz's five questions.
        assertEquals(3, sample.getQuestions4Category(sample.getCategory4CatId("quizcat1")).size());
    }

    /**
     * The timeout turns a draw that never ends into a failure.
     */
    @Test(timeout = 20000)
    public void randomQuestionsComeFromTheChosenCategoriesOnly() throws Exception {
        Quiz quiz = sampleQuiz();
        Category verkauf = quiz.getCategory4CatId("quizcat1");
        Category training = quiz.getCategory4CatId("quizcat2");
        // more asked for than the category holds (not than the quiz): all of its two, not a draw for ever
        assertEquals(Arrays.asList("q3", "q4"), ids(quiz.getNRandQuestion4Categories(3, Arrays.asList(training))));
        // Drawing 2 from Verkauf's three questions gives two distinct ids, all from q1 to q3.
        List<Question> two = quiz.getNRandQuestion4Categories(2, Arrays.asList(verkauf));
        assertEquals(2, new HashSet<>(ids(two)).size());
        assertTrue(Arrays.asList("q1", "q2", "q3").containsAll(ids(two)));
        // C_ALL over every cleaned category returns all five questions.
        assertEquals(5, quiz.getNRandQuestion4Categories(QuizState.QCountOption.C_ALL.getValue(),
                new ArrayList<>(quiz.getCleanedCategories())).size());
    }

    private static List<String> ids(List<Question> questions) {
        List<String> ids = new ArrayList<>();
        for (Question q : questions) {
            ids.add(q.getQid());
        }
        return ids;
    }

    @Test
    public void summaryRatesTheShareOfRightAnswers() {
        // Each pair is {correct, total}: 0/3 is 0 %, 1/4 is 25 %, 2/3 is 66 % (cut off, not
        // rounded to 67) and 3/3 is 100 %.
        int[][] cases = {{0, 3}, {1, 4}, {2, 3}, {3, 3}};
        String[] ratings = {"Das war wohl nichts.", "Da ist noch viel Luft nach oben.", "Gut gemacht!", "Perfekt, alles richtig!"};
        String[] shares = {"(0 %)", "(25 %)", "(66 %)", "(100 %)"};
        for (int c = 0; c < cases.length; c++) {
            QuizState state = QuizState.getInstance();
            // QuizState is shared, so reset clears the previous case's answers before new ones are
            // recorded.
            state.reset();
            for (int i = 0; i < cases[c][1]; i++) {
                Answer a = new Answer();
                // The first `correct` answers are marked right and the rest wrong, each at its own
                // index.
                a.setCorrect(i < cases[c][0]);
                state.answerSelectedAtIndex(a, i);
            }
            // The summary activity is built directly and reads its result from QuizState.
            Activity summary = Robolectric.buildActivity(SummaryActivity.class).setup().get();
            String text = ((TextView) summary.findViewById(R.id.summaryTV)).getText().toString();
            assertTrue(text, text.contains(shares[c]) && text.contains(ratings[c]));
        }
    }
}
