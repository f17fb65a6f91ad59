/*
 * Hosts a stack of child activities inside one ActivityGroup window through its
 * LocalActivityManager. The stack records the ids in start order. push starts a child and shows
 * its decor view. pop destroys the top child and shows the one below, and it finishes the group
 * when the last entry goes. onCreate picks the first child from the CLASS extra, with optional
 * BUNDLE extras, or else from the "startClass" index 0 to 4.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.ixberia.rgc.android.RGCApplication;

import java.util.Stack;

public class ActivityStack extends ActivityGroup {

    private Stack<String> stack = new Stack<String>();

    public final static String KEY_CLASS = "CLASS";
    public final static String KEY_BUNDLE = "BUNDLE";

    RGCApplication acc;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        acc = (RGCApplication) getApplicationContext();

        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // The starting intent must carry extras, or this line throws NullPointerException.
        Class<?> childClass = (Class<?>) extras.getSerializable(KEY_CLASS);

        if (childClass != null) {
            Intent intent = new Intent(this, childClass);
            Bundle bundleObj = extras.getBundle(KEY_BUNDLE);
            if (bundleObj != null) {
                intent.putExtras(bundleObj);
            }
            push(childClass.getSimpleName(), intent);
        } else {
            try {
                // A missing "startClass" defaults to 0, the first tab class. Values outside 0 to 4
                // push nothing and leave the window empty.
                switch (extras.getInt("startClass", 0)) {
                case 0:
                    push(RGCApplication.TAB_ONE_CLASS.getClass().getName(), new Intent(this,
                            RGCApplication.TAB_ONE_CLASS));
                    break;
                case 1:
                    push(RGCApplication.TAB_TWO_CLASS.getClass().getName(), new Intent(this,
                            RGCApplication.TAB_TWO_CLASS));
                    break;
                case 2:
                    push(RGCApplication.TAB_THREE_CLASS.getClass().getName(), new Intent(this,
                            RGCApplication.TAB_THREE_CLASS));
                    break;
                case 3:
                    push(RGCApplication.TAB_FOUR_CLASS.getClass().getName(), new Intent(this,
                            RGCApplication.TAB_FOUR_CLASS));
                    break;
                case 4:
                    push(RGCApplication.TAB_FIVE_CLASS.getClass().getName(), new Intent(this,
                            RGCApplication.TAB_FIVE_CLASS));
                    break;

                default:
                    break;
                }
            } catch (Exception e) {
                Log.w("RGC ACTIVITY STACK", "App restart failed...", e);
            }
        }
    }

    @Override
    public void finishFromChild(Activity child) {

        try {
            // A child finishing itself pops its own entry rather than finishing the whole group.
            // Nothing happens on an empty stack.
            if (!stack.isEmpty()) {
                pop();
            }
        } catch (Exception e) {
            Log.w(this.getClass().toString(), "finih from child failed", e);
        }
    }

    @Override
    public void onBackPressed() {

        try {
            // Its result is discarded. Exceptions are logged so that the pop below always runs.
            acc.getPreviousActivityData();
        } catch (Exception e) {
            Log.e("RGC BACK", "Error on back pressed: EmptyStackException", e);
        }

        pop();
    }

    public void push(String id, Intent intent) {
        push(id, intent, true);
    }

    public void push(String id, Intent intent, boolean pushInStack) {
        // The id names the child in the manager, and FLAG_ACTIVITY_CLEAR_TOP is added to every
        // intent.
        Window window = getLocalActivityManager().startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (window != null) {
            // With pushInStack false the child is shown but not recorded, so back skips it.
            if (pushInStack) {
                stack.push(id);
            }
            setContentView(window.getDecorView());
        }
    }

    public void pop() {
        // With one entry left, finish is requested, yet that entry is still destroyed below. The
        // size then drops to 0, so no child is re-shown.
        if (stack.size() == 1) {
            finish();
        }
        LocalActivityManager manager = getLocalActivityManager();

        try {
            // Popping an empty stack throws EmptyStackException, which is caught and logged.
            manager.destroyActivity(stack.pop(), true);
        } catch (Exception e) {
            Log.e("RGC ActivityStack.class", "Error on pop: ", e);
        }
        if (stack.size() > 0) {
            // The new top child is started again under its id with its own original intent, and
            // its window becomes the content.
            Intent lastIntent = manager.getActivity(stack.peek()).getIntent();
            Window newWindow = manager.startActivity(stack.peek(), lastIntent);
            super.setContentView(newWindow.getDecorView());
        }
    }
}
