/*
 * Launches MainActivity as the launcher would, after registering the ContactsProvider, and prints
 * the visible views of the policy dialog and then, once the policy is accepted, those of the main
 * screen.
 */
package com.ixtaro.callsmsannouncer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the host's part of launching the app on a new install (the contacts provider
 * in place, the launcher intent to MainActivity) and prints what its window shows. Run by the
 * README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// Idling runs posted work, so the policy dialog and the ad loads are in place before
		// printing.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog policy = ShadowDialog.getLatestDialog();
		System.out.println("== " + main.getTitle() + ": privacy policy dialog ==");
		print(policy.getWindow().getDecorView());
		policy.findViewById(R.id.acceptPolicy).performClick();
		System.out.println("== " + main.getTitle() + ": main screen ==");
		print(main.getWindow().getDecorView());
	}

	/**
	 * Walks the view tree depth-first. A shown TextView prints its class and text, and buttons do
	 * too because they extend it. A group is entered whatever its own visibility, since isShown on
	 * each child already accounts for hidden ancestors, and any other shown view prints its class
	 * alone.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.isShown())
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		else if (view.isShown())
			System.out.println("[" + view.getClass().getSimpleName() + "]");
	}
}
