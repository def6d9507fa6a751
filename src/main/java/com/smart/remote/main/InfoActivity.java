package com.smart.remote.main;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the picture of a gesture info button: the drawable named by the "infoimageviewresource"
 * extra.
 */
public class InfoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView infoImage = new ImageView(this);
		infoImage.setImageResource(getResources().getIdentifier(
				getIntent().getStringExtra("infoimageviewresource"), "drawable", getPackageName()));
		setContentView(infoImage);
	}
}
