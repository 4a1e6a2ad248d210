/*
 * Shows the premium-upsell screen and routes each of its buttons. Both close controls play a short
 * press animation and start MainActivity at page 0, while the premium button opens an external web
 * page. The system back action is handed to an enabled callback, so it does not finish the screen
 * by default.
 */
package com.drareria.atonsorfinal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class PremiumError extends AppCompatActivity {
    private ImageView closebutton;
    private TextView closetextbutton;
    private Button premiumbutton;

    /**
     * Created enabled (true), so once registered it takes every back press and calls goback
     * instead of the default finish.
     */
    private final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            goback();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premiumerror);
        // Registered with this activity as lifecycle owner, so the callback is only active while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, callback);

        closebutton = findViewById(R.id.closebutton);
        // The image and the text close controls share the same behaviour: animate, then open the
        // menu.
        closebutton.setOnClickListener(v -> {
            animateButton(v);
            gotomenu();
        });

        closetextbutton = findViewById(R.id.closetextbutton);
        closetextbutton.setOnClickListener(v -> {
            animateButton(v);
            gotomenu();
        });

        premiumbutton = findViewById(R.id.premiumbutton);
        premiumbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateButton(v);
                // ACTION_VIEW on a web URI lets the system choose an app, usually a browser, to
                // show the premium page.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.styleshop.example/premium"));
                startActivity(browserIntent);
            }
        });

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the back callback from the dispatcher when the activity goes away.
        callback.remove();
    }

    private void goback(){
        return;
    }
    /**
     * Shrinks the view to 65% around its centre over 50 ms, then the single reverse repeat grows
     * it back, about 100 ms in all.
     */
    private void animateButton(View view) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.65f, 1.0f, 0.65f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(50);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);

        view.startAnimation(scaleAnimation);
    }


    /**
     * Starts MainActivity with PAGE_NUMBER 0; this activity is not finished here, so it stays on
     * the back stack.
     */
    private void gotomenu(){
        Intent intent = new Intent(PremiumError.this, MainActivity.class);
        intent.putExtra("PAGE_NUMBER", 0);
        startActivity(intent);
    }
}
