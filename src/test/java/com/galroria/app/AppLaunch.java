package com.galroria.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cc.talvalio.mrmzapp.R;

/**
 * The start command (README): stubs/server, then the manifest's launcher activity, the splash's countdown
 * into the tab host, and what each screen shows, printed.
 * Run: mvn -B -q test -Dtest=AppLaunch -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppLaunch extends AppTest {

	@Test
	public void launch() {
		Activity splash = startLauncher();
		print("splash " + splash.getClass().getSimpleName(), splash.getWindow().getDecorView());
		ActivityGroup app = countDown(splash, new ArrayList<String>());
		TabHost tabHost = app.findViewById(R.id.app_tabhost);
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			tabHost.setCurrentTab(i);
			long shown = System.currentTimeMillis() + 1500;
			await(() -> System.currentTimeMillis() > shown);
			print("tab " + i + " " + app.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName(),
					tabHost.getCurrentView());
		}
	}

	/** The activity the manifest names as MAIN/LAUNCHER, started as a launcher would start it. */
	public static Activity startLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
		main.setClassName(context, info.activityInfo.name);
		try {
			return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the splash count down (its labels gathered in order) and starts the activity it opens. */
	public static ActivityGroup countDown(Activity splash, List<String> labels) {
		TextView time = splash.findViewById(R.id.start_time);
		labels.add(time.getText().toString());
		time.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				labels.add(s.toString());
			}
		});
		await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		try {
			return (ActivityGroup) Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts a person sees in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static void print(String screen, View view) {
		System.out.println("== " + screen + ": " + String.join(" | ", texts(view)));
	}
}
