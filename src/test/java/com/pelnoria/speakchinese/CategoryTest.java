/*
 * Drives the category picker end to end: a click on the flashcard's category view starts the list,
 * a row click or Back ends it, and the list's result is handed back to the flashcard so the shown
 * phrase can be checked. Each test gets a fresh flashcard from start(). Rows marked Pro lead to
 * the upgrade screen, and so does the tenth Next click from the first phrase of the full deck.
 */
package com.pelnoria.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	private Flashcard flashcard;

	@Before
	public void start() {
		flashcard = Robolectric.setupActivity(Flashcard.class);
	}

	private String chinese() {
		return ((TextView) flashcard.findViewById(R.id.textViewchinese)).getText().toString();
	}

	/** Opens the list from the category button, picks the labelled row (Back for null) and hands the result back. */
	private CategoryFinderActivity pick(String label) {
		flashcard.findViewById(R.id.categoryview).performClick();
		Intent started = shadowOf(flashcard).getNextStartedActivity();
		CategoryFinderActivity list = Robolectric.buildActivity(CategoryFinderActivity.class, started).setup().get();
		ListView view = list.getListView();
		// The list always holds thirteen rows, so any change to the categories must update this
		// count.
		assertEquals(13, view.getCount());
		// With a null label, Back ends the list and the loop below clicks nothing, because no row
		// equals null.
		if (label == null) list.onBackPressed();
		for (int i = 0; i < view.getCount(); i++) {
			// Position and id are both passed as i, so a listener reading either one gets the row
			// index.
			if (view.getItemAtPosition(i).equals(label)) view.performItemClick(null, i, i);
		}
		// The result is delivered only when the list is finishing; otherwise the flashcard is left
		// as it was.
		if (list.isFinishing()) {
			shadowOf(flashcard).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		}
		return list;
	}

	private static String startedFrom(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void aFreeCategoryShowsOnlyItsPhrasesAndBackKeepsThem() {
		flashcard.findViewById(R.id.next_button).performClick();
		// The Next click before picking moves off 你好, so the 吃饭 seen next comes from the category
		// and not from where the deck stood.
		pick("Eat & Drink");
		assertEquals("吃饭", chinese());
		flashcard.findViewById(R.id.next_button).performClick();
		flashcard.findViewById(R.id.next_button).performClick();
		// Three Next clicks land back on 吃饭, so the category's cycle length divides three.
		flashcard.findViewById(R.id.next_button).performClick();
		assertEquals("吃饭", chinese());

		pick(null);
		assertEquals("吃饭", chinese());
		flashcard.findViewById(R.id.next_button).performClick();
		// 喝水 coming after 吃饭 shows that Back left the category in place.
		assertEquals("喝水", chinese());
	}

	@Test
	public void proCategoriesAndTheEleventhPhraseOpenTheUpgradeScreen() {
		CategoryFinderActivity list = pick("Numbers (Pro)");
		assertEquals(UpgradeToPro.class.getName(), startedFrom(list));
		assertEquals("你好", chinese());

		for (int i = 0; i < 9; i++) flashcard.findViewById(R.id.next_button).performClick();
		// Nine clicks reach the tenth phrase with nothing started, and the tenth click, onto the
		// eleventh phrase, opens the upgrade screen.
		assertNull(shadowOf(flashcard).getNextStartedActivity());
		flashcard.findViewById(R.id.next_button).performClick();
		assertEquals(UpgradeToPro.class.getName(), startedFrom(flashcard));
	}

	@Test
	public void upgradeOpensTheMarketAndOkCloses() {
		Intent started = shadowOf(pick("Hobbies (Pro)")).getNextStartedActivity();
		UpgradeToPro upgrade = Robolectric.buildActivity(UpgradeToPro.class, started).setup().get();
		upgrade.findViewById(R.id.upgrade_button).performClick();
		Intent market = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.pelnoria.flashcard"), market.getData());
		upgrade.findViewById(R.id.OK_button).performClick();
		assertTrue(upgrade.isFinishing());
	}
}
