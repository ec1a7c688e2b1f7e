package com.fenbera.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivato.R;

import org.robolectric.Robolectric;

/** Steps shared by the agent screens' tests: rows of a list, texts, the screen a click started. */
final class AgentLists {

	private AgentLists() {
	}

	static ListView list(Activity a) {
		// The pull-to-refresh wrapper holds the real ListView.
		return ((PullToRefreshListView) a.findViewById(R.id.lv)).getRefreshableView();
	}

	/** Data rows of the screen's pull-to-refresh list (its header row left out). */
	static int rows(Activity a) {
		ListView l = list(a);
		// Adapter counts include header and footer rows; a list with no adapter yet counts as no
		// rows.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	static View row(Activity a, int i) {
		ListView l = list(a);
		// Skips past the header rows, e.g. with one header, data row 0 is adapter position 1.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Starts the screen that `from` asked for, after checking its class. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		// Peek first so the intent stays queued for getNextStartedActivity below.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
	}
}
