/*
 * Shows a side menu: a seven-row list of actions, a header with the user's name and picture taken
 * from ProfileDB, and three areas that close the menu. onCreate sets up the list adapter, the row
 * click handler and the three close listeners, then fills the header from the profile cursor. Each
 * row position maps to one action: opening another activity, sharing text, or opening a store or
 * web address. Every way of closing goes through onBackPressed, which ends the activity, and then
 * gives the menu panel a slide-out animation.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import de.hdodenhof.circleimageview.CircleImageView;

public class Navigationdrawer extends AppCompatActivity {

    LinearLayout navLayout;
    ListView navigationList;
    LinearLayout backLayout;
    TextView closeButton;
    Animation slideLeftAnimation, slideOutLeftAnimation;
    LinearLayout upNav, downNav;
    int selectedPosition;
    CircleImageView profileImage;
    TextView profileText;
    ProfileDB profileDb;
    String userName, userId;
    /**
     * Marker value meaning no stored picture. It stays "path" unless the profile cursor yields a
     * row, and onCreate shows the default drawable while it still equals "path".
     */
    String imagePath = "path";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * Views are looked up only after setContentView, and profileDb must be created before the
     * cursor is read near the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigationdrawer);
        navLayout = (LinearLayout) findViewById(R.id.nav_layout);
        navigationList = (ListView) findViewById(R.id.navigationlist);
        backLayout = (LinearLayout) findViewById(R.id.backk);
        closeButton = (TextView) findViewById(R.id.close);

        // The adapter reports seven rows, so list positions run from 0 to 6 in the same order as
        // the names and icons arrays in NavigationAdapter.
        navigationList.setAdapter(new NavigationAdapter());
        profileDb = new ProfileDB(Navigationdrawer.this);

        // Branches that build an Intent fall through to the single startActivity call at the end.
        // Branches that launch something themselves, or launch nothing, return early. For example,
        // tapping row 1 greys the list, sets intent to ChangeLanguage and reaches startActivity.
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                Intent intent = null;
                if (position == 0) {
                    intent = new Intent(Navigationdrawer.this, Editprofile.class);
                } else if (position == 2) {
                    // Row 2 shares a fixed message and the store link through a chooser. The try
                    // makes any exception here end the click without launching anything.
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                        String shareMessage= "\nHey There,\n" +
                                "Tryout this learning and teaching app for Teachers and Students, where teachers can teach the students in their own language.\n" +
                                "Thousands of lectures and hundreds of Books are available for free in their Native language.\n" +
                                "So download now and start learning from home.\n\n";
                        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=in.quavaria.learning" + "\n\n";
                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "choose one"));
                        return;
                    } catch (Exception e) {
                        return;
                    }
                } else if (position == 3) {
                    // Every branch except rows 0 and 2 greys both the whole list and the tapped
                    // row before it leaves.
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    // Row 3 opens this app's own store page through the market scheme and returns,
                    // so it does not reach the shared startActivity.
                    Uri uri = Uri.parse("market://details?id=" + "in.quavaria.learning");
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return;
                } else if (position == 6) {
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    // Row 6 opens Dashboard_activity with the extra frag set to "h".
                    intent = new Intent(Navigationdrawer.this, Dashboard_activity.class).putExtra("frag", "h");
                } else if (position == 4) {
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    // Rows 4 and 8 use ACTION_VIEW on a web address, so the system hands them to
                    // whichever app handles that address.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/media/privacy_policy.html"));
                } else if (position == 8) {
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/"));
                } else if (position == 5) {
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    // Row 5 opens the store page of a different package, not this app's own page.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=in.quavaria.tripura"));
                } else if (position == 1) {
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    intent = new Intent(Navigationdrawer.this, ChangeLanguage.class);
                } else if (position == 7) {
                    navigationList.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    view.setBackgroundColor(ContextCompat.getColor(Navigationdrawer.this, R.color.grey));
                    // Position 7 only greys the list and row; it opens nothing.
                    return;
                } else {
                    return;
                }
                startActivity(intent);

            }
        });

        // The slide-in animation is attached to the panel once, at creation. The close handlers
        // below replace it with the slide-out animation.
        slideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.my_slide_left);
        navLayout.setAnimation(slideLeftAnimation);

        upNav = (LinearLayout) findViewById(R.id.up_nav);
        profileImage = (CircleImageView) findViewById(R.id.img);
        profileText = (TextView) findViewById(R.id.profile_text);
        downNav = (LinearLayout) findViewById(R.id.down_nav);
        // The close text, the upper area and the lower area all dismiss the menu the same way.
        // onBackPressed ends the activity, and the panel then gets the slide-out animation.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                slideOutLeftAnimation = AnimationUtils.loadAnimation(Navigationdrawer.this, R.anim.slide_out_left);
                navLayout.setAnimation(slideOutLeftAnimation);
            }
        });

        upNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                slideOutLeftAnimation = AnimationUtils.loadAnimation(Navigationdrawer.this, R.anim.slide_out_left);
                navLayout.setAnimation(slideOutLeftAnimation);

            }
        });

        downNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                slideOutLeftAnimation = AnimationUtils.loadAnimation(Navigationdrawer.this, R.anim.slide_out_left);
                navLayout.setAnimation(slideOutLeftAnimation);
            }
        });



        // Each pass overwrites the fields, so if several rows come back the last row wins. With no
        // rows or a null cursor, userName stays null and imagePath keeps its marker value. Column
        // 0 gives the id, column 1 the name and column 9 the picture marker.
        Cursor cursor = profileDb.getUserID();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userName = cursor.getString(1);
                imagePath = cursor.getString(9);
                userId = cursor.getString(0);
            }
        }

        profileText.setText(userName);

        // imagePath only decides whether a picture exists; the file name comes from userId. For
        // example, user id 42 reads <external storage>/.QuavaRiaLearning/42.jpg.
        if (!imagePath.equals("path")) {
            String path = Environment.getExternalStorageDirectory() + "/.QuavaRiaLearning/" + userId+ ".jpg";
            Log.e("a","a");
            // decodeFile gives null when the file is missing or cannot be decoded. In that case
            // the image view is cleared and the default drawable is not shown.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            profileImage.setImageBitmap(bitmap);
        } else {
            profileImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.profileimg));
        }
        Log.e("a","f");
    }


    /**
     * Builds the menu rows. Rows have no backing objects, so getItem returns null, getItemId
     * returns 0, and clicks are handled by position only.
     */
    private class NavigationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The two arrays are parallel: index i gives the label and icon of row i. Each holds
            // seven entries to match getCount.
            String names[] = {getString(R.string.editprofile),
                    getString(R.string.changelanguage),
                    getString(R.string.referfriend),
                    getString(R.string.rateus),
                    getString(R.string.privacypolicy),
                    getString(R.string.ourproduct),
                    getString(R.string.bottom_nav_help),
                   };

            int imgNames[] = {R.drawable.edit_profile,
                    R.drawable.change_language,
                    R.drawable.reffer_to_friend,
                    R.drawable.rate_the_app,
                    R.drawable.privacy_policy,
                    R.drawable.our_product,
                    R.drawable.help,
                    };
            ImageView icon;
            TextView textView;
            LinearLayout changecolor;

            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(LAYOUT_INFLATER_SERVICE);
            View rowView = convertView;
            // A row is inflated and filled only when no view is offered for reuse. A recycled
            // convertView is returned as it is, keeping the label and icon it already had.
            if (convertView == null) {
                new View(Navigationdrawer.this);
                rowView = inflater.inflate(R.layout.nav_item_list, null);

                textView = (TextView) rowView.findViewById(R.id.textv);
                changecolor = (LinearLayout) rowView.findViewById(R.id.changecolor);
                icon = (ImageView) rowView.findViewById(R.id.icon);
                textView.setText(names[position]);

                icon.setImageResource(imgNames[position]);
            }

            return rowView;
        }
    }
}
