/*
 * Shows four fragments in a ViewPager linked to a TabLayout. The tabs are, in order: learning
 * steps, my class, teachers and transactions. The "fragment" extra "0" or "1" preselects the first
 * or second tab, and the back icon runs the normal back handling.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class DoubtsClearStudentActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    Know_More knowMoreFragment;
    MyClass myClassFragment;
    Transactions transactionsFragment;
    AllTeacher teachersFragment;
    ImageView backButton;
    ViewPagerAdapter pagerAdapter;
    int pageIndex = 0;

    /**
     * The order of the addFragment calls fixes each page's index, which the "fragment" extra and
     * the tabs depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        knowMoreFragment = new Know_More();
        teachersFragment = new AllTeacher();
        transactionsFragment = new Transactions();
        myClassFragment = new MyClass();
        pagerAdapter.addFragment(knowMoreFragment, getString(R.string.learningsteps));
        pagerAdapter.addFragment(myClassFragment, getString(R.string.myclass));
        pagerAdapter.addFragment(teachersFragment, getString(R.string.teachers));
        pagerAdapter.addFragment(transactionsFragment, getString(R.string.transitions));
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubts_clear_student);
        viewPager = findViewById(R.id.viewpager);
        // A limit of 1 keeps one page on each side of the current one alive. onResume sets the
        // same limit again.
        viewPager.setOffscreenPageLimit(1);
        setupViewPager(viewPager);
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tabLayout = findViewById(R.id.tablayout);
        // Linking must follow setupViewPager, because the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        String fragmentIndex = getIntent().getStringExtra("fragment");
        if (fragmentIndex != null) {
            // Selecting a linked tab also moves the pager. Other values, or no extra at all, leave
            // the pager on its first page.
            if (fragmentIndex.equals("0")) {
                tabLayout.getTabAt(0).select();
            } else if (fragmentIndex.equals("1")) {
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
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewPager.setOffscreenPageLimit(1);
    }
}
