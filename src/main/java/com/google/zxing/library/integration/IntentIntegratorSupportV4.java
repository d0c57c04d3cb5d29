/*
 * Scanner integrator that launches through a Fragment instead of an Activity, overriding
 * startActivityForResult.
 */
package com.google.zxing.library.integration;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Starts a scan from a support-library Fragment, so the scan result comes back to that fragment's
 * onActivityResult.
 */
public final class IntentIntegratorSupportV4 extends IntentIntegrator {

	private final Fragment fragment;

	public IntentIntegratorSupportV4(Fragment fragment) {
		// The fragment must be attached when this is built; otherwise getActivity() is null.
		super(fragment.getActivity());
		this.fragment = fragment;
	}

	@Override
	protected void startActivityForResult(Intent intent, int code) {
		fragment.startActivityForResult(intent, code);
	}
}
