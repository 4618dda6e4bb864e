/*
 * Runs a flashcard screen for phrases read from a tab-separated asset file, keeping the current
 * position as the "index" value in default shared preferences so that every display method reads
 * it through getPhrase. The next and previous buttons move that index and a background image
 * index, wrapping at both ends, and the quiz-mode preference decides whether English and tips
 * appear at once. Hands-free mode plays clips in a chain driven by onCompletion: a counter
 * alternates Chinese and English clips and moves to the next phrase on the sixth completion. Each
 * step is posted through a Handler and checks handsFreeMode again when it runs, so stopping ends
 * the chain. onStop leaves hands-free mode and stops playback.
 */
package com.pelnoria.speakchinese;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Flashcard extends Activity implements OnCompletionListener, OnClickListener {

	public ArrayList<Phrase> allPhrases = new ArrayList<Phrase>();
	/**
	 * Points either at allPhrases or at a filtered list, and the stored index counts positions in
	 * whichever list it holds.
	 */
	public ArrayList<Phrase> selectedPhrases;
	private ImageView autoPlayButton;
	private ImageView stopButton;
	private ImageView categoryButton;
	private boolean handsFreeMode;
	/**
	 * Holds the clip now playing, or null once a clip has completed or been stopped; the play
	 * methods start a new clip only when it is null or idle.
	 */
	private MediaPlayer mediaPlayer = null;
	private static final int MENU_SETTINGS = Menu.NONE;
	private static final int MENU_SHARE = Menu.NONE + 1;
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Completion counter within the current phrase's hands-free cycle; reset to 0 whenever the
	 * user changes phrase.
	 */
	private int count;
	int[] backgroundImages = { R.drawable.backgroundimage_1,
			R.drawable.backgroundimage_2, R.drawable.backgroundimage_3,
			R.drawable.backgroundimage_4, R.drawable.backgroundimage_5,
			R.drawable.backgroundimage_6, R.drawable.backgroundimage_7,
			R.drawable.backgroundimage_8, R.drawable.backgroundimage_9,
			R.drawable.backgroundimage_10, R.drawable.backgroundimage_11,
			R.drawable.backgroundimage_12  };
	private boolean quizMode;
	/**
	 * Wait before the English clip, set from the last Chinese clip's length.
	 */
	private int pauseTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById, and phrases must load before
		// updateDisplay reads selectedPhrases.
		setContentView(R.layout.flashcardmain);
		showImage();
		// Makes the hardware volume keys adjust media volume, which is the stream the clips use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		loadPhrasesFromText();

		updateDisplay();


		LinearLayout backgroundImage = (LinearLayout) findViewById(R.id.backgroundImage);
		// Tapping the card reveals pinyin, English and tips, and plays the Chinese clip once only
		// outside hands-free mode, so it does not start a second clip during the chain.
		backgroundImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updatePinYin();
				showEnglish();
				showTips();
				if (!handsFreeMode)
					playAudioHandsFree();
			}
		});



		autoPlayButton = (ImageView)findViewById(R.id.audiobutton);
		autoPlayButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				handsFreeMode = true;
				autoPlayButton.setVisibility(ImageView.GONE);
				stopButton.setVisibility(ImageView.VISIBLE);
				updatePinYin();
				playAudioHandsFree();
				showEnglish();
				showTips();
				// A screen-dim wake lock stays held until the stop button or onStop releases it.
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
				mWakeLock.acquire();
			}
		});

		stopButton = (ImageView)findViewById(R.id.stop_button);
		stopButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				handsFreeMode = false;
				stopButton.setVisibility(ImageView.GONE);
				autoPlayButton.setVisibility(ImageView.VISIBLE);
				stopPlaying();
				mWakeLock.release();
			}
		});

		categoryButton = (ImageView)findViewById(R.id.categoryview);
		categoryButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				showCategories();
				}
			});

		Button nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextPhrase();
				hideDisplayEnglish();
				hideTips();
				// The quiz setting is read again on every move, so a change made in settings takes
				// effect on the next card.
				quizMode = loadQuizMode(Flashcard.this, "quizMode");
				if (!quizMode) {
					showEnglish();
					showTips();
				}
				// Restarts the hands-free cycle for the new phrase.
				count = 0 ;
			}
		});

		Button previousButton = (Button) findViewById(R.id.previous_button);
		previousButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousPhrase();
				hideDisplayEnglish();
				hideTips();
				quizMode = loadQuizMode(Flashcard.this, "quizMode");
				if (!quizMode) {
					showEnglish();
					showTips();
				}
				count = 0 ;
			}
		});
	}


	/**
	 * Reads the boolean "quizMode" preference, which defaults to false when it has never been set,
	 * so cards show English and tips unless the setting is on.
	 */
	protected boolean loadQuizMode(Context context, String key) 
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean result = prefs.getBoolean("quizMode", false);
		return result;

	}

	private void updateDisplay() {
		updateDisplayChinese();
		updatePinYin();
		showEnglish();
		showTips();
	}


	protected void showCategories() {
			Intent intent = new Intent(this, CategoryFinderActivity.class);
			startActivityForResult(intent, 0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// A null result leaves the current selection and position unchanged.
		if (data != null) {
			String category = data.getStringExtra("category");
			if ("All".equals(category)) {
				selectedPhrases = allPhrases;
			} else {
				selectedPhrases = getCategoryPhrases(category);
			}
			// Resetting to 0 starts the new selection at its first phrase, whatever position the
			// previous list had.
			saveIndex(this, "index", 0);
			updateDisplay();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Matches categories exactly and keeps file order; a name no phrase carries gives an empty
	 * list.
	 */
	private ArrayList<Phrase> getCategoryPhrases(String category) {
		ArrayList<Phrase> categoryPhrases = new ArrayList<Phrase>();
		int maxSize = allPhrases.size();
		for (int i =0; i < maxSize; i++) {
			Phrase phrase = allPhrases.get(i);
			if (phrase.getCategory().equals(category)) {
				categoryPhrases.add(phrase);
			}
		}
		return categoryPhrases;
	}


	private void loadPhrasesFromText() {
		try (InputStream inputStream = getAssets().open("phrases.txt");
			// the phrase list is a tab separated UTF-16 text file
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream, "UTF-16"))) {
			String strLine;
			while ((strLine = br.readLine()) != null) {
				// Each line becomes one Phrase; its fields are assigned by position in the Phrase
				// constructor.
				String[] phraseParts = strLine.split("\t");
				Phrase phrase = new Phrase(phraseParts);
				allPhrases.add(phrase);
			}
		} catch (Exception e) {
			// keep whatever was read so far
		}
		// Starts with every phrase selected, including when reading stopped early.
		selectedPhrases = allPhrases;
	}

	@Override
	protected void onStop() {
		shutdown();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The wake lock is released and the buttons restored only when hands-free mode was on, so a
	 * plain onStop just stops any clip.
	 */
	private void shutdown() {
		if (handsFreeMode) {
			mWakeLock.release();
			handsFreeMode = false;
			autoPlayButton.setVisibility(ImageView.VISIBLE);
			stopButton.setVisibility(ImageView.GONE);
		}
		stopPlaying();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	private void updateDisplayChinese() {
		Phrase phrase = getPhrase(this);
		// set phrase on the display
		TextView textView = (TextView) findViewById(R.id.textViewchinese);
		textView.setText(phrase.getChinese());
	}

	private void updatePinYin() {
		Phrase phrase = getPhrase(this);
		// set phrase on the display
		TextView textViewpingyin = (TextView) findViewById(R.id.textViewpingyin);
		textViewpingyin.setText(phrase.getPinyin());
	}


	private void showNextPhrase() {
		showNextImage();
		Phrase phrase = getNextPhrase(this);
		// set phrase on the display
		TextView textView = (TextView) findViewById(R.id.textViewchinese);
		textView.setText(phrase.getChinese());
		TextView textViewpingyin = (TextView) findViewById(R.id.textViewpingyin);
		textViewpingyin.setText(phrase.getPinyin());

	}


	private void showPreviousPhrase() {
		showPreviousImage();
		Phrase phrase = getPreviousPhrase(this);
		// set phrase on the display
		TextView textView = (TextView) findViewById(R.id.textViewchinese);
		textView.setText(phrase.getChinese());
		TextView textViewpingyin = (TextView) findViewById(R.id.textViewpingyin);
		textViewpingyin.setText(phrase.getPinyin());
	}



	private void showEnglish() {
		Phrase phrase = getPhrase(this);
		// set EnglishText on the display
		TextView textView = (TextView) findViewById(R.id.textViewenglish);
		textView.setText(phrase.getEnglish());
	}


	private void hideDisplayEnglish() {
		// erase the current display
		TextView textView = (TextView) findViewById(R.id.textViewenglish);
		textView.setText("");
	}


	/**
	 * Finds a raw resource whose name is the phrase's audio field and plays it. A clip already
	 * playing is not interrupted, and a missing resource goes to onCompletion so the hands-free
	 * cycle can move on.
	 */
	private void playAudioHandsFree() {
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			Phrase phrase = getPhrase(this);
			String audio = phrase.getAudio();
			int resID = getResources().getIdentifier(audio, "raw", getPackageName());
			try {
				mediaPlayer = MediaPlayer.create(Flashcard.this, resID);
				if ((mediaPlayer != null)) {
					mediaPlayer.start();
					// Example: a 2500 ms clip gives a 3500 ms wait before the English clip.
					pauseTime = mediaPlayer.getDuration()+1000;
					mediaPlayer.setOnCompletionListener(this);
				}
			} catch (Resources.NotFoundException e) {
				onCompletion(mediaPlayer);
			}
		}
	}

	/**
	 * Plays the raw resource named "eng" plus the audio field; an audio field of "hello" gives
	 * "enghello". pauseTime is left unchanged.
	 */
	private void playEnglishAudio() {
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			Phrase phrase = getPhrase(this);
			String audio = phrase.getAudio();
			String engaudio = "eng"+audio;
			int resIDEng = getResources().getIdentifier(engaudio, "raw", getPackageName());
			try {
				mediaPlayer = MediaPlayer.create(Flashcard.this, resIDEng);
				if (mediaPlayer != null) {
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(this);
				}
			} catch (Resources.NotFoundException e) {
				onCompletion(mediaPlayer);
			}
		}
	}


	private void showTips() {
		Phrase phrase = getPhrase(this);
		// set TipsText on the display
		TextView textView = (TextView) findViewById(R.id.TextViewTips);
		textView.setText(phrase.getTips());

	}

	private void hideTips() {
		// erase the current display
		TextView textView = (TextView) findViewById(R.id.TextViewTips);
		textView.setText("");
	}

	/**
	 * Clamps a stored index outside the current list to 0 and writes it back. Example: a stored 40
	 * with a 12-phrase list gives phrase 0.
	 */
	private Phrase getPhrase(Context context) {

		int index = loadIndex(context, "index");
		// restart at beginning of list if out of range
		if (index < 0 | index >= selectedPhrases.size()) {
			index = 0;
		}
		saveIndex(context, "index", index);
		return selectedPhrases.get(index);
	}

	/**
	 * Wraps forward. With 12 phrases, index 11 becomes 12 and then 0.
	 */
	public Phrase getNextPhrase(Context context) {
		int index = loadIndex(context, "index");
		index++;
		if (index >= selectedPhrases.size())
			index = 0;

		// Reaching position 10, the eleventh phrase, also calls
		// CategoryFinderActivity.upgradeToPro.
		if (index == 10){
			CategoryFinderActivity.upgradeToPro(this);
		}
		
		saveIndex(context, "index", index);
		return selectedPhrases.get(index);
	}

	/**
	 * Wraps backward, so index 0 with 12 phrases becomes 11.
	 */
	private Phrase getPreviousPhrase(Context context) {
		int index = loadIndex(context, "index");
		index--;
		if (index < 0)
			index = selectedPhrases.size() - 1;
		saveIndex(context, "index", index);
		return selectedPhrases.get(index);
	}

	public void saveIndex(Context context, String key, int index) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, index);
		// commit writes synchronously, so a following loadIndex sees the new value.
		editor.commit();
	}

	public static int loadIndex(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when the key has never been saved.
		int index = prefs.getInt(key, 0);
		return index;
	}



	/**
	 * Decodes with the platform default charset and adds "\n" after every line, including the
	 * last. It closes the stream in every case, and on a read error returns the text read so far.
	 */
	static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	private void stopPlaying() {
		// Only a clip still playing is stopped and released here; a finished clip is released by
		// delayAndReleaseMP.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, "Settings").setIcon(
				android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share").setIcon(
				android.R.drawable.ic_menu_share);
		// Menu.NONE is 0, so the two items get ids 0 and 1.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			settings();
			break;

		case MENU_SHARE:
			share();
			break;
		default:
			// Returning false for unknown ids lets the system handle them.
			result = false;
		}
		return result;
	}


	private void share() {
		// Sends only a subject line as plain text, through a chooser.
		Intent sendMailIntent = new Intent(Intent.ACTION_SEND);
		sendMailIntent.putExtra(Intent.EXTRA_SUBJECT, "Learning Chinese");
		sendMailIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendMailIntent, "Share with..."));

	}


	private void settings() {
		Intent settingsIntent = new Intent(this, SettingsActivity.class);
		startActivity(settingsIntent);
	}


	/**
	 * Every button has its own anonymous listener, so this activity-level handler has nothing to
	 * do.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Traces one phrase: count goes 1 (English), 2 (Chinese), 3 (English), 4 (Chinese), 5
	 * (English), and at 6 resets and advances. After the first Chinese clip this gives three
	 * Chinese and three English plays per phrase. When hands-free is off, a completed clip is only
	 * released.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp != null) {
			delayAndReleaseMP(mp);
			// Clearing the field at once lets the next clip be created before the old player's
			// delayed release runs.
			if (mp == mediaPlayer) mediaPlayer = null;
		}
		if (handsFreeMode) {
			count ++;
			if (count == 6) 
			{
				count = 0;
				delayPlayNextAudio();
			}
			else if ((count & 1) == 1)
				delayPlayEnglishAudio();
			else
				delayPlayAudioHandsfree();
		}
	}

	
	/**
	 * Releases the given player, not the field, after one second.
	 */
	private void delayAndReleaseMP(final MediaPlayer myMediaPlayer) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				myMediaPlayer.release();
			}
		}, 1000);
	}
	
	private void delayPlayEnglishAudio() {
		Log.v("Flashcard", "delayPlayEnglishAudio");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// The mode is checked when the delay ends, so pressing stop during the wait
				// cancels this step.
				if (handsFreeMode)
					playEnglishAudio();
			}
		}, pauseTime);
	}
	
	private void delayPlayNextAudio() {
		Log.v("Flashcard", "delayPlayNextAudio");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (handsFreeMode)
					playNextAudio();
			}
		}, 1000);
	}

	private void delayPlayAudioHandsfree() {
		Log.v("Flashcard", "delayPlayAudioHandsfree");
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (handsFreeMode)
					playAudioHandsFree();
			}
		}, 1000);
	}

	
	/**
	 * Advances phrase and background image, shows English and tips, then plays the new phrase's
	 * Chinese clip. That starts the next cycle, since onCompletion has just reset count to 0.
	 */
	private void playNextAudio() {
		Log.v("Flashcard", "playNextAudio");
		if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
			showNextPhrase();
			showEnglish();
			showTips();

			Phrase phrase = getPhrase(this);
			String audio = phrase.getAudio();
			int resID = getResources().getIdentifier(audio, "raw", getPackageName());
			try {
				mediaPlayer = MediaPlayer.create(Flashcard.this, resID);
				if ((mediaPlayer != null)){
					mediaPlayer.start();
					pauseTime = mediaPlayer.getDuration()+1000;
					mediaPlayer.setOnCompletionListener(this);
				}
			} catch (Resources.NotFoundException e) {
				onCompletion(mediaPlayer);
			}
		}
	}
	
	private void showImage() {
		// Retrieve a reference to the main LinearLayout
		LinearLayout myLayout = (LinearLayout)findViewById(R.id.backgroundImage);
		int indexImage = BroadcastReceiverAlarm.loadIndex(this, "indexImage");
		// Clamps a stored image index that is too large, so 12 with 12 images shows image 0.
		if (indexImage >= backgroundImages.length) indexImage = 0;
		// The image index is kept under "indexImage" through BroadcastReceiverAlarm's helpers,
		// separate from the phrase index.
		BroadcastReceiverAlarm.saveIndex(this, "indexImage", indexImage);

		int resourceID = backgroundImages[indexImage];
		myLayout.setBackgroundResource(resourceID);
		myLayout.invalidate();
	}


	private void showNextImage() {
		// Retrieve a reference to the main LinearLayout
		LinearLayout myLayout = (LinearLayout)findViewById(R.id.backgroundImage);
		int indexImage = BroadcastReceiverAlarm.loadIndex(this, "indexImage");
		indexImage++;
		// Wraps forward: 11 becomes 0 with 12 images.
		if (indexImage >= backgroundImages.length) indexImage = 0;
		BroadcastReceiverAlarm.saveIndex(this, "indexImage", indexImage);

		int resourceID = backgroundImages[indexImage];
		myLayout.setBackgroundResource(resourceID);
		myLayout.invalidate();
	}


	private void showPreviousImage() {
		// Retrieve a reference to the main LinearLayout
		LinearLayout myLayout = (LinearLayout)findViewById(R.id.backgroundImage);
		int indexImage = BroadcastReceiverAlarm.loadIndex(this, "indexImage");
		indexImage--;
		// Wraps backward: 0 becomes 11 with 12 images.
		if (indexImage < 0) indexImage = backgroundImages.length-1;
		BroadcastReceiverAlarm.saveIndex(this, "indexImage", indexImage);

		int resourceID = backgroundImages[indexImage];
		myLayout.setBackgroundResource(resourceID);
		myLayout.invalidate();
	}

}
