/*
 * Lists the promo actions available to the visit's customer on the visit's realization date, each
 * paired with the visit's instance of it. The list is filled in onResume, so it is rebuilt on
 * return from PromoActionInstanceActivity. A click passes that activity the visit's id and the
 * action's id as extras.
 */
package cz.solmetro.sfa.ui.promoaction;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.PromoAction;
import cz.solmetro.sfa.entities.PromoActionInstance;
import cz.solmetro.sfa.entities.PromoActionTuple;
import cz.solmetro.sfa.ui.activity.ActivityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The promo actions available to the visit's customer on the visit's date, each with its instance
 * in the visit; a click opens the action in PromoActionInstanceActivity.
 */
public class PromoActionListActivity extends AppCompatActivity {

    /**
     * The visit, loaded once from the intent's activity id; onResume queries with its customer,
     * date and id.
     */
    private ActivitySfa _activity;
    private SimpleAdapter<PromoActionTuple> _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = SfaApp.getInstance().getDao(ActivitySfa.class).load((UUID) getIntent().getSerializableExtra(ActivityUtils.EXTRA_ACTIVITY_ID));
        setTitle(R.string.promo_actions);
        _adapter = new SimpleAdapter<>(new PromoActionListItemControl(() -> this, () -> "default", _activity));
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(_adapter);
        // The list has no header, so the position indexes the adapter's tuple directly.
        list.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, PromoActionInstanceActivity.class)
                .putExtra(ActivityUtils.EXTRA_ACTIVITY_ID, _activity.getId())
                .putExtra(PromoActionInstanceActivity.EXTRA_PROMO_ACTION_ID, _adapter.getItem(position).getPromoAction().getId())));
        setContentView(list);
    }

    /**
     * Loads on every return, so a check made in the action shows in its row's colour.
     */
    @Override
    protected void onResume() {
        super.onResume();
        List<PromoActionTuple> tuples = new ArrayList<>();
        // onResume also runs after onCreate, so the first showing is filled here too.
        for (PromoAction action : PromoAction.getAvailable(PromoAction.class, _activity.getCustomerId(), _activity.getRealizationDate(), null)) {
            // find gives the visit's instance, or, as PromoActionInstanceActivity handles it, null
            // when none has been saved yet.
            tuples.add(new PromoActionTuple(action, PromoActionInstance.find(_activity.getId(), action.getId())));
        }
        _adapter.setItems(tuples);
    }
}
