/*
 * Supplies a RecyclerView with one row per string in the list handed to its constructor, inflating
 * the topic_child_content layout for every row. Each row's holder looks up the video and book
 * sub-views of that layout once. Binding leaves those views as inflated, so the list decides only
 * how many rows appear, not what they show.
 */
package in.quavaria.learning;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class Video_Adapter extends RecyclerView.Adapter<Video_Adapter.MyViewHolder> implements ActivityCompat.OnRequestPermissionsResultCallback {

    List<String> names = new ArrayList<>();
    List<Integer> ids = new ArrayList<>();
    List<Booklist> books = new ArrayList<>();
    List<String> items = new ArrayList<>();
    int position = 0;
    private final String titleText;
    /**
     * Keeps the given list reference rather than a copy, so later changes to that list change the
     * row count once the adapter is notified. The activity argument is not stored.
     */
    public Video_Adapter(VideoActivity videoActivity, String title, List<String> list) {

        titleText = title;
        items = list;
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself, while
        // passing the parent still lets the row's layout params resolve against it.
        View view = inflater.inflate(R.layout.topic_child_content, parent, false);
        return new MyViewHolder(view);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {


        ImageView videoIcon;
        LinearLayout videoLayoutMain;
        TextView uploadedBy;
        ImageView thumbnail;
        RelativeLayout progressLayout;
        ProgressBar progressBar;
        TextView progressText;
        RelativeLayout videoLayout;

        LinearLayout pdfLayout;
        ImageView pdfThumb;
        TextView bookName;
        TextView title, description, recordedLanguage, className, videoId;


        /**
         * Resolves every sub-view once per holder so that binding avoids repeated lookups. An id
         * missing from topic_child_content leaves its field null.
         */
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            videoIcon = itemView.findViewById(R.id.videoic);
            videoLayoutMain = itemView.findViewById(R.id.videolayoutmain);
            uploadedBy = itemView.findViewById(R.id.uploadedby);
            thumbnail = itemView.findViewById(R.id.appid);
            progressLayout = itemView.findViewById(R.id.progresslayout);
            progressBar = itemView.findViewById(R.id.pb);
            progressText = itemView.findViewById(R.id.pbtext);
            videoLayout = itemView.findViewById(R.id.videolayout);

            pdfLayout = itemView.findViewById(R.id.pdflayout);
            pdfThumb = itemView.findViewById(R.id.pdfthumb);
            bookName = itemView.findViewById(R.id.bookname);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            recordedLanguage = itemView.findViewById(R.id.recordedlang);
            className = itemView.findViewById(R.id.class_name);
            videoId = itemView.findViewById(R.id.videoid);

        }

    }
}
