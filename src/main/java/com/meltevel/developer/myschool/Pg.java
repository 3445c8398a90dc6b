/*
 * Shows a full-screen picture passed in the intent as the Parcelable extra "imagebitmap". If the
 * extras are missing, the resulting exception's message is shown in a long toast instead.
 */
package com.meltevel.developer.myschool;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

public class Pg extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_image);
        try{
            Bitmap b = getIntent().getExtras().getParcelable("imagebitmap");
            ImageView fullImageView = (ImageView) findViewById(R.id.full_image_view);
            fullImageView.setImageBitmap(b);
        }catch (Exception e){Toast.makeText(Pg.this,e.getMessage(),Toast.LENGTH_LONG).show();}

    }
}
