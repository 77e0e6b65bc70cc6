package com.example.ue2fileviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the SecureOffice document viewer, a renderer that is not part of this project: a
 * plain Activity that shows which file, or that a new document, it was started for, and renders
 * nothing. The app finds it by name (MainActivity's probe, OpenFileTask, SpacesFragment) and
 * starts it by its class, so no manifest entry is needed.
 */
public class PicselViewer extends Activity {

	/** Office documents and PDF, the kinds of file the viewer shows. */
	private static final List<String> TYPES = Arrays.asList("application/pdf", "application/msword",
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-excel",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.ms-powerpoint",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation");

	public static boolean isSupportedMimeType(String mimeType) {
		return TYPES.contains(mimeType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView view = new TextView(this);
		view.setText(intent.getBooleanExtra("EXTRA_ISNEW", false) ? "New document in " + intent.getStringExtra("EXTRA_SPACEPATH")
				: intent.getData().getLastPathSegment());
		setContentView(view);
	}
}
