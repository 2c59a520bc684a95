/*
 * Shows the two-button bar on a Robolectric activity and prints what it displays. The dlg_two_btn
 * layout becomes the activity's content, and the bar is taken from that content. Both labels, the
 * sure colour and both click handlers are set. Then the sure button is tapped, so its handler
 * prints the tapped view's own text, here "Install". The colour is printed as the sure button's
 * current text colour in hex.
 */
package com.app.installer.widget;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.splits.installer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Two-button bar: shown on an activity, labelled and coloured, then its sure button is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoButtonBarExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.dlg_two_btn);
        // setContentView puts the layout's root as the first child of android.R.id.content, and
        // the cast holds only while that root is a DlgTwoBtn.
        DlgTwoBtn bar = (DlgTwoBtn) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bar.setCancelText("Not now");
        bar.setSureText("Install");
        bar.setSureColor(Color.BLUE);
        bar.setCancelClick(v -> System.out.println("clicked: cancel"));
        bar.setSureClick(v -> System.out.println("clicked: " + ((TextView) v).getText()));
        TextView cancel = bar.findViewById(R.id.dlg_two_btn_cancel);
        TextView sure = bar.findViewById(R.id.dlg_two_btn_sure);
        System.out.println("bar shows: [" + cancel.getText() + "] [" + sure.getText() + "] sure colour #"
                + Integer.toHexString(sure.getCurrentTextColor()));
        sure.performClick();
    }
}
