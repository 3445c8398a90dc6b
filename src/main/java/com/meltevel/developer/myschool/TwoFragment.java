/*
 * Fills the fragment's ListView with generated placeholder homework rows through CustomAdapter. A
 * new list is built each time the view is created, so the data is not kept across view recreation.
 */
package com.meltevel.developer.myschool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class TwoFragment extends Fragment {

    ListView listView;
    private CustomAdapter adapter;




    ArrayList<DataModel> dataModels;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_two, container, false);

        listView = (ListView) rootView.findViewById(R.id.list);

        dataModels = new ArrayList<>();

        // i runs from 1 to 19, giving 19 rows. The time is "5:" plus i padded to two digits: i = 5
        // gives "5:05" and i = 12 gives "5:12". i is also appended to the long subject string.
        for(int i=1;i<20;i++){
            dataModels.add(new DataModel("Home Work "+i, "Tamil Elakkanam,English Grammar,Maths test , Science 10 th lesson,Tamil Elakkanam,English Grammar,Maths test , Science 10 th lesson,Tamil Elakkanam,English Grammar,Maths test , Science 10 th lesson,"+i, String.format("5:%02d", i)));
        }


        adapter = new CustomAdapter(dataModels, getActivity());

        listView.setAdapter(adapter);

        return rootView;
    }
}
