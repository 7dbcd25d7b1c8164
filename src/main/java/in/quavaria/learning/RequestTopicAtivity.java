/*
 * Hosts the request screens in a ViewPager whose pages depend on a role string passed through
 * newInstance. Roles "2" and "3" get two tabs, RequestForTopics and MyRequests, with the tab strip
 * shown. Any other role gets a single RequestTeachers page with the tab strip hidden. The pager
 * adapter is kept in a static field so RequestTeachers can refresh it after a delete.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class RequestTopicAtivity extends Fragment {
    RequestForTopics requestTopicsFragment;
    MyRequests myRequestsFragment;
    RequestTeachers requestTeachersFragment;
    private TabLayout tabLayout;
    int selectedTab = 0;
    /**
     * Static, so RequestTeachers.SubmitServer can call notifyDataSetChanged on it. It is replaced
     * each time setupViewPager runs.
     */
    static ViewPagerAdapter pagerAdapter;
    String role="";

    /**
     * Stores the role under "role_id", which onCreateView reads back. This factory is the way to
     * supply that argument.
     */
    public static RequestTopicAtivity newInstance(String role) {
        RequestTopicAtivity fragment = new RequestTopicAtivity();
        Bundle args = new Bundle();
        args.putString("role_id", role);
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager viewPager;

    private void setupViewPager(ViewPager viewPager) {
        if (getChildFragmentManager() != null) {
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
            requestTopicsFragment = new RequestForTopics();
            myRequestsFragment = new MyRequests();
            requestTeachersFragment = new RequestTeachers();
            // With | instead of ||, both equals calls always run. For example, role "3" gives two
            // tabs, and role "" or "1" gives one.
            if(role.equals("2") | role.equals("3")) {
                tabLayout.setVisibility(View.VISIBLE);
                pagerAdapter.addFragment(requestTopicsFragment, " Request for Topics ");
                pagerAdapter.addFragment(myRequestsFragment, " My Requests ");
            }else {
                tabLayout.setVisibility(View.GONE);
                pagerAdapter.addFragment(requestTeachersFragment, "Requests");
            }
            viewPager.setAdapter(pagerAdapter);
         }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. onCreateView still runs again
        // and rebuilds the pager and its adapter.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_request_topic_ativity, container, false);
        // getArguments is non-null only when the fragment was built through newInstance or
        // otherwise given arguments.
        role = getArguments().getString("role_id");
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Keeps one page on each side alive. With at most two pages here, both stay attached.
        viewPager.setOffscreenPageLimit(1);
        tabLayout=view.findViewById(R.id.tablayout);
        setupViewPager(viewPager);
        // Runs after setupViewPager has set the adapter, so the tabs are built from the adapter's
        // pages.
        tabLayout.setupWithViewPager(viewPager);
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
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the same offscreen limit again each time the fragment resumes.
        viewPager.setOffscreenPageLimit(1);
    }
}
