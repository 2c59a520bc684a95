/*
 * Inflates the dlg_two_btn layout without a parent and checks that DlgTwoBtn's setters reach its
 * two TextViews. Texts and text colours are read back from each view. Clicks are recorded in a
 * list and must appear in the order the buttons were tapped: sure, then cancel.
 */
package com.app.installer.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.splits.installer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DlgTwoBtnTest {

    @Test
    public void textsColoursAndClicksReachTheTwoButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null root, inflate returns the layout's root view itself, which must be a
        // DlgTwoBtn for the cast.
        DlgTwoBtn bar = (DlgTwoBtn) LayoutInflater.from(activity).inflate(R.layout.dlg_two_btn, null);
        List<String> clicks = new ArrayList<>();
        bar.setCancelText("Cancel");
        bar.setSureText("OK");
        bar.setCancelColor(Color.GRAY);
        bar.setSureColor(Color.BLUE);
        bar.setCancelClick(v -> clicks.add("cancel"));
        bar.setSureClick(v -> clicks.add("sure"));

        TextView cancel = bar.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = bar.findViewById(R.id.dlg_two_btn_sure);
        assertEquals("Cancel", cancel.getText().toString());
        assertEquals("OK", sure.getText().toString());
        assertEquals(Color.GRAY, cancel.getCurrentTextColor());
        assertEquals(Color.BLUE, sure.getCurrentTextColor());
        // Tapping sure before cancel gives an order that differs from the order the handlers were
        // set, so handlers wired to the wrong buttons show up as a swapped list.
        sure.performClick();
        cancel.performClick();
        // List equality compares by order, so the recorded names must follow the taps exactly.
        assertEquals(List.of("sure", "cancel"), clicks);
    }
}
