package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.ModelClasses.Collection;
import com.garrivia.chineseRecipesNew.R;

import java.util.ArrayList;

/** The stored collections, each with its number of recipes. */
public class CollectionsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        ArrayList<String> rows = new ArrayList<>();
        for (Collection collection : ((MainActivity) getActivity()).baseValues.db_sqlite_operations_collections.readAllCollections(true, "")) {
            rows.add(collection.getName() + " (" + collection.getRecipeCount() + ")");
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.collections);
        ((MainActivity) getActivity()).updateNavigationUi(false, false, false);
    }
}
