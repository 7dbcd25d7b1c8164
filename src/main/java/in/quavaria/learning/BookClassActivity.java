/*
 * Hosts a two-tab pager with a BookClass page and a LiveClass page, and keeps in static fields the
 * educator and booking details those screens share. onCreate builds the pager, links the tabs and
 * reads the educator id and name from the Intent. When the "fragment" extra is "0" or "1",
 * onCreate opens that tab. BookClass uses educatorId in its requests and fills the booking fields
 * before it starts PaymentActivity.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class BookClassActivity extends AppCompatActivity {

    static ViewPagerAdapter adapter;
    BookClass bookClass;
    LiveClass liveClass;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    ImageView previous;
    /**
     * Set from Intent extras on each onCreate; a missing extra leaves the field null.
     */
    static String educatorId = "",educatorName = "";
    int currentPage = 0;
    /**
     * Static, so every screen in the process sees the same values; each one keeps the last
     * booking's value until it is overwritten.
     */
    static String amount = "",bookingDate = "",slotId = "",slotTime = "",classId = "",subjectId = "",subjectName = "",className = "",bookingTime = "",bookingId = "",paymentMode = "",transactionId = "",bookingNumber = "";

    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        bookClass = new BookClass();
        liveClass = new LiveClass();
        adapter.addFragment(bookClass, getString(R.string.book_class));
        adapter.addFragment(liveClass, getString(R.string.live_class));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_class);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With a limit of 1 and only two pages, neither page is destroyed while the other is
        // shown, so BookClass keeps its picks across tab switches.
        viewPager.setOffscreenPageLimit(1);
        setupViewPager(viewPager);

        previous = (ImageView) findViewById(R.id.back);

        // Gives the back arrow the same effect as the system back key.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        String fragPos = getIntent().getStringExtra("fragment");

        educatorId = getIntent().getStringExtra("educator_id");
        educatorName = getIntent().getStringExtra("educator_name");

        // Any other value, or no extra at all, leaves the pager on its first tab.
        if(fragPos != null){
            if(fragPos.equals("0")){
                tabLayout.getTabAt(0).select();
            }
            else if(fragPos.equals("1")){
                tabLayout.getTabAt(1).select();
            }
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same limit as in onCreate, set again on every resume.
        viewPager.setOffscreenPageLimit(1);
    }
}
