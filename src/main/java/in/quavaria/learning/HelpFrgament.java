/*
 * Shows the help tab's three text links and hands each tapped URL to whatever app handles a view
 * intent, with a short toast when no such app is installed. onCreateView inflates the layout,
 * finds the three TextViews and binds each click to openLink with its own URL field.
 */
package in.quavaria.learning;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The Dashboard's help tab: links to the app's user guide, privacy policy and website.
 */
public class HelpFrgament extends Fragment {
    /**
     * Each lambda reads its URL field when the link is tapped, not when the listener is set, so a
     * change to a field before the tap changes where that tap goes.
     */
    String userGuideUrl = "https://staging.school-portal.example/media/user_guide/app.pdf";
    String privacyPolicyUrl = "https://portal.example/media/privacy_policy.html";
    String websiteUrl = "https://portal.example/";

    public static HelpFrgament newInstance() {
        HelpFrgament fragment = new HelpFrgament();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        TextView userGuide = view.findViewById(R.id.userguide);
        TextView privacyPolicy = view.findViewById(R.id.privacypolicy);
        TextView website = view.findViewById(R.id.website);

        userGuide.setOnClickListener(v -> openLink(userGuideUrl));
        privacyPolicy.setOnClickListener(v -> openLink(privacyPolicyUrl));
        website.setOnClickListener(v -> openLink(websiteUrl));
        return view;
    }

    /**
     * ACTION_VIEW lets the system pick a browser or document viewer. With no matching app,
     * startActivity throws ActivityNotFoundException, which is turned into a toast instead of a
     * crash.
     */
    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No app found to open this link", Toast.LENGTH_SHORT).show();
        }
    }
}
