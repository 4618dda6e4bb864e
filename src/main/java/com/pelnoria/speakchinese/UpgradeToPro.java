/*
 * Shows an upgrade screen with two buttons. One opens a market listing through an ACTION_VIEW
 * intent, and the other closes the activity.
 */
package com.pelnoria.speakchinese;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UpgradeToPro extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.updatetopro);
	    
	    Button upgradeButton=(Button)findViewById(R.id.upgrade_button);
	    upgradeButton.setOnClickListener(new View.OnClickListener() {
          	@Override
          	public void onClick(View v) {
          		String marketUri = "market://details?id=com.pelnoria.flashcard";
          		// The system resolves the market URI to an installed app that handles that scheme.
          		Intent goMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
          		startActivity(goMarket);
          	}
        });
	    
	    Button okButton=(Button)findViewById(R.id.OK_button);
	    okButton.setOnClickListener(new View.OnClickListener() {
          	@Override
          	public void onClick(View v) {
          		// Only this screen is closed, so the activity beneath it in the back stack is
          		// shown again.
          		finish();//finish activity
          	}
        });
	  }

	@Override
	protected void onDestroy() {
	  // Adds nothing beyond the superclass behaviour.
	  super.onDestroy();
	}

}
