/*
 * Shows a text screen built from a bundled raw text resource, read as UTF-8 line by line, followed
 * by a line carrying the installed package's version name, all placed in the txt_policy view. No
 * options menu is shown. Any failure while reading or looking up the version is swallowed, so the
 * inflated layout is still returned, possibly with its text unset.
 */
package com.fenlalix.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.utils.Use;
import com.fenlalix.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class AboutFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View _view = inflater.inflate(R.layout.frg_about, null);
		try {
			InputStream is = getResources().openRawResource(R.raw.raw_about);
			LineNumberReader lnr = new LineNumberReader(new InputStreamReader(is, "UTF8"), 8192);
			StringBuilder policy = new StringBuilder(8192);

			// ready() gates each readLine, and every line read is appended with a newline so the
			// original line breaks survive in the single string.
			while (lnr.ready())
				policy.append(lnr.readLine()).append("\n");

			// append version information
			Application _app = getActivity().getApplication();
			// The version name comes from the installed package info, so the text ends with a line
			// like "Fenlalix v.1.2".
			policy.append("Fenlalix v." + _app.getPackageManager().getPackageInfo(_app.getPackageName(), 0).versionName).append("\n");

			// assign data
			final TextView txtPolicy = (TextView) Use.id(_view, R.id.txt_policy);
			txtPolicy.setText(policy.toString());

			lnr.close();
			is.close();
		} catch (Throwable e) {
		}
		return _view;
	}
}
