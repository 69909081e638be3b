/*
 * Starts the app the way the launcher would, by resolving an ACTION_MAIN / CATEGORY_LAUNCHER
 * intent against the package's manifest and building whatever activity it names. describe walks
 * the window's view tree depth-first into one line per visible text view, with hints in brackets.
 * The test prints that listing and searches it for the sign-in screen's email hint, password hint
 * and button label.
 */
package com.miriza.deliverytracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.design.widget.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * J1: the app starts as the host starts it: the manifest's launcher activity, with App created by
 * the manifest. Run alone (see README), it prints what the first screen shows.
 */
public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        // Robolectric created the Application from the manifest, so this checks that the class
        // named there is App.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly one launcher entry is expected; more would leave the start screen ambiguous.
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(activityClass).setup().get();

        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("Screen of " + activityClass.getName() + ":\n" + screen);
        assertEquals("com.miriza.deliverytracking.auth.SignInActivity", activityClass.getName());
        // Hints are printed in brackets, so "[Email]" matches a hint and not shown text.
        assertTrue(screen.toString(), screen.toString().contains("[Email]"));
        assertTrue(screen.toString(), screen.toString().contains("[Password]"));
        assertTrue(screen.toString(), screen.toString().contains("Sign in"));
    }

    /** Every shown text, with hints in brackets. */
    private static void describe(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextInputLayout is a ViewGroup, not a TextView, so its hint is printed here; its
        // children are still walked by the ViewGroup branch below.
        if (view instanceof TextInputLayout) {
            out.append("  ").append("TextInputLayout [").append(((TextInputLayout) view).getHint())
                    .append("]\n");
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(text.getText());
            // A null hint prints nothing, so texts without hints stay unbracketed.
            if (text.getHint() != null) {
                out.append(" [").append(text.getHint()).append("]");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
