package com.garrivia.chickenfree.OtherFragments;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrivia.chineseRecipesNew.R;

/** The fork tutorial: how a recipe is copied and made one's own. */
public class Tutorial_Slider extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_slider);
        setTitle(R.string.fork_tutorial_promt_title);
        findViewById(R.id.tutorialDone).setOnClickListener(v -> finish());
    }
}
