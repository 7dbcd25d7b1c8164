/*
 * Shows a topic's videos in a two-column grid. onCreate reads the topic name, a "data" string and
 * the serialized book and video lists from the intent, and gives them to Video_PdfAdapter. The
 * back button acts like the system back key.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends AppCompatActivity {


    RecyclerView recyclerView;
    TextView title;
    Button btnback;
    LinearLayoutManager layoutManager;
    List<Booklist> bookdetail;
    List<VideoList> videodetail;

    String data, name;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoactivity);
        recyclerView = findViewById(R.id.recycle);

        title = findViewById(R.id.topic_title);
        btnback = findViewById(R.id.topic_btn_back);

        // GridLayoutManager extends LinearLayoutManager, so the two-span grid fits the field's
        // declared type.
        layoutManager = new GridLayoutManager(VideoActivity.this, 2);
        recyclerView.setLayoutManager(layoutManager);

        videodetail = new ArrayList<>();
        // These empty lists are replaced by the intent's extras. The "video" extra must be
        // present, because its size is logged straight away.
        bookdetail = new ArrayList<>();
        Bundle extras = getIntent().getExtras();

        data = getIntent().getStringExtra("data");
        bookdetail = (List<Booklist>) extras.getSerializable("book");
        videodetail = (List<VideoList>) getIntent().getSerializableExtra("video");

        name = getIntent().getStringExtra("topic_name");

        title.setText(name);


        Log.d("sigeeeeeeeeee", "siz    " + videodetail.size());

        recyclerView.setNestedScrollingEnabled(false);
        Video_PdfAdapter videoadapter = new Video_PdfAdapter(VideoActivity.this, 1, data, bookdetail, videodetail);
        recyclerView.setAdapter(videoadapter);
        // The list plays the my_upp animation when the screen opens.
        Animation animation = AnimationUtils.loadAnimation(VideoActivity.this, R.anim.my_upp);
        recyclerView.setAnimation(animation);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so this button behaves the same as the system back
                // key.
                onBackPressed();
            }
        });


    }
}
