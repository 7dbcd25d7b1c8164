/*
 * Shows one book's PDF inside a WebView by handing its library address to the Google Docs viewer,
 * and offers a back button that reopens TopicList for the same subject. The book comes from the
 * "link" and "bookname" extras, and the subject, class and state come from the '#'-separated
 * "data" extra.
 */
package in.quavaria.learning;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Web_pdf extends AppCompatActivity {
    WebView webView;
    Button backButton;
    String subjectId;
    String stateId;
    String classId;
    String subjectName;
    String pdfLink;
    String bookName;
    TextView bookNameText;
    /**
     * onCreate replaces this with the library address built from the link extra before anything
     * loads.
     */
    String pdfUrl = "https://staging.school-portal.example/media/user_guide/app.pdf";
    ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pdf);


        backButton = findViewById(R.id.onlineReadback);
        bookNameText = findViewById(R.id.bookname);
        progressBar = findViewById(R.id.pb);

        String data = getIntent().getStringExtra("data");
        // data must be present and hold at least four parts in the order subject id, name, class
        // id, state id. A missing extra throws NullPointerException, and fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] parts = data.split("#");

        subjectId = parts[0];
        subjectName = parts[1];
        classId = parts[2];
        stateId = parts[3];
        pdfLink = getIntent().getStringExtra("link");
        bookName = getIntent().getStringExtra("bookname");
        bookNameText.setText(bookName);




        pdfUrl = "https://library.school-portal.example/media/"+pdfLink;

        webView = findViewById(R.id.web_id);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebViewClient(new Callback());
        // The PDF is rendered by the viewer page, which fetches it from the address appended here,
        // so loading needs network access.
        webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + pdfUrl);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new TopicList instead of finishing this screen, passing the subject
                // fields as strings with status_id set to "1".
                startActivity(new Intent(Web_pdf.this, TopicList.class)
                        .putExtra("subject_id", subjectId)
                        .putExtra("subject_name", subjectName)
                        .putExtra("class_id", classId).putExtra("state_id", stateId).putExtra("status_id", "1"));
            }
        });
    }

    /**
     * Defers to the default decision, which returns false, so links followed inside the viewer
     * load in this WebView rather than in a separate browser.
     */
    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            return (super.shouldOverrideUrlLoading(view, request));

        }
    }
}
