/*
 * Shows every row that CommentsDataSource returns as one line of a plain list, formatted as the
 * first value followed by the second in parentheses. The source is opened, read fully and closed
 * each time the view is created, so the list shows the stored data as of that moment. onResume
 * sets the title on each return to the screen.
 */
package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.Data.CommentsDataSource;
import com.garrivia.chineseRecipesNew.R;

import java.util.ArrayList;

/** The stored shopping list: each ingredient with the recipe it is for. */
public class ShoppingList extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        CommentsDataSource dataSource = new CommentsDataSource(getContext());
        dataSource.open();
        ArrayList<String> rows = new ArrayList<>();
        for (String[] entry : dataSource.getAllComments()) {
            // Example: the entry {"flour", "Bread"} becomes "flour (Bread)".
            rows.add(entry[0] + " (" + entry[1] + ")");
        }
        // The rows were already copied into strings, so closing before the adapter is set loses
        // nothing.
        dataSource.close();
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(BaseValues.shoppingListTitle);
        ((MainActivity) getActivity()).updateNavigationUi(false, false, false);
    }
}
