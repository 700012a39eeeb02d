/*
 * Runs the whole app once under Robolectric and prints the signed-in menu as plain text. It gets
 * the backend from AppDriver, signs in with the login.user and login.password system properties
 * (admin and 123456 when unset), and waits until the flight count shows. It then prints one line
 * with the nickname and both counts, and one line for each visible menu section.
 */
package com.example.wholeprocess;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the server stand-in with stubs/server/data.json, launches LoginActivity in
 * Robolectric, signs in with -Dlogin.user / -Dlogin.password and prints what the menu shows.
 * Run with: mvn -B test -Dtest=AppLauncher -Dlogin.user=admin -Dlogin.password=123456
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() {
        AppDriver.backend();
        MainActivity main = AppDriver.signIn(System.getProperty("login.user", "admin"), System.getProperty("login.password", "123456"));
        TextView flights = main.findViewById(R.id.myFltWork);
        // The counts fill in asynchronously after sign-in, so printing before the flight count is
        // non-empty would show a blank number.
        AppDriver.waitFor(() -> flights.getText().length() > 0);
        StringBuilder out = new StringBuilder("\n");
        out.append(((TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_text)).getText())
                .append("  今日航班 ").append(flights.getText())
                .append("  今日行李 ").append(((TextView) main.findViewById(R.id.myBagWork)).getText()).append('\n');
        for (int id : new int[]{R.id.linearCommon, R.id.linearDQXL, R.id.linearDQZX, R.id.linearHF, R.id.linearKGSB}) {
            ViewGroup group = main.findViewById(id);
            // Sections hidden by the signed-in user's claims produce no line at all.
            if (group.getVisibility() != View.VISIBLE) continue;
            // Child 0 of each section is read as its header, so the tile loop starts at 1.
            // Children that are not LinearLayouts, or are hidden, are left out.
            out.append(((TextView) group.getChildAt(0)).getText()).append(':');
            for (int i = 1; i < group.getChildCount(); i++) {
                View tile = group.getChildAt(i);
                if (tile instanceof LinearLayout && tile.getVisibility() == View.VISIBLE) {
                    out.append(' ').append(((TextView) ((LinearLayout) tile).getChildAt(0)).getText());
                }
            }
            out.append('\n');
        }
        System.out.println(out);
    }
}
