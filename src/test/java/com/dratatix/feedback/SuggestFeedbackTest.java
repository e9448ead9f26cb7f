/*
 * Drives the SuggestFeedback activity through its send button. An empty entry and one longer than
 * MAX_LENGTH are refused with a toast. A valid entry with no server running reports failure and
 * keeps the activity open. The same entry sent again with AppServer running over a temporary
 * folder finishes the activity and is stored as a file in that folder. One activity and one
 * EditText are reused throughout, so each click sends whatever text the previous step left.
 */
package com.dratatix.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dratatix.YuHeRadio.R;
import com.dratatix.host.Host;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class SuggestFeedbackTest {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	@Test
	public void feedbackIsCheckedThenSentToTheServerOrReportedAsNotSent() throws Exception {
		final SuggestFeedback feedback = Robolectric.buildActivity(SuggestFeedback.class).setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.suggest_feedback_edit);
		feedback.findViewById(R.id.suggest_feedback_ok).performClick();
		assertEquals("Please type your feedback", ShadowToast.getTextOfLatestToast());
		// Makes MAX_LENGTH + 1 characters by turning the NUL chars of a new array into 'x'; for a
		// MAX_LENGTH of 500 that gives 501 x's, one over the limit.
		text.setText(new String(new char[SuggestFeedback.MAX_LENGTH + 1]).replace('\0', 'x'));
		feedback.findViewById(R.id.suggest_feedback_ok).performClick();
		assertEquals("The feedback is too long", ShadowToast.getTextOfLatestToast());

		// no server answers
		text.setText("The news is too short");
		feedback.findViewById(R.id.suggest_feedback_ok).performClick();
		// The toast does not appear at once, so Host.waitFor advances looper time and real time
		// together for up to ten seconds until it shows.
		assertTrue(Host.waitFor(() -> "The feedback could not be sent".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(feedback.isFinishing());

		AppServer server = Host.startServer(serverFolder.getRoot());
		try {
			// The text is still set from the failed attempt, so this click resends the same entry.
			feedback.findViewById(R.id.suggest_feedback_ok).performClick();
			assertTrue(Host.waitFor(feedback::isFinishing, 10000));
			assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
			// The first feedback to reach this fresh folder is expected under
			// received/feedback/1.txt.
			File kept = new File(serverFolder.getRoot(), "received/feedback/1.txt");
			assertEquals("The news is too short", new String(Files.readAllBytes(kept.toPath()), "UTF-8"));
		} finally {
			// Stopping in finally frees port 80 for later tests even when an assertion fails.
			server.stop();
		}
	}
}
