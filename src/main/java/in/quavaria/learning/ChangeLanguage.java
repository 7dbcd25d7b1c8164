package in.quavaria.learning;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lets the user pick the app language. The code is saved in SharedPreferences "language" under
 * "selected_language", which Dashboard_activity applies in onCreate; the Dashboard is then started
 * again so every tab shows the new language.
 */
public class ChangeLanguage extends AppCompatActivity {
    // Same codes and names as the language label of Dashboard_home_frag.
    static final String[] languageCodes = {"en", "bn", "hi", "kn", "ml", "mr", "pa", "ta", "te"};
    static final String[] languageNames = {"English", "বাংলা", "हिंदी", "ಕನ್ನಡ", "മലയാളം", "मराठी", "ਪੰਜਾਬੀ", "தமிழ்", "తెలుగు"};
    ListView languageList;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final SharedPreferences preferences = getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
        String current = preferences.getString("selected_language", "");

        languageList = findViewById(R.id.languagelist);
        languageList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languageNames));
        for (int i = 0; i < languageCodes.length; i++) {
            if (languageCodes[i].equals(current)) {
                languageList.setItemChecked(i, true);
            }
        }

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = languageCodes[position];
                preferences.edit().putString("selected_language", code).apply();
                MyApplication.setLocale(ChangeLanguage.this, code);
                // CLEAR_TOP without SINGLE_TOP finishes the running Dashboard and creates it again.
                Intent intent = new Intent(ChangeLanguage.this, Dashboard_activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
