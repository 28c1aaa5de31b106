/*
 * Shows a filter's reference and a row of three category tabs for the details, cross-references
 * and applications views. Subclasses supply the reference text and the selected tab index, and are
 * told when another tab is clicked. A subclass calls init with its inflated view before using
 * updateFilterRef, since both write to the views that init looks up. Tab backgrounds are set only
 * in init, from the index current at that time.
 */
package tn.com.misfat.cataloguemisfat2.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import tn.com.misfat.cataloguemisfat2.R;

public abstract class BaseFilterInformationsFrag extends Fragment
{
    private TextView m_FilterRef;
    private TextView m_CatDetails;
    private TextView m_CatCross;
    private TextView m_CatApplications;

    /*
    Methods
     */

    protected void init (View fragView)
    {
        m_FilterRef = (TextView)fragView.findViewById(R.id.ref);
        m_CatDetails = (TextView)fragView.findViewById(R.id.details);
        m_CatCross = (TextView)fragView.findViewById(R.id.cross);
        m_CatApplications = (TextView)fragView.findViewById(R.id.applications);

        CategoryClickListener listener = new CategoryClickListener();
        m_CatDetails.setOnClickListener(listener);
        m_CatCross.setOnClickListener(listener);
        m_CatApplications.setOnClickListener(listener);

        m_CatDetails.setBackgroundResource(getCategoryBackground(0, getSelectedInformationsCategoryIndex() == 0));
        m_CatCross.setBackgroundResource(getCategoryBackground(1, getSelectedInformationsCategoryIndex() == 1));
        m_CatApplications.setBackgroundResource(getCategoryBackground(2, getSelectedInformationsCategoryIndex() == 2));
        m_FilterRef.setText(getFilterRef());
    }

    /**
     * Maps a tab index to its selected or unselected drawable: 0 is the left tab, 1 the centre tab
     * and 2 the right tab. Any other index returns 0. For example, index 1 with selected true
     * gives the centre selected drawable.
     */
    private int getCategoryBackground (int index, boolean selected)
    {
        int result = 0;

        switch (index)
        {
            case 0:
                result = selected ? R.drawable.vehicle_cat_left_back_selected : R.drawable.vehicle_cat_left_back_unselected;
                break;

            case 1:
                result = selected ? R.drawable.vehicle_cat_center_back_selected : R.drawable.vehicle_cat_center_back_unselected;
                break;

            case 2:
                result = selected ? R.drawable.vehicle_cat_right_back_selected : R.drawable.vehicle_cat_right_back_unselected;
                break;
        }

        return result;
    }

    /**
     * Rewrites only the reference text, for when the subclass's reference changes after init.
     */
    protected void updateFilterRef ()
    {
        m_FilterRef.setText(getFilterRef());
    }

    protected abstract int getSelectedInformationsCategoryIndex ();
    protected abstract void onSelectedInformationsCategory (int index);
    protected abstract String getFilterRef ();

    /*
    Inner classes
    */

    private class CategoryClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            int newIndex = -1;
            switch (v.getId())
            {
                case R.id.details:
                    newIndex = 0;
                    break;

                case R.id.cross:
                    newIndex = 1;
                    break;

                case R.id.applications:
                    newIndex = 2;
                    break;
            }

            // Clicking the tab that is already selected does nothing, so the subclass hears only
            // real changes.
            if (newIndex != getSelectedInformationsCategoryIndex())
            {
                onSelectedInformationsCategory(newIndex);
            }
        }
    } //class CategoryClickListener
}
