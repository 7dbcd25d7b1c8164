/*
 * Shows one item's title and description, passed in the starting intent's title and description
 * extras. The back icon runs the same path as the system back key, which closes the screen.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class KnowmoreActivity extends AppCompatActivity {
    TextView titleView, descriptionView;
    List<KnowMoreLIst> items = new ArrayList<>();
    ImageView backButton;
    ProfileDB profileDb;

    @Override
    public void onBackPressed() {
        // Only delegates, so the back icon and the back key both finish the activity.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowmore);
        items.clear();
        profileDb = new ProfileDB(KnowmoreActivity.this);
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // getStringExtra returns null when an extra is missing, and setText then shows empty text.
        String title = getIntent().getStringExtra("title");
        String description = getIntent().getStringExtra("description");
        // The heading shows the item's title and the body its description. The "desc" extra,
        // the detail line of the list row, is not shown here.
        titleView.setText(title);
        descriptionView.setText(description);
    }
}
