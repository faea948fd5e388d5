/*
 * onCreate inflates the skin-change layout and looks up its image view; a skin file path is also
 * built from fixed values.
 */
package com.minonix.iportal.my;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import com.minonix.iportal.R;
import com.minonix.iportal.SudyActivity;

import java.io.File;

public class ChangeSkinActivity extends SudyActivity
{
	
	private static final String SKIN_NAME = "BlackFantacy.skin";
	/**
	 * Built once at class load by joining the external storage root and SKIN_NAME with the
	 * platform separator.
	 */
	private static final String SKIN_DIR = Environment.getExternalStorageDirectory() + File.separator + SKIN_NAME;

	private ImageView black;
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.activity_change_skin);
		black = (ImageView) findViewById(R.id.black);
	}
}
