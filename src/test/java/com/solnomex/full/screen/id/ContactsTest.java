/*
 * Robolectric tests of the contact list and of the picture editor. Each run seeds four phone rows,
 * two of which share a name, and launches the app. The list, its search filter and the choice
 * dialog are driven on Contacts, and choose opens MainActivity from the intent that Contacts
 * started for a result. Gallery picks come back as a content URI served by GalleryProviderStub,
 * and camera shots come back as a file in a .temp folder. The editor's image matrix is checked
 * after button presses and synthetic touches.
 */
package com.solnomex.full.screen.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	Contacts contacts;

	/**
	 * Kept so that a test can hand the editor's result back to Contacts through the same intent.
	 */
	Intent editorIntent;

	/**
	 * Kept so that a test can recreate the editor or change its configuration.
	 */
	ActivityController<? extends Activity> editorController;

	@Before
	public void launch() throws Exception {
		// Two rows share one name, so the list must show three names, one row per name.
		Host.addContacts("bob Stone", "+15550101", "Alice Wong", "+15550102", "carol Diaz", "+15550103",
				"Alice Wong", "+15550104");
		contacts = Host.launch();
	}

	/**
	 * Reads names through the adapter rather than the child views, so it sees filtered results
	 * even before the list lays out again.
	 */
	List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < contacts.listView.getAdapter().getCount(); i++)
			names.add(((ContactInfo) contacts.listView.getAdapter().getItem(i)).name);
		return names;
	}

	/**
	 * Writes a real PNG of the given size with the JDK's ImageIO; the pixels are all black.
	 */
	static File picture(int width, int height) throws Exception {
		File file = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Picks the contact in the list and the dialog's choice, and opens the editor it starts. */
	MainActivity choose(int position, int choice) throws Exception {
		ListView list = contacts.listView;
		// Clicking the row calls the list's item listener with the child view, the position and
		// the id, and Contacts answers with the image-source dialog.
		list.performItemClick(list.getChildAt(position), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(choice);
		// The editor is started for a result, so it is taken from the result queue and not from
		// the plain list of started activities.
		editorIntent = shadowOf(contacts).getNextStartedActivityForResult().intent;
		editorController = Host.controller(editorIntent).setup();
		return (MainActivity) editorController.get();
	}

	/** The gallery hands back the file as a content URI, as the phone's picker does. */
	static void pick(MainActivity editor, File file) {
		// Registers the gallery provider under the media authority, so the URI inserted below
		// resolves to the file path through the DATA column.
		Robolectric.setupContentProvider(GalleryProviderStub.class, "media");
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
		Uri uri = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the editor's pending ACTION_PICK request with the URI, as the phone's picker
		// would.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static Bitmap shown(MainActivity editor) {
		return ((BitmapDrawable) editor.imageView.getDrawable()).getBitmap();
	}

	@Test
	public void listHasOneRowPerNameSortedIgnoringCase() {
		// The duplicated name collapses into a single row.
		assertEquals(List.of("Alice Wong", "bob Stone", "carol Diaz"), names());
		ImageView thumbnail = (ImageView) contacts.listView.getChildAt(0).findViewById(R.id.thumbnail);
		// With no saved picture, the thumbnail's background is the demo drawable.
		assertEquals(R.drawable.demo, shadowOf(thumbnail.getBackground()).getCreatedFromResId());
	}

	@Test
	public void searchKeepsNamesStartingWithTextIgnoringCase() {
		EditText search = (EditText) contacts.findViewById(R.id.search);
		search.setText("B");
		// Filter results are published on the main looper, so the looper is idled before the
		// adapter is read.
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("bob Stone"), names());
		// The child count checks that the ListView itself laid out one row, not only that the
		// adapter changed.
		assertEquals(1, contacts.listView.getChildCount());
		search.setText("");
		ShadowLooper.idleMainLooper();
		assertEquals(3, contacts.listView.getChildCount());

		// A finger moving on the list as the results arrive makes it read the adapter at once.
		contacts.adapter.getFilter().filter("c", new Filter.FilterListener() {
			public void onFilterComplete(int count) {
				touch(contacts.listView, MotionEvent.ACTION_DOWN, 10, 10);
				touch(contacts.listView, MotionEvent.ACTION_MOVE, 10, 60);
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("carol Diaz"), names());
	}

	@Test
	public void choosingContactOpensEditorWithNameAndTask() throws Exception {
		// Position 1 with a null view selects the second name in sorted order.
		contacts.listView.performItemClick(null, 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select Image", dialog.getListView().getAdapter().getItem(0));
		assertEquals("Capture Image", dialog.getListView().getAdapter().getItem(1));
		shadowOf(dialog).clickOnItem(1);
		Intent editor = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("bob Stone", editor.getStringExtra("name"));
		// task carries the dialog choice: 0 for Select Image and 1 for Capture Image, as choose
		// relies on.
		assertEquals(1, editor.getIntExtra("task", -1));
	}

	@Test
	public void galleryPictureIsShownSampledWhenLargerThanScreen() throws Exception {
		MainActivity editor = choose(0, 0);
		pick(editor, picture(100, 80));
		// The 100-pixel picture fits the screen and keeps its full width.
		assertEquals(100, shown(editor).getWidth());

		editor = choose(0, 0);
		pick(editor, picture(4000, 3000));
		// The 4000-pixel picture comes back 1000 wide, a quarter, as a sample size of 4 gives.
		assertEquals(1000, shown(editor).getWidth());
	}

	@Test
	public void cameraPictureIsShown() throws Exception {
		MainActivity editor = choose(0, 1);
		Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture target lies in a .temp folder; renaming a generated picture to that path
		// plays the camera's part.
		assertTrue(output.getPath().contains("/.temp/"));
		assertTrue(picture(120, 90).renameTo(new File(output.getPath())));
		// The camera returns no data intent, so the editor must read the file it named in
		// EXTRA_OUTPUT.
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
		// The shadow bitmap's description records what it was loaded from, so containing the URI
		// shows that it came from the capture target.
		assertTrue(shadowOf(shown(editor)).getDescription().contains(output.toString()));
	}

	@Test
	public void recreatedEditorKeepsCameraPathAndOpensNothingAgain() throws Exception {
		MainActivity editor = choose(0, 1);
		Intent capture = shadowOf(editor).getNextStartedActivityForResult().intent;
		// Recreating the editor must not launch the camera again and must keep the output path, so
		// that a result arriving afterwards still finds the file.
		editor = (MainActivity) editorController.recreate().get();
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(picture(120, 90).renameTo(new File(output.getPath())));
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(shadowOf(shown(editor)).getDescription().contains(output.toString()));
	}

	@Test
	public void cameraWithoutUsableStorageSaysSoAndCloses() throws Exception {
		// A plain file named .temp stops the folder from being created, so the editor cannot
		// prepare a capture target.
		new File(Environment.getExternalStorageDirectory(), ".temp").createNewFile();
		MainActivity editor = choose(0, 1);
		assertEquals("Please check SD card! Image shot is impossible!", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
	}

	/**
	 * Builds one event from x,y pairs: pointer i gets id i at (xy[2i], xy[2i+1]), so two pairs
	 * make a two-finger event.
	 */
	static void touch(View view, int action, float... xy) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments are meta state, button state, x and y precision, device id, edge
		// flags, source and flags; only the precisions are non-zero.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords,
				0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Returns the nine matrix entries, which Matrix.MSCALE_X, MTRANS_X and MTRANS_Y index into.
	 */
	static float[] values(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void editingMovesZoomsAndRotatesTheImage() throws Exception {
		MainActivity editor = choose(0, 0);
		pick(editor, picture(100, 80));
		ImageView view = editor.imageView;

		editor.findViewById(R.id.zoomin).performClick();
		// Zoom in scales by 1.2 and zoom out by 0.8, and the two compound: 1.2 × 0.8 = 0.96.
		assertEquals(1.2f, values(view)[Matrix.MSCALE_X], 0.01);
		editor.findViewById(R.id.zoomout).performClick();
		assertEquals(1.2f * 0.8f, values(view)[Matrix.MSCALE_X], 0.01);

		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_MOVE, 30, 50);
		touch(view, MotionEvent.ACTION_UP, 30, 50);
		// Dragging one finger from (10,10) to (30,50) moves the image by (20,40).
		assertEquals(20f, values(view)[Matrix.MTRANS_X], 0.01);
		assertEquals(40f, values(view)[Matrix.MTRANS_Y], 0.01);

		touch(view, MotionEvent.ACTION_DOWN, 0, 0);
		// The second finger goes down 100 px from the first, and its pointer index 1 is shifted
		// into the pointer-index bits of the action.
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 100, 0);
		touch(view, MotionEvent.ACTION_MOVE, 0, 0, 150, 0);
		// Spreading the fingers from 100 to 150 px apart scales by 150/100 = 1.5 on top of 0.96,
		// giving 1.44.
		assertEquals(1.2f * 0.8f * 1.5f, values(view)[Matrix.MSCALE_X], 0.01);

		editor.findViewById(R.id.rotate).performClick();
		// The expected matrix starts from identity, so rotating discards the earlier zoom and move
		// and leaves a bare 90° turn about (50,40), the centre of the 100×80 picture.
		Matrix rotated = new Matrix();
		rotated.postRotate(90, 50, 40);
		assertEquals(rotated, view.getImageMatrix());
		editor.findViewById(R.id.rotate).performClick();
		// A second press adds another 90° about the same centre, so the turns accumulate.
		rotated.postRotate(90, 50, 40);
		assertEquals(rotated, view.getImageMatrix());

		editor.findViewById(R.id.zoomin).performClick();
		// Zooming after a rotation post-scales by 1.2 about the origin, not about the centre.
		rotated.postScale(1.2f, 1.2f);
		assertEquals(rotated, view.getImageMatrix());

		Configuration turned = new Configuration(editor.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		editorController.configurationChange(turned);
		// assertSame shows that the editor handles the orientation change without being recreated,
		// and the matrix must survive it.
		assertSame(editor, editorController.get());
		assertEquals(rotated, view.getImageMatrix());
	}

	@Test
	public void savedPictureIsRecordedAndShownInTheList() throws Exception {
		MainActivity editor = choose(1, 0);
		pick(editor, picture(100, 80));
		editor.findViewById(R.id.save).performClick();

		// The editor saves under /sdcard as the contact's name followed by .png.
		File saved = new File("/sdcard/bob Stone.png");
		assertTrue(saved.length() > 0);
		assertEquals("Image Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());

		// Returning RESULT_OK makes Contacts refresh, after which row 1 shows the saved picture as
		// a bitmap.
		shadowOf(contacts).receiveResult(editorIntent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		ImageView thumbnail = (ImageView) contacts.listView.getChildAt(1).findViewById(R.id.thumbnail);
		assertNotNull(((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		// Deleted so that the file does not carry over into other runs that use /sdcard.
		saved.delete();
	}

	@Test
	public void saveThatCannotWriteSaysSoAndKeepsTheEditorOpen() throws Exception {
		MainActivity editor = choose(1, 0);
		pick(editor, picture(100, 80));
		File blocked = new File("/sdcard/bob Stone.png");
		// A directory at the target path makes the write fail; the finally block removes it even
		// if the click throws.
		blocked.mkdir();
		try {
			editor.findViewById(R.id.save).performClick();
		} finally {
			blocked.delete();
		}
		assertEquals("Failed to save", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}
}
