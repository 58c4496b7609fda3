package com.ixvivel.game.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.ixvivel.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ProgressButton reads its attributes by position in AngleConverterBase.PROGRESS_BUTTON_ATTRS,
 * so each attribute a layout sets must land in the field that position stands for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // a view needs no app start
public class ProgressButtonTest {

    @Test
    public void layoutAttributesReachTheirFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progressButtonCornerRadius, "12px")
                .addAttribute(R.attr.progressButtonMaxProgress, "250")
                .addAttribute(R.attr.progressButtonMinProgress, "5")
                .addAttribute(R.attr.progressButtonInset, "3px")
                .build();
        ProgressButton button = new ProgressButton(activity, attrs);
        assertEquals(12f, button.cornerRadius, 0f);
        assertEquals(250, button.maxProgress);
        assertEquals(5, button.minProgress);
        assertEquals(3f, button.inset, 0f);
        // Whatever progress the layout gives, the button starts below the range (no fill).
        assertEquals(4, button.progress);
    }
}
