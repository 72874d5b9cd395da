/*
 * Drives the family screens end to end under Robolectric: posting to the growth feed, praising,
 * face comments and replies, opening a post from a push, deleting, album uploads and the
 * full-screen pager, sharing, red-flower goals, publish checks, row recycling and feed paging.
 * Each test signs in, clicks views, and turns the Intent a screen started into the next screen
 * with open. It then waits with waitFor on the UI or on the shared `server` object's tables and
 * recorded requests. MediaLibrary and cameraPicture put one picture into the media provider, so
 * the picker screens have a folder and an image to list. Shared static state includes `server`,
 * ShadowToast, PublishedActivity.selectedPaths and a private static field of Tencent, which one
 * test clears before use.
 */
package com.dorvivex.safehero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.dorvivex.safehero.AppTestBase;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.view.PickerView;
import com.seltador.etshx2.R;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.loopj.android.http.JsonHttpResponseHandler;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Red flowers, growth feed, publishing, growth album, sharing. */
public class FamilyTest extends AppTestBase {

	/** The content of the popup window the app showed last. */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the screen's views exist
		// and can be clicked on return; the intent carries whatever extras the previous screen put
		// in.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The images table of the device's media library (MediaStore), which AlbumHelper reads. */
	public static class MediaLibrary extends ContentProvider {
		/**
		 * Rows are kept in insertion order, and each row's _ID is its list index plus one.
		 */
		private final List<ContentValues> images = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The id is assigned before the add, so an empty provider gives the first row _ID 1
			// and the returned URI ends in 1, because size() is 1 after the add.
			values.put(Media._ID, images.size() + 1);
			images.add(values);
			return ContentUris.withAppendedId(uri, images.size());
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			// Only the external images URI yields rows; any other URI gets an empty cursor with
			// the requested columns. Selection, arguments and sort order are ignored, so every
			// stored image comes back in insertion order.
			for (ContentValues image : Media.EXTERNAL_CONTENT_URI.equals(uri) ? images : new ArrayList<ContentValues>()) {
				Object[] row = new Object[columns.length];
				for (int i = 0; i < columns.length; i++) {
					// A column the row never set comes back as null.
					row[i] = image.get(columns[i]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture taken with the device's camera: its file and its row in the media library. */
	private static File cameraPicture(String name) throws IOException {
		// The name becomes the last path segment, which the posting test later matches with
		// endsWith.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// A few fixed bytes, so the file exists and is not empty; its contents are never checked.
		Files.write(file.toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 });
		// A new, empty MediaLibrary is registered under the MediaStore authority on each call, so
		// the insert below and later image queries reach it.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaLibrary());
		ContentValues row = new ContentValues();
		row.put(Media.DATA, file.getPath());
		// The bucket id and display name group the picture into one folder, whose name the folder
		// screen shows.
		row.put(Media.BUCKET_ID, "1");
		row.put(Media.BUCKET_DISPLAY_NAME, "Camera");
		// Going through the resolver gives the row _ID 1 in the freshly registered provider.
		RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
		return file;
	}

	@Test
	public void aPostWithTextAndAPicturePickedFromTheAlbumAppearsInTheFeed() throws IOException {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		cameraPicture("IMG_0001.jpg");
		GrowthInteractionSuperActivity feed = open(GrowthInteractionSuperActivity.class, new Intent());
		// The photo button starts the publish screen; waitForStarted returns that Intent, and open
		// rebuilds it as a live activity.
		feed.findViewById(R.id.image_photo).performClick();
		PublishedActivity publish = open(PublishedActivity.class, waitForStarted(feed));
		((GridView) publish.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		// Clicking position 0 of the empty picture grid starts the folder screen.
		ScanPicActivity folders = open(ScanPicActivity.class, waitForStarted(publish));
		GridView buckets = folders.findViewById(R.id.gridview);
		assertEquals("Camera", text(buckets.getAdapter().getView(0, null, buckets), R.id.name));
		buckets.performItemClick(null, 0, 0);
		// The only folder leads to the image grid, whose first cell is the picture inserted by
		// cameraPicture.
		ImageGridActivity pictures = open(ImageGridActivity.class, waitForStarted(folders));
		((GridView) pictures.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		pictures.findViewById(R.id.bt).performClick();
		// Confirming starts publishing again, and the test opens a new PublishedActivity from that
		// Intent instead of returning to the first one.
		publish = open(PublishedActivity.class, waitForStarted(pictures));
		((EditText) publish.findViewById(R.id.edit_content)).setText("第一次骑自行车");
		publish.findViewById(R.id.activity_selectimg_send).performClick();

		// The list checked is the one on the feed opened at the start, which has received no
		// result from the test.
		ListView rows = feed.findViewById(R.id.list);
		waitFor("the post in the feed", () -> rows.getAdapter().getCount() > 0
				&& rowText(rows, 0, R.id.text_content).equals("第一次骑自行车"));
		List<Map<String, Object>> posts = server.table("interactions");
		// The newest interactions row is this post; its image URL ending in the file name shows
		// that the picked file was sent.
		assertTrue(posts.get(posts.size() - 1).get("imageurls").toString().endsWith("IMG_0001.jpg"));
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.grid_pic).getVisibility());
	}

	/** Posts a text from the feed's publish screen and returns the feed's list once the post is its first row. */
	private static ListView postFromTheFeed(GrowthInteractionSuperActivity feed, String text) {
		feed.findViewById(R.id.image_photo).performClick();
		PublishedActivity publish = open(PublishedActivity.class, waitForStarted(feed));
		((EditText) publish.findViewById(R.id.edit_content)).setText(text);
		publish.findViewById(R.id.activity_selectimg_send).performClick();
		// Delivers RESULT_OK for the feed's pending request, as finishing the publish screen
		// would, so the feed's result handling runs before the wait.
		shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ListView rows = feed.findViewById(R.id.list);
		// The newest post is expected as row 0.
		waitFor("the post in the feed", () -> rows.getAdapter().getCount() > 0
				&& rowText(rows, 0, R.id.text_content).equals(text));
		return rows;
	}

	@Test
	public void ownPostIsPraisedCommentedWithAFaceRepliedOpenedFromAPushAndDeleted() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		GrowthInteractionSuperActivity feed = open(GrowthInteractionSuperActivity.class, new Intent());
		ListView rows = postFromTheFeed(feed, "今天学会了游泳");
		List<Map<String, Object>> posts = server.table("interactions");
		// The new post's id ties the praise, the push extras and the deletion check to this one
		// post.
		String id = posts.get(posts.size() - 1).get("interactionid").toString();

		// getView with a null convertView builds a fresh row bound to row 0, whose like count is
		// clicked directly.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.text_like_num).performClick();
		// Both the shown count and a stored praise for this id must appear, so neither a UI-only
		// nor a server-only update passes.
		waitFor("the praise", () -> rowText(rows, 0, R.id.text_like_num).equals("1")
				&& server.table("praises").stream().anyMatch(p -> id.equals(p.get("interactionid"))));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.linear_all).performClick();
		GrowthInteractionDetailActivity detail = open(GrowthInteractionDetailActivity.class, waitForStarted(feed));
		waitFor("the post's details", () -> text(detail.findViewById(android.R.id.content), R.id.text_content).equals("今天学会了游泳"));
		detail.findViewById(R.id.text_pl_num).performClick();
		// The face pager's pages appear only after the switch, hence the wait for children.
		detail.findViewById(R.id.face_switch_btn).performClick();
		ViewPager faces = detail.findViewById(R.id.face_pager);
		waitFor("the faces", () -> faces.getChildCount() > 0);
		((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
		((EditText) detail.findViewById(R.id.input)).append("真棒");
		detail.findViewById(R.id.send).performClick();
		ViewGroup comments = detail.findViewById(R.id.linear_comment);
		waitFor("the comment", () -> comments.getChildCount() == 1);
		// The first face inserts its code ahead of the typed text, giving one comment row.
		assertEquals("/s001真棒", text(comments.getChildAt(0), R.id.text_content));

		// Tapping the top of the comment makes the next send a reply, which nests under that
		// comment while the comment count stays 1.
		comments.getChildAt(0).findViewById(R.id.rela_top).performClick();
		((EditText) detail.findViewById(R.id.input)).setText("谢谢");
		detail.findViewById(R.id.send).performClick();
		waitFor("the reply", () -> comments.getChildCount() == 1
				&& ((ViewGroup) comments.getChildAt(0).findViewById(R.id.linear_comment_inside)).getChildCount() == 1);
		// The reply's name line joins replier and comment author with @; both are the demo user
		// here.
		assertEquals("小宝爸爸@小宝爸爸", text(comments.getChildAt(0).findViewById(R.id.linear_comment_inside), R.id.text_name));

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED) // the user taps
				.addCategory("com.seltador.etshx2") // the notification of a comment push (type 11)
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"11\",\"interactionid\":\"" + id + "\"}"));
		// A one-element array lets the lambda keep the Intent it took, since each
		// getNextStartedActivity call removes the one it returns.
		Intent[] next = new Intent[1];
		waitFor("the pushed post", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		ReceiverOfGrowthInteractionDetailActivity pushed = open(ReceiverOfGrowthInteractionDetailActivity.class, next[0]);
		ViewGroup pushedComments = pushed.findViewById(R.id.linear_comment);
		waitFor("the pushed post's comments", () -> pushedComments.getChildCount() == 1);
		// The pushed screen shows the single praise given earlier.
		assertEquals("赞   1", text(pushed.findViewById(android.R.id.content), R.id.text_likes_num));

		detail.findViewById(R.id.image_more).performClick();
		((ViewGroup) popup().findViewById(R.id.tracks)).getChildAt(1).performClick();
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the post deleted", detail::isFinishing);
		assertTrue(server.table("interactions").stream().noneMatch(p -> id.equals(p.get("interactionid"))));
		// Passes when the feed is empty or its first row is some other post.
		waitFor("the feed without the post", () -> rows.getAdapter().getCount() == 0
				|| !rowText(rows, 0, R.id.text_content).equals("今天学会了游泳"));
	}

	/** Text with two face codes and the cursor after the first; the face panel's delete key; what is left. */
	private static String deleteTheFirstFace(Activity screen) {
		// "/s001好/s002" has 10 characters and selection 5 sits right after "/s001", so the
		// expected result "好/s002" shows that the whole 5-character code before the cursor is
		// removed at once.
		EditText input = screen.findViewById(R.id.input);
		input.setText("/s001好/s002");
		input.setSelection(5);
		screen.findViewById(R.id.face_switch_btn).performClick();
		ViewPager faces = screen.findViewById(R.id.face_pager);
		waitFor("the faces", () -> faces.getChildCount() > 0);
		((GridView) faces.getChildAt(0)).performItemClick(null, SafeHeroApplication.NUM, 0);
		return input.getText().toString();
	}

	@Test
	public void aCommentIsSentOnceAFailedOneSaysSoAndDeleteTakesTheFaceBeforeTheCursor() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		GrowthInteractionSuperActivity feed = open(GrowthInteractionSuperActivity.class, new Intent());
		ListView rows = postFromTheFeed(feed, "第一次去海边");
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.linear_all).performClick();
		GrowthInteractionDetailActivity detail = open(GrowthInteractionDetailActivity.class, waitForStarted(feed));
		waitFor("the post's details", () -> text(detail.findViewById(android.R.id.content), R.id.text_content).equals("第一次去海边"));
		detail.findViewById(R.id.text_pl_num).performClick();
		assertEquals("好/s002", deleteTheFirstFace(detail));

		View send = detail.findViewById(R.id.send);
		// Only the next saveComment request fails, with status 500.
		server.failNext("CommentAction_saveComment.action", 500);
		send.performClick();
		// Checked right after the click, before any response: sending is disabled while the
		// request is out, so a second tap cannot send twice.
		assertFalse("no second send while the first is out", send.isClickable());
		// After the failure the toast shows, the progress bar is hidden and send works again.
		waitFor("the failure shown", () -> "发送失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.progressBar1).getVisibility());
		assertTrue(send.isClickable());

		List<Map<String, Object>> posts = server.table("interactions");
		// The push-variant detail screen is opened with just the interactionid extra, to check the
		// same delete-key rule there.
		ReceiverOfGrowthInteractionDetailActivity pushed = open(ReceiverOfGrowthInteractionDetailActivity.class,
				new Intent().putExtra("interactionid", posts.get(posts.size() - 1).get("interactionid").toString()));
		assertEquals("好/s002", deleteTheFirstFace(pushed));
	}

	/** The album's newest day: its list of uploads. */
	private static ListView todaysPhotos(ListView days) {
		// Row 0 of the day list is built fresh, and its nested list holds that day's uploads.
		return days.getAdapter().getView(0, null, days).findViewById(R.id.photo_mylistview);
	}

	@Test
	public void photoUploadedToTheAlbumIsShownFullScreenAndDeleted() throws IOException {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		GrowthAlbumActivity album = open(GrowthAlbumActivity.class, new Intent());
		album.findViewById(R.id.image_photo).performClick();
		PublishedActivity upload = open(PublishedActivity.class, waitForStarted(album));
		// Adding the path to the static selectedPaths skips the picker screens; the list is
		// static, so the upload screen already opened sees it.
		PublishedActivity.selectedPaths.add(cameraPicture("IMG_0002.jpg").getPath()); // as the picture picker leaves it
		((EditText) upload.findViewById(R.id.edit_content)).setText("运动会");
		upload.findViewById(R.id.activity_selectimg_send).performClick();
		ListView days = album.findViewById(R.id.photo_listView);
		// The day list has no adapter until the first load, hence the null check.
		waitFor("the photo in the album", () -> days.getAdapter() != null && days.getAdapter().getCount() > 0
				&& rowText(todaysPhotos(days), 0, R.id.photo_des).equals("运动会"));
		List<Map<String, Object>> photos = server.table("photos");
		Map<String, Object> photo = photos.get(photos.size() - 1);

		todaysPhotos(days).performItemClick(null, 0, 0);
		Intent show = waitForStarted(album);
		// The full-screen Intent carries the server base URL joined with the stored relative path.
		assertEquals(server.baseUrl() + photo.get("photourls"), show.getStringArrayListExtra("pic_url").get(0));
		ImagePagerActivity pager = open(ImagePagerActivity.class, show);
		assertEquals("1/1", text(pager.findViewById(android.R.id.content), R.id.pic_num));
		pager.findViewById(R.id.image_dele).performClick();
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the photo deleted", pager::isFinishing);
		assertTrue(server.table("photos").stream().noneMatch(p -> photo.get("photoid").equals(p.get("photoid"))));
		// Passes when the day list is hidden or its first upload is no longer this one.
		waitFor("the album without it", () -> days.getVisibility() == View.GONE
				|| !rowText(todaysPhotos(days), 0, R.id.photo_des).equals("运动会"));
	}

	@Test
	public void thePicturePagerKeepsItsPageWhenTheScreenIsRecreated() {
		ArrayList<String> pictures = new ArrayList<>(List.of(server.baseUrl() + "a.jpg", server.baseUrl() + "b.jpg"));
		ActivityController<ImagePagerActivity> screen = Robolectric.buildActivity(
				ImagePagerActivity.class, new Intent().putStringArrayListExtra("pic_url", pictures).putExtra("photoid", "")).setup();
		((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(1);
		// recreate destroys the screen and builds a new one from its saved state; get() then
		// returns the new instance.
		screen.recreate();
		assertEquals(1, ((ViewPager) screen.get().findViewById(R.id.pager)).getCurrentItem());
		// The counter shows the page index plus one over the count: index 1 of 2 gives "2/2".
		assertEquals("2/2", text(screen.get().findViewById(android.R.id.content), R.id.pic_num));
	}

	/** The share item of the first post's menu, then a platform of the share popup. */
	private static void shareOwnFirstPost(ListView rows, int platform) {
		// Uses the row currently laid out on screen rather than a getView copy; child 0 of the
		// popup's list is the share entry.
		rows.getChildAt(0).findViewById(R.id.img_other).performClick();
		((ViewGroup) popup().findViewById(R.id.tracks)).getChildAt(0).performClick();
		// The platform popup replaces the menu popup, so the test waits until popup() contains the
		// platform button.
		waitFor("the share popup", () -> popup().findViewById(platform) != null);
		popup().findViewById(platform).performClick();
	}

	@Test
	public void sharingAPostHandsTitleTextAndLinkToQqWeiboAndWeChat() throws Exception {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		GrowthInteractionSuperActivity feed = open(GrowthInteractionSuperActivity.class, new Intent());
		ListView rows = postFromTheFeed(feed, "周末去爬山");
		// A private static field read by reflection and cleared first, so a bundle left by an
		// earlier test cannot satisfy the checks.
		Field qqShare = Tencent.class.getDeclaredField("lastShareParams"); // kept by the QQ SDK stand-in
		qqShare.setAccessible(true);
		qqShare.set(null, null);

		shareOwnFirstPost(rows, R.id.btn_qq);
		waitFor("the QQ share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		// The bundle stored by the QQ share call holds title, summary and target URL, each checked
		// against the app's string resources.
		Bundle shared = (Bundle) qqShare.get(null);
		assertEquals(feed.getString(R.string.share_title), shared.getString(QQShare.SHARE_TO_QQ_TITLE));
		assertEquals(feed.getString(R.string.share_text), shared.getString(QQShare.SHARE_TO_QQ_SUMMARY));
		assertEquals(feed.getString(R.string.share_apk_url), shared.getString(QQShare.SHARE_TO_QQ_TARGET_URL));

		// Clearing toasts stops the Weibo wait from matching the QQ success toast.
		ShadowToast.reset();
		shareOwnFirstPost(rows, R.id.btn_sina);
		waitFor("the Weibo share", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		shareOwnFirstPost(rows, R.id.btn_wx);
		// The not-installed toast is checked at once, without waiting.
		assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void redFlowerGoalIsSetCountedFinishedAndListedInTheHistory() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		RedFlowerActivity flowers = open(RedFlowerActivity.class, new Intent());
		// The centre label shows the "set a goal" string while the user has no goal.
		waitFor("no goal yet", () -> text(flowers.getWindow().getDecorView(), R.id.flower_set)
				.equals(flowers.getString(R.string.flower_set_mb)));

		flowers.findViewById(R.id.rela_circle).performClick();
		((SeekBar) popup().findViewById(R.id.seekBar1)).setProgress(3);
		((EditText) popup().findViewById(R.id.edit_content)).setText("去动物园");
		popup().findViewById(R.id.activity_pop_sure).performClick();
		// The goal takes a second confirmation, in a button of the next popup.
		popup().findViewById(R.id.btn_ok).performClick();
		waitFor("the goal in progress", () -> flowers.findViewById(R.id.flower_add).getVisibility() == View.VISIBLE);
		assertEquals("去动物园", text(flowers.getWindow().getDecorView(), R.id.red_jl));

		flowers.findViewById(R.id.flower_add).performClick();
		((PickerView) popup().findViewById(R.id.pickerView)).setSelected(2);
		((EditText) popup().findViewById(R.id.edit_content)).setText("自己整理书包");
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the goal reached", () -> text(flowers.getWindow().getDecorView(), R.id.flower_set)
				.equals(flowers.getString(R.string.flower_get_jl)));
		assertEquals("3", text(flowers.getWindow().getDecorView(), R.id.red_flower_num));

		// Counting earlier claim requests first means the wait only passes on a new one.
		int claims = server.recorded("RedflowerAction_updateRedflowerState.action").size();
		flowers.findViewById(R.id.rela_circle).performClick();
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the reward claimed", () -> server.recorded("RedflowerAction_updateRedflowerState.action").size() > claims);
		Map<String, Object> goal = server.table("redflowers").get(server.table("redflowers").size() - 1);
		// State is stored as the string "1" and the count as the integer 3.
		assertEquals("1", goal.get("state"));
		assertEquals(3, goal.get("currentcount"));

		flowers.findViewById(R.id.image_more).performClick();
		RedFlowerHistoryActivity history = open(RedFlowerHistoryActivity.class, waitForStarted(flowers));
		ListView goals = history.findViewById(R.id.listView);
		waitFor("the history", () -> goals.getAdapter() != null && goals.getAdapter().getCount() > 0);
		// A history row shows a prefix followed by the wish text.
		assertEquals("奖励去动物园", rowText(goals, 0, R.id.flower_content_his));
		goals.performItemClick(null, 0, 0);
		RedFlowerHistoryDetailActivity detail = open(RedFlowerHistoryDetailActivity.class, waitForStarted(history));
		ListView records = detail.findViewById(R.id.listView);
		waitFor("the goal's records", () -> records.getAdapter() != null);
		assertEquals("自己整理书包", rowText(records, 0, R.id.flower_reason));
		assertTrue(rowText(records, 0, R.id.flower_content).contains("奖励了3朵红花"));
	}

	/** Picks 1 to 5 flowers (index 0 to 4) in the reward popup of the + or - button and confirms. */
	private static String reward(RedFlowerActivity flowers, int button, int index) {
		// Recording the request count first makes the wait below pass only once this click has
		// sent its own request.
		int sent = server.recorded("RedflowerAction_addRedflowerCount.action").size();
		flowers.findViewById(button).performClick();
		((PickerView) popup().findViewById(R.id.pickerView)).setSelected(index);
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the count sent", () -> server.recorded("RedflowerAction_addRedflowerCount.action").size() > sent);
		List<Map<String, String>> counts = server.recorded("RedflowerAction_addRedflowerCount.action");
		// Returns the count parameter of the newest add-count request, which for the minus button
		// is negative.
		return counts.get(counts.size() - 1).get("count");
	}

	@Test
	public void aFlowerGoalNeedsAWishAndCountsStayBetweenZeroAndTheGoal() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		RedFlowerActivity flowers = open(RedFlowerActivity.class, new Intent());
		waitFor("no goal yet", () -> text(flowers.getWindow().getDecorView(), R.id.flower_set)
				.equals(flowers.getString(R.string.flower_set_mb)));
		// The first goal save fails with 500, so the goal must be set again.
		server.failNext("RedflowerAction_save.action", 500);
		flowers.findViewById(R.id.rela_circle).performClick();
		((EditText) popup().findViewById(R.id.edit_content)).setText("看电影");
		popup().findViewById(R.id.activity_pop_sure).performClick();
		popup().findViewById(R.id.btn_ok).performClick();
		dialogClosed();

		flowers.findViewById(R.id.rela_circle).performClick();
		((SeekBar) popup().findViewById(R.id.seekBar1)).setProgress(2);
		// With the wish left empty, confirming only shows a toast and the popup stays.
		popup().findViewById(R.id.activity_pop_sure).performClick();
		assertEquals("还没填写宝贝愿望呢", ShadowToast.getTextOfLatestToast());
		((EditText) popup().findViewById(R.id.edit_content)).setText("看电影");
		popup().findViewById(R.id.activity_pop_sure).performClick();
		popup().findViewById(R.id.btn_ok).performClick();
		waitFor("the goal in progress", () -> flowers.findViewById(R.id.flower_add).getVisibility() == View.VISIBLE);

		flowers.findViewById(R.id.flower_sub).performClick();
		// At a count of 0 the minus button opens no popup.
		assertFalse("nothing to take away at 0", latestPopup().isShowing());
		assertEquals("1", reward(flowers, R.id.flower_add, 0));
		// The next count request fails while still answering 200; it is recorded with count 1 and
		// the app shows the server-error toast.
		server.failNext("RedflowerAction_addRedflowerCount.action", 200);
		assertEquals("1", reward(flowers, R.id.flower_add, 0));
		waitFor("the refusal", () -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()));
		// Asking to remove 5 sends only -1: the server still holds 1, so 1 − 5 is limited to the 1
		// there is, leaving 0.
		assertEquals("-1", reward(flowers, R.id.flower_sub, 4)); // the server still counts 1
		waitFor("no flowers left", () -> text(flowers.getWindow().getDecorView(), R.id.red_flower_num).equals("0"));
		// Asking to add 5 sends only 2, because the goal is 2 and the count is 0.
		assertEquals("2", reward(flowers, R.id.flower_add, 4));
		waitFor("the goal reached", () -> text(flowers.getWindow().getDecorView(), R.id.flower_set)
				.equals(flowers.getString(R.string.flower_get_jl)));
		int claims = server.recorded("RedflowerAction_updateRedflowerState.action").size();
		flowers.findViewById(R.id.rela_circle).performClick();
		popup().findViewById(R.id.activity_pop_sure).performClick();
		waitFor("the reward claimed", () -> server.recorded("RedflowerAction_updateRedflowerState.action").size() > claims);
	}

	@Test
	public void publishingRefusesAnEmptyPostAndAnAlbumUploadWithoutAPhoto() {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// The TAG_FROM extra switches the screen between feed posting and album upload, with
		// different rules for what must be present.
		PublishedActivity post = open(PublishedActivity.class, new Intent().putExtra("TAG_FROM", "TAG_INTERNATION"));
		post.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());
		PublishedActivity upload = open(PublishedActivity.class, new Intent().putExtra("TAG_FROM", "TAG_ALBUM"));
		((EditText) upload.findViewById(R.id.edit_content)).setText("只有文字");
		upload.findViewById(R.id.activity_selectimg_send).performClick();
		assertEquals("请选择照片", ShadowToast.getTextOfLatestToast());
		// Neither refused screen finishes.
		assertFalse(post.isFinishing() || upload.isFinishing());
	}

	@Test
	public void aRecycledFeedRowOfAnAuthorWithoutAHeadPictureShowsTheDefaultHead() throws Exception {
		newAdmin("13700001601", "SHX2FJ1600001", DEMO_PASSWORD);
		String admin = (String) server.user("13700001601").get("userid");
		newAccount("13700001602");
		String member = (String) server.user("13700001602").get("userid");
		// Binding the second account to the admin's watch puts both in the same family feed.
		call("UserAction_bindUserWatch.action", "userid", member, "watchid", (String) server.watch("SHX2FJ1600001").get("watchid"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8×8 all-black PNG, sent base64-encoded, gives the admin a head picture.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		call("UserAction_updateUserIcon.action", "userid", admin, "iconurl", Base64.getEncoder().encodeToString(png.toByteArray()));
		call("interactionAdd.action", "userid", admin, "content", "有头像的人发的");
		// Posted last, the member's post is row 0 and the admin's is row 1.
		call("interactionAdd.action", "userid", member, "content", "没有头像的人发的");
		signIn("13700001601", DEMO_PASSWORD);
		GrowthInteractionSuperActivity feed = open(GrowthInteractionSuperActivity.class, new Intent());
		ListView rows = feed.findViewById(R.id.list);
		waitFor("both posts", () -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(1, null, rows);
		ImageView head = row.findViewById(R.id.img_head);
		// The head of the admin's row must first move off the default drawable, so the image has
		// loaded.
		waitFor("the head picture", () -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.relationship_type_0);
		// Passing that view as convertView for row 0 checks that the adapter reuses it.
		assertEquals(row, rows.getAdapter().getView(0, row, rows));
		// The reused view must show the default head again rather than keep the previous author's
		// picture.
		assertEquals(R.drawable.relationship_type_0, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void theFeedLoadsItsNextPageAtTheBottom() throws Exception {
		signIn(DEMO_PHONE, DEMO_PASSWORD);
		// Waiting after each of the 21 posts keeps their order fixed.
		for (int i = 1; i <= 21; i++) { // other family members' phones post too: here through the app's client
			int sent = server.table("interactions").size();
			new ApiClient().interactionAdd(new ArrayList<File>(), SafeHeroApplication.user.getUserid(), "第" + i + "条",
					new JsonHttpResponseHandler());
			waitFor("post " + i, () -> server.table("interactions").size() > sent);
		}
		GrowthInteractionSuperActivity feed = open(GrowthInteractionSuperActivity.class, new Intent());
		ListView rows = feed.findViewById(R.id.list);
		// The first page holds 20 rows, newest first.
		waitFor("the first page", () -> rows.getAdapter().getCount() == 20 && rowText(rows, 0, R.id.text_content).equals("第21条"));
		int asked = server.recorded("InteractionAction_findInteractions.action").size();
		// Only the next-page request fails; scrolling to the last row triggers it.
		server.failNext("InteractionAction_findInteractions.action", 500);
		rows.setSelection(19);
		// The last child of the list container's first child is taken as the paging footer, whose
		// progress must be hidden after the failure.
		ViewGroup box = (ViewGroup) ((ViewGroup) feed.findViewById(R.id.action_listView)).getChildAt(0);
		waitFor("the failed next page's progress hidden", () -> server.recorded("InteractionAction_findInteractions.action").size() > asked
				&& box.getChildAt(box.getChildCount() - 1).getVisibility() == View.GONE);
		ListAdapter shown = rows.getAdapter();
		feed.onRefresh(); // the user pulls to refresh
		// A refresh sets a new adapter, so a change of reference marks its end.
		waitFor("the refreshed list", () -> rows.getAdapter() != shown);
		assertEquals(20, rows.getAdapter().getCount());
		rows.setSelection(19);
		waitFor("the second page", () -> rows.getAdapter().getCount() > 20);
		// With 21 posts and 20 per page, the second page holds only the oldest post, at index 20.
		assertEquals("第1条", rowText(rows, 20, R.id.text_content));
	}
}
