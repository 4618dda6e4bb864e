/*
 * Shows a fixed list of phrase categories; picking one of the four free categories returns its
 * name to the calling activity as a result, and any other entry opens the upgrade screen instead.
 * The list is built in onCreate and clicks are handled by the activity itself.
 */
package com.pelnoria.speakchinese;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class CategoryFinderActivity extends ListActivity implements AdapterView.OnItemClickListener {
	
private ArrayAdapter<String> arrayListAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categoryfinder);
		// A retained object from a configuration change is checked first; the list is built only
		// when there is none.
		Object category = getLastNonConfigurationInstance();
		if (category == null) {
			arrayListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1) {
				 @Override
				 public View getView(int position, View convertView, ViewGroup parent) {
			          View view = super.getView(position, convertView, parent);
			          ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
			          return view;
			 }
			};
			arrayListAdapter.add("Greetings");
			arrayListAdapter.add("People");
			arrayListAdapter.add("General Conversation");
			arrayListAdapter.add("Eat & Drink");
			arrayListAdapter.add("Numbers (Pro)");
			arrayListAdapter.add("Travel & Directions (Pro)");
			arrayListAdapter.add("Love & Relationship (Pro)");
			arrayListAdapter.add("Shopping (Pro)");
			arrayListAdapter.add("Places (Pro)");
			arrayListAdapter.add("Time & Day (Pro)");
			arrayListAdapter.add("Colors (Pro)");
			arrayListAdapter.add("Animals & Pets (Pro)");
			arrayListAdapter.add("Hobbies (Pro)");
		}
		
		setListAdapter(arrayListAdapter);
		// The activity is its own click listener, so onItemClick receives every row tap.
		getListView().setOnItemClickListener(this);
		getListView().setFastScrollEnabled(true); 
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		String category = arrayListAdapter.getItem(position);
		
		// Only the free categories open flashcards; the rest lead to the upgrade screen
		if (category != "Greetings" && category != "People" && category != "Eat & Drink" && category != "General Conversation") {
			upgradeToPro(this);
		}
		else{
			showFlashcards(category);
		}
		
		
	}
	/**
	 * Static and taking any Context, so it can be called without this activity.
	 */
	public static void upgradeToPro(Context activity) {
        Intent intent = new Intent(activity, UpgradeToPro.class);
        activity.startActivity(intent);
	}
	private void showFlashcards(String category) {
		Intent intent = new Intent();
		// The caller reads the chosen name from the "category" extra; RESULT_OK and finish hand
		// control back to it.
		intent.putExtra("category", category);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
}
