/*
 * Runs a five-star rating screen whose star buttons show the chosen rating as filled icons.
 * Pressing star n first clears all five stars through starblank, then fills stars 1 to n. The
 * chosen rating is kept only in the button backgrounds, not in a field. The no-thanks button
 * leaves the screen the same way the back button does.
 */
package in.quavaria.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class RatingActivity extends AppCompatActivity {

    /**
     * Star buttons in order: pressing starN fills star1 through starN.
     */
    Button star1Button;
    Button star2Button;
    Button star3Button;
    Button star4Button;
    Button star5Button;
    Button noThanksButton;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);

        star1Button = findViewById(R.id.sbtn1);
        star2Button = findViewById(R.id.sbtn2);
        star3Button = findViewById(R.id.sbtn3);
        star4Button = findViewById(R.id.sbtn4);
        star5Button = findViewById(R.id.sbtn5);
        noThanksButton = findViewById(R.id.nothanks);
        submitButton = findViewById(R.id.submitBtn);

        // Each star listener clears all stars first, then fills up to the pressed one; star 1
        // fills only itself.
        star1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starblank();
                star1Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);

            }
        });

        star2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing star 2 leaves stars 1 and 2 filled and stars 3 to 5 as outlines.
                starblank();
                star1Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star2Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);

            }
        });

        star3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing star 3 leaves stars 1 to 3 filled and stars 4 and 5 as outlines.
                starblank();
                star1Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star2Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star3Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);

            }
        });

        star4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing star 4 leaves only star 5 as an outline.
                starblank();
                star1Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star2Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star3Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star4Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);

            }
        });

        star5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing star 5 fills all five stars.
                starblank();
                star1Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star2Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star3Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star4Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);
                star5Button.setBackgroundResource(R.drawable.ic_star1_black_24dp);

            }
        });

        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen the same way the system back button does.
                onBackPressed();
            }
        });



    }

    /**
     * Resets all five stars to the outline drawable. The listeners call it before filling, so a
     * lower choice after a higher one clears the upper stars: star 4 followed by star 2 leaves
     * stars 3 and 4 empty.
     */
    public void starblank(){
        star1Button.setBackgroundResource(R.drawable.ic_star_border_black_24dp);
        star2Button.setBackgroundResource(R.drawable.ic_star_border_black_24dp);
        star3Button.setBackgroundResource(R.drawable.ic_star_border_black_24dp);
        star4Button.setBackgroundResource(R.drawable.ic_star_border_black_24dp);
        star5Button.setBackgroundResource(R.drawable.ic_star_border_black_24dp);
    }
}
