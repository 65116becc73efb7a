package com.renrevia.app.pratibadikalam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

/**
 * Each header string must be a key in body. getChildrenCount and getChild throw on a header
 * without a list.
 */
class ExpandedListAdapter(
    private var context: Context,
    private val header: List<String>,
    private val body: HashMap<String, List<String>>
) :
    BaseExpandableListAdapter() {
    override fun getGroupCount(): Int {
        return this.header.size
    }

    override fun getChildrenCount(i: Int): Int {
        return body[header[i]]!!.size
    }

    override fun getGroup(i: Int): Any {
        return this.header[i]
    }

    override fun getChild(i: Int, i1: Int): Any {
        return body[header[i]]!![i1]
    }

    /**
     * Ids are just positions, and hasStableIds returns false, so they don't identify items across
     * data changes.
     */
    override fun getGroupId(i: Int): Long {
        return i.toLong()
    }

    override fun getChildId(i: Int, i1: Int): Long {
        return i1.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Recycled views are reused and only their text is reset.
     */
    override fun getGroupView(i: Int, b: Boolean, view: View?, viewGroup: ViewGroup?): View? {
        var view: View? = view
        val group_title = getGroup(i) as String
        if (view == null) {
            val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // The view is inflated with no parent, so layout params from the root of the layout
            // file are dropped.
            view = inflater.inflate(R.layout.layout_group, null)
        }
        val tv_title: TextView = view!!.findViewById(R.id.tv_title)
        tv_title.setText(group_title)

        return view
    }

    override fun getChildView(
        i: Int,
        i1: Int,
        b: Boolean,
        view: View?,
        viewGroup: ViewGroup?
    ): View? {
        var view: View? = view
        val child_body = getChild(i, i1) as String
        if (view == null) {
            val inflater: LayoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.layout_child, null)
        }
        val tv_title: TextView = view!!.findViewById(R.id.tv_body)
        tv_title.setText(child_body)

        return view
    }

    override fun isChildSelectable(i: Int, i1: Int): Boolean {
        return true
    }


}
