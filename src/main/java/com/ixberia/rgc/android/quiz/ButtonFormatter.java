/*
 * Static helpers that make the given buttons visible and apply the app-wide button background and
 * text colour, but only where those resource ids are non-zero.
 */
package com.ixberia.rgc.android.quiz;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public final class ButtonFormatter {

    private ButtonFormatter() {

    }

    public static void formatButtons(Activity activity, int... ids) {
        for (int id : ids) {
            Button button = (Button) activity.findViewById(id);
            button.setVisibility(View.VISIBLE);
            // A zero id means no resource is configured, so the layout's own background and colour
            // stay in place.
            if (RGCApplication.RES_BUTTON != 0) {
                button.setBackgroundResource(RGCApplication.RES_BUTTON);
            }

            if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0) {
                button.setTextColor(activity.getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
            }
        }
    }
    public static void formatAnswerButtons(boolean isTextAnswer, Activity activity, int... ids) {
        for (int id : ids) {
            Button button = (Button) activity.findViewById(id);
            button.setVisibility(View.VISIBLE);
            // Sets 10 pixels of padding left and right and none top and bottom, replacing any
            // padding from the layout.
            button.setPadding(10,0,10,0);

            if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0) {
                // Runs only when an app button text colour is configured, but the colour applied
                // is the quiz answer text colour resource.
                button.setTextColor(activity.getResources().getColor(R.color.QUIZ_ANSWER_BOTTON_TEXT_COLOR));
            }
        }
    }
}
