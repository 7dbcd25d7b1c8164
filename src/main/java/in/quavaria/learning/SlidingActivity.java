/*
 * Shows a title, a description and an optional remote image passed in the launching Intent. Its
 * back arrow behaves like the system back key.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class SlidingActivity extends AppCompatActivity {
   TextView titleView,descriptionView;
   ImageView imageView,backButton;

    /**
     * Only delegates to the default back handling, which the back arrow below also calls.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding);
        titleView=findViewById(R.id.slidingtitle);
        descriptionView=findViewById(R.id.slidingdescription);
        imageView=findViewById(R.id.img);
        backButton=findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The title and description extras may be absent. The getters then return null and the
        // TextViews show no text.
        String title=getIntent().getStringExtra("title");
        String description=getIntent().getStringExtra("description");
        String imageUrl=getIntent().getStringExtra("url");
        titleView.setText(title);
        descriptionView.setText(description);
        // The "url" extra must be present. A blank or whitespace-only value skips loading, so
        // Picasso is only asked to load a non-blank URL.
        if (imageUrl.trim().length() != 0)
        {
            Picasso.get().load(imageUrl)
                    .into(imageView);
        }
    }
}
