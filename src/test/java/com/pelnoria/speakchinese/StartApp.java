/*
 * Prints the Chinese, pinyin, English and tip text of the first card, one per line, and asserts
 * nothing, so the test fails only if the activity cannot start.
 */
package com.pelnoria.speakchinese;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher activity under Robolectric, which stands in for the phone, and prints what
 * its first screen shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Flashcard flashcard = Robolectric.setupActivity(Flashcard.class);
		// These are the same four fields the other tests read.
		for (int id : new int[] { R.id.textViewchinese, R.id.textViewpingyin, R.id.textViewenglish, R.id.TextViewTips }) {
			System.out.println(((TextView) flashcard.findViewById(id)).getText());
		}
	}
}
