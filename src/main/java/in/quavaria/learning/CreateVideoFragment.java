/*
 * Builds the upload form once per view. It reads the profile, then either swaps in a restriction
 * screen or wires four spinners and fetches the language list for the user's state. Class, subject
 * and topic lists are chained: each change of selection resets the lists below it and requests the
 * next one, and ids carried over from a request are applied once. Picking a video only records its
 * Uri. submit checks the form, then StartUpload copies the file and fetches a token off the main
 * thread. After that it inserts the database row, refreshes the uploads list and starts the upload
 * service. The selected* fields hold the current ids and are read when StartUpload is constructed.
 */
package in.quavaria.learning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import googlesignin.DriveTokenProvider;

/**
 * The teacher's upload screen, used by the dashboard's video tab and by Create_video: the video
 * details form with the uploads list (Upload_Video_fragment) under it. Submitting stores an
 * upload_video row and starts UpdateService for it. Students, and teachers of private schools
 * (school_type 2, whom the dashboard sends to Create_video_student), get RestrictUpload instead.
 * Spinner lists are parallel name/id lists; index 0 is a placeholder with id 0 ("not chosen").
 */
public class CreateVideoFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Request code that onActivityResult matches to recognise the video picker's answer; results
     * with any other code are ignored here.
     */
    private static final int PICK_VIDEO = 21;

    Spinner classSpinner, subjectSpinner, languageSpinner, chapterSpinner;
    EditText titleInput, descriptionInput;
    TextView chosenVideoView;
    Button chooseButton, submitButton;
    ProfileDB profileDb;

    /**
     * Parallel lists: the names feed the spinner adapters, and the id at the same index is what a
     * selection resolves to. Both lists must always change together, which setList and loadList
     * do.
     */
    List<String> className = new ArrayList<>(), subjectName = new ArrayList<>(),
            languageName = new ArrayList<>(), chapterName = new ArrayList<>();
    List<Integer> classID = new ArrayList<>(), subjectID = new ArrayList<>(),
            languageID = new ArrayList<>(), chapterID = new ArrayList<>();

    /**
     * Currently chosen ids, each 0 while its spinner shows the placeholder; submit refuses to
     * start while any of them is 0.
     */
    int selectedClassId = 0, selectedSubjectId = 0, selectedLanguageId = 0, selectedChapterId = 0;
    // From a request's "upload" (MyApplication.selected*); each is applied once, when its list arrives.
    int prefillSubjectId = 0, prefillChapterId = 0;
    /**
     * Request id sent with the upload: "0" when the upload answers no request, and set back to "0"
     * after each upload is started.
     */
    String requestId = "0";

    /**
     * Profile values read in onCreateView. role and schoolType decide whether the form is shown,
     * stateId selects the language and subject lists, and userId is passed to DriveTokenProvider.
     */
    String userId = "", role = "";
    int stateId = 0, schoolType = 0;
    /**
     * Content Uri of the picked video; null until a video is picked, and null again once an upload
     * has started.
     */
    Uri videoUri;

    public static CreateVideoFragment newInstance() {
        return new CreateVideoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_video_fragment, container, false);
        profileDb = new ProfileDB(getContext());

        // The last profile row wins, as in Dashboard_activity.
        Cursor cursor = profileDb.getUserID();
        // With no cursor or no rows, userId and role stay empty and the numbers stay 0. The form
        // is then shown and its lists are requested for state 0.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userId = cursor.getString(0);
                role = cursor.getString(3);
                schoolType = cursor.getInt(4);
                stateId = cursor.getInt(7);
            }
            cursor.close();
        }
        // Cursor.getString returns null for a NULL column, and the equals calls below need a
        // non-null role.
        if (role == null) {
            role = "";
        }

        if (role.equals("2") | role.equals("3") | schoolType == 2) {
            view.findViewById(R.id.formScroll).setVisibility(View.GONE);
            view.findViewById(R.id.restrictContainer).setVisibility(View.VISIBLE);
            // After a configuration change the child fragment manager restores its own fragment,
            // so a new one is added only when the container is empty; the uploads container below
            // uses the same check.
            if (getChildFragmentManager().findFragmentById(R.id.restrictContainer) == null) {
                getChildFragmentManager().beginTransaction().replace(R.id.restrictContainer, new RestrictUpload()).commit();
            }
            // Returning here leaves the spinners, inputs and buttons null; restricted users get no
            // listeners, no list requests and no NetworkService start.
            return view;
        }

        classSpinner = view.findViewById(R.id.classSpinner);
        subjectSpinner = view.findViewById(R.id.subjectSpinner);
        languageSpinner = view.findViewById(R.id.languageSpinner);
        chapterSpinner = view.findViewById(R.id.chapterSpinner);
        titleInput = view.findViewById(R.id.videoTitle);
        descriptionInput = view.findViewById(R.id.description);
        chosenVideoView = view.findViewById(R.id.chosenVideo);
        chooseButton = view.findViewById(R.id.chooseVideo);
        submitButton = view.findViewById(R.id.submit);

        // A view created again on the same fragment instance starts with placeholder-only lists,
        // so the remembered ids must match them. A stale class id equal to a prefilled class would
        // make onItemSelected treat that selection as no change and skip the subject load.
        selectedClassId = 0;
        selectedSubjectId = 0;
        selectedLanguageId = 0;
        selectedChapterId = 0;
        // The class list is built locally. Subject, chapter and language start with only their
        // placeholders until the server answers.
        classdata();
        setList(subjectSpinner, subjectName, subjectID, getString(R.string.subject));
        setList(chapterSpinner, chapterName, chapterID, getString(R.string.chapter));
        setList(languageSpinner, languageName, languageID, getString(R.string.upload_form_language));

        // A request's "upload" (RequestTeachers) left its class, subject, topic and request id
        // here (0 = none); they are used once.
        if (MyApplication.selectedClassId != 0) {
            prefillSubjectId = MyApplication.selectedSubjectId;
            prefillChapterId = MyApplication.selectedTopicId;
            requestId = String.valueOf(MyApplication.selectedRequestId);
            // The class is selected only when it is one of the ids 0 to 12. This selection reaches
            // onItemSelected once the spinner reports it, and the subject load it starts carries
            // prefillSubjectId.
            if (classID.contains(MyApplication.selectedClassId)) {
                classSpinner.setSelection(classID.indexOf(MyApplication.selectedClassId));
            }
        }
        // These are cleared whether or not they matched anything, so a later visit to the form
        // does not prefill the same request again.
        MyApplication.selectedClassId = 0;
        MyApplication.selectedSubjectId = 0;
        MyApplication.selectedTopicId = 0;
        MyApplication.selectedRequestId = 0;

        // All four spinners share this one listener, which tells them apart by view id.
        classSpinner.setOnItemSelectedListener(this);
        subjectSpinner.setOnItemSelectedListener(this);
        languageSpinner.setOnItemSelectedListener(this);
        chapterSpinner.setOnItemSelectedListener(this);

        // Languages depend only on the state, so they are loaded once here with nothing to
        // preselect (0).
        loadList("https://portal.example/state_language/?state_id=" + stateId, "language_list", "language_name", "language_id",
                languageSpinner, languageName, languageID, getString(R.string.upload_form_language), 0);

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for a Uri that can be opened as a
                // stream, which the copy in StartUpload reads.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    startActivityForResult(intent, PICK_VIDEO);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), "No app to pick a video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Pauses uploads while offline and resumes them when the network returns; a second start
        // of a running service does nothing.
        getContext().startService(new Intent(getContext(), NetworkService.class));

        if (getChildFragmentManager().findFragmentById(R.id.uploadsContainer) == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.uploadsContainer, new Upload_Video_fragment()).commit();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, keeps any earlier choice unchanged.
        if (requestCode == PICK_VIDEO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            // Only the display name is shown; the file itself is not touched until submit.
            chosenVideoView.setText(displayName(videoUri));
        }
    }

    /** Classes 1 to 12, as in RequestForTopics. */
    private void classdata() {
        // Example: the list ends as placeholder, 1st, 2nd, 3rd, 4th … 12th with ids 0 to 12, so
        // each position equals its class id.
        className.clear();
        classID.clear();
        className.add(getString(R.string.dashboard_activity_class));
        classID.add(0);
        for (int i = 1; i <= 12; i++) {
            classID.add(i);
            if (i == 1) {
                className.add(i + "st");
            } else if (i == 2) {
                className.add(i + "nd");
            } else if (i == 3) {
                className.add(i + "rd");
            } else {
                className.add(i + "th");
            }
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown, className);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(dataAdapter);
    }

    /** Resets a spinner to its placeholder alone. */
    private void setList(Spinner spinner, List<String> names, List<Integer> ids, String placeholder) {
        // Clearing and refilling the same list objects keeps the references held by loadList and
        // onItemSelected valid. Each call installs a new adapter over these lists, so later
        // appends need only notifyDataSetChanged.
        names.clear();
        ids.clear();
        names.add(placeholder);
        ids.add(0);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.common_spinner_dropdown, names);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Fills a spinner from a JSON array of the response (arrayKey, with nameKey and idKey in each
     * entry) after its placeholder, and selects preselectId when the list has it.
     */
    private void loadList(String url, final String arrayKey, final String nameKey, final String idKey, final Spinner spinner,
                          final List<String> names, final List<Integer> ids, final String placeholder, final int preselectId) {
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the fragment has been detached is dropped; setList
                // needs a context to build its adapter.
                if (getContext() == null) {
                    return;
                }
                // The list is reset before appending, so a late or repeated response replaces the
                // entries instead of duplicating them.
                setList(spinner, names, ids, placeholder);
                try {
                    JSONArray list = new JSONObject(response).getJSONArray(arrayKey);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        names.add(item.getString(nameKey));
                        ids.add(item.getInt(idKey));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((ArrayAdapter<?>) spinner.getAdapter()).notifyDataSetChanged();
                // Example: with preselectId 5 and ids [0, 3, 5], position 2 is selected, while a
                // missing id leaves the placeholder. The selection reaches onItemSelected like a
                // user's choice, so a preselected subject goes on to start its topic load.
                if (preselectId != 0 && ids.contains(preselectId)) {
                    spinner.setSelection(ids.indexOf(preselectId));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getContext(), "Slow Internet Connection", Toast.LENGTH_SHORT).show();
            }
        });
        // Waits up to 30 seconds per try instead of Volley's default timeout, keeping the default
        // retry count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Class and subject cascade as in RequestForTopics: a class loads its subjects, a subject its
     * topics (classes_subjects with subject_id 0, then with the subject). A spinner can report the
     * same choice more than once (each new adapter re-reports it); only a change reloads, so a
     * repeat does not wipe the list below.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        int spinnerId = adapterView.getId();
        if (spinnerId == R.id.classSpinner) {
            // Example: the placeholder reported at position 0 has id 0, which equals the initial
            // selectedClassId of 0, so nothing reloads.
            if (classID.get(position) == selectedClassId) {
                return;
            }
            selectedClassId = classID.get(position);
            // The subject and topic chosen under the previous class no longer apply, so they
            // return to 0 with their lists.
            selectedSubjectId = 0;
            selectedChapterId = 0;
            setList(subjectSpinner, subjectName, subjectID, getString(R.string.subject));
            setList(chapterSpinner, chapterName, chapterID, getString(R.string.chapter));
            // Choosing the placeholder clears the lists below without sending a request.
            if (selectedClassId != 0) {
                loadList("https://portal.example/classes_subjects/?state_id=" + stateId + "&class_id=" + selectedClassId + "&subject_id=0",
                        "subject_list", "subject_name", "subject_id", subjectSpinner, subjectName, subjectID, getString(R.string.subject), prefillSubjectId);
            }
            // The prefill is offered to the first class change only; later class changes load
            // subjects with nothing preselected.
            prefillSubjectId = 0;
        } else if (spinnerId == R.id.subjectSpinner) {
            if (subjectID.get(position) == selectedSubjectId) {
                return;
            }
            selectedSubjectId = subjectID.get(position);
            selectedChapterId = 0;
            setList(chapterSpinner, chapterName, chapterID, getString(R.string.chapter));
            if (selectedSubjectId != 0) {
                loadList("https://portal.example/classes_subjects/?state_id=" + stateId + "&class_id=" + selectedClassId + "&subject_id=" + selectedSubjectId,
                        "topic_list", "topic_name", "topic_id", chapterSpinner, chapterName, chapterID, getString(R.string.chapter), prefillChapterId);
                // Cleared only when a topic load actually started, so a prefilled topic survives
                // until a real subject is chosen.
                prefillChapterId = 0;
            }
        } else if (spinnerId == R.id.chapterSpinner) {
            // Topic and language have nothing below them, so a change only records the id.
            selectedChapterId = chapterID.get(position);
        } else if (spinnerId == R.id.languageSpinner) {
            selectedLanguageId = languageID.get(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private void submit() {
        // A title made only of spaces trims to empty and is refused.
        String title = titleInput.getText().toString().trim();
        if (title.isEmpty()) {
            titleInput.setError(getString(R.string.upload_form_title_needed));
            Toast.makeText(getContext(), getString(R.string.upload_form_title_needed), Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoUri == null) {
            Toast.makeText(getContext(), getString(R.string.upload_form_video_needed), Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: class 5, subject 3 and language 2 with the topic still on its placeholder (0)
        // stops here.
        if (selectedClassId == 0 | selectedSubjectId == 0 | selectedChapterId == 0 | selectedLanguageId == 0) {
            Toast.makeText(getContext(), "Please Fill all fields", Toast.LENGTH_SHORT).show();
            return;
        }
        // UpdateService's progress views and pause/cancel control are shared, so one upload runs at a time.
        if (Upload_Video_fragment.isUploadRunning(profileDb)) {
            Toast.makeText(getContext(), getString(R.string.upload_form_wait), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectivityReceiver.isConnected()) {
            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // The description is read and trimmed now; StartUpload's constructor, which runs on the
        // main thread, captures the spinner selections.
        new StartUpload(title, descriptionInput.getText().toString().trim()).execute();
    }

    /**
     * Copies the picked video into the app's files (UpdateService reads a file path) and gets the
     * Drive token, both off the main thread; then stores the row and starts UpdateService.
     */
    private class StartUpload extends AsyncTask<Void, Void, String> {
        /**
         * Milliseconds at submit time, used as the file name, as the row key passed to positionOf
         * and as the service's ctime extra.
         */
        final String ctime = String.valueOf(System.currentTimeMillis());
        final String title, description, subject, classId, language, topic, request;
        /**
         * Captured at construction, so clearing videoUri after the start, or a new pick, does not
         * change the source of the copy.
         */
        final Uri uri = videoUri;
        /**
         * The application context stays usable after the fragment is detached, and onPostExecute
         * uses it for its toasts and for starting the service.
         */
        final Context context = getContext().getApplicationContext();
        final File file;
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        /**
         * Set only after the whole stream has been written. onPostExecute uses it to tell a failed
         * copy (null result, false) from a missing token (null result, true).
         */
        boolean copied = false;

        StartUpload(String title, String description) {
            this.title = title;
            this.description = description;
            // subject_id holds "subject#request": UpdateService splits it into subject_id and request_id.
            subject = selectedSubjectId + "#" + requestId;
            classId = String.valueOf(selectedClassId);
            language = String.valueOf(selectedLanguageId);
            topic = String.valueOf(selectedChapterId);
            request = requestId;
            file = new File(new File(context.getFilesDir(), "uploads"), ctime + ".mp4");
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Creates the uploads folder on first use; an existing folder is left as it is.
            file.getParentFile().mkdirs();
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) {
                    // openInputStream can return null; throwing here sends that case through the
                    // same cleanup as a read failure.
                    throw new IOException("Cannot open " + uri);
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                copied = true;
            } catch (IOException | SecurityException e) {
                e.printStackTrace();
                // A partial copy is removed so that no incomplete file is left in the uploads
                // folder.
                file.delete();
                return null;
            }
            // Reached only after a complete copy, so a null result here means only that no token
            // was returned.
            return DriveTokenProvider.getToken(userId);
        }

        @Override
        protected void onPostExecute(String token) {
            // The dialog is closed first, on every outcome, before any early return.
            progressDialog.cancel();
            if (!copied) {
                Toast.makeText(context, context.getString(R.string.upload_form_video_unreadable), Toast.LENGTH_SHORT).show();
                return;
            }
            // No token means nobody is signed in; a screen that went away meanwhile starts nothing.
            if (token == null || !isAdded()) {
                // The copied file is removed on both paths, since no database row refers to it
                // yet.
                file.delete();
                if (token == null) {
                    Toast.makeText(context, context.getString(R.string.upload_form_sign_in), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            profileDb.videoinsert(title, description, subject, classId, language, topic, file.getAbsolutePath(), ctime, 0, "0", "");

            // The list must exist before the service reports: it sets Upload_Video_fragment.bd and
            // UpdateService's progress views.
            getChildFragmentManager().executePendingTransactions();
            Upload_Video_fragment uploads = (Upload_Video_fragment) getChildFragmentManager().findFragmentById(R.id.uploadsContainer);
            if (uploads != null) {
                // The refresh shows the new row before the service starts reporting progress for
                // it.
                uploads.loadList();
            }

            Intent intent = new Intent(context, UpdateService.class)
                    .putExtra("ctime", ctime)
                    .putExtra("finalpath", file.getAbsolutePath())
                    .putExtra("title", title)
                    .putExtra("token", token)
                    .putExtra("position", String.valueOf(Upload_Video_fragment.positionOf(profileDb, ctime)))
                    .putExtra("request_id", request);
            context.startService(intent);
            Toast.makeText(context, context.getString(R.string.upload_form_started), Toast.LENGTH_SHORT).show();

            // The class, subject, topic and language selections are kept, so the next video for
            // the same topic needs only a title and a file.
            titleInput.setText(null);
            descriptionInput.setText(null);
            chosenVideoView.setText(getString(R.string.upload_form_no_video));
            videoUri = null;
            // The request counts as answered by this upload alone; later uploads from the form go
            // without it.
            requestId = "0";
        }
    }

    private String displayName(Uri uri) {
        String name = null;
        // If the provider lacks DISPLAY_NAME, returns no row or throws, the name stays null and
        // the Uri's last path segment is used instead.
        try (Cursor cursor = getContext().getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // String.valueOf turns a null last segment into the text "null" rather than failing.
        return name != null ? name : String.valueOf(uri.getLastPathSegment());
    }
}
