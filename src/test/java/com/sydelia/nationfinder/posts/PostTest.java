/*
 * Robolectric tests that drive the app's post screens against the test server reached through
 * FeedTest's api() helper. They cover creating a text or photo post from the feed, opening one
 * post with its comments from the feed or from a notification, binding comment rows whose authors
 * lack a profile, following a link in post text, and opening a post image full screen. Each test
 * seeds server data with other accounts, signs in, and opens a screen. Started intents are then
 * turned into activities by hand, and results go back with receiveResult, because Robolectric
 * records intents rather than launching them. Asynchronous loads are awaited with waitFor, and
 * frame advances the looper and the scroll animation so scroll positions can be checked.
 */
package com.sydelia.nationfinder.posts;

import static com.sydelia.nationfinder.posts.FeedTest.api;
import static com.sydelia.nationfinder.posts.FeedTest.openFeed;
import static com.sydelia.nationfinder.posts.FeedTest.post;
import static com.sydelia.nationfinder.posts.FeedTest.row;
import static com.sydelia.nationfinder.posts.FeedTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.nationfinder.AppTestBase;
import com.sydelia.nationfinder.R;
import com.sydelia.nationfinder.main.SearchMainActivity;
import com.sydelia.nationfinder.model.item.CommentItem;
import com.sydelia.nationfinder.model.item.PostItem;
import com.sydelia.nationfinder.model.requests.CreateCommentRequest;
import com.sydelia.nationfinder.model.requests.PatchPostRequest;
import com.sydelia.nationfinder.model.requests.ProfileRequest;
import com.sydelia.nationfinder.model.responses.LoginResponse;
import com.sydelia.nationfinder.notifications.NotificationsActivity;
import com.sydelia.nationfinder.posts.create.CreatePostActivity;
import com.sydelia.nationfinder.posts.single.CommentsAdapter;
import com.sydelia.nationfinder.posts.single.PostActivity;
import com.sydelia.nationfinder.profile.ProfileViewActivity;
import com.sydelia.nationfinder.ui.activity.ImageActivity;
import com.sydelia.nationfinder.upload.UploadService;
import com.sydelia.nationfinder.utils.HelperFactory;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** J35-J38: creating a post, a single post with comments, links and images. */
public class PostTest extends AppTestBase {

    @Test
    public void textPostIsCreatedOnTopOfFeedAndEmptyTextRefused() {
        // Another account's existing post is the one the new post must appear above in row 0.
        post(otherAccount("Taras").getId(), "Hello");
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        // Clicking the add area only records an intent; the same intent is reused later to route
        // the create screen's result back to the feed.
        main.findViewById(R.id.add_post_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, open).setup().get();
        EditText text = create.findViewById(R.id.post_edit_text);
        // A text of spaces only; waitFor(() -> true) lets pending work run once, and the screen
        // still being open shows the post was refused.
        text.setText("   ");
        create.findViewById(R.id.postLayout).performClick();
        waitFor(() -> true);
        assertFalse(create.isFinishing());

        text.setText("Hello from Berlin");
        create.findViewById(R.id.postLayout).performClick();
        // After a successful post the screen finishes, and its result intent is handed to the feed
        // by hand, which makes the feed put the new post on top.
        waitFor(create::isFinishing);
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitFor(() -> "Hello from Berlin".equals(text(row(main, 0), R.id.post_title)));
        // A text-only post hides the photo area of its row.
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.post_photo_layout).getVisibility());
        // Reads back the newest post with skip 0 and limit 1 to confirm the server stored the
        // text.
        assertEquals("Hello from Berlin", api().getPosts(me.getId(), "{\"skip\":0, \"limit\":1}").blockingGet().get(0).getText());
    }

    @Test
    public void photoFromGalleryIsCroppedUploadedAndShown() throws Exception {
        post(otherAccount("Taras").getId(), "Hello");
        LoginResponse me = signIn("Olena");
        Application app = RuntimeEnvironment.getApplication();
        // The gallery path needs both storage permissions granted first.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File picture = new File(app.getCacheDir(), "gallery.png");
        // A real 64x48 PNG in the cache directory, so the Uri returned from the gallery points at
        // a decodable image.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        SearchMainActivity main = openFeed();
        main.findViewById(R.id.add_post_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        CreatePostActivity create = Robolectric.buildActivity(CreatePostActivity.class, open).setup().get();

        create.findViewById(R.id.add_photo_layout).performClick();
        MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = source.getRecyclerView();
        // The dialog's list is never laid out in a test, so it is measured 480 wide and at most
        // 800 tall and laid out; only then does item 0 have a view holder to click.
        items.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        items.layout(0, 0, 480, 800);
        // Item 0 of the source dialog is the gallery, as the ACTION_PICK check below confirms.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent gallery = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked file goes back as the gallery's result data, after which the attached image
        // area becomes visible.
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.VISIBLE, create.findViewById(R.id.attached_image_layout).getVisibility());

        create.findViewById(R.id.crop_button).performClick();
        Intent cropIntent = shadowOf(create).getNextStartedActivity();
        // The crop screen is built from the intent the crop button started; the second child of
        // its root layout is clicked, and whatever result it set is passed back to the create
        // screen.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        ViewGroup cropLayout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        cropLayout.getChildAt(1).performClick();
        shadowOf(create).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        ((EditText) create.findViewById(R.id.post_edit_text)).setText("With a photo");
        create.findViewById(R.id.postLayout).performClick();
        waitFor(create::isFinishing);
        // Posting with an image starts UploadService rather than uploading in place; the service
        // is created and started by hand with start id 1.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        // The new post's id comes from the create screen's result extra; the image only shows on
        // the server after the upload, at an address under the server's /rest/uploads/.
        String id = shadowOf(create).getResultIntent().getStringExtra(CreatePostActivity.CREATED_ID);
        waitFor(() -> FeedTest.serverPost(id, me.getId()).getImage() != null);
        assertTrue(FeedTest.serverPost(id, me.getId()).getImage()[0].startsWith(SERVER.url() + "/rest/uploads/"));

        // The result reaches the feed only after the upload, so the top row shows both the new
        // text and a visible photo area.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitFor(() -> "With a photo".equals(text(row(main, 0), R.id.post_title)));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.post_photo_layout).getVisibility());
    }

    @Test
    public void postFromFeedShowsCommentsScrolledAndStoresNewComment() {
        LoginResponse author = otherAccount("Taras");
        String id = post(author.getId(), "Talk about it");
        // Eight comments from the author; the post screen must load all 8 and, because it was
        // opened through the comments button, scroll down toward them.
        for (int i = 1; i <= 8; i++) api().createComment(id, author.getId(), new CreateCommentRequest("comment " + i)).blockingGet();
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        row(main, 0).findViewById(R.id.comments_button).performClick();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView comments = post.findViewById(R.id.comments_list);
        // Comments load asynchronously, so the count is polled until it reaches 8.
        waitFor(() -> comments.getAdapter().getItemCount() == 8);
        assertEquals("Talk about it", text(post.getWindow().getDecorView(), R.id.post_title));
        NestedScrollView scroll = post.findViewById(R.id.post_scrollview);
        // Each poll runs one frame (layout plus a scroll step) and stops once the scroll view has
        // moved below the top.
        waitFor(() -> frame(scroll) && scroll.getScrollY() > 0);

        ((EditText) post.findViewById(R.id.editText)).setText("Nice one");
        // Sending adds the comment as a ninth row; on the server it is last, at index 8, owned by
        // the signed-in account.
        post.findViewById(R.id.sendIcon).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == 9);
        List<com.sydelia.nationfinder.model.item.CommentItem> stored = api().getPostComments(id, me.getId()).blockingGet();
        assertEquals("Nice one", stored.get(8).getText());
        assertEquals(me.getAccountItem().getId(), stored.get(8).getAccount().getId());
    }

    @Test
    public void postOpenedFromNotificationLoadsFromServerWithoutScrolling() {
        LoginResponse author = otherAccount("Taras");
        LoginResponse me = signIn("Olena");
        // The post belongs to the signed-in user, so the author's 8 comments on it fill the
        // notifications list that is awaited below.
        String id = post(me.getId(), "Seen in a notification");
        for (int i = 1; i <= 8; i++) api().createComment(id, author.getId(), new CreateCommentRequest("comment " + i)).blockingGet();
        NotificationsActivity notes = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        RecyclerView list = notes.findViewById(R.id.notificationsList);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        // The list is measured and laid out at 480x800 by hand so row 0 has a view holder; the
        // click goes to its smContentView, not the row itself.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        RecyclerView comments = post.findViewById(R.id.comments_list);
        NestedScrollView scroll = post.findViewById(R.id.post_scrollview);
        // Loading from the server is awaited together with a frame, so any scroll that would run
        // has had its chance.
        waitFor(() -> frame(scroll) && comments.getAdapter().getItemCount() == 8);
        assertEquals("Seen in a notification", text(post.getWindow().getDecorView(), R.id.post_title));
        // Opened from a notification, the screen stays at the top, unlike the comments-button path
        // above.
        assertEquals(0, scroll.getScrollY());

        // the post fetched from the server takes a comment and a like like a post from the feed
        ((EditText) post.findViewById(R.id.editText)).setText("Thanks all");
        post.findViewById(R.id.sendIcon).performClick();
        // The header count text is polled until the new comment is counted; frame keeps layout
        // running so row 8 gets bound.
        waitFor(() -> frame(scroll) && "9 comments".equals(text(post.getWindow().getDecorView(), R.id.post_comments_text)));
        // Position 8 is the ninth row, the new comment, shown with the signed-in user's name.
        View added = comments.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("Thanks all", text(added, R.id.comment_text));
        assertEquals("Olena", text(added, R.id.u_name));
        post.findViewById(R.id.like_button).performClick();
        // The like shows as "1 likes" on screen, is stored on the server, and no snackbar appears.
        waitFor(() -> "1 likes".equals(text(post.getWindow().getDecorView(), R.id.post_likes)));
        assertTrue(api().getSinglePost(id, me.getId()).blockingGet().isLiked());
        assertNull(FeedTest.snackbar(post));
        // the feed still comes from the server, with the post's new counts
        SearchMainActivity main = openFeed();
        assertEquals("Seen in a notification", text(row(main, 0), R.id.post_title));
        assertEquals("9 comments", text(row(main, 0), R.id.post_comments_text));
    }

    @Test
    public void authorWithoutProfileOrBirthDateLeavesNoStaleNameOrAge() throws Exception {
        LoginResponse author = otherAccount("Taras");
        String id = post(author.getId(), "Talk about it");
        // An account created without a name gets a profile with only the name Ivan, so it has no
        // birth date.
        LoginResponse ivan = otherAccount(null);
        api().updateProfile(ivan.getId(), new ProfileRequest("Ivan", null, null, null, null, null, null, null)).blockingGet();
        // Comments are created in the order Taras, Ivan, Taras, so index 2 is Taras's second
        // comment.
        for (LoginResponse who : Arrays.asList(author, ivan, author)) api().createComment(id, who.getId(), new CreateCommentRequest("Hi")).blockingGet();
        LoginResponse me = signIn("Olena");
        SearchMainActivity main = openFeed();
        // the phone keeps the post with an author that has no profile
        PostItem kept = FeedTest.serverPost(id, me.getId());
        kept.getAccount().setProfile(null);
        HelperFactory.getHelper().getPostDAO().createOrUpdate(kept);
        row(main, 0).findViewById(R.id.comments_button).performClick();
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView comments = post.findViewById(R.id.comments_list);
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Talk about it", ""), Arrays.asList(text(post.getWindow().getDecorView(), R.id.post_title), text(post.getWindow().getDecorView(), R.id.u_name)));

        // one recycled row bound in turn to Taras's comment, Ivan's (no birth date) and one whose author has no profile
        List<CommentItem> items = api().getPostComments(id, me.getId()).blockingGet();
        items.get(2).getAccount().setProfile(null);
        CommentsAdapter adapter = (CommentsAdapter) comments.getAdapter();
        adapter.setCommentItems(items);
        // One holder is created and rebound to positions 0, 1 and 2 in turn, so each bind must
        // clear the name and age that the previous bind set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(comments, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Taras", text(holder.itemView, R.id.u_name));
        adapter.bindViewHolder(holder, 1);
        // Ivan has a name but no birth date, so the age field is empty rather than left from the
        // earlier bind.
        assertEquals(Arrays.asList("Ivan", ""), Arrays.asList(text(holder.itemView, R.id.u_name), text(holder.itemView, R.id.u_age)));
        adapter.bindViewHolder(holder, 2);
        // Without a profile the name is blank, yet the avatar still opens the author's profile by
        // account id, here Taras's, because comment 2 is his.
        assertEquals("", text(holder.itemView, R.id.u_name));
        holder.itemView.findViewById(R.id.u_avatar).performClick();
        assertEquals(author.getAccountItem().getId(), shadowOf(post).getNextStartedActivity().getStringExtra(ProfileViewActivity.ACCOUNT_ID_EXTRA));
    }

    /** Lets the clock run a frame: layout passes, what waits for them, and the scroll animation step of a draw. */
    private static boolean frame(NestedScrollView scroll) {
        // Runs every main-looper task due within the next 50 ms, which covers layout passes and
        // work posted after them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Advances a running smooth scroll, which otherwise only moves when the view is drawn.
        scroll.computeScroll();
        // Always true, so it can be chained with && inside a waitFor condition to run one frame on
        // every poll.
        return true;
    }

    @Test
    public void linkInPostTextOpensWebView() {
        post(otherAccount("Taras").getId(), "Read example.org/news today");
        signIn("Olena");
        SearchMainActivity main = openFeed();
        TextView title = row(main, 0).findViewById(R.id.post_title);
        Spanned text = (Spanned) title.getText();
        // The ClickableSpan covering the first character of example.org is invoked directly with
        // the title view, as a tap on the link would do.
        int start = text.toString().indexOf("example.org");
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(title);
        Intent web = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web screen loads the scheme-completed address in its WebView.
        assertEquals("http://example.org/news", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void postImageOpensFullScreen() {
        LoginResponse author = otherAccount("Taras");
        String id = post(author.getId(), "Photo post");
        String url = SERVER.url() + "/rest/uploads/photo.png";
        // Attaches an uploads address to the post as its only image.
        api().addPhotoToPost(id, new PatchPostRequest(new String[]{url}), author.getId()).blockingGet();
        signIn("Olena");
        SearchMainActivity main = openFeed();
        row(main, 0).findViewById(R.id.post_image).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The full-screen intent carries the image address under the extra "imageName".
        assertEquals(url, open.getStringExtra("imageName"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, open).setup().get();
        // Once the image view has a drawable, the loading view must be INVISIBLE.
        waitFor(() -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
        assertEquals(View.INVISIBLE, image.findViewById(R.id.loading_view).getVisibility());
    }
}
