/*
 * Shows six tabbed pages in a ViewPager, each backed by a fragment created in setupViewPager.
 * onCreate builds the pager first and then binds the TabLayout to it. Only after that can it
 * select a tab named by the intent extra frag. The offscreen page limit of 1 is set at creation
 * and again on every resume.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class OnlineClassActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    Online_Classes onlineClassesFragment;
    Week_Schedule weekScheduleFragment;
    AccountDetails accountDetailsFragment;
    AllTeacher allTeacherFragment;
    Know_More knowMoreFragment;
    ProfileAccountFragment profileAccountFragment;
    /**
     * Replaced each time setupViewPager runs.
     */
    ViewPagerAdapter pagerAdapter;
    int selectedTab = 0;
    ImageView backButton;

    /**
     * Creates new fragment instances on each call and adds them in tab order: 0 teaching steps, 1
     * teachers, 2 classes, 3 my profile, 4 week schedule, 5 account details. The adapter is given
     * the support fragment manager so it can attach these fragments.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        knowMoreFragment = new Know_More();
        allTeacherFragment = new AllTeacher();
        profileAccountFragment = new ProfileAccountFragment();
        onlineClassesFragment = new Online_Classes();
        weekScheduleFragment = new Week_Schedule();
        accountDetailsFragment = new AccountDetails();

            pagerAdapter.addFragment(knowMoreFragment, getString(R.string.teachingsteps));
            pagerAdapter.addFragment(allTeacherFragment, getString(R.string.teachers));
            pagerAdapter.addFragment(onlineClassesFragment, getString(R.string.classes));
            pagerAdapter.addFragment(profileAccountFragment, getString(R.string.myprofile));
            pagerAdapter.addFragment(weekScheduleFragment, getString(R.string.weekschedule));
            pagerAdapter.addFragment(accountDetailsFragment, getString(R.string.accountdetails));

        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_class);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 1 keeps the page on each side of the current one alive, while pages farther
        // away may be destroyed.
        viewPager.setOffscreenPageLimit(1);
        setupViewPager(viewPager);
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // setupWithViewPager builds the tabs from the pager's adapter, so it must come after
        // setupViewPager. The getTabAt call below depends on those six tabs existing.
        tabLayout.setupWithViewPager(viewPager);

        // Only the value "3" has an effect: it selects tab 3, the my profile page. Null or any
        // other value leaves the first tab showing.
        String frag = getIntent().getStringExtra("frag");
        if (frag != null && frag.equals("3")) {
            tabLayout.getTabAt(3).select();
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, including the first one, which comes right after onCreate has
        // already set it.
        viewPager.setOffscreenPageLimit(1);
    }
}
