/*
 * Shows header strings as the groups of an expandable list, each with the child strings that the
 * map holds under that header. Group and child rows both go through row(), which takes one of the
 * platform's one-line layouts and writes the string into its text1 view. Groups are counted and
 * fetched by position in headers, and children are found by looking the header up in the map.
 */
package prinelio.ortbmultimedia.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * One row per header, with the rows that children maps to that header under it.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to get a LayoutInflater when a row has to be inflated.
     */
    private final Context context;
    /**
     * Gives the group order: group i is headers.get(i), and it is also the key into children.
     */
    private final List<String> headers;
    private final HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every header needs an entry in children, because a missing key gives null here and
        // size() then throws NullPointerException.
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child 0 of every group gets id 0; hasStableIds returning
        // false tells the list not to rely on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_expandable_list_item_1, (String) getGroup(groupPosition), convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return row(android.R.layout.simple_list_item_1, (String) getChild(groupPosition, childPosition), convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View row(int layout, String text, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when the list has no old row to reuse. Passing parent with false takes
            // its layout params without attaching, since the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
        // The returned view may be the recycled one, with only its text changed.
        return convertView;
    }
}
