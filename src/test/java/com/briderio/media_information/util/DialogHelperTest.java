/*
 * Checks, under Robolectric, how DialogHelper.showChoiceDialog lays out one, two or three choice
 * buttons from its three labels, and which task a tap runs. show opens the dialog on a fresh
 * activity and keeps its view; click reads a button's label, taps it and checks that the dialog
 * closed. Each task records its number and context in ran, so the list shows which tasks ran and
 * in what order, even across several show calls in one test.
 */
package com.briderio.media_information.util;

import static com.briderio.media_information.host.AppHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briderio.media_information.R;
import com.briderio.media_information.b.BackgroundTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest
{
    /**
     * Entries read like "2:false": the task's number, then its context, which the tests expect to
     * be false unless the remember box was checked.
     */
    private final List<String> ran = new ArrayList<>();
    private View dialog;

    private BackgroundTask task(final String name)
    {
        return new BackgroundTask()
        {
            @Override
            public void run()
            {
                ran.add(name + ":" + context);
            }
        };
    }

    private void show(String button1, String button2, String button3, boolean rememberChoice)
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DialogHelper.showChoiceDialog(activity, "Title", "Message", button1, button2, button3,
                task("1"), task("2"), task("3"), rememberChoice);
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private String click(int button)
    {
        // The label is read before the tap, since the tap closes the dialog.
        String label = ((TextView) dialog.findViewById(button)).getText().toString();
        dialog.findViewById(button).performClick();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return label;
    }

    @Test
    public void oneButtonRunsTheTaskOfItsText()
    {
        // A null first label and an empty third both count as absent, so "Only" is the single
        // label: it goes on the positive button, and its tap runs task 2.
        show(null, "Only", "", false);

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_btn_positive).getVisibility());
        dialog.findViewById(R.id.rl_btn_positive).performClick();
        assertEquals("Only", ((TextView) dialog.findViewById(R.id.btn_positive)).getText().toString());
        assertEquals("[2:false]", ran.toString());

        show("", "Only", null, false);
        assertEquals("Only", ((TextView) dialog.findViewById(R.id.btn_positive)).getText().toString());
    }

    @Test
    public void twoButtonsTakeThePresentTextsInOrder()
    {
        // With the first label missing, "No" and "Maybe" fill the two options in order, a then b,
        // so tapping b runs task 3.
        show(null, "No", "Maybe", false);

        assertEquals(View.GONE, dialog.findViewById(R.id.rl_btn_positive).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_two_options).getVisibility());
        assertEquals("Maybe", click(R.id.btn_options_b));
        assertEquals("No", ((TextView) dialog.findViewById(R.id.btn_options_a)).getText().toString());
        assertEquals("[3:false]", ran.toString());

        show("", "No", "Maybe", false);
        assertEquals("No", click(R.id.btn_options_a));
        assertEquals("[3:false, 2:false]", ran.toString());
    }

    @Test
    public void threeButtonsAndARememberedChoice()
    {
        show("Yes", "No", "Later", true);

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rl_three_options).getVisibility());
        ((CheckBox) dialog.findViewById(R.id.chk_remember_choice)).setChecked(true);
        assertEquals("No", click(R.id.btn_options_b2));
        assertEquals("[2:true]", ran.toString());
    }
}
