/*
 * Checks where the launcher SearchMainActivity sends each kind of user: no account, an account
 * without a profile, and an account with a filled profile. Accounts are made on the shared server
 * by the base class helpers. The last test also prints the landing screen's texts and renders that
 * screen to a PNG. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.sydelia.nationfinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sydelia.nationfinder.instruction.InstructionsActivity;
import com.sydelia.nationfinder.landing.name.NameLandingActivity;
import com.sydelia.nationfinder.login.LandingActivity;
import com.sydelia.nationfinder.posts.feed.FeedFragment;
import com.sydelia.nationfinder.main.SearchMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: the launcher against the server stand-in; prints what the screen shows and saves target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void launcherRoutesUnfilledProfileToNameStep() {
        // Registered and signed in but with no profile filled in, so the launcher starts the name
        // step.
        signIn(null);
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        assertEquals(NameLandingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherShowsFeedOfFilledProfile() {
        // The profile is filled in, so the launcher stays and puts FeedFragment in its container.
        signIn("Olena");
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FeedFragment);
        // the first start of a signed-in account shows the tutorial
        assertEquals(InstructionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherWithNoAccountOpensLanding() throws Exception {
        // No sign-in in this test, so the launcher starts LandingActivity.
        SearchMainActivity main = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records the started intent; it is replayed here to build the landing
        // screen.
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class, next).setup();
        // The condition holds at once, so waitFor only idles the main looper and flushes posted
        // work.
        waitFor(() -> true);
        System.out.println("Server stand-in: " + SERVER.url());
        System.out.println("Screen " + LandingActivity.class.getSimpleName() + " shows: " + shownTexts(landing.get()));
        View decor = landing.get().getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, and draw fills it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // mkdirs leaves an existing directory alone; the PNG goes to target/start.png relative to
        // the working directory.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
