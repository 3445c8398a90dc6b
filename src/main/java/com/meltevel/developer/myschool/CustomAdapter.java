/*
 * Binds DataModel messages to list_row views and plays their sound attachments. getView caches row
 * widgets in a ViewHolder stored as the view's tag. It then sets each widget from the model. The
 * reply date and id decide whether the reply button shows. stype "sound" shows the voice icon and
 * seek bar, and "img" loads a zoomable picture with Picasso. A non-blank url becomes a tappable
 * link. The single mediaplayer field is shared by every row: a voice tap resets and reuses it,
 * stores the clip length, and starts primarySeekBarProgressUpdater, which reposts itself every
 * second while playback lasts.
 */
package com.meltevel.developer.myschool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The adapter registers itself as the player's buffering and completion listener and as the seek
 * bars' touch listener; all three handlers are empty.
 */
public class CustomAdapter extends ArrayAdapter<DataModel> implements View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {
    Context mContext;
    /**
     * Constructed here with the music stream type. Each newly inflated row replaces it with a
     * fresh player, so taps act on the most recently created one.
     */
    public MediaPlayer mediaplayer;
    private final Handler handler = new Handler(); // Handler to update UI timer, progress bar etc,.
    /**
     * Set just before playback starts, and used as the divisor when converting the play position
     * to a percentage.
     */
    private int mediaFileLengthInMilliseconds; // this value contains the song duration in milliseconds. Look at getDuration() method in MediaPlayer class
    /**
     * Records the position most recently bound in getView.
     */
    private int lastPosition = -1;
    private ArrayList<DataModel> dataSet;

    public CustomAdapter(ArrayList<DataModel> data, Context context) {
        super(context, R.layout.list_row, data);
        this.dataSet = data;
        this.mContext = context;
        mediaplayer = new MediaPlayer();
        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaplayer.setOnBufferingUpdateListener(this);
        mediaplayer.setOnCompletionListener(this);

    }


    /**
     * Holds one row's widget references so recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {
        TextView txttitle;
        TextView txtmsg;
        TextView txttime;
        TextView txturl;
        TextView txtid;
        TextView txtrd;
        TextView txtrly;
        Button btnry;
        ImageView voice;
        ImageView urlimg;

        SeekBar seekBarProgress;

    }


    /**********
     * Method to update the primary seek bar
     * *****/
    private void primarySeekBarProgressUpdater(final SeekBar seekBarProgress) {
        // Float division keeps the fraction before scaling. For example, 30000 ms played of 120000
        // ms gives 0.25 * 100 = 25. A full clip gives 100, which the seek bar clamps to its
        // maximum of 99.
        seekBarProgress.setProgress((int) (((float) mediaplayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100));

        // Each call schedules at most one follow-up, so the one-second chain stops on the first
        // tick after playback ends.
        if (mediaplayer.isPlaying()) {
            Runnable notification = new Runnable() {
                public void run() {
                    primarySeekBarProgressUpdater(seekBarProgress);
                }
            };

            // The runnable captures this row's seek bar, so updates go to the row whose voice icon
            // was tapped.
            handler.postDelayed(notification, 1000);
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final DataModel dataModel = getItem(position);
        ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;

        // A new row is inflated and its holder built only when no recycled view is offered;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.list_row, parent, false);
            viewHolder.txttitle = (TextView) convertView.findViewById(R.id.title);
            viewHolder.txtmsg = (TextView) convertView.findViewById(R.id.msg);
            viewHolder.txttime = (TextView) convertView.findViewById(R.id.time);
            viewHolder.txturl = (TextView) convertView.findViewById(R.id.url);
            viewHolder.txtid = (TextView) convertView.findViewById(R.id.mid);
            viewHolder.txtrd = (TextView) convertView.findViewById(R.id.rlydat);
            viewHolder.txtrly = (TextView) convertView.findViewById(R.id.rlymsg);
            viewHolder.btnry = (Button) convertView.findViewById(R.id.rb);
            viewHolder.voice = (ImageView) convertView.findViewById(R.id.iconv);
            viewHolder.urlimg = (ImageView) convertView.findViewById(R.id.urlimg);
            viewHolder.seekBarProgress = (SeekBar) convertView.findViewById(R.id.SeekBarTestPlay);
            // With a maximum of 99, progress runs 0 to 99 rather than 0 to 100.
            viewHolder.seekBarProgress.setMax(99); // highest value in the seek bar
            // Unlike the constructor's player, this replacement gets no stream type set before
            // use.
            mediaplayer = new MediaPlayer();
            mediaplayer.setOnBufferingUpdateListener(this);
            mediaplayer.setOnCompletionListener(this);
            // onTouch returns false, so the seek bar still handles touches itself.
            viewHolder.seekBarProgress.setOnTouchListener(this);
            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        lastPosition = position;

        try {
            viewHolder.txttitle.setText(dataModel.gettitle());
            viewHolder.txtmsg.setText(dataModel.getmsg());
            viewHolder.txttime.setText(dataModel.gettime());

            // A reply date that is empty, the text "null" or a single space means no reply yet:
            // the date text is shown as is and the reply button appears.
            if (dataModel.getrd().equals("") || dataModel.getrd().equals("null") || dataModel.getrd().equals(" ")) {
                viewHolder.txtrd.setText(dataModel.getrd());
                viewHolder.btnry.setVisibility(View.VISIBLE);


            } else {


                // Once a reply date exists, it is shown with a label and the reply button is
                // hidden.
                viewHolder.txtrd.setText("Replayed on : " + dataModel.getrd());
                viewHolder.btnry.setVisibility(View.GONE);
            }

            viewHolder.txtrly.setText(dataModel.getrly());
            // This runs after the reply-date check, so a blank id hides the button even when that
            // check made it visible, since Replay is opened with this id.
            if(dataModel.getid().equals("")||dataModel.getid().equals("null")||dataModel.getid().equals(" ")) {

                    viewHolder.btnry.setVisibility(View.GONE);
            }
            // Both branches set visibility because recycled rows keep the previous item's state.
            if (dataModel.getstype().equals("sound")) {
                viewHolder.voice.setVisibility(View.VISIBLE);
                viewHolder.seekBarProgress.setVisibility(View.VISIBLE);

            } else {
                viewHolder.seekBarProgress.setVisibility(View.GONE);
                viewHolder.voice.setVisibility(View.GONE);
            }
            if (dataModel.getstype().equals("img")) {

                // Spaces are turned into %20 before loading; other characters are passed
                // unchanged.
                Picasso.with(mContext).load(dataModel.geturl().replace(" ", "%20")).into(viewHolder.urlimg);
                viewHolder.urlimg.setVisibility(View.VISIBLE);
                // Attaching PhotoViewAttacher lets the user pinch-zoom the loaded image in place.
                PhotoViewAttacher mAttacher = new PhotoViewAttacher(viewHolder.urlimg);
                mAttacher.update();
                viewHolder.urlimg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                viewHolder.urlimg.setVisibility(View.GONE);
            }
            // The listener is set again on every bind so that it captures this row's dataModel,
            // not the one the recycled view last showed.
            viewHolder.voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mediaplayer.isPlaying()) {
                            mediaplayer.stop();
                        }
                        // reset returns the player to its idle state, which setDataSource requires
                        // before a new clip is loaded.
                        mediaplayer.reset();
                        mediaplayer.setDataSource(dataModel.getsound());
                        mediaplayer.prepare(); // might take long! (for buffering, etc)
                        // The duration is read after prepare and before start, so the progress
                        // updater has its divisor before the first tick.
                        mediaFileLengthInMilliseconds = mediaplayer.getDuration(); // gets the song length in milliseconds from URL
                        mediaplayer.start();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Changing Button Image to pause image
                    if (mediaplayer.isPlaying()) {
                        // If any exception above was caught, the player is not playing, so the
                        // play icon stays and the updater sets progress once without scheduling
                        // more.
                        viewHolder.voice.setImageResource(R.drawable.button_pause);
                    } else {
                        // Changing Button Image to play button
                        viewHolder.voice.setImageResource(R.drawable.button_play);
                    }

                    // Updating progress bar
                    primarySeekBarProgressUpdater(viewHolder.seekBarProgress);
                }
            });


            // The same three blank forms used for the reply date hide the link text.
            if (dataModel.geturl().equals("") || dataModel.geturl().equals("null") || dataModel.geturl().equals(" ")) {
                viewHolder.txturl.setText("");
                viewHolder.txturl.setVisibility(View.GONE);

            } else {
                viewHolder.txturl.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the anchor as link text, and the click listener below
                // opens the raw URL with ACTION_VIEW.
                viewHolder.txturl.setText(Html.fromHtml("Please click below link : " + "<br>" + "<a href=" + dataModel.geturl() + ">" + dataModel.geturl() + "</a>"));
                viewHolder.txturl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            String url = dataModel.geturl();
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // NEW_TASK lets the start succeed when mContext is not an activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(i);
                        } catch (Exception e) {
                            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }


                    }
                });
            }

            // Playback is stopped before switching to Replay, so audio does not continue behind
            // the new screen.
            viewHolder.btnry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (mediaplayer.isPlaying()) {
                            mediaplayer.stop();
                        }
                        Intent intent = new Intent(mContext, Replay.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Replay receives the message id under the key "id".
                        intent.putExtra("id", dataModel.getid());
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }


                }
            });


        } catch (Exception e) {
            // An exception stops binding part-way, so the remaining widgets keep whatever the
            // recycled view last showed.
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
        // Return the completed view to render on screen
        return result;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaplayer.isPlaying()) {

            }
        }
        // Returning false never consumes the event.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * Downloads an image from the URL in params[0] off the main thread, then sets it on the
     * ImageView passed to the constructor.
     */
    public class AsyncUploadImage extends AsyncTask<Object, Object, Object> {

        private static final String TAG = "AsyncUploadImage ";
        private Bitmap bitmap;
        private HttpURLConnection connection;
        private InputStream is;
        ImageView iv;

        public AsyncUploadImage(ImageView img) {
            iv = img;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A null result leaves the ImageView's current image unchanged.
            if (result != null) {
                iv.setImageBitmap((Bitmap) result);
            }

        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                connection = (HttpURLConnection) new URL((String) params[0]).openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream and disconnects, even when the download or
                // decode threw.
                try {
                    if (is != null)
                        is.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // Returns null when the request throws or the stream cannot be decoded as a bitmap.
            return bitmap;
        }

    }


}
