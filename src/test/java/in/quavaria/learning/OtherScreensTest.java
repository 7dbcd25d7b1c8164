/*
 * Starts individual screens and two fragments under Robolectric, then checks what each one shows
 * and where its buttons lead. Each test builds an intent carrying the extras the screen reads and
 * starts it through the Support helpers. It then asserts on text, drawables or the next started
 * intent. The slider and plans tests depend on images and data served by the test server, so they
 * wait on a condition before asserting. The video-tab test first writes a local profile row, so
 * that the dashboard is expected to show its upload-restricted message.
 */
package in.quavaria.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 32: the other startable screens (SlidingActivity, RatingActivity, ProfileActivity, Web_pdf) and the
 *  Subscription and RestrictUpload fragments. */
public class OtherScreensTest extends Support {

    /**
     * Reads the text of a TextView found by id under root. The cast fails with ClassCastException
     * if the id names another kind of view, and the call fails with NullPointerException if no
     * view has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void sliderScreenShowsTitleDescriptionAndImage() {
        // As the home tab's slider opens it.
        SlidingActivity slide = start(SlidingActivity.class, intent(SlidingActivity.class)
                .putExtra("title", "Welcome to the learning app")
                .putExtra("description", "Watch lessons in your own language.")
                .putExtra("url", "https://lessons.example/media/sliders/slider1.png"));
        assertEquals("Welcome to the learning app", text(slide.getWindow().getDecorView(), R.id.slidingtitle));
        assertEquals("Watch lessons in your own language.", text(slide.getWindow().getDecorView(), R.id.slidingdescription));
        ImageView image = slide.findViewById(R.id.img);
        // The image loads asynchronously, so the drawable is read only after it has become a
        // BitmapDrawable. The width check then tells the served 32-pixel picture apart from any
        // other bitmap.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());   // sliders/slider1.png is 32 x 16
        // The back button is expected to finish the screen rather than start another one.
        slide.findViewById(R.id.back).performClick();
        assertTrue(slide.isFinishing());
    }

    /**
     * Returns the drawable resource id that the star's background was created from, read through
     * the Robolectric shadow. Filled and empty stars are both plain drawables, so this id is how
     * the test tells them apart.
     */
    private static int star(RatingActivity rating, int id) {
        return shadowOf(((Button) rating.findViewById(id)).getBackground()).getCreatedFromResId();
    }

    @Test
    public void ratingFillsStarsUpToTheTappedOne() {
        RatingActivity rating = start(RatingActivity.class, intent(RatingActivity.class));
        rating.findViewById(R.id.sbtn4).performClick();
        assertEquals(R.drawable.ic_star1_black_24dp, star(rating, R.id.sbtn4));
        // Tapping star 4 and then star 2 shows that the fill is recomputed from the tapped index
        // each time. After the second tap, stars 1 and 2 are filled and stars 3 to 5, including
        // the earlier 4, are back to the border drawable.
        rating.findViewById(R.id.sbtn2).performClick();
        assertEquals(R.drawable.ic_star1_black_24dp, star(rating, R.id.sbtn1));
        assertEquals(R.drawable.ic_star1_black_24dp, star(rating, R.id.sbtn2));
        assertEquals(R.drawable.ic_star_border_black_24dp, star(rating, R.id.sbtn3));
        assertEquals(R.drawable.ic_star_border_black_24dp, star(rating, R.id.sbtn4));
        assertEquals(R.drawable.ic_star_border_black_24dp, star(rating, R.id.sbtn5));
        rating.findViewById(R.id.nothanks).performClick();
        assertTrue(rating.isFinishing());
    }

    /** Its account comes from Google sign-in's silent sign-in, which never answers without Google Play services:
     *  the screen opens and waits with its empty card. */
    @Test
    public void profileScreenOpensWithItsLogoutButton() {
        ProfileActivity profile = start(ProfileActivity.class, intent(ProfileActivity.class));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.logoutBtn).getVisibility());
        assertEquals("", text(profile.getWindow().getDecorView(), R.id.email));
        // Opening the profile screen is expected to start no other activity.
        assertNull(nextStarted());
    }

    @Test
    public void pdfReaderShowsBookAndGoesBackToItsTopics() {
        // The data extra is a record joined with '#'. The back button is expected to split it into
        // subject id, subject name, class id and state id in that order: 2#Science#6#1 gives 2,
        // Science, 6 and 1.
        Web_pdf reader = start(Web_pdf.class, intent(Web_pdf.class)
                .putExtra("data", "2#Science#6#1").putExtra("link", "books/science6.pdf").putExtra("bookname", "Science Textbook 6"));
        assertEquals("Science Textbook 6", text(reader.getWindow().getDecorView(), R.id.bookname));
        WebView web = reader.findViewById(R.id.web_id);
        // The link extra is appended to the library's media base and wrapped in an embedded
        // document-viewer URL, which the WebView loads.
        assertEquals("http://docs.google.com/gview?embedded=true&url=https://library.school-portal.example/media/books/science6.pdf",
                shadowOf(web).getLastLoadedUrl());
        reader.findViewById(R.id.onlineReadback).performClick();
        Intent topics = waitStarted(TopicList.class);
        assertEquals("2", topics.getStringExtra("subject_id"));
        assertEquals("Science", topics.getStringExtra("subject_name"));
        assertEquals("6", topics.getStringExtra("class_id"));
        assertEquals("1", topics.getStringExtra("state_id"));
    }

    @Test
    public void plansPagerShowsTheServersPlans() {
        // The fragment needs an AppCompat host, so a bare AppCompatActivity is started and the
        // fragment is added synchronously with commitNow.
        AppCompatActivity host = start(AppCompatActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppCompatActivity.class));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Subscription()).commitNow();
        // The plans come from the subscription_details answer, and the pager gets its adapter only
        // after that answer arrives, so the test waits before counting pages.
        waitForCall("subscription_details");
        ViewPager pager = host.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        // Three plans on the server give three pages, and the first page is the monthly plan
        // priced 99.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(findText(pager, "Monthly"));
        assertNotNull(findText(pager, "Price - 99"));

        // Each tap on the right arrow moves one page, and idling the main looper lets the pager
        // settle. After the first tap the left arrow is shown; after the second, on the last of
        // three pages, the right arrow is hidden.
        host.findViewById(R.id.rightarrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(findText(pager, "10 Discount "));
        assertEquals(View.VISIBLE, host.findViewById(R.id.leftarrow).getVisibility());
        host.findViewById(R.id.rightarrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, host.findViewById(R.id.rightarrow).getVisibility());
    }

    @Test
    public void videoTabOfPrivateSchoolTeacherShowsRestrictUpload() {
        // Writes the local profile before the dashboard opens. Its fields are expected to mark a
        // private-school teacher, the account whose video tab shows the restriction.
        new ProfileDB(RuntimeEnvironment.getApplication()).lst("102", "Ravi Teacher", "1", "1", "2", "1980",
                "ravi.teacher@mail.example", 2, "9000000102", "path", "Riverland State", "8", "21", "North District", "211", "River Block", 1);
        Dashboard_activity dash = start(Dashboard_activity.class, intent(Dashboard_activity.class));
        // The video button sits inside the custom bottom bar. The looper is idled so the tab
        // switch has taken effect before container5 is checked.
        dash.findViewById(R.id.customBottomBar).findViewById(R.id.video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View videoTab = dash.findViewById(R.id.container5);
        assertEquals(View.VISIBLE, videoTab.getVisibility());
        assertNotNull(findText(videoTab, "Video upload is not available for your account."));
    }
}
