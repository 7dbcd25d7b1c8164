/*
 * Builds the home dashboard. onCreateView reads the user's row from ProfileDB and fills the
 * header, class spinner and language label. It then either requests states, sources and sliders,
 * or, when MyApplication.stateID already has entries, rebuilds the source row from cached lists.
 * Volley callbacks write their results into static lists on MyApplication, and the spinner, chip
 * and tab listeners read them back to pick a state or sub-source and build the next request URL.
 * Subject replies end in SubjectAdapter on the static subjectGrid, slider replies in
 * HomeViewPagerAdapter, and activity replies in a row of tabs. The profile row must be read first,
 * since classdata and every URL use MyApplication.class_id and state_id.
 */
package in.quavaria.learning;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dashboard_home_frag extends Fragment {
    /**
     * Lists classNames. A selected position is turned into a class id through classIds, which has
     * the same order.
     */
    Spinner classSpinner;
    /**
     * Filled from cursor columns 0, 4 and 3 of the profile row. userRole 2 shows the class label
     * under the name, 4 or 5 show the profile icon and id, and 2 or 3 send a slider with activity
     * 6 to DoubtsClearStudentActivity instead of OnlineClassActivity.
     */
    int userId, userGroup, userRole;
    TextView classText, completeProfile, profileText, languageName;
    CircleImageView profileImage;
    ViewPager sliderPager;
    LinearLayout dotsLayout, slidingLayout, activitiesLayout;
    List<String> pagerItems;
    /**
     * Static, so the subject callbacks of any instance of this fragment replace the adapter of
     * whichever grid was inflated last.
     */
    static RecyclerView subjectGrid;
    int profileComplete;
    ImageView profileImg;
    String profileImagePath, profileName, classLabel;
    GridLayoutManager gridManager;
    /**
     * Static like subjectGrid. The subject and activity callbacks hide it once a reply is parsed,
     * and a source chip click shows it again.
     */
    static ProgressBar loadingBar;
    HorizontalScrollView sourceScroll, activityScroll;
    static ImageView leftArrow, rightArrow;
    LinearLayout shareLayout;

    /**
     * Loaded from R.anim.mydoown for the dashboard layout. SubjectAdapter reloads it, overwriting
     * this field, each time it binds a cell.
     */
    Animation slideAnimation;
    Button sandwichButton;
    List<String> titleList = new ArrayList<String>();
    ProfileDB profileDb;
    String[] subjectArray = new String[]{"English", "Math", "Science", "Social Science", "Hindi", "General Knowledge"};

    /**
     * learnMode comes from the "learn" argument and is passed as status_id to the subject loaders.
     * There, 1 reads "subject_list" and any other value reads "subject_list_total" in loadSubject
     * and nothing in loadSubject_subsource. stateCode is profile column 7.
     */
    int learnMode = 1, stateCode = 0;

    /**
     * Name of the currently selected state. Every state selection keeps it in step with
     * MyApplication.state_id, taking the entry at the same index of stateName.
     */
    String selectedStateName = "";

    /**
     * Parallel lists built by classdata. Index i of classNames is the label for classIds.get(i),
     * and the user's own class sits at index 0.
     */
    List<Integer> classIds = new ArrayList<>();
    List<String> classNames = new ArrayList<>();

    /**
     * Twenty-four backgrounds that cycle through the nine subject_bc drawables. SubjectAdapter
     * folds each cell index into 0..23 to pick one.
     */
    Integer[] subjectBackgrounds = new Integer[]{R.drawable.subject_bc_1, R.drawable.subject_bc_2, R.drawable.subject_bc_3, R.drawable.subject_bc_4, R.drawable.subject_bc_5, R.drawable.subject_bc_6, R.drawable.subject_bc_7, R.drawable.subject_bc_8, R.drawable.subject_bc_9,
            R.drawable.subject_bc_1, R.drawable.subject_bc_2, R.drawable.subject_bc_3, R.drawable.subject_bc_4, R.drawable.subject_bc_5, R.drawable.subject_bc_6, R.drawable.subject_bc_7, R.drawable.subject_bc_8, R.drawable.subject_bc_9,
            R.drawable.subject_bc_1, R.drawable.subject_bc_2, R.drawable.subject_bc_3, R.drawable.subject_bc_4, R.drawable.subject_bc_5, R.drawable.subject_bc_6};
    Integer[] subjectIcons = new Integer[]{R.drawable.mathicon, R.drawable.scienceicon, R.drawable.geoicon, R.drawable.englishicon, R.drawable.ecoicon, R.drawable.bioicon,
            R.drawable.mathicon, R.drawable.scienceicon, R.drawable.geoicon, R.drawable.englishicon, R.drawable.ecoicon, R.drawable.bioicon,
            R.drawable.mathicon, R.drawable.scienceicon, R.drawable.geoicon, R.drawable.englishicon, R.drawable.ecoicon, R.drawable.bioicon,
            R.drawable.mathicon, R.drawable.scienceicon, R.drawable.geoicon, R.drawable.englishicon, R.drawable.ecoicon, R.drawable.bioicon,
            R.drawable.mathicon, R.drawable.scienceicon, R.drawable.geoicon, R.drawable.englishicon, R.drawable.ecoicon, R.drawable.bioicon,
            R.drawable.mathicon, R.drawable.scienceicon, R.drawable.geoicon, R.drawable.englishicon, R.drawable.ecoicon, R.drawable.bioicon,
    };

    ArrayAdapter<String> classAdapter;

    /**
     * Made visible when the first activity tab is built and when a tab with activity id 2 is
     * clicked.
     */
    RelativeLayout recycleLayout;

    int offset = 0;

    /**
     * Code from the "l_name" argument. onCreateView matches it to the language's own name for the
     * label.
     */
    String languageCode = "";

    /**
     * Rebuilds the page indicator: one grey bullet per entry of pagerItems, then the bullet at
     * currentPage turns blue. Example: three pager items and currentPage 1 give three bullets with
     * the middle one blue. currentPage must be below pagerItems.size() whenever the list is not
     * empty.
     */
    private void addBottomDots(int currentPage) {
        TextView[] dots = new TextView[pagerItems.size()];

        // Old bullets are removed first, so the row holds exactly one bullet per page however
        // often this is called.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getContext());
            // The HTML entity renders as a single bullet character, drawn at text size 35.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.grey_400));
            dotsLayout.addView(dots[i]);
        }

        // With no pages there is no bullet to highlight, and indexing dots[currentPage] would
        // throw.
        if (dots.length > 0)
            dots[currentPage].setTextColor(getResources().getColor(R.color.blue));
    }

    /**
     * Appends the user's class first, then every other class from 1 to 12 in ascending order, each
     * with its English ordinal suffix. Example: class_id 3 gives ids 3, 1, 2, 4, ..., 12 and
     * labels "3rd", "1st", "2nd", "4th", ..., "12th". A class_id outside 1..12 is still put first,
     * giving 13 entries. MyApplication.class_id must already be set from the profile row.
     */
    private void classdata() {
        classIds.add(MyApplication.class_id);
        // Only 1, 2 and 3 take special suffixes. 11 and 12 fall to "th", giving "11th" and "12th".
        if (MyApplication.class_id == 1) {
            classNames.add(MyApplication.class_id + "st");
        } else if (MyApplication.class_id == 2) {
            classNames.add(MyApplication.class_id + "nd");
        } else if (MyApplication.class_id == 3) {
            classNames.add(MyApplication.class_id + "rd");
        } else {
            classNames.add(MyApplication.class_id + "th");
        }

        for (int i = 1; i <= 12; i++) {
            // Skipping the user's class keeps it from appearing twice in the spinner.
            if (MyApplication.class_id != i) {
                classIds.add(i);
                if (i == 1)
                    classNames.add(i + "st");
                else if (i == 2)
                    classNames.add(i + "nd");
                else if (i == 3)
                    classNames.add(i + "rd");
                else
                    classNames.add(i + "th");
            }
        }
    }


    /**
     * Re-reads the first profile row into userId, userGroup and userRole and publishes column 11
     * as MyApplication.class_id. The cursor must hold at least one row, because getInt after
     * moveToNext on an empty cursor throws.
     */
    private void classdb() {
        profileDb = new ProfileDB(getContext());
        Cursor cursor = profileDb.getUserID();
        cursor.moveToNext();
        userId = cursor.getInt(0);
        userGroup = cursor.getInt(4);
        userRole = cursor.getInt(3);
        MyApplication.class_id = cursor.getInt(11);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.homefragment_new, container, false);


        // Arguments come from newInstance. "l_name" may be null, and the language label block
        // below only reads it after a null check.
        languageCode = getArguments().getString("l_name");
        recycleLayout = view.findViewById(R.id.recyclelayout);
        profileImg = view.findViewById(R.id.c_profileimg);
        profileId = view.findViewById(R.id.c_profile_id);
        loadingBar = view.findViewById(R.id.pb);
        shareLayout = view.findViewById(R.id.share);
        leftArrow = view.findViewById(R.id.leftarrow);
        rightArrow = view.findViewById(R.id.rightarrow);
        sourceScroll = view.findViewById(R.id.horizontalS);
        activityScroll = view.findViewById(R.id.horizontalA);
        dotsLayout = view.findViewById(R.id.layoutDots_home);
        pagerItems = new ArrayList<>();

        // This value is only logged. "learn" is parsed with parseInt, which succeeds for arguments
        // written by newInstance because it stores String.valueOf of an int.
        String class_id = getArguments().getString("classid");
        learnMode = Integer.parseInt(getArguments().getString("learn"));
        Log.e("myvalue", class_id + "");
        subjectGrid = view.findViewById(R.id.gridview);

        slidingLayout = view.findViewById(R.id.slidinglayout);
        activitiesLayout = view.findViewById(R.id.activitieslayout);

        completeProfile = view.findViewById(R.id.complete_profile);

        // Profile row columns used here: 0 user id, 1 name, 3 role, 4 group, 7 state id, 9 image
        // path, 10 state name, 11 class id and 16 the profile-complete flag.
        profileDb = new ProfileDB(getContext());
        Cursor cursor = null;
        try {
            cursor = profileDb.getUserID();
            cursor.moveToNext();
            userId = cursor.getInt(0);
            userGroup = cursor.getInt(4);
            userRole = cursor.getInt(3);
            stateCode = cursor.getInt(7);
            profileComplete = cursor.getInt(16);
            profileName = cursor.getString(1);
            profileImagePath = cursor.getString(9);

            // Same ordinal rule as classdata, so class 3 reads "3rd" and class 12 reads "12th" in
            // the "Student" label.
            if (cursor.getInt(11) == 1) {
                classLabel = "1st";
            } else if (cursor.getInt(11) == 2) {
                classLabel = "2nd";
            } else if (cursor.getInt(11) == 3) {
                classLabel = "3rd";
            } else {
                classLabel = cursor.getInt(11) + "th";
            }


            // Flag 0 shows the complete-profile prompt; any other value hides it.
            if (cursor.getInt(16) == 0) {
                completeProfile.setVisibility(View.VISIBLE);
            } else {
                completeProfile.setVisibility(View.GONE);
            }


            // An incomplete profile also raises a dialog. OK opens Editprofile, and Cancel only
            // closes the dialog.
            if (profileComplete == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getString(R.string.profile_incomplete)).setMessage(getString(R.string.please_update_profile));

                // Not cancelable, so back or an outside touch cannot dismiss it; one of the two
                // buttons must be pressed.
                builder.setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                startActivity(new Intent(getContext(), Editprofile.class));
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
                //Creating dialog box
                AlertDialog alert = builder.create();
                alert.show();
            }

            // These statics feed every request URL and the extras passed to TopicList and
            // QuickViewPage, so they are set before any load starts.
            MyApplication.state_id = cursor.getInt(7);
            selectedStateName = cursor.getString(10);
            MyApplication.class_id = cursor.getInt(11);
            if (userRole == 4 | userRole == 5) {
                profileImg.setVisibility(View.VISIBLE);
                profileId.setVisibility(View.VISIBLE);
            } else {
                profileImg.setVisibility(View.GONE);
                profileId.setVisibility(View.GONE);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        sliderPager = view.findViewById(R.id.viewpager);
        languageName = view.findViewById(R.id.languagename);
        classSpinner = view.findViewById(R.id.classsspinner);
        sandwichButton = view.findViewById(R.id.sandwich);
        classText = view.findViewById(R.id.classtext);
        profileText = view.findViewById(R.id.profile_text);
        profileImage = view.findViewById(R.id.img);


        // An empty MyApplication.stateID means no state list has been loaded in this process yet.
        // classdb then reads the row again before classdata uses class_id.
        if (MyApplication.stateID.size() == 0) {
            classdb();
        }
        // Must run after class_id is set from the profile row, since it puts that class at index
        // 0.
        classdata();

        classAdapter = new ArrayAdapter<String>(getContext(),
                R.layout.common_spinner_drop_10_white, classNames);
        classAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter makes the spinner report its initial selection, index 0, which is
        // the user's own class. That callback triggers the subject load in the listener below.
        classSpinner.setAdapter(classAdapter);

        // Codes not listed here leave the text the layout gives the label.
        if (languageCode != null) {
            if (languageCode.equals("en")) {
                languageName.setText("English");
            } else if (languageCode.equals("bn")) {
                languageName.setText("বাংলা");
            } else if (languageCode.equals("hi")) {
                languageName.setText("हिंदी");
            } else if (languageCode.equals("kn")) {
                languageName.setText("ಕನ್ನಡ");
            } else if (languageCode.equals("ml")) {
                languageName.setText("മലയാളം");
            } else if (languageCode.equals("mr")) {
                languageName.setText("मराठी");
            } else if (languageCode.equals("pa")) {
                languageName.setText("ਪੰਜਾਬੀ");
            } else if (languageCode.equals("ta")) {
                languageName.setText("தமிழ்");
            } else if (languageCode.equals("te")) {
                languageName.setText("తెలుగు");
            }
        }
        profileText.setText(profileName);

        // Only role 2 shows the class line, as "Student " followed by the ordinal label built
        // above.
        if (userRole == 2) {
            classText.setVisibility(View.VISIBLE);
            classText.setText("Student " + classLabel);
        } else {
            classText.setVisibility(View.GONE);
        }

        // profileImagePath must be non-null, and the literal "path" marks a profile with no saved
        // picture. Otherwise the picture is read from .QuavaRiaLearning/<userId>.jpg on external
        // storage. decodeFile returns null when that file is missing or unreadable, which leaves
        // the image empty.
        if (!profileImagePath.equals("path")) {
            Bitmap profileBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/.QuavaRiaLearning/" + userId + ".jpg");
            profileImage.setImageBitmap(profileBitmap);
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profileimg));
        }

        // Tapping the language label opens ChangeLanguage. The complete-profile prompt opens
        // Editprofile, the same screen as the dialog's OK.
        languageName.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), ChangeLanguage.class));
        });

        completeProfile.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), Editprofile.class));
        });

        // position indexes classIds, so the chosen class becomes MyApplication.class_id.
        // selectedsubsoource 0 means no sub-source is chosen, so subjects come by state and class;
        // otherwise they come from the chosen sub-source for that class. Both calls pass status 1,
        // so only the "subject_list" array is read.
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MyApplication.class_id = classIds.get(position);
                if (MyApplication.selectedsubsoource == 0) {
                    loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", 1);
                } else {
                    loadSubject_subsource("https://lessons.example/subsource_subjects/?subsource_id=" + MyApplication.selectedsubsoource + "&class_id=" + MyApplication.class_id, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        sandwichButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), Navigationdrawer.class));
        });

        // A 100 ms vibration confirms the tap before OnlineClassActivity opens with "frag" set to
        // "3".
        profileId.setOnClickListener(v -> {
            //Vibrate when click on profile icon
            @SuppressLint("MissingPermission") Vibrator vibe = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibe.vibrate(100);

            startActivity(new Intent(getContext(), OnlineClassActivity.class).putExtra("frag", "3"));

        });


        // Nothing below runs unless ConnectivityReceiver.isConnected() returns true; otherwise
        // only a toast is shown.
        if (ConnectivityReceiver.isConnected()) {
            // First load in this process. The user's own state goes to index 0 of stateID and
            // stateName, so the state spinner opens on it, and loadSpinnerstate appends the other
            // states after it. Sources and sliders are requested, and loadSources builds the
            // source row.
            if (MyApplication.stateID.size() == 0) {
                MyApplication.stateID.add(MyApplication.state_id);
                MyApplication.stateName.add(selectedStateName);
                loadSpinnerstate("https://lessons.example/state_list/");
                loadSources("https://lessons.example/source_list/");
                loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
            } else {
                // One slot per source in each array. Each source gets either its TextView chip or
                // its Spinner wrapped in a LinearLayout, and only the one chosen below is added to
                // slidingLayout.
                TextView[] categoryTV = new TextView[MyApplication.sourceID.size()];
                Spinner[] sp = new Spinner[MyApplication.sourceID.size()];
                LinearLayout[] layouts = new LinearLayout[MyApplication.sourceID.size()];
                for (int i = 0; i < sp.length; i++) {
                    categoryTV[i] = new TextView(getContext());
                    sp[i] = new Spinner(getContext());
                    // Tints the spinner's default background blue. SRC_ATOP keeps the drawable's
                    // shape and replaces its colour.
                    sp[i].getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
                    layouts[i] = new LinearLayout(getContext());
                    LinearLayout.LayoutParams spinnerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams spinnerTextparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    //spinner params
                    spinnerparams.topMargin = 20;
                    spinnerparams.bottomMargin = 20;
                    spinnerparams.leftMargin = 25;
                    spinnerparams.rightMargin = 25;

                    //textview params
                    spinnerTextparams.topMargin = 20;
                    spinnerTextparams.bottomMargin = 20;
                    spinnerTextparams.leftMargin = 25;
                    spinnerTextparams.rightMargin = 25;
                    // Collects the entries of this source's spinner. The source itself comes first
                    // as a header at position 0, then every sub-source whose linksourceID equals
                    // the source id. Source id 1 never gets the header.
                    List<String> sub_source_names = new ArrayList<>();
                    List<Integer> sub_source_ids = new ArrayList<>();
                    sub_source_names.clear();
                    sub_source_ids.clear();
                    // With no sub-sources at all, the loop below never runs, so the header is
                    // added here instead. The source then has one entry and becomes a chip.
                    if (MyApplication.subsourceID.size() == 0 & MyApplication.sourceID.get(i) != 1) {
                        sub_source_ids.add(MyApplication.sourceID.get(i));
                        sub_source_names.add(MyApplication.sourceName.get(i));
                    }

                    for (int j = 0; j < MyApplication.subsourceID.size(); j++) {
                        // Adds the header once, on the first pass, before any sub-source is
                        // appended.
                        if (sub_source_ids.size() == 0 & MyApplication.sourceID.get(i) != 1) {
                            sub_source_ids.add(MyApplication.sourceID.get(i));
                            sub_source_names.add(MyApplication.sourceName.get(i));
                        }
                        if (MyApplication.linksourceID.get(j) == MyApplication.sourceID.get(i)) {
                            sub_source_ids.add(MyApplication.subsourceID.get(j));
                            sub_source_names.add(MyApplication.subsourceName.get(j));
                        }
                    }

                    // Worked example: sources 1, 5 and 7, with sub-sources 20 and 21 both linked
                    // to 5. Source 5 collects 5, 20, 21, has more than one entry and gets a
                    // sub-source spinner. Source 1 collects nothing and falls to the state
                    // spinner. Source 7 collects only its header and becomes a plain chip.
                    if (sub_source_ids.size() != 1 & MyApplication.sourceID.get(i) != 1) {
                        //Creating and add spinner layout
                        categoryTV[i].setVisibility(View.GONE);
                        layouts[i].setVisibility(View.VISIBLE);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown_12, sub_source_names);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sp[i].setAdapter(adapter);
                        layouts[i].setPadding(40, 15, 40, 15);
                        layouts[i].setGravity(Gravity.CENTER);
                        layouts[i].setBackgroundResource(R.drawable.scrollbtn_bc);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            layouts[i].setElevation(4);
                        }
                        sp[i].setLayoutParams(ll_params);
                        layouts[i].setLayoutParams(spinnerparams);
                        layouts[i].addView(sp[i]);
                        slidingLayout.addView(layouts[i]);
                    } else {
                        if (MyApplication.sourceID.get(i) == 1) {
                            categoryTV[i].setVisibility(View.GONE);
                            layouts[i].setVisibility(View.VISIBLE);
                            // Source id 1 gets a spinner over MyApplication.stateName, so
                            // positions in it match stateID.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown_12, MyApplication.stateName);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            sp[i].setAdapter(adapter);
                            layouts[i].setPadding(40, 15, 40, 15);
                            layouts[i].setGravity(Gravity.CENTER);
                            layouts[i].setBackgroundResource(R.drawable.scrollbtn_bc);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                layouts[i].setElevation(4);
                            }
                            sp[i].setLayoutParams(ll_params);
                            layouts[i].setLayoutParams(spinnerparams);
                            layouts[i].addView(sp[i]);
                            slidingLayout.addView(layouts[i]);

                        } else {
                            // A source with just its header is shown as a tappable chip with its
                            // name instead of a spinner.
                            categoryTV[i].setVisibility(View.VISIBLE);
                            layouts[i].setVisibility(View.GONE);
                            categoryTV[i].setText(MyApplication.sourceName.get(i));
                            categoryTV[i].setPadding(40, 15, 40, 15);
                            categoryTV[i].setGravity(Gravity.CENTER);
                            categoryTV[i].setTextSize(14);
                            categoryTV[i].setBackgroundResource(R.drawable.scrollbtn_bc);
                            categoryTV[i].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                categoryTV[i].setElevation(4);
                            }
                            categoryTV[i].setLayoutParams(spinnerTextparams);
                            slidingLayout.addView(categoryTV[i]);
                        }
                    }
                    // One-element arrays give the anonymous listeners below state they can change
                    // per source. last_select marks that the first selection has been handled.
                    // touched records a touch while a state other than position 0 was shown.
                    // finalpos holds the last position picked in the spinner at index 0.
                    final int[] last_select = {0};
                    final boolean[] touched = {false};
                    int[] last_state_spinner = {0};
                    boolean[] last_source_spinner = {false};
                    int[] finalpos = {0};
                    int finalI = i;
                    // Only the spinner at index 0 reacts. A touch while it shows position 0 clears
                    // the other spinners and chips, marks this one, resets the state to
                    // stateID.get(0) and reloads activities, sliders and subjects. This covers
                    // returning to position 0, since reselecting the shown position fires no
                    // selection callback. Returning false lets the spinner still open its
                    // dropdown.
                    sp[i].setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (finalI == 0) {
                                if (finalpos[0] == 0) {
                                    MyApplication.selectedsubsoource = 0;

                                    touched[0] = false;

                                    for (int x = 0; x < sp.length; x++) {
                                        if (finalI != x) {
                                            sp[x].setSelection(0);
                                            categoryTV[x].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                            categoryTV[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                            layouts[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                        }
                                    }

                                    layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                    MyApplication.state_id = MyApplication.stateID.get(0);
                                    selectedStateName = MyApplication.stateName.get(0);
                                    Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                    loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                                    loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
                                    loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);
                                    Log.e("pos==0" + touched[0], "firstif");
                                } else {
                                    touched[0] = true;
                                    Log.e("pos==0" + touched[0], "firstelse");
                                }
                            } else {
                                touched[0] = false;
                                Log.e("pos==0" + touched[0], "finali");
                            }

                            return false;
                        }
                    });

                    // The spinner at index 0 is treated as the state spinner: its position indexes
                    // MyApplication.stateID and stateName, and sliders reload on every selection.
                    // Any other spinner chooses a sub-source of its own source.
                    sp[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                            if (finalI == 0) {
                                finalpos[0] = pos;
                                // Position 0 is the state put first in onCreateView. Choosing any
                                // other state clears the other spinners and chips and marks this
                                // one.
                                if (pos != 0) {
                                    for (int x = 0; x < sp.length; x++) {
                                        if (finalI != x) {
                                            sp[x].setSelection(0);
                                            categoryTV[x].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                            categoryTV[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                            layouts[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                        }
                                    }
                                    layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                }
                                MyApplication.state_id = MyApplication.stateID.get(pos);
                                selectedStateName = MyApplication.stateName.get(pos);
                                loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
                                if (last_select[0] == 0) {
                                    // First selection reuses the cached subject list
                                    loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                                    loadingBar.setVisibility(View.GONE);
                                    subjectGrid.setVisibility(View.VISIBLE);
                                    layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                    SubjectAdapter adapter = new SubjectAdapter(MyApplication.subjectName, MyApplication.subjectID);
                                    subjectGrid.setAdapter(adapter);
                                    last_select[0] = 1;
                                    return;
                                }
                                // Later selections fetch the state's subjects again rather than
                                // reusing the cache.
                                loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);
                                loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                            } else {
                                // Position 0 is the source's own header. Ignoring it also absorbs
                                // the callbacks caused by setSelection(0) when another spinner
                                // resets this one, so a reset starts no load.
                                if (pos == 0) {
                                    return;
                                }
                                for (int x = 0; x < sp.length; x++) {
                                    Log.e(finalI + "", x + "");
                                    if (finalI != x) {
                                        sp[x].setSelection(0);
                                        categoryTV[x].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                        categoryTV[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                        layouts[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                    }
                                }
                                layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                if (last_select[0] == 0) {
                                    // pos counts the header at 0, so any pos of 1 or more picks a
                                    // sub-source id. It is stored so that the class spinner later
                                    // reloads from the same sub-source.
                                    MyApplication.selectedsubsoource = sub_source_ids.get(pos);
                                    Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                    loadSubject_subsource("https://lessons.example/subsource_subjects/?subsource_id=" + sub_source_ids.get(pos) + "&class_id=" + MyApplication.class_id, learnMode);
                                    // Activities are requested for the parent source, not for the
                                    // sub-source.
                                    loadactivities("https://lessons.example/activity_list/?source_id=" + MyApplication.sourceID.get(finalI));
                                    last_select[0] = 1;
                                    return;
                                }
                                // Same loads as the first selection; the branch above differs only
                                // by setting last_select.
                                MyApplication.selectedsubsoource = sub_source_ids.get(pos);
                                Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                loadSubject_subsource("https://lessons.example/subsource_subjects/?subsource_id=" + sub_source_ids.get(pos) + "&class_id=" + MyApplication.class_id, learnMode);
                                loadactivities("https://lessons.example/activity_list/?source_id=" + MyApplication.sourceID.get(finalI));
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Resets every spinner to its header and every chip and spinner box to the
                    // plain background. It then shows the loading bar and requests the activities
                    // of this source; loadactivities hides the bar again once a reply parses.
                    categoryTV[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int j = 0; j < categoryTV.length; j++) {
                                sp[j].setSelection(0);
                                categoryTV[j].setBackgroundResource(R.drawable.scrollbtn_bc);
                                layouts[j].setBackgroundResource(R.drawable.scrollbtn_bc);
                            }

                            categoryTV[finalI].setBackgroundResource(R.drawable.scrollbtn_bc);
                            loadingBar.setVisibility(View.VISIBLE);
                            loadactivities("https://lessons.example/activity_list/?source_id=" + MyApplication.sourceID.get(finalI));
                        }
                    });


                }
            }
        } else {
            Toast.makeText(getContext(), "Check your internet Connection", Toast.LENGTH_SHORT).show();
        }


        // Auto-advances the slider every 5000 ms, with the first tick 5000 ms after the view is
        // created, and wraps back to the first page after the last.
        new Timer().schedule(new SliderTask(this), 5000, 5000);

        sliderPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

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

        // Shares a plain-text recommendation of the app's store listing through a chooser. Any
        // exception from building or starting the intent is ignored, so a failed share shows
        // nothing.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                    String shareText = "\nLet me recommend you this application\n\n";
                    shareText = shareText + "https://play.google.com/store/apps/details?id=in.quavaria.learning\n\n";
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
            }
        });


        //animations start
        LinearLayout dashboardLayout = (LinearLayout) view.findViewById(R.id.dashboard_layout);
        slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.mydoown); // load the animation from anim folder
        // The dashboard layout plays the mydoown animation when it is first drawn.
        dashboardLayout.setAnimation(slideAnimation);

        // Three subject cells per row. Nested scrolling is off, so the grid scrolls with its
        // parent instead of on its own.
        gridManager = new GridLayoutManager(getContext(), 3);
        subjectGrid.setLayoutManager(gridManager);
        subjectGrid.setNestedScrollingEnabled(false);

        return view;
    }

    /**
     * Requests the user's slider data for a state and rebuilds the pager from it. The reply holds
     * three arrays: "most_viewed" videos, "uploaded_videos" whose views are summed, and "sliders".
     * A missing key throws JSONException, which is only logged; since the lists were cleared
     * first, they are left partly filled and the pager unchanged.
     */
    private void loadSliders(String url) {
        // Each call creates its own request queue from the current context, so it must run while
        // the fragment is attached.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a home tab that is gone builds nothing.
                if (getContext() == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Cleared before parsing, so repeated loads, one per state change, replace the
                    // lists instead of appending to them.
                    MyApplication.mostViewed.clear();
                    MyApplication.sliders.clear();

                    JSONArray mostViewedArray = jsonObject.getJSONArray("most_viewed");
                    for (int i = 0; i < mostViewedArray.length(); i++) {
                        SlidingList video = new SlidingList();
                        JSONObject jo = mostViewedArray.getJSONObject(i);
                        video.setViews(jo.getString("views"));
                        video.setTopicname(jo.getString("topic_name"));
                        video.setDescription(jo.getString("description"));
                        video.setCreatedby(jo.getString("created_by_id"));
                        video.setUsername(jo.getString("user_name"));
                        video.setUserimage(jo.getString("user_image"));
                        video.setVideoid(jo.getString("video_url"));
                        video.setChapter_name(jo.getString("chapter_name"));
                        video.setSubject_name(jo.getString("subject_name"));
                        video.setUpdatedon(jo.getString("updated_on"));
                        video.setLanguagename(jo.getString("language_name"));
                        MyApplication.mostViewed.add(video);
                    }
                    JSONArray uploadedVideos = jsonObject.getJSONArray("uploaded_videos");
                    // videos_count is the number of uploaded videos, and each one's "views" is
                    // added to MyApplication.viewscount.
                    MyApplication.videos_count = uploadedVideos.length();
                    for (int i = 0; i < uploadedVideos.length(); i++) {
                        JSONObject jo = uploadedVideos.getJSONObject(i);
                        jo.getString("video_id");
                        int count = jo.getInt("views");
                        MyApplication.viewscount += count;
                    }

                    JSONArray sliderArray = jsonObject.getJSONArray("sliders");
                    for (int j = 0; j < sliderArray.length(); j++) {
                        JSONObject jo = sliderArray.getJSONObject(j);
                        SlidingList slidingList = new SlidingList();
                        slidingList.setSliderid(jo.getString("slider_id"));
                        slidingList.setSlidertext(jo.getString("slidertext"));
                        // The reply gives a file name under the server's media path, and the full
                        // image URL is built here.
                        slidingList.setSliderimage("https://lessons.example/media/" + jo.getString("image"));
                        slidingList.setClickable(jo.getBoolean("is_clickable"));
                        slidingList.setDescription(jo.getString("slider_description"));
                        slidingList.setLink(jo.getString("slider_link"));
                        slidingList.setIslink(jo.getBoolean("is_link"));
                        slidingList.setSlideactivityid(jo.getString("slider_activity_id"));
                        MyApplication.sliders.add(slidingList);
                    }

                    // Page 0 reads mostViewed.get(0), so the pager is only rebuilt when at least
                    // one most-viewed video came back.
                    if (MyApplication.mostViewed.size() != 0)
                        setUpViewPager(MyApplication.mostViewed, MyApplication.videos_count, MyApplication.viewscount, MyApplication.sliders);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley waits 30000 ms for a reply and retries once. With backoff multiplier 1.0, the
        // retry's timeout grows to 60000 ms. Every request in this class uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Requests the source and sub-source lists, stores them on MyApplication and builds the source
     * row in slidingLayout. Each sub-source carries its parent's id, stored in linksourceID at the
     * same index as subsourceID and subsourceName; that is how each source finds its sub-sources.
     * The row uses the same grouping as the cached branch of onCreateView, but the state spinner's
     * selection rules differ, as traced below.
     */
    private void loadSources(String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onResponse(String response) {
                // A reply for a home tab that is gone builds nothing.
                if (getContext() == null) return;
                try {
                    // All five lists are cleared together, so the three sub-source lists stay
                    // index-aligned with each other, as do the two source lists.
                    MyApplication.sourceID.clear();
                    MyApplication.sourceName.clear();
                    MyApplication.subsourceID.clear();
                    MyApplication.linksourceID.clear();
                    MyApplication.subsourceName.clear();

                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("sources");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String sourcename = jo.getString("source_name");
                        int sourceId = jo.getInt("source_id");
                        MyApplication.sourceID.add(sourceId);
                        MyApplication.sourceName.add(sourcename);
                    }

                    JSONArray subSourceArray = jsonObject.getJSONArray("sub_sources");
                    for (int i = 0; i < subSourceArray.length(); i++) {
                        JSONObject jo = subSourceArray.getJSONObject(i);
                        String subsourcename = jo.getString("sub_source_name");
                        int subsourceId = jo.getInt("sub_source_id");
                        int source_id = jo.getInt("source_id");
                        MyApplication.subsourceID.add(subsourceId);
                        MyApplication.subsourceName.add(subsourcename);
                        MyApplication.linksourceID.add(source_id);
                    }


                    TextView[] categoryTV = new TextView[MyApplication.sourceID.size()];
                    Spinner[] sp = new Spinner[MyApplication.sourceID.size()];
                    LinearLayout[] layouts = new LinearLayout[MyApplication.sourceID.size()];
                    for (int i = 0; i < sp.length; i++) {
                        // Checked for each source because creating the views needs a context, and
                        // the fragment can detach while the row is being built.
                        if (getContext() != null) {
                            categoryTV[i] = new TextView(getContext());
                            sp[i] = new Spinner(getContext());
                            sp[i].getBackground().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
                            layouts[i] = new LinearLayout(getContext());
                            LinearLayout.LayoutParams spinnerparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            LinearLayout.LayoutParams spinnerTextparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                            //spinner params
                            spinnerparams.topMargin = 20;
                            spinnerparams.bottomMargin = 20;
                            spinnerparams.leftMargin = 25;
                            spinnerparams.rightMargin = 25;

                            //textview params
                            spinnerTextparams.topMargin = 20;
                            spinnerTextparams.bottomMargin = 20;
                            spinnerTextparams.leftMargin = 25;
                            spinnerTextparams.rightMargin = 25;
                            List<String> sub_source_names = new ArrayList<>();
                            List<Integer> sub_source_ids = new ArrayList<>();
                            sub_source_names.clear();
                            sub_source_ids.clear();

                            if (MyApplication.subsourceID.size() == 0 & MyApplication.sourceID.get(i) != 1) {
                                sub_source_ids.add(MyApplication.sourceID.get(i));
                                sub_source_names.add(MyApplication.sourceName.get(i));
                            }

                            for (int j = 0; j < MyApplication.subsourceID.size(); j++) {
                                if (sub_source_ids.size() == 0 & MyApplication.sourceID.get(i) != 1) {
                                    sub_source_ids.add(MyApplication.sourceID.get(i));
                                    sub_source_names.add(MyApplication.sourceName.get(i));
                                }
                                if (MyApplication.linksourceID.get(j) == MyApplication.sourceID.get(i)) {
                                    sub_source_ids.add(MyApplication.subsourceID.get(j));
                                    sub_source_names.add(MyApplication.subsourceName.get(j));
                                }
                            }

                            if (sub_source_ids.size() != 1 & MyApplication.sourceID.get(i) != 1) {
                                //Creating and add spinner layout
                                categoryTV[i].setVisibility(View.GONE);
                                layouts[i].setVisibility(View.VISIBLE);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown_12, sub_source_names);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                sp[i].setAdapter(adapter);
                                layouts[i].setPadding(40, 15, 40, 15);
                                layouts[i].setGravity(Gravity.CENTER);
                                layouts[i].setBackgroundResource(R.drawable.scrollbtn_bc);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    layouts[i].setElevation(4);
                                }
                                sp[i].setLayoutParams(ll_params);
                                layouts[i].setLayoutParams(spinnerparams);
                                layouts[i].addView(sp[i]);
                                slidingLayout.addView(layouts[i]);
                            } else {
                                if (MyApplication.sourceID.get(i) == 1) {
                                    categoryTV[i].setVisibility(View.GONE);
                                    layouts[i].setVisibility(View.VISIBLE);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown_12, MyApplication.stateName);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    sp[i].setAdapter(adapter);
                                    layouts[i].setPadding(40, 15, 40, 15);
                                    layouts[i].setGravity(Gravity.CENTER);
                                    layouts[i].setBackgroundResource(R.drawable.scrollbtn_bc);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        layouts[i].setElevation(4);
                                    }
                                    sp[i].setLayoutParams(ll_params);
                                    layouts[i].setLayoutParams(spinnerparams);
                                    layouts[i].addView(sp[i]);
                                    slidingLayout.addView(layouts[i]);

                                } else {
                                    categoryTV[i].setVisibility(View.VISIBLE);
                                    layouts[i].setVisibility(View.GONE);
                                    categoryTV[i].setText(MyApplication.sourceName.get(i));
                                    categoryTV[i].setPadding(40, 15, 40, 15);
                                    categoryTV[i].setGravity(Gravity.CENTER);
                                    categoryTV[i].setTextSize(14);
                                    categoryTV[i].setBackgroundResource(R.drawable.scrollbtn_bc);
                                    categoryTV[i].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        categoryTV[i].setElevation(4);
                                    }
                                    categoryTV[i].setLayoutParams(spinnerTextparams);
                                    slidingLayout.addView(categoryTV[i]);
                                }
                            }
                            final int[] last_select = {0};
                            final boolean[] touched = {false};
                            boolean[] last_source_spinner = {false};
                            int[] finalpos = {0};
                            int finalI = i;
                            // Same touch rule as in onCreateView. A touch on the first spinner
                            // while it shows position 0 reloads everything for stateID.get(0); a
                            // touch while another state shows only sets touched.
                            sp[i].setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    if (finalI == 0) {
                                        if (finalpos[0] == 0) {
                                            MyApplication.selectedsubsoource = 0;

                                            touched[0] = false;

                                            for (int x = 0; x < sp.length; x++) {
                                                if (finalI != x) {
                                                    sp[x].setSelection(0);
                                                    categoryTV[x].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                                    categoryTV[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                                    layouts[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                                }
                                            }

                                            layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                            MyApplication.state_id = MyApplication.stateID.get(0);
                                            selectedStateName = MyApplication.stateName.get(0);
                                            Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                            loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
                                            loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                                            loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);

                                            Log.e("pos==0" + touched[0], "firstif");
                                        } else {
                                            touched[0] = true;
                                            Log.e("pos==0" + touched[0], "firstelse");
                                        }
                                    } else {
                                        touched[0] = false;
                                        Log.e("pos==0" + touched[0], "finali");
                                    }

                                    return false;
                                }
                            });

                            // On the first spinner, a non-zero position clears the others and
                            // loads activities, sliders and subjects for that state with no
                            // sub-source. Position 0 loads them on the first call and afterwards
                            // only when touched is set and no sub-source is chosen. Example: the
                            // user shows state position 2, touches the spinner so touched becomes
                            // true, then picks position 0, and the home state's content reloads.
                            sp[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                                    Log.e("onitem" + finalI, last_select[0] + "");
                                    if (finalI == 0) {
                                        finalpos[0] = pos;

                                        if (pos != 0) {
                                            for (int x = 0; x < sp.length; x++) {
                                                if (finalI != x) {
                                                    sp[x].setSelection(0);
                                                    categoryTV[x].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                                    categoryTV[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                                    layouts[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                                }
                                            }
                                            layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                            // Choosing a state clears any sub-source, so the class
                                            // spinner's listener then reloads subjects by state.
                                            MyApplication.selectedsubsoource = 0;
                                            MyApplication.state_id = MyApplication.stateID.get(pos);
                                            selectedStateName = MyApplication.stateName.get(pos);
                                            Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                            loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                                            loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
                                            loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);
                                            Log.e("sid", "0");

                                        } else {
                                            // The first call comes from the spinner's initial
                                            // selection after its adapter is set, so the home
                                            // state's content loads once without a touch.
                                            if (last_select[0] == 0) {
                                                layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                                MyApplication.state_id = MyApplication.stateID.get(pos);
                                                selectedStateName = MyApplication.stateName.get(pos);
                                                Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                                loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                                                loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
                                                loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);
                                                Log.e("poooo", "0");
                                                last_select[0] = 1;
                                            } else if (touched[0] & (MyApplication.selectedsubsoource == 0)) {
                                                Log.e("bbbb", "0");

                                                layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                                MyApplication.state_id = MyApplication.stateID.get(pos);
                                                selectedStateName = MyApplication.stateName.get(pos);
                                                Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                                loadactivities("https://lessons.example/activity_list/?source_id=0" + "&state_id=" + MyApplication.state_id);
                                                loadSliders("https://lessons.example/slider_list/?user_id=" + userId + "&state_id=" + MyApplication.state_id);
                                                loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);
                                            }

                                        }


                                    } else {
                                        // Other spinners act only on a sub-source, never on their
                                        // header at position 0. After resetting the others,
                                        // activities load for the parent source and subjects for
                                        // the chosen sub-source and class.
                                        if (pos != 0) {
                                            for (int x = 0; x < sp.length; x++) {
                                                Log.e(finalI + "", x + "");
                                                if (finalI != x) {
                                                    last_source_spinner[0] = true;
                                                    sp[x].setSelection(0);
                                                    categoryTV[x].setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                                    categoryTV[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                                    layouts[x].setBackgroundResource(R.drawable.scrollbtn_bc);
                                                }
                                            }
                                            layouts[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                            Log.e("id", MyApplication.sourceID.get(finalI) + "");
                                            loadactivities("https://lessons.example/activity_list/?source_id=" + MyApplication.sourceID.get(finalI));
                                            MyApplication.selectedsubsoource = sub_source_ids.get(pos);
                                            Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");
                                            loadSubject_subsource("https://lessons.example/subsource_subjects/?subsource_id=" + sub_source_ids.get(pos) + "&class_id=" + MyApplication.class_id, learnMode);
                                        }
                                    }
                                    Log.e(MyApplication.selectedsubsoource + "", MyApplication.class_id + "");

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });

                            // Like the chip listener in onCreateView, except that the clicked chip
                            // is marked with the selected border.
                            categoryTV[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    for (int j = 0; j < categoryTV.length; j++) {
                                        sp[j].setSelection(0);
                                        categoryTV[j].setBackgroundResource(R.drawable.scrollbtn_bc);
                                        layouts[j].setBackgroundResource(R.drawable.scrollbtn_bc);
                                    }

                                    categoryTV[finalI].setBackgroundResource(R.drawable.selecteddborder);
                                    loadingBar.setVisibility(View.VISIBLE);
                                    loadactivities("https://lessons.example/activity_list/?source_id=" + MyApplication.sourceID.get(finalI));
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * RecyclerView form of the source row, with one item per source, grouping sub-sources under
     * their source as the row builders do. Only items for source id 1 react to a selection, by
     * switching the state and reloading subjects.
     */
    private class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.MyViewHolder> {
        /**
         * Set true when the last bound item became a sub-source spinner and false when it became
         * the state spinner.
         */
        boolean expanded = false;

        @Override
        public int getItemCount() {
            return MyApplication.sourceID.size();
        }

        /**
         * Here the header is added only inside the loop, as the first entry before any sub-source.
         * Cases not matched by the first two rules show the source name as text: a single entry,
         * or source 1 with linked sub-sources.
         */
        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            List<String> sub_source_names = new ArrayList<>();
            List<Integer> sub_source_ids = new ArrayList<>();
            sub_source_names.clear();
            sub_source_ids.clear();
            for (int j = 0; j < MyApplication.subsourceID.size(); j++) {
                if (sub_source_ids.size() == 0 & MyApplication.sourceID.get(position) != 1) {
                    sub_source_ids.add(MyApplication.sourceID.get(position));
                    sub_source_names.add(MyApplication.sourceName.get(position));
                }
                if (MyApplication.linksourceID.get(j) == MyApplication.sourceID.get(position)) {
                    sub_source_ids.add(MyApplication.subsourceID.get(j));
                    sub_source_names.add(MyApplication.subsourceName.get(j));
                }
            }

            if (sub_source_ids.size() != 1 & MyApplication.sourceID.get(position) != 1) {

                holder.text.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);
                expanded = true;
                ArrayAdapter<String> sourceAdapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown_12, sub_source_names);
                sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinner.setAdapter(sourceAdapter);
            } else if (sub_source_ids.size() == 0 & MyApplication.sourceID.get(position) == 1) {
                holder.text.setVisibility(View.GONE);
                holder.layout.setVisibility(View.VISIBLE);
                expanded = false;
                ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown_12, MyApplication.stateName);
                stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                holder.spinner.setAdapter(stateAdapter);
            } else {
                holder.text.setVisibility(View.VISIBLE);
                holder.layout.setVisibility(View.GONE);
                holder.text.setText(MyApplication.sourceName.get(position));
            }

            holder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    // pos indexes stateID and stateName, which share the same order.
                    if (MyApplication.sourceID.get(position) == 1) {
                        MyApplication.state_id = MyApplication.stateID.get(pos);
                        selectedStateName = MyApplication.stateName.get(pos);
                        loadSubject("https://lessons.example/classes_subjects/?state_id=" + MyApplication.state_id + "&class_id=" + MyApplication.class_id + "&subject_id=0", learnMode);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.source_items, parent, false);
            return new MyViewHolder(v);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            Spinner spinner;
            LinearLayout layout;
            TextView text;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);

                spinner = itemView.findViewById(R.id.sourcesp);
                layout = itemView.findViewById(R.id.splayout);
                text = itemView.findViewById(R.id.sourcetext);
            }
        }
    }

    /**
     * Profile id view, shown only for roles 4 and 5; a tap vibrates and opens OnlineClassActivity.
     */
    TextView profileId;

    /**
     * Requests the activity list for a source or state and rebuilds the activity tabs. The
     * activity lists and activitiesLayout are cleared, then one bold tab is created per activity,
     * with the first highlighted. A reply that fails to parse after the clear leaves the row empty
     * and the loading bar as it was.
     */
    private void loadactivities(String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a home tab that is gone builds nothing.
                if (getContext() == null) return;

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    MyApplication.activityID.clear();
                    MyApplication.activityName.clear();

                    // Old tabs are removed, so a new source or state replaces the row rather than
                    // extending it.
                    activitiesLayout.removeAllViews();

                    JSONArray jsonArray = jsonObject.getJSONArray("activities");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String activityName = jo.getString("activity_name");
                        int activityId = jo.getInt("activity_id");
                        MyApplication.activityID.add(activityId);
                        MyApplication.activityName.add(activityName);
                    }

                    Log.e("aid", MyApplication.activityID.size() + "");

                    loadingBar.setVisibility(View.GONE);
                    TextView[] tv = new TextView[MyApplication.activityID.size()];
                    //Here TextView is created for every activity
                    for (int k = 0; k < tv.length; k++) {
                        tv[k] = new TextView(getContext());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        params.leftMargin = 25;
                        params.rightMargin = 25;
                        tv[k].setPadding(40, 0, 40, 15);
                        tv[k].setGravity(Gravity.CENTER);
                        tv[k].setTextSize(17);
                        tv[k].setTypeface(null, Typeface.BOLD);
                        tv[k].setText(MyApplication.activityName.get(k));

                        // The first tab gets the highlighted background and colour and reveals
                        // recycleLayout; the rest are grey.
                        if (k == 0) {
                            tv[k].setBackgroundResource(R.drawable.linemerun);
                            tv[k].setTextColor(ContextCompat.getColor(getContext(), R.color.textinput));
                            recycleLayout.setVisibility(View.VISIBLE);
                        } else {
                            tv[k].setBackgroundResource(R.drawable.linebg_grey);
                            tv[k].setTextColor(ContextCompat.getColor(getContext(), R.color.greyy));
                        }
                        tv[k].setLayoutParams(params);
                        activitiesLayout.addView(tv[k]);
                        final int finalk = k;
                        // Tab actions by activity id: 2 reveals recycleLayout, 3 opens
                        // QuickViewPage for the current state, 4 opens BooksPage, and any other id
                        // does nothing. The highlight does not move on click.
                        tv[finalk].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (MyApplication.activityID.get(finalk) == 2) {
                                    recycleLayout.setVisibility(View.VISIBLE);
                                } else if (MyApplication.activityID.get(finalk) == 3) {
                                    startActivity(new Intent(getContext(), QuickViewPage.class).putExtra("state_id", MyApplication.state_id + ""));
                                } else if (MyApplication.activityID.get(finalk) == 4) {
                                    startActivity(new Intent(getContext(), BooksPage.class));
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Stores all three values as strings. onCreateView parses "learn" back to an int and reads
     * "l_name" as the language code, while "classid" is only logged.
     */
    public static Dashboard_home_frag newInstance(int classId, int mode, String languageCode) {
        Dashboard_home_frag f = new Dashboard_home_frag();
        Bundle args = new Bundle();
        args.putString("classid", String.valueOf(classId));
        args.putString("learn", String.valueOf(mode));
        args.putString("l_name", languageCode);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds activity tabs from the activity lists MyApplication already holds, without a request.
     * It does not clear activitiesLayout, so the caller must do that to avoid duplicate tabs.
     * Unlike loadactivities, a click moves the highlight to the tapped tab, and only activity id 3
     * opens a screen.
     */
    private void offlineactivities() {
        loadingBar.setVisibility(View.GONE);
        TextView[] tv = new TextView[MyApplication.activityID.size()];
        //Here TextView is created for every activity
        for (int k = 0; k < tv.length; k++) {
            tv[k] = new TextView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.leftMargin = 25;
            params.rightMargin = 25;
            tv[k].setPadding(40, 0, 40, 15);
            tv[k].setGravity(Gravity.CENTER);
            tv[k].setTextSize(17);
            tv[k].setTypeface(null, Typeface.BOLD);
            tv[k].setText(MyApplication.activityName.get(k));

            if (k == 0) {
                tv[k].setBackgroundResource(R.drawable.linemerun);
                tv[k].setTextColor(ContextCompat.getColor(getContext(), R.color.textinput));
            } else {
                tv[k].setBackgroundResource(R.drawable.linebg_grey);
                tv[k].setTextColor(ContextCompat.getColor(getContext(), R.color.greyy));
            }
            tv[k].setLayoutParams(params);
            activitiesLayout.addView(tv[k]);
            final int finalk = k;
            tv[finalk].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < tv.length; j++) {
                        tv[j].setBackgroundResource(R.drawable.linebg_grey);
                        tv[j].setTextColor(ContextCompat.getColor(getContext(), R.color.greyy));
                    }
                    tv[finalk].setBackgroundResource(R.drawable.linemerun);
                    tv[finalk].setTextColor(ContextCompat.getColor(getContext(), R.color.textinput));
                    if (MyApplication.activityID.get(finalk) == 3) {
                        startActivity(new Intent(getContext(), QuickViewPage.class).putExtra("state_id", MyApplication.state_id + ""));
                    }
                }
            });
        }
    }

    private void setUpViewPager(List<SlidingList> mostViewed, int videos_count, int viewscount, List<SlidingList> sliders) {

        // Page 0 is a title built from the first most-viewed entry, and each further page is keyed
        // by a slider id from sliders. pagerItems is cleared first because the adapter reads this same
        // list. Example: one most-viewed video and sliders "4" and "9" give three pages: the
        // title, "4" and "9".
        pagerItems.clear();
        if (mostViewed.size() != 0) {
            // Page 0's title: the topic name, a line break, then "Uploaded by" and the uploader's
            // name.
            String title = mostViewed.get(0).getTopicname() + "\n" +
                    " Uploaded by" + mostViewed.get(0).getUsername();
            pagerItems.add(title);
        }
        for (int j = 0; j < sliders.size(); j++) {
            pagerItems.add(sliders.get(j).getSliderid());
        }

        // The adapter keeps references to pagerItems and the two lists, which loadSliders clears
        // and refills on its next reply.
        HomeViewPagerAdapter myViewPagerAdapter = new HomeViewPagerAdapter(getContext(), pagerItems, mostViewed, sliders);

        sliderPager.setAdapter(myViewPagerAdapter);
        // With clipping off, the 50 px right padding shows the edge of the next page, and 24 px
        // separates the pages.
        sliderPager.setClipToPadding(false);
        sliderPager.setPadding(0, 0, 50, 0);
        sliderPager.setPageMargin(24);
    }

    /**
     * Pager adapter whose page count is the size of titles. Page 0 shows the first most-viewed
     * video. Every other page shows the slider whose id equals the title at that position, found
     * by a linear search through sliders.
     */
    class HomeViewPagerAdapter extends PagerAdapter {
        Context context;
        List<String> titles;
        List<SlidingList> mostViewed;
        List<SlidingList> sliders;

        public HomeViewPagerAdapter(Context context, List<String> titles, List<SlidingList> mostViewed, List<SlidingList> sliders) {
            this.context = context;
            this.titles = titles;
            this.mostViewed = mostViewed;
            this.sliders = sliders;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Each page is its inflated item view, so destroying a page only needs the view
            // removed.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(R.layout.item_image_home, container, false);
            //Set overall layout

            RelativeLayout layout = v.findViewById(R.id.image_home);
            RelativeLayout mainlayout = v.findViewById(R.id.main_layout);
            RelativeLayout sliderLayout = v.findViewById(R.id.dynamicslider);
            RelativeLayout semicircle = v.findViewById(R.id.semicircle);
            CardView cardView = v.findViewById(R.id.videolayout);
            TextView most = v.findViewById(R.id.most);
            ImageView videoThumb = v.findViewById(R.id.videothumb);
            ImageView image = v.findViewById(R.id.imgmain);
            ImageView videoic = v.findViewById(R.id.videoic);
            TextView infoText = v.findViewById(R.id.info);
            TextView topicname = v.findViewById(R.id.topic);
            TextView uploadedby = v.findViewById(R.id.uploadedby);

            // Only one of the two layouts shows: the video layout on page 0, the slider layout
            // elsewhere.
            if (position == 0) {
                mainlayout.setVisibility(View.VISIBLE);
                sliderLayout.setVisibility(View.GONE);
            } else {
                mainlayout.setVisibility(View.GONE);
                sliderLayout.setVisibility(View.VISIBLE);
            }

            // Looks up this page's slider by id and acts only if it is clickable. A link slider
            // opens its link through ACTION_VIEW; otherwise the slider's activity id picks the
            // screen. On page 0 the key is the title text, so unless a slider id equals it,
            // isClickable stays false and the tap does nothing.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String title = null;
                    String description = null;
                    String url = null;
                    boolean isClickable = false;
                    boolean isLink = false;
                    String link = null;

                    int activityId = 0;

                    for (int j = 0; j < sliders.size(); j++) {
                        if (titles.get(position).equals(sliders.get(j).getSliderid())) {
                            title = sliders.get(j).getSlidertext();
                            url = sliders.get(j).getSliderimage();
                            isClickable = sliders.get(j).isClickable();
                            description = sliders.get(j).getDescription();
                            isLink = sliders.get(j).getIslink();
                            link = sliders.get(j).getLink();
                            // org.json's getString returns the text "null" for a JSON null, which
                            // leaves activity id 0 and routes to SlidingActivity. Any other
                            // non-numeric text makes Integer.valueOf throw.
                            if (!sliders.get(j).getSlideactivityid().equals("null")) {
                                activityId = Integer.valueOf(sliders.get(j).getSlideactivityid());
                            }
                        }
                    }
                    if (isClickable) {
                        if (isLink) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                        } else {
                            // Ids 1 to 4 open Dashboard_activity with "frag" set to "h", "v", "o"
                            // or "p", and 5 opens QuickViewPage for the current state. 6 opens
                            // DoubtsClearStudentActivity for roles 2 and 3 and OnlineClassActivity
                            // otherwise, and 7 opens Editprofile. Any other id, 0 included, opens
                            // SlidingActivity with the slider's text, description and image URL.
                            if (activityId == 1)
                                startActivity(new Intent(getContext(), Dashboard_activity.class).putExtra("frag", "h"));
                            else if (activityId == 2)
                                startActivity(new Intent(getContext(), Dashboard_activity.class).putExtra("frag", "v"));
                            else if (activityId == 3)
                                startActivity(new Intent(getContext(), Dashboard_activity.class).putExtra("frag", "o"));
                            else if (activityId == 4)
                                startActivity(new Intent(getContext(), Dashboard_activity.class).putExtra("frag", "p"));
                            else if (activityId == 5)
                                startActivity(new Intent(getContext(), QuickViewPage.class).putExtra("state_id", MyApplication.state_id + ""));
                            else if (activityId == 6)
                                if (userRole != 2 & userRole != 3)
                                    startActivity(new Intent(getContext(), OnlineClassActivity.class));
                                else
                                    startActivity(new Intent(getContext(), DoubtsClearStudentActivity.class));
                            else if (activityId == 7)
                                startActivity(new Intent(getContext(), Editprofile.class));
                            else
                                startActivity(new Intent(getContext(), SlidingActivity.class)
                                        .putExtra("title", title).
                                                putExtra("description", description).
                                                putExtra("url", url));
                        }
                    }
                }
            });

            // Only page 0's card reacts, opening PlayVideoActivity with the whole most-viewed list
            // and "type" set to "3".
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0) {
                        startActivity(new Intent(getContext(), PlayVideoActivity.class)
                                .putExtra("LIST", (Serializable) mostViewed)
                                .putExtra("type", "3")
                        );
                    }
                }
            });

            if (position == 0) {
                mainlayout.setBackgroundResource(R.drawable.pagerbg);
                semicircle.setBackgroundResource(R.drawable.semicirclegreen);
                most.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.VISIBLE);
                videoic.setVisibility(View.VISIBLE);
                topicname.setVisibility(View.VISIBLE);
                uploadedby.setVisibility(View.VISIBLE);
                // Chapter names longer than 10 characters after trimming are cut to their first 10
                // characters, so "Photosynthesis" shows as "Photosynth".
                infoText.setText(mostViewed.get(0).getChapter_name().trim().length() > 10 ? mostViewed.get(0).getChapter_name().substring(0, 10) : mostViewed.get(0).getChapter_name());
                topicname.setText(mostViewed.get(0).getTopicname());
                uploadedby.setText("By: " + mostViewed.get(0).getUsername());
                // Picasso loads the video's YouTube thumbnail into the card, looked up by its
                // video id.
                Picasso.get().load("https://img.youtube.com/vi/" + mostViewed.get(0).getVideoid() + "/0.jpg").into(videoThumb);
            } else {
                // The matching slider's text fills the info line, and its image loads only when
                // the stored image URL is not blank.
                for (int j = 0; j < sliders.size(); j++) {
                    if (titles.get(position).equals(sliders.get(j).getSliderid())) {
                        infoText.setText(sliders.get(j).getSlidertext());
                        if (sliders.get(j).getSliderimage().trim().length() != 0)
                            Picasso.get().load(sliders.get(j).getSliderimage()).into(image);
                    }
                }
            }

            // The page view is added to the container and returned, so isViewFromObject can match
            // pages by identity.
            container.addView(v);

            return v;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Grid adapter over parallel name and id lists: cell i shows names.get(i) with an icon chosen
     * by ids.get(i). The lists are kept by reference. loadSubject passes MyApplication's shared
     * lists, which its next reply clears and refills, while loadSubject_subsource passes lists
     * made for that reply.
     */
    private class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.MyViewHolder> {

        List<String> names;
        List<Integer> ids;

        public SubjectAdapter(List<String> names, List<Integer> ids) {
            this.ids = ids;
            this.names = names;
        }

        @Override
        public int getItemCount() {
            Log.e("size", ids.size() + "");
            return ids.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int index) {
            // A TextView's marquee only scrolls while it is selected and single-line, so all three
            // are set; the text scrolls up to five times.
            holder.name.setSelected(true);
            holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            holder.name.setSingleLine(true);
            holder.name.setMarqueeRepeatLimit(5);
            holder.name.setText(names.get(index));
            holder.container.setVisibility(View.VISIBLE);
            // The index is folded into 0..23. Example: cell 30 uses subjectBackgrounds[6], which
            // is subject_bc_7. Cells from 72 on keep the background the view already had.
            if (index < 24)
                holder.container.setBackgroundResource(subjectBackgrounds[index]);
            else if (index < 48)
                holder.container.setBackgroundResource(subjectBackgrounds[index - 24]);
            else if (index < 72)
                holder.container.setBackgroundResource(subjectBackgrounds[index - 48]);

            // Each bind loads a fresh mydoown animation, so every cell animates as it appears.
            slideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.mydoown); // load the animation from anim folder
            holder.container.setAnimation(slideAnimation);

            // Known subject ids map to their own icons, some sharing one, and every other id gets
            // the student icon.
            if (ids.get(index) == 1) {
                holder.icon.setImageResource(R.drawable.bank);
            } else if (ids.get(index) == 5) {
                holder.icon.setImageResource(R.drawable.revenue);
            } else if (ids.get(index) == 4) {
                holder.icon.setImageResource(R.drawable.biology);
            } else if (ids.get(index) == 8) {
                holder.icon.setImageResource(R.drawable.mathh);
            } else if (ids.get(index) == 9) {
                holder.icon.setImageResource(R.drawable.physics);
            } else if (ids.get(index) == 17) {
                holder.icon.setImageResource(R.drawable.economic);
            } else if (ids.get(index) == 18) {
                holder.icon.setImageResource(R.drawable.geoicon);
            } else if (ids.get(index) == 6) {
                holder.icon.setImageResource(R.drawable.chemistryy);
            } else if (ids.get(index) == 19) {
                holder.icon.setImageResource(R.drawable.englsh);
            } else if (ids.get(index) == 20) {
                holder.icon.setImageResource(R.drawable.green);
            } else if (ids.get(index) == 22) {
                holder.icon.setImageResource(R.drawable.green);
            } else if (ids.get(index) == 13) {
                holder.icon.setImageResource(R.drawable.monitor);
            } else if (ids.get(index) == 31) {
                holder.icon.setImageResource(R.drawable.history);
            } else if (ids.get(index) == 10) {
                holder.icon.setImageResource(R.drawable.psychologyicon);
            } else if (ids.get(index) == 35) {
                holder.icon.setImageResource(R.drawable.monitor);
            } else if (ids.get(index) == 36) {
                holder.icon.setImageResource(R.drawable.logicicon);
            } else if (ids.get(index) == 42 || ids.get(index) == 43
                    || ids.get(index) == 44 || ids.get(index) == 45 || ids.get(index) == 46) {
                holder.icon.setImageResource(R.drawable.prototype);
            } else if (ids.get(index) == 41) {
                holder.icon.setImageResource(R.drawable.prototype);
            } else if (ids.get(index) == 12) {
                holder.icon.setImageResource(R.drawable.reading_book);
            } else if (ids.get(index) == 34) {
                holder.icon.setImageResource(R.drawable.process);
            } else if (ids.get(index) == 55) {
                holder.icon.setImageResource(R.drawable.process);
            } else if (ids.get(index) == 7) {
                holder.icon.setImageResource(R.drawable.student);
            } else if (ids.get(index) == 11) {
                holder.icon.setImageResource(R.drawable.monitor);
            } else if (ids.get(index) == 49) {
                holder.icon.setImageResource(R.drawable.physics);
            } else if (ids.get(index) == 37) {
                holder.icon.setImageResource(R.drawable.monitor);
            } else if (ids.get(index) == 51) {
                holder.icon.setImageResource(R.drawable.political);
            } else if (ids.get(index) == 56) {
                holder.icon.setImageResource(R.drawable.socialscience);
            } else {
                holder.icon.setImageResource(R.drawable.student);
            }

            // Class and state are read from MyApplication at click time, so a later state or class
            // change applies to the TopicList that opens. learnMode travels as "status_id".
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getContext(), TopicList.class)
                            .putExtra("subject_id", String.valueOf(ids.get(index)))
                            .putExtra("subject_name", names.get(index))
                            .putExtra("class_id", String.valueOf(MyApplication.class_id))
                            .putExtra("state_id", String.valueOf(MyApplication.state_id))
                            .putExtra("status_id", String.valueOf(learnMode))
                    );
                }
            });

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_items, parent, false);
            return new MyViewHolder(v);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ImageView icon;
            LinearLayout container;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.itemText);
                icon = itemView.findViewById(R.id.image_layout);

                container = itemView.findViewById(R.id.imageL);

            }
        }
    }

    /**
     * Requests the subjects for a state and class and shows them in the grid. status_id 1 reads
     * the "subject_list" array, and any other value reads "subject_list_total". Results go into
     * MyApplication.subjectName and subjectID, the lists the state spinner reuses on its first
     * selection.
     */
    public void loadSubject(String url, int status_id) {

        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared when the reply arrives, before parsing, so the lists hold only this
                // reply's subjects. A parse failure leaves them empty or partial, and the grid's
                // adapter is not replaced.
                MyApplication.subjectName.clear();
                MyApplication.subjectID.clear();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (status_id == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("subject_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String subject_name = jo.getString("subject_name");
                            int subject_id = jo.getInt("subject_id");
                            MyApplication.subjectName.add(subject_name);
                            MyApplication.subjectID.add(subject_id);
                        }
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("subject_list_total");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String subject_name = jo.getString("subject_name");
                            int subject_id = jo.getInt("subject_id");
                            MyApplication.subjectName.add(subject_name);
                            MyApplication.subjectID.add(subject_id);
                        }
                    }

                    // The grid is shared by every home tab: one that is gone leaves it to the tab
                    // now showing.
                    if (getContext() == null) return;
                    loadingBar.setVisibility(View.GONE);

                    subjectGrid.setVisibility(View.VISIBLE);

                    SubjectAdapter adapter = new SubjectAdapter(MyApplication.subjectName, MyApplication.subjectID);
                    subjectGrid.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Requests the subjects of one sub-source for a class. The parsed lists are new for each reply
     * and go only to the adapter, so MyApplication's subject cache is left as it was. Only
     * status_id 1 reads "subject_list"; any other value parses nothing and shows an empty grid.
     */
    public void loadSubject_subsource(String url, int status_id) {

        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<String> subjectNames = new ArrayList<>();
                List<Integer> subjectIds = new ArrayList<>();
                subjectNames.clear();
                subjectIds.clear();


                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (status_id == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("subject_list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            String subject_name = jo.getString("subject_name");
                            int subject_id = jo.getInt("subject_id");
                            subjectNames.add(subject_name);
                            subjectIds.add(subject_id);
                        }
                    }

                    // Same check as in loadSubject: a detached fragment leaves the shared grid
                    // alone.
                    if (getContext() == null) return;
                    loadingBar.setVisibility(View.GONE);

                    subjectGrid.setVisibility(View.VISIBLE);

                    SubjectAdapter adapter = new SubjectAdapter(subjectNames, subjectIds);

                    subjectGrid.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Appends every state in the reply except MyApplication.state_id, which onCreateView already
     * placed at index 0. stateID and stateName therefore stay aligned, with the home state first.
     * Example: state_id 7 and a reply with states 3, 7 and 9 give stateID 7, 3, 9. Nothing is
     * cleared, and onCreateView calls this only right after seeding index 0 in empty lists.
     */
    private void loadSpinnerstate(String url) {
        RequestQueue queue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray stateArray = jsonObject.getJSONArray("states");
                    for (int k = 0; k < stateArray.length(); k++) {
                        JSONObject jo = stateArray.getJSONObject(k);
                        String statename = jo.getString("state_name");
                        int stateId = jo.getInt("state_id");
                        if (stateId != MyApplication.state_id) {
                            MyApplication.stateID.add(stateId);
                            MyApplication.stateName.add(statename);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (getContext() != null)
                    Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        queue.add(stringRequest);
    }

}
