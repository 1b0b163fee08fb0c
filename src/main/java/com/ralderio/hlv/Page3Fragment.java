/*
 * Shows one wizard page with three spinners, for organization size, industry type and
 * participation objective, and writes each choice into the Bundle of its PageModel3. The host
 * activity must implement PageFragmentCallbacks. onAttach keeps the host, onCreate uses the key
 * from the arguments to fetch the page, and onCreateView builds the lists, restores the stored
 * choices and marks unset spinners with errors. Every list starts with a disabled Select hint at
 * index 0, and choosing it stores null, so the page counts as incomplete.
 */
package com.ralderio.hlv;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Wizard page fragment for choosing the organization size, industry type and
 * participation objective.
 */
public class Page3Fragment extends Fragment {
    /**
     * Arguments key under which create stores the page key that onCreate reads back.
     */
    private static final String ARG_KEY = "key";


    private PageModel3 mPage;
    private String mKey;
    private PageFragmentCallbacks mCallbacks;

    AppCompatSpinner OrgSize;
    AppCompatSpinner IndustryType;
    AppCompatSpinner ParticipationObjective;

    /**
     * Hint placed at index 0 of every list; a selection equal to this text is stored as null.
     */
    private static String SELECT = "Select";

    /**
     * Added in this order after the hint, so these values sit at positions 1 to 4 in the size
     * spinner.
     */
    public static String SIZE1  = "3-6 months";
    public static String SIZE2  = "1-3 months";
    public static String SIZE3  = "Less than 1 month";
    public static String SIZE4  = "Not Sure";

    List<String> size;
    List<String> industry;
    List<String> objective;

    public Page3Fragment() {
    }

    /**
     * Use this instead of the constructor, so the page key is kept in the arguments and is still
     * there when the fragment is recreated.
     */
    public static Page3Fragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        Page3Fragment fragment = new Page3Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on onAttach having set mCallbacks first, which the fragment lifecycle does before
        // onCreate. The cast throws if the key names a page of another type.
        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        mPage = (PageModel3) mCallbacks.onGetPage(mKey);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page3, container, false);

        // The lists are rebuilt each time the view is created, so changed preferences show up when
        // the view is recreated.
        size = new ArrayList<String>();
        size.add(SIZE1);
        size.add(SIZE2);
        size.add(SIZE3);
        size.add(SIZE4);
        size.add(0, SELECT);

        industry = new ArrayList<String>();
        // Industries come from the comma-separated eventCategories preference, with each token
        // trimmed. StringTokenizer skips empty tokens, so "Retail, Health,,Food" gives Select,
        // Retail, Health, Food.
        if (Utility.isNotNull(Utility.getSharedPref("eventCategories", getActivity()))) {
        StringTokenizer stCat = new StringTokenizer(Utility.getSharedPref("eventCategories", getActivity()), ",");
        while (stCat.hasMoreTokens()) {
            industry.add(stCat.nextToken().trim());
        }
    }
        // The hint is added after loading, so it is at index 0 even when the preference is empty,
        // and the list is then just Select.
        industry.add(0, SELECT);
        objective = new ArrayList<String>();
        // Objectives are read the same way from the eventServices preference.
        if (Utility.isNotNull(Utility.getSharedPref("eventServices", getActivity()))) {
        StringTokenizer stSer = new StringTokenizer(Utility.getSharedPref("eventServices", getActivity()), ",");
        while (stSer.hasMoreTokens()) {
            objective.add(stSer.nextToken().trim());
        }
    }
        objective.add(0, SELECT);

        OrgSize = rootView.findViewById(R.id.input_orgSize);
        ArrayAdapter<String> sizeAdapter = getAdapter(R.layout.orgsize_simple_spinner_item, size);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        OrgSize.setAdapter(sizeAdapter);
        // Restores the stored value by matching its text. If the value is no longer in the list,
        // no selection is made and the spinner stays on its first item, the hint.
        if (Utility.isNotNull(mPage.getData().getString(PageModel3.ORGSIZE))) {
            for (int i=0; i<sizeAdapter.getCount();i++) {
                if (mPage.getData().getString(PageModel3.ORGSIZE).equals(sizeAdapter.getItem(i))) {
                    OrgSize.setSelection(i,false);
                    break;
                }
            }
        } else {
            OrgSize.setSelection(0,false);
        }

        IndustryType = rootView.findViewById(R.id.input_industry);
        ArrayAdapter<String> industryAdapter = getAdapter(R.layout.industry_simple_spinner_item, industry);
        industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        IndustryType.setAdapter(industryAdapter);
        if(Utility.isNotNull(mPage.getData().getString(PageModel3.INDUSTRYTYPE))) {
            for (int i=0; i<industryAdapter.getCount();i++) {
                if (mPage.getData().getString(PageModel3.INDUSTRYTYPE).equals(industryAdapter.getItem(i))) {
                    IndustryType.setSelection(i,false);
                    break;
                }
            }
        } else {
            IndustryType.setSelection(0,false);
        }

        ParticipationObjective = rootView.findViewById(R.id.input_participationObjective);
        ArrayAdapter<String> objectiveAdapter = getAdapter(R.layout.objective_simple_spinner_item, objective);
        objectiveAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ParticipationObjective.setAdapter(objectiveAdapter);
        if(Utility.isNotNull(mPage.getData().getString(PageModel3.PARTICIPATIONOBJECTIVE))) {
            for (int i=0; i<objectiveAdapter.getCount();i++) {
                if (mPage.getData().getString(PageModel3.PARTICIPATIONOBJECTIVE).equals(objectiveAdapter.getItem(i))) {
                    ParticipationObjective.setSelection(i,false);
                    break;
                }
            }
        } else {
            ParticipationObjective.setSelection(0,false);
        }

        // Listeners are attached only after the restored selections have been set.
        OrgSize.setOnItemSelectedListener(new MyOnItemSelectedListener());
        IndustryType.setOnItemSelectedListener(new MyOnItemSelectedListener());
        ParticipationObjective.setOnItemSelectedListener(new MyOnItemSelectedListener());

        // Spinners still on the hint get an error mark on their selected view. The item layouts
        // must produce an AppCompatTextView for this cast to succeed.
        if (OrgSize.getSelectedItemPosition() == 0 ) {
            ((AppCompatTextView)OrgSize.getSelectedView()).setError(getString(R.string.organization_size_req));
        }

        if (IndustryType.getSelectedItemPosition() == 0 ) {
            ((AppCompatTextView)IndustryType.getSelectedView()).setError(getString(R.string.industry_size_req));
        }

        if (ParticipationObjective.getSelectedItemPosition() == 0 ) {
            ((AppCompatTextView)ParticipationObjective.getSelectedView()).setError(getString(R.string.participation_obj_req));
        }

        return rootView;
    }

    /**
     * Wraps the list in an adapter whose position 0 cannot be picked from the dropdown and is
     * drawn gray, while all other rows are black.
     */
    public ArrayAdapter<String> getAdapter( int resource, List<String> objects) {
        return new ArrayAdapter<String>(getActivity(), resource, objects){
            @Override
            public boolean isEnabled(int position){
                if(position == 0) {
                    // Disable the first item from Spinner. First item will be use for hint
                    return false;
                }
                else {
                    return true;
                }
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent){
                // The color is set on every call because convertView may be a reused row that was
                // colored for another position.
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if(position == 0){
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails at once when the host cannot supply pages, since onCreate depends on mCallbacks.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it detaches.
        mCallbacks = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * One class serves all three spinners and picks the Bundle key from the id of the spinner that
     * fired.
     */
    public class MyOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            switch(adapterView.getId()) {
                case R.id.input_orgSize:
                    // Stores the chosen text, or null when the hint is chosen (Select → null), so
                    // isCompleted sees an empty value. It then tells the page its data changed.
                    mPage.getData().putString(PageModel3.ORGSIZE,
                            adapterView.getItemAtPosition(position).toString()!=null && !adapterView.getItemAtPosition(position).toString().equals(SELECT)?
                                    adapterView.getItemAtPosition(position).toString() : null);
                    mPage.notifyDataChanged();
                    break;

                case R.id.input_industry:
                    mPage.getData().putString(PageModel3.INDUSTRYTYPE,
                            adapterView.getItemAtPosition(position).toString()!=null && !adapterView.getItemAtPosition(position).toString().equals(SELECT)?
                                    adapterView.getItemAtPosition(position).toString() : null);
                    mPage.notifyDataChanged();
                    break;

                case R.id.input_participationObjective:
                    mPage.getData().putString(PageModel3.PARTICIPATIONOBJECTIVE,
                            adapterView.getItemAtPosition(position).toString()!=null && !adapterView.getItemAtPosition(position).toString().equals(SELECT)?
                                    adapterView.getItemAtPosition(position).toString() : null);
                    mPage.notifyDataChanged();
                    break;

                // Any other view that uses this listener is ignored.
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }
}
