/*
 * Checks the main flashcard screen: moving through the deck with wrap-around and a matching
 * background, the saved position, quiz mode, tap-to-play audio, the hands-free loop with its wake
 * lock, and the options menu. Each test builds a fresh activity through a controller kept in a
 * field, so lifecycle steps such as pause and stop can be driven later. Every media player created
 * is recorded with its shadow, so tests read the order of clips from their source resource ids and
 * advance the main looper's clock to let playback run.
 */
package com.pelnoria.speakchinese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class FlashcardTest {

	/**
	 * Filled by the create listener in creation order; its size counts every player ever made, not
	 * only the ones still playing.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<Flashcard> controller;
	private Flashcard flashcard;

	@Before
	public void start() {
		// Every clip lasts half a second under the stand-in player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// The listener is set before the activity is built, so players made during setup are
		// recorded too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		controller = Robolectric.buildActivity(Flashcard.class).setup();
		flashcard = controller.get();
	}

	private String text(int id) {
		return ((TextView) flashcard.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		flashcard.findViewById(id).performClick();
	}

	private List<Integer> clips() {
		List<Integer> ids = new ArrayList<>();
		for (ShadowMediaPlayer player : players) ids.add(player.getSourceResId());
		return ids;
	}

	private int background() {
		// The resource id the background drawable was created from, which follows the position:
		// phrase 1 uses backgroundimage_1 and phrase 2 uses backgroundimage_2.
		return shadowOf(flashcard.findViewById(R.id.backgroundImage).getBackground()).getCreatedFromResId();
	}

	@Test
	public void opensOnFirstPhrase() {
		assertEquals("你好", text(R.id.textViewchinese));
		assertEquals("nǐ hǎo", text(R.id.textViewpingyin));
		assertEquals("Hello", text(R.id.textViewenglish));
		assertEquals("The everyday greeting, at any time of day.", text(R.id.TextViewTips));
	}

	@Test
	public void nextAndPreviousWrapAndKeepThePosition() {
		assertEquals(R.drawable.backgroundimage_1, background());
		click(R.id.next_button);
		assertEquals("你好吗", text(R.id.textViewchinese));
		assertEquals("nǐ hǎo ma", text(R.id.textViewpingyin));
		assertEquals(R.drawable.backgroundimage_2, background());
		click(R.id.previous_button);
		// Two Previous clicks from the second phrase pass the first and wrap to the last phrase,
		// 好吃, with background 12.
		click(R.id.previous_button);
		assertEquals("好吃", text(R.id.textViewchinese));
		assertEquals(R.drawable.backgroundimage_12, background());
		click(R.id.next_button);
		assertEquals("你好", text(R.id.textViewchinese));
		assertEquals(R.drawable.backgroundimage_1, background());

		click(R.id.next_button);
		// A second activity opens on 你好吗, the phrase the first one was left on, so the position
		// outlives the activity.
		Flashcard reopened = Robolectric.setupActivity(Flashcard.class);
		assertEquals("你好吗", ((TextView) reopened.findViewById(R.id.textViewchinese)).getText().toString());
	}

	@Test
	public void quizModeHidesEnglishUntilTheCardIsTapped() {
		// The change takes effect on the next move without rebuilding the activity, so the setting
		// is read for each card.
		PreferenceManager.getDefaultSharedPreferences(flashcard).edit().putBoolean("quizMode", true).commit();
		click(R.id.next_button);
		assertEquals("", text(R.id.textViewenglish));
		assertEquals("", text(R.id.TextViewTips));
		// Tapping the card reveals the hidden English and the tip.
		click(R.id.backgroundImage);
		assertEquals("How are you?", text(R.id.textViewenglish));
		assertEquals("Adding ma turns a statement into a yes-or-no question.", text(R.id.TextViewTips));

		PreferenceManager.getDefaultSharedPreferences(flashcard).edit().putBoolean("quizMode", false).commit();
		click(R.id.next_button);
		assertEquals("Goodbye", text(R.id.textViewenglish));
	}

	@Test
	public void tappingTheCardPlaysTheChineseClip() {
		click(R.id.backgroundImage);
		assertEquals(Arrays.asList(R.raw.nihao), clips());
		// A tap makes exactly one player, and that player is left in STARTED.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void handsFreePlaysChineseAndEnglishThenMovesOnUntilStopped() {
		// Starting hands-free takes a wake lock and swaps the play button for a stop button.
		click(R.id.audiobutton);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		assertEquals(View.GONE, flashcard.findViewById(R.id.audiobutton).getVisibility());
		assertEquals(View.VISIBLE, flashcard.findViewById(R.id.stop_button).getVisibility());

		// With each clip lasting half a second, twelve seconds of clock run three
		// Chinese-then-English pairs for 你好 and the first clip of 你好吗, by which point the card has
		// moved on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(Arrays.asList(R.raw.nihao, R.raw.engnihao, R.raw.nihao, R.raw.engnihao, R.raw.nihao,
				R.raw.engnihao, R.raw.nihaoma), clips());
		assertEquals("你好吗", text(R.id.textViewchinese));

		click(R.id.stop_button);
		assertFalse(lock.isHeld());
		assertEquals(View.VISIBLE, flashcard.findViewById(R.id.audiobutton).getVisibility());
		assertEquals(View.GONE, flashcard.findViewById(R.id.stop_button).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// After Stop, no new player appears in another twelve seconds.
		assertEquals(7, players.size());

		click(R.id.audiobutton);
		// Pausing and stopping the activity also releases the lock and ends the loop, so only one
		// more player is ever made.
		controller.pause().stop();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(8, players.size());
	}

	@Test
	public void menuOpensSettingsAndShares() {
		RoboMenu menu = new RoboMenu(flashcard);
		assertTrue(flashcard.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.getItem(0).getTitle());
		assertEquals("Share", menu.getItem(1).getTitle());
		// Item 0 is Settings and item 1 is Share, so these clicks depend on the menu order.
		assertTrue(shadowOf(flashcard).clickMenuItem(0));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(flashcard).getNextStartedActivity().getComponent().getClassName());

		assertTrue(shadowOf(flashcard).clickMenuItem(1));
		Intent chooser = shadowOf(flashcard).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser, and the inner ACTION_SEND intent carries the
		// type and subject.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Learning Chinese", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
