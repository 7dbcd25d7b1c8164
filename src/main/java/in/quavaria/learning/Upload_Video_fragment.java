package in.quavaria.learning;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's uploads: one row per upload_video row, in table order, so a row's index here is
 * the "position" UpdateService gets. UpdateService calls bd.notifyItemChanged(position) as an
 * upload moves on; rows read their title, status and percent from ProfileDB when bound, so that
 * shows the stored state. The "uploading" strip holds the TextView and ProgressBar that
 * UpdateService's onProgressUpdate writes to; they are handed over when the list is created and
 * again on resume, before any upload can report progress.
 * Status codes (UpdateService): 0 waiting, 1 uploading, 2 on Drive, 3 uploaded, 11 failed.
 */
public class Upload_Video_fragment extends Fragment {
    static UploadAdapter bd;
    // Rows left at 0 or 1 by an earlier run of the app are marked failed once per process.
    private static boolean staleChecked = false;

    ProfileDB profileDb;
    RecyclerView recyclerView;
    LinearLayout uploadingLayout;
    TextView uploadingTitle, uploadingPercent, noDataView;
    ProgressBar uploadingBar;
    UploadAdapter adapter;
    // currentmillis of each row, in list order.
    List<String> keys = new ArrayList<>();
    String uploadingKey = "";

    /** Index of the row keyed ctime in the list (table order), or -1. */
    static int positionOf(ProfileDB db, String ctime) {
        int position = -1;
        Cursor cursor = db.getVideo();
        for (int i = 0; cursor.moveToNext(); i++) {
            if (ctime.equals(cursor.getString(7))) {
                position = i;
            }
        }
        cursor.close();
        return position;
    }

    /** True while a row is waiting (0) or uploading (1). */
    static boolean isUploadRunning(ProfileDB db) {
        boolean running = false;
        Cursor cursor = db.getVideo();
        while (cursor.moveToNext()) {
            if (cursor.getInt(8) == 0 || cursor.getInt(8) == 1) {
                running = true;
            }
        }
        cursor.close();
        return running;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_video_fragment, container, false);
        profileDb = new ProfileDB(getContext());
        recyclerView = view.findViewById(R.id.uploadList);
        uploadingLayout = view.findViewById(R.id.uploadingLayout);
        uploadingTitle = view.findViewById(R.id.uploadingTitle);
        uploadingPercent = view.findViewById(R.id.uploadingPercent);
        uploadingBar = view.findViewById(R.id.uploadingBar);
        noDataView = view.findViewById(R.id.nodata);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new UploadAdapter();
        recyclerView.setAdapter(adapter);
        bd = adapter;
        UpdateService.setProgressViews(uploadingPercent, uploadingBar);
        loadList();
        return view;
    }

    /** The screen in front owns the static adapter and progress views (Create_video over the dashboard). */
    @Override
    public void onResume() {
        super.onResume();
        bd = adapter;
        UpdateService.setProgressViews(uploadingPercent, uploadingBar);
        loadList();
    }

    /** Reloads the rows and shows the strip for the row being uploaded, if any. */
    void loadList() {
        keys.clear();
        uploadingKey = "";
        Cursor cursor = profileDb.getVideo();
        while (cursor.moveToNext()) {
            String key = cursor.getString(7);
            int status = cursor.getInt(8);
            if (!staleChecked && (status == 0 || status == 1)) {
                profileDb.updatestatus(11, key);
                status = 11;
            }
            keys.add(key);
            if (status == 0 || status == 1) {
                uploadingKey = key;
                uploadingTitle.setText(cursor.getString(0));
                uploadingPercent.setText(String.valueOf(toInt(cursor.getString(9))));
                uploadingBar.setProgress(toInt(cursor.getString(9)));
            }
        }
        cursor.close();
        staleChecked = true;
        uploadingLayout.setVisibility(uploadingKey.isEmpty() ? View.GONE : View.VISIBLE);
        noDataView.setVisibility(keys.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.MyViewHolder> {

        @Override
        public int getItemCount() {
            return keys.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            final String key = keys.get(position);
            Cursor cursor = profileDb.getVideosingle(key);
            if (!cursor.moveToNext()) {
                cursor.close();
                return;
            }
            final String title = cursor.getString(0);
            final String path = cursor.getString(6);
            int status = cursor.getInt(8);
            int percent = status == 3 ? 100 : toInt(cursor.getString(9));
            cursor.close();

            holder.titleView.setText(title);
            holder.percentView.setText(percent + "%");
            holder.progressBar.setProgress(percent);
            if (status == 0) {
                holder.statusView.setText(holder.itemView.getContext().getString(R.string.uploads_waiting));
            } else if (status == 1) {
                holder.statusView.setText(holder.itemView.getContext().getString(R.string.uploads_uploading));
            } else if (status == 2) {
                holder.statusView.setText(holder.itemView.getContext().getString(R.string.uploads_saving));
            } else if (status == 3) {
                holder.statusView.setText(holder.itemView.getContext().getString(R.string.status_uploaded));
            } else {
                holder.statusView.setText(holder.itemView.getContext().getString(R.string.uploads_failed));
            }

            // The upload in the strip has ended: reload, which hides the strip and shows the deletes.
            if (key.equals(uploadingKey) && status != 0 && status != 1) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            loadList();
                        }
                    }
                });
            }

            // No deletes while an upload runs: they would shift the position UpdateService holds.
            holder.deleteButton.setVisibility(uploadingKey.isEmpty() ? View.VISIBLE : View.GONE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    profileDb.deleteUplodingVideo(key);
                    if (path != null) {
                        new File(path).delete();
                    }
                    loadList();
                }
            });
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.upload_video_item, parent, false);
            return new MyViewHolder(view);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, statusView, percentView;
            ProgressBar progressBar;
            ImageView deleteButton;

            MyViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.uploadTitle);
                statusView = itemView.findViewById(R.id.uploadStatus);
                percentView = itemView.findViewById(R.id.uploadPercent);
                progressBar = itemView.findViewById(R.id.uploadBar);
                deleteButton = itemView.findViewById(R.id.uploadDelete);
            }
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
