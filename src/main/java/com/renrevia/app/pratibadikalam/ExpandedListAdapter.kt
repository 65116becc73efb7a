/*
 * Feeds an ExpandableListView: group rows come from header, and each group's children are the list
 * that body maps to that header string. Positions serve directly as ids, and hasStableIds reports
 * false. Row views reuse convertView, inflating layout_group or layout_child only when no view is
 * passed in.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

class ExpandedListAdapter(
    private var context: Context,
    private val header: List<String>,
    private val body: HashMap<String, List<String>>
) :
    BaseExpandableListAdapter() {
    override fun getGroupCount(): Int {
        return this.header.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Every header needs an entry in body, or !! throws. Example: header ["A"] with body
        // lacking "A" crashes as soon as the list asks for group 0's child count.
        return body[header[groupPosition]]!!.size
    }

    override fun getGroup(groupPosition: Int): Any {
        return this.header[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return body[header[groupPosition]]!![childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * Child ids restart at 0 in each group, so they are unique only within one group.
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = convertView
        val group_title = getGroup(groupPosition) as String
        if (view == null) {
            val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with a null parent means the layout_ attributes on the root of
            // layout_group are not applied.
            view = inflater.inflate(R.layout.layout_group, null)
        }
        val tv_title: TextView = view!!.findViewById(R.id.tv_title)
        tv_title.setText(group_title)

        return view
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var view: View? = convertView
        val child_body = getChild(groupPosition, childPosition) as String
        if (view == null) {
            val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.layout_child, null)
        }
        val tv_body: TextView = view!!.findViewById(R.id.tv_body)
        tv_body.setText(child_body)

        return view
    }

    /**
     * Returning true lets child-click listeners receive taps on every child row.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }


}
