/*
 * Lists the videos stored in the local profile database that are marked for offline use, each with
 * a YouTube thumbnail and class, subject, topic and language labels. Tapping a row opens
 * OfflineVideoActivity with the video id. Delete asks for confirmation, then removes the video
 * file from external storage and its database row, and starts Dashboard_activity. The offline
 * button needs both storage permissions: with them it toggles the list, without them it requests
 * them under code 1, which onRequestPermissionsResult checks. videos and isListShown are shared by
 * onCreateView, the button listener and the adapter.
 */
package in.quavaria.learning;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LibraryFragment extends Fragment {

    RecyclerView recyclerView;
    ProfileDB profileDb;
    TextView noDataView, offlineButton;
    List<VideoList> videos;
    LinearLayout contentLayout;
    /**
     * Starts true even though onCreateView already shows the list. So the first tap keeps the list
     * showing and sets this to false, the second hides both views, and the third shows them again.
     */
    boolean isListShown = true;
    OfflineVideoAdapter adapter;

    /**
     * Uses request code 1, which onRequestPermissionsResult compares against. The permissions are
     * asked in the order write then read.
     */
    private void askForPermissions() {

        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        Log.e("permissions", "askpermi");

    }

    /**
     * Returns true only when both the write and the read storage permissions are granted.
     */
    private boolean defaultPermissionCheck() {

        int writeExternalStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readExternalStoragePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED && readExternalStoragePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Stores num as a string under key vv in the fragment arguments.
     */
    public static LibraryFragment newInstance(int num) {

        LibraryFragment fragment = new LibraryFragment();
        Bundle args = new Bundle();
        args.putString("vv", String.valueOf(num));
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.library_fragment, container, false);

        getArguments().getString("vv");
        videos = new ArrayList<>();
        profileDb = new ProfileDB(getContext());

        noDataView = view.findViewById(R.id.nodata);
        contentLayout = view.findViewById(R.id.linearLayout);
        offlineButton = view.findViewById(R.id.offline);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Cursor cursor = null;
        adapter = new OfflineVideoAdapter();
        Log.e("library","aa");
        try {
            // Copies columns 0 to 9 into a VideoList in the order title, description, subject,
            // class, language, topic, path, uploader, update time and video id. Only rows whose
            // column 11 holds 2 are kept.
            cursor = profileDb.getOfflineVideo();
            videos.clear();
            while (cursor.moveToNext()) {
                if (cursor.getInt(11) == 2) {
                    VideoList video = new VideoList();
                    video.setTitle(cursor.getString(0));
                    video.setDescription(cursor.getString(1));
                    video.setSubject_name(cursor.getString(2));
                    video.setClass_name(cursor.getString(3));
                    video.setRecorded_language(cursor.getString(4));
                    video.setTopic_name(cursor.getString(5));
                    video.setPath(cursor.getString(6));
                    video.setUploaded_by(cursor.getString(7));
                    video.setUpdatedon(cursor.getString(8));
                    video.setVideoid(cursor.getString(9));
                    videos.add(video);
                }
            }

            // The empty state is decided here, once, from the rows that passed the filter.
            if (videos.size() != 0) {
                contentLayout.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                recyclerView.setAdapter(adapter);
            } else {
                contentLayout.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both permissions the tap only asks for them, and the toggle state stays
                // unchanged.
                if (defaultPermissionCheck()) {
                    if (isListShown) {
                        if (videos.size() != 0) {
                            contentLayout.setVisibility(View.VISIBLE);
                            noDataView.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.GONE);
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        isListShown = false;
                    } else {
                        contentLayout.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        isListShown = true;
                    }
                } else {
                    askForPermissions();
                }
            }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("permissions", "beforeif");
        if (requestCode == 1) {
            Log.e("permissions", "insideif");
            // Needs at least two results, matching the two permissions asked for, and both must be
            // granted. A cancelled request with an empty array gets the warning toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getContext(), "Permission granted :)", Toast.LENGTH_LONG).show();
            } else {
                Log.e("permissions", "insideif");
                Toast.makeText(getContext(), "App will not work without permissions, Grant these permissions from settings. :|", Toast.LENGTH_LONG).show();
            }
        }
    }

    private class OfflineVideoAdapter extends RecyclerView.Adapter<OfflineVideoAdapter.MyViewHolder> {
        /**
         * Created anew in each onCreateViewHolder call. Every delete tap uses whichever builder
         * the adapter holds at click time and sets its message, title and buttons before showing
         * it.
         */
        AlertDialog.Builder dialogBuilder;

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            holder.titleView.setText(videos.get(position).getTitle());
            holder.descriptionView.setText(videos.get(position).getDescription());
            holder.languageView.setText(videos.get(position).getRecorded_language());
            holder.topicView.setText(videos.get(position).getTopic_name());
            holder.subjectView.setText(videos.get(position).getSubject_name());
            // Prefixes the class name with "Class - ", so class 8 shows as "Class - 8".
            holder.classNameView.setText("Class - " + videos.get(position).getClass_name());
            // Loads the video's thumbnail image from YouTube's public thumbnail service, using the
            // video id.
            Picasso.get().load("https://img.youtube.com/vi/" + videos.get(position).getVideoid() + "/0.jpg").into(holder.thumbnailView);


            holder.videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes only the video id; OfflineVideoActivity gets everything else from
                    // that id.
                    startActivity(new Intent(getContext(), OfflineVideoActivity.class).putExtra("videoid", videos.get(position).getVideoid()));
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not cancelable, so the dialog closes only through Yes or No.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage("Are you sure want to delete this video?");
                    dialogBuilder.setTitle("Alert!");
                    dialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // For id "abc" this gives ".abc.mp4" inside
                            // ".QuavaRiaLearning/.offlinevideos/" under the external storage root.
                            String fileName = "." + videos.get(position).getVideoid() + ".mp4";
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".QuavaRiaLearning/.offlinevideos/";
                            File file = new File(path, fileName);
                            // The file is deleted only if it exists, but the database row below is
                            // removed either way.
                            if (file.exists()) {
                                file.delete();
                            }

                            // The videos list and the adapter are not changed here. Instead, the
                            // screen moves on by starting Dashboard_activity with the extra frag
                            // set to o.
                            profileDb.deleteVideo(videos.get(position).getVideoid());
                            Toast.makeText(getContext(), "Video Deleted Successfully", Toast.LENGTH_LONG).show();
                            startActivity(new Intent(getContext(), Dashboard_activity.class).putExtra("frag", "o"));
                        }
                    });
                    dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialogBuilder.create().show();
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Uses the parent's context for inflating, and the fragment's context for the dialog
            // builder.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.offlinevideo, viewGroup, false);
            dialogBuilder = new AlertDialog.Builder(getContext());
            return new MyViewHolder(view);
        }

        private class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnailView, deleteButton;
            TextView titleView, descriptionView, subjectView, languageView, classNameView, topicView;
            RelativeLayout videoLayout, mainLayout;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                thumbnailView = itemView.findViewById(R.id.appid);
                videoLayout = itemView.findViewById(R.id.videolayout);
                titleView = itemView.findViewById(R.id.title);
                descriptionView = itemView.findViewById(R.id.description);
                classNameView = itemView.findViewById(R.id.class_name);
                languageView = itemView.findViewById(R.id.recordedlang);
                subjectView = itemView.findViewById(R.id.subjectname);
                topicView = itemView.findViewById(R.id.topicname);
                deleteButton = itemView.findViewById(R.id.delete);
                mainLayout = itemView.findViewById(R.id.mainlayout);
            }
        }
    }
}
