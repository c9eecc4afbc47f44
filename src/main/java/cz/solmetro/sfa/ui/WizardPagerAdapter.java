package cz.solmetro.sfa.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages a master and detail layout on a phone: the pager's own children are the pages (0 the
 * master, 1 the detail); with the detail disabled only the master page is left.
 */
public class WizardPagerAdapter extends PagerAdapter {
    private boolean detailEnabled = true;

    public WizardPagerAdapter(Context context) {
    }

    public void enableDetail() {
        detailEnabled = true;
        notifyDataSetChanged();
    }

    public void disableDetail() {
        detailEnabled = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup collection, int position) {
        return collection.getChildAt(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // the pages belong to the layout and stay in it
    }

    @Override
    public int getCount() {
        return detailEnabled ? 2 : 1;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
