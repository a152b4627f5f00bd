/*
 * Builds its list in code, without a layout, and treats each list position as an effect type
 * number, both for reading and for storing the choice.
 */
package com.baidu.shucheng91.bookread.ndb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.shucheng91.R;
import com.baidu.shucheng91.bookread.ndb.data.MagazinePreferences;
import com.baidu.shucheng91.bookread.ndb.effect.EffectFactory;

/**
 * The magazine reader's page effect chooser: the effects EffectFactory makes, the chosen one
 * marked; choosing one keeps it (MagazinePreferences) and answers with result 1.
 */
public class EffectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.magazine_effect_title);
        final MagazinePreferences preferences = new MagazinePreferences(this);
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                EffectFactory.loadNames(this)));
        // The stored effect type is used directly as a list position, so it only marks the right
        // row while EffectFactory.loadNames keeps the effects in type order.
        list.setItemChecked(preferences.getEffectType(), true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position is stored as the effect type, the same mapping read above.
            preferences.setEffectType(position);
            // Only a tap sets result 1; leaving with back keeps the default canceled result.
            setResult(1);
            finish();
        });
        setContentView(list);
    }
}
