package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The dashboard fab's upload screen for teachers: hosts the same CreateVideoFragment as the
 * dashboard's video tab. Takes no extras.
 */
public class Create_video extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_video);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.createVideoContainer, CreateVideoFragment.newInstance())
                    .commit();
        }
    }
}
