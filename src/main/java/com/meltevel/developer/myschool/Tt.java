/*
 * Shows one fixed drawable, tt2, in the full_image layout's ImageView, with no input from the
 * launching intent.
 */
package com.meltevel.developer.myschool;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class Tt extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.full_image);

        int position = R.drawable.tt2;

        ImageView imageView = (ImageView) findViewById(R.id.full_image_view);
        imageView.setImageResource(position);

    }
}
