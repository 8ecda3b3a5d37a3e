package app.recipe.detail;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;

import com.garrivia.chineseRecipesNew.R;

/** Asks for the new number of servings and has the adapter's ServingsUpdateTask scale to it. */
public class ServingsClickListener implements View.OnClickListener {

    private final RecipeDetailAdapter adapter;
    private final int servings;
    private final boolean parsed;

    public ServingsClickListener(RecipeDetailAdapter adapter, int servings, boolean parsed) {
        this.adapter = adapter;
        this.servings = servings;
        this.parsed = parsed;
    }

    @Override
    public void onClick(View view) {
        if (!parsed) {
            return;
        }
        String[] choices = new String[12];
        for (int i = 0; i < choices.length; i++) {
            choices[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(view.getContext())
                .setTitle(view.getContext().getString(R.string.serves_changed))
                .setSingleChoiceItems(choices, servings - 1, (dialog, which) -> {
                    dialog.dismiss();
                    if (which + 1 != servings) {
                        adapter.new ServingsUpdateTask(which + 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                })
                .show();
    }
}
