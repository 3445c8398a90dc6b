/*
 * Binds a list of DataObject entries to card rows showing name, vehicle, time, driver and phone.
 * Tapping a card passes its position through the static myClickListener to
 * MapHome.highlightmarker, and tapping the call icon opens the dialer with that row's phone. When
 * the adapter is built with the category "sbus", each card's picture is downloaded by an
 * AsyncUploadImage task; otherwise a fixed drawable is shown. addItem and deleteItem change the
 * caller's list in place and notify the view of the changed index.
 */
package com.meltevel.developer.myschool;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * The constructor keeps the caller's list itself, so addItem, deleteItem and any outside
     * changes all act on the same list.
     */
    private ArrayList<DataObject> mDataset;
    /**
     * Static, so one listener serves every holder of every adapter; each bind replaces it with one
     * that calls highlightmarker on this adapter's context.
     */
    private static MyClickListener myClickListener;
    private Context context;
    /**
     * Set only by the three-argument constructor; the two-argument constructor leaves it unset, so
     * the default picture branch is always taken.
     */
    String scate="";
    public static class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button btn;
        TextView label;
        TextView dateTime,vehicle;
        TextView driver,num,phone;
        ImageView img,dp,fav;
        public DataObjectHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.textView);
            vehicle = (TextView) itemView.findViewById(R.id.carmodel);
            dateTime = (TextView) itemView.findViewById(R.id.textView2);
            driver = (TextView) itemView.findViewById(R.id.textView3);
            phone = (TextView) itemView.findViewById(R.id.textView4);
            dp = (ImageView) itemView.findViewById(R.id.iconf);
            img = (ImageView) itemView.findViewById(R.id.call);
            Log.i(LOG_TAG, "Adding Listener");
            // The whole card is clickable; the call icon gets its own listener in
            // onBindViewHolder.
            itemView.setOnClickListener(this);
        }
        public void setClickListener(MyClickListener ml){
            myClickListener=ml;
        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition is read when the click happens, so the reported index follows
            // later inserts and removals.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }
    public MyRecyclerViewAdapter(ArrayList<DataObject> myDataset, Context context) {
        mDataset = myDataset;this.context = context;

    }
    public MyRecyclerViewAdapter(ArrayList<DataObject> myDataset,String scat, Context context) {
        mDataset = myDataset;this.context = context;this.scate=scat;
    }
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_view_row, parent, false);
        return new DataObjectHolder(view);
    }
    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {
        // Every field is set again on each bind, because holders are reused for other rows.
        holder.vehicle.setText( mDataset.get(position).getVehicle());
        holder.label.setText( mDataset.get(position).getName());
        holder.dateTime.setText( mDataset.get(position).getTime());
        holder.driver.setText( mDataset.get(position).getDriver());
        holder.phone.setText( mDataset.get(position).getPhone());
        switch(scate){
            // Spaces are replaced with %20 so the address can be opened; a recycled holder may
            // briefly show the previous row's picture until its own download ends.
            case "sbus":new AsyncUploadImage(holder.dp).execute(mDataset.get(position).getPhoto().replace(" ","%20"));break;

            default:holder.dp.setImageResource(R.drawable.sb);
        }
        // The position is read at click time rather than taken from the bound position, so after
        // an insert or removal the dialer still gets this card's current row.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                // Activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The phone is the number dialled, and also the text shown on the card.
                callIntent.setData(Uri.parse("tel:" + mDataset.get(holder.getAdapterPosition()).getPhone() ));
                context.startActivity(callIntent);
            }
        });

        // context must be a MapHome here; any other context makes the cast throw when a card is
        // tapped.
        holder.setClickListener(new MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                ((MapHome)context).highlightmarker(position);

            }
        });

    }
    public interface MyClickListener{
        void onItemClick(int position, View v);

    }
    /**
     * index must lie from 0 up to the list size, or ArrayList throws; the insert is reported so
     * only that row is animated in.
     */
    public void addItem(DataObject dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }
    /**
     * index must name an existing row, or ArrayList throws.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Downloads one image address on a background thread and, unless the view has since been given
     * a newer task, sets the image on the ImageView passed to the constructor.
     */
    public class AsyncUploadImage extends AsyncTask<Object, Object, Object> {
        private static final String TAG = "AsyncUploadImage ";
        private HttpURLConnection connection;
        private InputStream is;

        private Bitmap bitmap;
        ImageView iv;
        public AsyncUploadImage(ImageView iv){
            this.iv = iv;
            // The latest download for this view is the one it shows.
            iv.setTag(this);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Any failure prints a stack trace and leaves bitmap null, so onPostExecute keeps the
            // view's current image.
            try{
                URL url = new URL((String) params[0]);

                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);

                is.close();

            }catch (Exception e){
                e.printStackTrace();
            }finally {
                // Runs on success and on failure, so the connection is always disconnected.
                try {
                    if(is != null) is.close();
                    if(connection != null) connection.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return bitmap;

        }
        @Override
        protected void onPostExecute(Object bmp) {
            super.onPostExecute(bmp);
            // The tag check drops a download whose view has since been handed a newer task.
            if(bmp != null && iv.getTag() == this){
                iv.setImageBitmap((Bitmap) bmp);
            }
        }
    }

}
