/*
 * A minimal story-post screen built in code rather than from a layout. A vertical LinearLayout
 * holds the picture, an editable text field and an OK button. Only the button returns a result.
 */
package com.kakao.inter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The story-post screen Kakao's startPostStoryActivity opens for Post_: the picture (extra "image",
 * may be null) above the story text. OK returns the text as extra "content" with RESULT_OK.
 */
public class ThirdPartyPostStoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        // A missing "image" extra yields null, and the ImageView then simply shows nothing.
        image.setImageBitmap((Bitmap) getIntent().getParcelableExtra("image"));
        // Final because the click listener reads it when OK is pressed.
        final EditText content = new EditText(this);
        Button post = new Button(this);
        post.setText(android.R.string.ok);
        post.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving by any other way than OK keeps Activity's default result,
                // RESULT_CANCELED, with no data.
                setResult(RESULT_OK, new Intent().putExtra("content", content.getText().toString()));
                finish();
            }
        });
        // The order of addView calls sets the vertical order: picture, then text, then button.
        layout.addView(image);
        layout.addView(content);
        layout.addView(post);
        setContentView(layout);
    }
}
