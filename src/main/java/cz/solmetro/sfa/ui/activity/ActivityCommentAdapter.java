/*
 * Builds the list adapter for activities as nested item controls, each taking the row's
 * ActivitySfa. The innermost part is a main row with the realization date, time range and
 * duration, then an info row with the scenario name and the performer, then the description as
 * long text. The state wrapper adds an icon from the activity's blob and a color picked by state.
 * The outer wrapper sets the card background, which is highlighted when another user performed the
 * activity. The context is a Value read each time a lambda runs, not when the adapter is built.
 */
package cz.solmetro.sfa.ui.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;

import androidx.core.content.ContextCompat;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapterWrap;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Alternative;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.controls.text.DateTimeRangeString;
import cz.solmetro.amber.ui.base.controls.text.DurationString;
import cz.solmetro.amber.ui.base.controls.text.Joined;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivitySfa;

public class ActivityCommentAdapter extends EnhancedListAdapterWrap<ActivitySfa> {
	public ActivityCommentAdapter(Value<Context> context) {


		// Nesting order matters: each control wraps the one inside it, so the lambdas further out
		// are the icon, the state color and finally the background.
		super(new SimpleAdapter<ActivitySfa>(
			 new StandardListItemControl<ActivitySfa>(
				new EntityStateListItemControl<ActivitySfa>(
				new DetailsListItemControl<ActivitySfa>(
				new MainRowListItemControl<ActivitySfa>(new DateString<ActivitySfa>(context, x -> x.getRealizationDate().toDate()),
					new Joined<ActivitySfa>(x -> ", ",
					new DateTimeRangeString<ActivitySfa>(context, ActivitySfa::getRealizationBegin, ActivitySfa::getRealizationEnd),
					new Alternative<ActivitySfa>(x -> x.getRealizationBegin() != null && x.getRealizationEnd() != null,
						 new DurationString<ActivitySfa>(context, ActivitySfa::getRealizationBegin, ActivitySfa::getRealizationEnd),
						x -> "")
					)),
				new InfoRowListItemControl<ActivitySfa>(x -> x.getScenarioDefinition() != null ? x.getScenarioDefinition().getName() : SfaApp.getResString(R.string.no_scenario),
						   x -> x.getPerformedBy() != null ? x.getPerformedBy().getName() : ""
				),
				new LongTextListItemControl<>(ActivitySfa::getDescription)
			), 
			x -> {
				// An activity with no icon blob gets the stock business-person drawable; otherwise
				// the image is decoded from the blob's local file path.
				Blob blob = x.getIcon();
				if (blob == null) {
					return ContextCompat.getDrawable(context.value(), R.drawable.ic_businessperson);
				} else {
					return new BitmapDrawable(context.value().getResources(),
							BitmapFactory.decodeFile(blob.getLocalPath()));
				}
			}, x -> {
				// Switching on a null state throws, so each row needs a state. Unlisted states
				// fall through to the same blue as planned and assigned.
				switch (x.getState()) {
				case STARTED:
					return ContextCompat.getColor(context.value(), R.color.orange01);

				case REALIZED:
					// Only an explicit false efficiency gives teal; true or null gives green.
					return ContextCompat.getColor(context.value(),
							(x.getIsEfficient() != null && x.getIsEfficient() == false) ? R.color.teal01 : R.color.green02);

				case CANCELLED:
					return ContextCompat.getColor(context.value(), R.color.gray01);

				case PLANNED:
				case ASSIGNED:
				default:
					return ContextCompat.getColor(context.value(), R.color.blue01);
				}
			}), x -> {
				// Highlight cards from other users
				if (x.getPerformedBy() != null && (!x.getPerformedById().equals(User.getCurrentId())))
					return new ColorDrawable(Color.parseColor("#fff9bC"));

				// Cards with no performer, or performed by the current user, keep a white
				// background.
				return new ColorDrawable(Color.parseColor("#ffffff"));
			})));
	}
}
