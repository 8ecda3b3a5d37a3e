package com.garrivia.chickenfree.MainFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrivia.chickenfree.Activities.MainActivity;
import com.garrivia.chickenfree.Data.BaseValues;
import com.garrivia.chickenfree.ModelClasses.Category;
import com.garrivia.chickenfree.ModelClasses.Recipe;
import com.garrivia.chineseRecipesNew.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/** The recipes of a category, or of the home screen, from the server. */
public class GridFragment extends Fragment {

    final ArrayList<Recipe> recipes = new ArrayList<>();
    Category category;
    String dock;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_grid, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MainActivity activity = (MainActivity) getActivity();
        category = getArguments() == null ? null : (Category) getArguments().getSerializable("category");
        activity.setTitle(category == null ? getString(R.string.app_name) : category.getName());
        recyclerView = view.findViewById(R.id.gridRecycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new GridAdapter());
        if (recipes.isEmpty()) {
            load(activity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateNavigationUi(false, false, false);
    }

    private void load(MainActivity activity) {
        String page = category == null ? "home" : category.getDbname();
        activity.baseValues.get_asyncObj().get(BaseValues.API_URL + "?type=grid&page=" + URLEncoder.encode(page)
                + activity.baseValues.append_UrlParameters(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject answer = new JSONObject(new String(responseBody));
                    JSONArray array = answer.getJSONArray("recipes");
                    for (int i = 0; i < array.length(); i++) {
                        recipes.add(Recipe.fromJson(array.getJSONObject(i)));
                    }
                    array = answer.getJSONArray("categories");
                    MainActivity.categories.clear();
                    for (int i = 0; i < array.length(); i++) {
                        Category c = new Category();
                        c.setName(array.getJSONObject(i).getString("name"));
                        c.setDbname(array.getJSONObject(i).getString("dbname"));
                        c.setImgUrl(array.getJSONObject(i).optString("img"));
                        MainActivity.categories.add(c);
                    }
                    dock = answer.has("dock") ? answer.getJSONObject("dock").toString() : null;
                    recyclerView.getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                activity.showMessageBar(getString(R.string.no_connection), false, null, "", "");
            }
        });
    }

    class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Recipe recipe = recipes.get(position);
            ((TextView) holder.itemView.findViewById(R.id.gridTitle)).setText(recipe.getRecipeName());
            ImageLoader.getInstance().displayImage(recipe.getThumb_url(), (ImageView) holder.itemView.findViewById(R.id.gridImage));
            holder.itemView.setOnClickListener(v -> {
                MainActivity activity = (MainActivity) getActivity();
                activity.recipes = recipes;
                activity.curRecipePosition = holder.getAdapterPosition();
                recipe.setmPopInAdString(dock);
                Bundle bundle = new Bundle();
                bundle.putSerializable("recipe", recipe);
                bundle.putSerializable("category", category);
                NavHostFragment.findNavController(GridFragment.this).navigate(R.id.recipeFragmentDestination, bundle);
            });
        }

        @Override
        public int getItemCount() {
            return recipes.size();
        }
    }
}
