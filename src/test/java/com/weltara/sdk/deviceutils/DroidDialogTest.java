/*
 * Robolectric tests for DroidDialog, the full-width log viewer built through DroidDialog.Builder.
 * They check that readFile shows the file's text padded with line breaks, and that a missing file
 * shows an error naming its path. They also check that the delete button asks for confirmation
 * before leaving an empty file. Last, closing or dismissing must hide the dialog and clear the
 * static mStaticCurrentDialog.
 */
package com.weltara.sdk.deviceutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltara.sdk.mufsdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DroidDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String newlines(int count) {
        // A new char array holds count NUL characters, and each is replaced by a newline; for 3
        // this gives three line breaks.
        return new String(new char[count]).replace('\0', '\n');
    }

    @Test
    public void logViewerShowsTheFileAndDeleteEmptiesIt() throws Exception {
        File log = new File(activity.getFilesDir(), "log.txt");
        FileWriter writer = new FileWriter(log);
        writer.write("first\nsecond\n");
        writer.close();

        // show() returns the DroidDialog, and its dialog field holds the Android dialog.
        DroidDialog droidDialog = new DroidDialog.Builder(activity).readFile(log.getPath()).cancelable(false, false).show();
        Dialog dialog = droidDialog.dialog;
        assertTrue(dialog.isShowing());
        // The window is stretched to the full screen width.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
        TextView content = dialog.findViewById(R.id.txtContent);
        // Two lines, padded to 31 line breaks.
        assertEquals("first\nsecond\n" + newlines(29), content.getText().toString());

        dialog.findViewById(R.id.deletefile).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The delete button only opens a confirmation alert; the file changes only after its
        // positive button is clicked.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The change completes through the main looper, so the looper is idled before the length
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, log.length());

        ((TextView) dialog.findViewById(R.id.closelogview)).performClick();
        // Clicking the close text view hides the dialog and clears the static current dialog.
        assertFalse(dialog.isShowing());
        assertNull(DroidDialog.mStaticCurrentDialog);
    }

    @Test
    public void unreadableFileShowsTheErrorAndDeleteStillCreatesIt() {
        File missing = new File(activity.getFilesDir(), "missing.txt");

        Dialog dialog = new DroidDialog.Builder(activity).readFile(missing.getPath()).show().dialog;
        TextView content = dialog.findViewById(R.id.txtContent);
        // An unreadable file shows an error text that contains the file's path.
        assertTrue(content.getText().toString().contains(missing.getPath()));

        dialog.findViewById(R.id.deletefile).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming delete on a missing file leaves an empty file behind, not nothing.
        assertTrue(missing.exists());
        assertEquals(0, missing.length());
    }

    @Test
    public void emptyContentHidesTheTextAndDismissCloses() {
        DroidDialog droidDialog = new DroidDialog.Builder(activity).content("").show();
        // Empty content hides the text view entirely.
        assertEquals(View.GONE, droidDialog.dialog.findViewById(R.id.txtContent).getVisibility());
        assertTrue(DroidDialog.mStaticCurrentDialog.isShowing());

        droidDialog.dismiss();
        assertFalse(droidDialog.dialog.isShowing());
        // dismiss() clears the static reference, as the close button does.
        assertNull(DroidDialog.mStaticCurrentDialog);
    }
}
