/*
 * Turns a list of FeeDataModel items into list rows that show date, due and paid text. Each row is
 * inflated once, its three TextViews are cached in a ViewHolder stored as the view's tag, and
 * recycled views skip both the inflate and the lookups.
 */
package com.meltevel.developer.myschool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class FeeAdapter extends ArrayAdapter<FeeDataModel> {

    private ArrayList<FeeDataModel> dataSet;
    Context mContext;
    private static class ViewHolder {

        TextView txtdate;
        TextView txtdue;
        TextView txtpaid;
    }

    public FeeAdapter(ArrayList<FeeDataModel> data, Context context) {
        // The layout passed to super is used only by ArrayAdapter's own getView. That method is
        // overridden below, so rows actually come from R.layout.duelist.
        super(context, R.layout.list_row, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FeeDataModel model = getItem(position);
        ViewHolder viewHolder;
        final View result;

        // A null convertView means no row can be recycled, so a new one is inflated and its holder
        // is attached with setTag. Otherwise the holder is read back from the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.duelist, parent, false);

            viewHolder.txtdate = (TextView) convertView.findViewById(R.id.date);
            viewHolder.txtdue = (TextView) convertView.findViewById(R.id.due);
            viewHolder.txtpaid = (TextView) convertView.findViewById(R.id.paid);

           result = convertView;

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }
        // Any exception while filling the row, such as a null model or a missing view id, is shown
        // as a long toast instead of being thrown. The row is still returned.
        try {
            viewHolder.txtdate.setText(model.getdate());
            viewHolder.txtdue.setText(model.getDue());
            viewHolder.txtpaid.setText(model.getPaid());

        }catch (Exception e)
        {
            Toast.makeText(getContext(),e.getMessage(),Toast.LENGTH_LONG).show();
        }

        return result;
    }



}
