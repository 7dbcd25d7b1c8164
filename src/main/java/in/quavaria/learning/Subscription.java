/*
 * Shows subscription plans as swipeable pages. onCreateView fetches the plan list over HTTP with
 * Volley when a connection is reported. The JSON array "subscription_list" is parsed into
 * ScheduleList items added to plans, and then the ViewPager adapter is attached. The same plans
 * list feeds the adapter's page count and the arrow visibility. The arrows move one page back or
 * forward from currentPage, which the page-change listener keeps up to date.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Subscription extends Fragment {
    ImageView leftArrow, rightArrow;
    ViewPager viewPager;
    /**
     * Shared by the response handler, the adapter and the page listener; it is cleared in
     * onCreateView so a recreated view does not double the list.
     */
    List<ScheduleList> plans = new ArrayList<>();
    /**
     * Updated only in onPageSelected and read by the arrow click handlers.
     */
    int currentPage = 0;
    /**
     * Twenty entries: five drawables repeated four times, indexed by page position; for example
     * position 7 gets bottomcurve_3 (5→1, 6→2, 7→3).
     */
    Integer[] curveDrawables = {R.drawable.bottomcurve_1, R.drawable.bottomcurve_2, R.drawable.bottomcurve_3,R.drawable.bottomcurve_4, R.drawable.bottomcurve_5,
            R.drawable.bottomcurve_1, R.drawable.bottomcurve_2, R.drawable.bottomcurve_3,R.drawable.bottomcurve_4, R.drawable.bottomcurve_5,
            R.drawable.bottomcurve_1, R.drawable.bottomcurve_2, R.drawable.bottomcurve_3,R.drawable.bottomcurve_4, R.drawable.bottomcurve_5,
            R.drawable.bottomcurve_1, R.drawable.bottomcurve_2, R.drawable.bottomcurve_3,R.drawable.bottomcurve_4, R.drawable.bottomcurve_5};
    /**
     * Same five-step cycle as curveDrawables, so the colour at each index matches that page's
     * curve drawable.
     */
    Integer[] curveColors = {R.color.subscribecolor_1, R.color.subscribecolor_2, R.color.subscribecolor_3,R.color.subscribecolor_4, R.color.subscribecolor_5,
            R.color.subscribecolor_1, R.color.subscribecolor_2, R.color.subscribecolor_3,R.color.subscribecolor_4, R.color.subscribecolor_5,
            R.color.subscribecolor_1, R.color.subscribecolor_2, R.color.subscribecolor_3,R.color.subscribecolor_4, R.color.subscribecolor_5,
            R.color.subscribecolor_1, R.color.subscribecolor_2, R.color.subscribecolor_3,R.color.subscribecolor_4, R.color.subscribecolor_5};

    private void loadSubscriptiondata(String url){




        // A new request queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest planRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "subscription_list" key throws JSONException, which is caught
                    // below, so no adapter is set.
                    JSONArray jsonArr = jsonObject.getJSONArray("subscription_list");
                    for (int i = 0; i < jsonArr.length(); i++) {
                        JSONObject planObject = jsonArr.getJSONObject(i);
                        ScheduleList plan = new ScheduleList();
                        // plan_id is read as an int and the other fields as strings; a missing key
                        // stops the loop, and plans already added stay in the list without being
                        // shown.
                        plan.setPlanid(planObject.getInt("plan_id"));
                        plan.setPrice(planObject.getString("price"));
                        plan.setIs_discount(planObject.getString("is_discount"));
                        plan.setTitle(planObject.getString("title"));
                        plan.setDiscount_percent(planObject.getString("discount_percent"));
                        plans.add(plan);
                    }
                    // Only the single-plan case hides both arrows here; otherwise they keep their
                    // layout visibility until a page is selected.
                    if(jsonArr.length() == 1){
                        leftArrow.setVisibility(View.INVISIBLE);
                        rightArrow.setVisibility(View.INVISIBLE);
                    }
                    // Created after the list is filled, because getCount reads plans.size().
                    HomeViewPagerAdapter pagerAdapter = new HomeViewPagerAdapter();
                    viewPager.setAdapter(pagerAdapter);



                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley error, not only a timeout, shows the same toast.
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();

            }
        });
        // 30000 ms socket timeout, with Volley's default retry count and backoff multiplier.
        planRequest.setRetryPolicy(new DefaultRetryPolicy(30000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(planRequest);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription, container,false);
        plans.clear();

        leftArrow = view.findViewById(R.id.leftarrow);
        rightArrow = view.findViewById(R.id.rightarrow);
        viewPager = view.findViewById(R.id.viewpager);

        // The Boolean result is unboxed in the if test below.
        Boolean isConnected = ConnectivityReceiver.isConnected();
        if (isConnected) {
            String url = "https://portal.example/subscription_details/";
            loadSubscriptiondata(url);
        }
        else {
            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }



        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // For example, with 3 plans, position 2 hides the right arrow and position 0 hides
                // the left; a middle page shows both.
                if (position == plans.size() - 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps out-of-range indexes, and the arrows are hidden at the edges
                // anyway.
                viewPager.setCurrentItem(currentPage-1);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(currentPage+1);
            }
        });
        return view;
    }

    class HomeViewPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return plans.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated with attachToRoot false, then added to the container by hand further down.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.subscription_list, container, false);

            LinearLayout mainLayout = view.findViewById(R.id.mainlayout);
            LinearLayout childLayout = view.findViewById(R.id.childlayout_1);
            TextView pricing = view.findViewById(R.id.price);
            TextView title = view.findViewById(R.id.plantitle);
            TextView details = view.findViewById(R.id.details);
            TextView booknow = view.findViewById(R.id.booknow);

            mainLayout.setBackgroundResource(curveDrawables[position]);
            childLayout.setBackgroundResource(curveColors[position]);


            // The price text uses the same colour resource as the child layout's background.
            pricing.setTextColor(ContextCompat.getColor(getContext(),curveColors[position]));

            // For example, price "499" shows "Price - 499", and discount_percent "10" shows "10
            // Discount ".
            pricing.setText("Price - "+plans.get(position).getPrice());
            title.setText(plans.get(position).getTitle());
            details.setText(plans.get(position).getDiscount_percent()+" Discount ");

            booknow.setBackgroundResource(curveColors[position]);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // object is the view returned by instantiateItem, so it can be cast and removed
            // directly.
            container.removeView((View) object);
        }
    }
}
