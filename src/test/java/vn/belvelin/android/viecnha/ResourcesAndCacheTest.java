/*
 * Robolectric tests that need no server. One checks that the version table returns 0 for ids never
 * written and keeps a written version. The other checks that the error dialog shows its message
 * and closes when OK is pressed.
 */
package vn.belvelin.android.viecnha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vn.belvelin.android.viecnha.database.AppDataHelper;
import vn.belvelin.android.viecnha.database.DatabaseUtil;
import vn.belvelin.android.viecnha.ui.ErrorDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesAndCacheTest {

	@Test
	public void versionTableKeepsTheVersionWritten() {
		DatabaseUtil db = new DatabaseUtil(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getVersion(AppDataHelper.ID_CITY));
		db.updateVersion(AppDataHelper.ID_CITY, 5);
		assertEquals(5, db.getVersion(AppDataHelper.ID_CITY));
		// An id never written reads as 0, just as the city id did before its update.
		assertEquals(0, db.getVersion(99));
	}

	@Test
	public void errorDialogInflatesItsLayoutAndClosesOnOk() {
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		ErrorDialogFragment dialog = ErrorDialogFragment.newInstaint("Mất kết nối");
		dialog.show(activity.getSupportFragmentManager(), "error");
		// `show` only schedules the fragment transaction; idling the main looper runs it so that
		// `getDialog()` exists.
		ShadowLooper.idleMainLooper();
		TextView message = (TextView) dialog.getDialog().findViewById(R.id.lblDialogMessage);
		assertEquals("Mất kết nối", message.getText().toString());
		dialog.getDialog().findViewById(R.id.btnDialogOK).performClick();
		ShadowLooper.idleMainLooper();
		// After dismissal the dialog may be null or merely hidden, so either case passes.
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
	}
}
