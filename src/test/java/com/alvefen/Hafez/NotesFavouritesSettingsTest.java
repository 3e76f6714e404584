/*
 * Walks the notes list and editor, the favourites list and the settings page through taps, then
 * checks what the database stores and what the pages show. Saved notes appear below a fixed first
 * row that starts a new note. Settings picked in combo boxes and check boxes are stored, shown
 * again on a new settings page and applied by the text reader.
 */
package com.alvefen.Hafez;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.WindowManager;

import com.alvefen.Hafez.Elements.Button;
import com.alvefen.Hafez.Elements.Check;
import com.alvefen.Hafez.Elements.ComboControl;
import com.alvefen.Hafez.Elements.IconButton;
import com.alvefen.Hafez.Elements.Node;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotesFavouritesSettingsTest extends AppTestBase {

	/**
	 * The editor's icon buttons in drawing order, as used here: 0 shares, 1 writes a file, 2
	 * copies and 3 saves.
	 */
	private static List<IconButton> editorButtons(NoteManagement e) {
		return all(e.HolderFullLayout, IconButton.class);
	}

	@Test
	public void notesListNewNoteSaveEditShareFileCopyAndBack() throws Exception {
		MainPage m = main();
		tapRow(m, 5);
		Notes notes = follow(m, Notes.class);
		// A list with no notes still has the row with id 0, which opens an empty editor.
		Node first = (Node) field(notes.tree, "FirstNode");
		assertEquals(0, first.id);
		assertNull(first.NextBrother);
		tap(notes.tree, 300, 30);
		NoteManagement e = follow(notes, NoteManagement.class);
		shot(e, "editor");
		assertEquals("", e.ET.getText().toString());
		e.ET.setText("یادداشت نخست");
		// The fourth button stores the text as note 1 and finishes the editor.
		tap(editorButtons(e).get(3));
		assertTrue(e.isFinishing());
		assertEquals("یادداشت نخست", db().getNote(1));
		comeBack(notes);
		shot(notes, "notes");
		Node saved = ((Node) field(notes.tree, "FirstNode")).NextBrother;
		assertEquals(1, saved.id);

		// The second row sits one trimmed row height and one node gap below the first.
		tap(notes.tree, 300, 30 + first.TrimmedHeight + Node.NodeDistnace);
		e = follow(notes, NoteManagement.class);
		assertEquals("یادداشت نخست", e.ET.getText().toString());
		tap(editorButtons(e).get(0));
		Intent chooser = shadowOf(e).getNextStartedActivity();
		assertEquals("یادداشت نخست", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		// The second button writes the text to a file under AlvefenBooks/Notes on external storage
		// and reports the file's path in a message.
		tap(editorButtons(e).get(1));
		File[] files = new File(Environment.getExternalStorageDirectory(), "AlvefenBooks/Notes").listFiles();
		assertEquals(1, files.length);
		assertEquals("یادداشت نخست", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
		assertTrue(message().endsWith(files[0].getAbsolutePath()));
		// Once the message is closed, the third button copies the text to the clipboard.
		e.closedialog();
		tap(editorButtons(e).get(2));
		ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("یادداشت نخست", clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Back without changes finishes at once.
		e.onBackPressed();
		assertTrue(e.isFinishing());
		e = start(NoteManagement.class, new Intent(app(), NoteManagement.class).putExtra("noteid", 1));
		e.ET.setText("ویرایش");
		// With changes, back asks in a popup: button 2 keeps editing, button 1 leaves without
		// saving and button 0 saves and leaves.
		e.onBackPressed();
		tap(all(popup().Container, Button.class).get(2));
		assertFalse(e.isFinishing());
		e.onBackPressed();
		tap(all(popup().Container, Button.class).get(1));
		assertTrue(e.isFinishing());
		assertEquals("یادداشت نخست", db().getNote(1));
		e = start(NoteManagement.class, new Intent(app(), NoteManagement.class).putExtra("noteid", 1));
		e.ET.setText("ویرایش");
		e.onBackPressed();
		tap(all(popup().Container, Button.class).get(0));
		assertTrue(e.isFinishing());
		assertEquals("ویرایش", db().getNote(1));
	}

	@Test
	public void selectedTextGoesIntoANewNoteAndFileFailureIsReported() throws Exception {
		// Text handed in as ntext shows a toast and fills the new-note editor.
		Notes notes = start(Notes.class, new Intent(app(), Notes.class).putExtra("ntext", "بیت برگزیده"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
		tap(notes.tree, 300, 30);
		NoteManagement e = follow(notes, NoteManagement.class);
		assertEquals("بیت برگزیده", e.ET.getText().toString());
		Environment.getExternalStorageDirectory().mkdirs();
		// A plain file named AlvefenBooks blocks creating the folder, so writing a file reports
		// NoSave.
		new File(Environment.getExternalStorageDirectory(), "AlvefenBooks").createNewFile();
		tap(editorButtons(e).get(1));
		assertEquals(app().getString(R.string.NoSave), message());
	}

	@Test
	public void favouritesListEmptyThenRowsThatOpenThePoem() throws Exception {
		MainPage m = main();
		tapRow(m, 6);
		Favorites f = follow(m, Favorites.class);
		shot(f, "favourites-empty");
		assertNull(field(f.tree, "FirstNode"));
		assertFalse(f.tree.EmptyMessage.isEmpty());
		// Section 3 comes first in the list even though 500 was toggled first.
		db().ToggleFave(500);
		db().ToggleFave(3);
		// The first back only shows a toast; comeBack resumes the page so that the row tap reaches
		// it.
		m.onBackPressed();
		comeBack(m);
		tapRow(m, 6);
		f = follow(m, Favorites.class);
		shot(f, "favourites");
		Favorites.BookNode row = (Favorites.BookNode) field(f.tree, "FirstNode");
		assertEquals(3, row.id);
		// A row's lines join into the book name and the section title.
		assertEquals("غزلیات - " + db().GetSecTitle(3), String.join(" ", row.Lines));
		assertEquals(500, row.NextBrother.id);
		tap(f.tree, 300, 30);
		// Tapping the row opens the reader at that section, passed as FirstPagenum.
		assertEquals(3, follow(f, TextPage.class).getIntent().getIntExtra("FirstPagenum", 0));
	}

	/** Opens combo box i of the settings page and picks choice k. */
	private static void choose(Setting s, int i, int k) throws Exception {
		ComboControl c = all(s.GetScrollContainer(), ComboControl.class).get(i);
		// et and eh are the top and height of the combo's box. A tap there opens a list dialog,
		// and choice k is clicked in it.
		float et = (Float) field(c, "et"), eh = (Float) field(c, "eh");
		tap(c, c.getWidth() / 2f, et + eh / 2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		shadowOf(d).clickOnItem(k);
	}

	@Test
	public void settingsStoreEachChoiceShowItAgainAndTheReaderAppliesThem() throws Exception {
		db().setVal(16, "1");
		MainPage m = main();
		tapRow(m, 3);
		Setting s = follow(m, Setting.class);
		shot(s, "settings");
		// Font type 1, colour 2, size choice 4, speed 0 and margin 3. Size choice 4 stores the
		// full SampleWidth.
		choose(s, 0, 1);
		choose(s, 1, 2);
		choose(s, 2, 4);
		choose(s, 3, 0);
		choose(s, 4, 3);
		// A single tap on each check box stores 1 for both settings.
		for (Check c : all(s.GetScrollContainer(), Check.class))
			tap(c);
		assertEquals(1, db().getVali(DataManager.Setting_FontType));
		assertEquals(2, db().getVali(DataManager.Setting_FontColor));
		assertEquals(CustomResourceManager.SampleWidth, db().getValf(DataManager.Setting_FontSize), 0.01);
		assertEquals(0, db().getVali(DataManager.Setting_TextSpped));
		assertEquals(3, db().getVali(DataManager.Setting_TextMargin));
		assertEquals(1, db().getVali(DataManager.Setting_Roshanmandan));
		assertEquals(1, db().getVali(DataManager.Setting_Sazegaricharkhesh));

		// A new settings page reads the stored values back into each combo's selection and each
		// check box.
		Setting again = start(Setting.class, null);
		int[] shown = { 1, 2, 4, 0, 3 };
		List<ComboControl> combos = all(again.GetScrollContainer(), ComboControl.class);
		for (int i = 0; i < 5; i++)
			assertEquals(shown[i], combos.get(i).CurSel);
		for (Check c : all(again.GetScrollContainer(), Check.class))
			assertTrue(c.Checked);

		TextPage t = start(TextPage.class, new Intent(app(), TextPage.class).putExtra("FirstPagenum", 2));
		waitLoaded(t, t.textDisplayer);
		shot(t, "poem-settings");
		// The reader uses the chosen typeface, colour 2 as 0xff653700 and the full sample size.
		// Margin 3 becomes a tenth of the 720-pixel width, and a check keeps the screen on.
		assertEquals(CustomResourceManager.GetTextFont(app()), t.textDisplayer.P.getTypeface());
		assertEquals(0xff653700, t.textDisplayer.P.getColor());
		assertEquals(CustomResourceManager.SampleWidth, t.textDisplayer.P.getTextSize(), 0.01);
		assertEquals(720 / 10, t.textDisplayer.TextPaddings, 0.01);
		assertTrue((t.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void pageComingBackHearsWhichPageItReturnsFrom() throws Exception {
		db().AddMessage("4", "عنوان", "متن پیام", "1405/01/01", "0");
		MessagePage p = start(MessagePage.class, new Intent(app(), MessagePage.class).putExtra("Messageid", 4));
		shot(p, "message");
		// After Setting closes, the message page reloads the colour as it comes back, so colour 3
		// shows as 0xff000530.
		start(Setting.class, null);
		db().setVal(DataManager.Setting_FontColor, "3");
		comeBack(p);
		assertEquals(0xff000530, p.messageDisplayer.P.getColor());
	}

	@Test
	public void noteIdsSizeBandsAndColourClamp() throws Exception {
		// AddNote with id 0 adds a note under the next id; with an existing id it replaces that
		// note's text, so two notes remain.
		assertEquals(1, db().AddNote(0, "a"));
		assertEquals(2, db().AddNote(0, "b"));
		assertEquals(1, db().AddNote(1, "c"));
		assertEquals("c", db().getNote(1));
		assertEquals(2, db().GetNum("select count(*) from Notes"));

		CustomResourceManager.initialize(app());
		// Sizes are stored as fractions of SampleWidth. 0 counts as unset and shows choice 2, the
		// 0.75 default. 0.35 gives choice 0 and 0.36 choice 1, 0.75 gives choice 2, 0.76 and 0.95
		// give choice 3, and 1.2 gives choice 4.
		float[] stored = { 0, .35f, .36f, .75f, .76f, .95f, 1.2f };
		int[] band = { 2, 0, 1, 2, 3, 3, 4 };
		for (int i = 0; i < stored.length; i++) {
			db().setVal(DataManager.Setting_FontSize, "" + (stored[i] * CustomResourceManager.SampleWidth));
			assertEquals("stored " + stored[i], band[i], start(Setting.class, null).sizeCombo.CurSel);
		}

		// A colour index past the end shows as 0xff000530, the same as index 3. After
		// LoadSettings(false) reloads the stored values on the open page, a negative index shows
		// as black.
		db().setVal(DataManager.Setting_FontColor, "9");
		TextPage t = start(TextPage.class, new Intent(app(), TextPage.class).putExtra("FirstPagenum", 2));
		assertEquals(0xff000530, t.textDisplayer.P.getColor());
		db().setVal(DataManager.Setting_FontColor, "-4");
		t.textDisplayer.LoadSettings(false);
		assertEquals(Color.BLACK, t.textDisplayer.P.getColor());
	}
}
