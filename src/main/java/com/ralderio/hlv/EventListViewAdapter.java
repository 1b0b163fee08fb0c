/*
 * Binds Event rows for a ListView. ArrayAdapter holds the list, and getView fills one row layout
 * per position with three TextViews.
 */
package com.ralderio.hlv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each event's name, city and dates. It adapts the caller's list itself, so rows appended to
 * that list show after notifyDataSetChanged.
 */
public class EventListViewAdapter extends ArrayAdapter<Event> {
    /**
     * Kept so getView can inflate the same row layout whenever no recycled row is given.
     */
    private final int resource;

    public EventListViewAdapter(Context context, int resource, ArrayList<Event> events) {
        super(context, resource, events);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the ListView offers one. Inflating with attachToRoot false
        // lets the ListView add the row itself while the parent's layout params still apply.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        Event event = getItem(position);
        ((TextView) row.findViewById(R.id.name)).setText(event.getName());
        ((TextView) row.findViewById(R.id.city)).setText(event.getCity());
        ((TextView) row.findViewById(R.id.date)).setText(event.getStartDate() + " - " + event.getEndDate());
        return row;
    }
}
