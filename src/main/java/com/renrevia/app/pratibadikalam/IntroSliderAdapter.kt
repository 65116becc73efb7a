/*
 * Binds a fixed list of intro slides to pages of a RecyclerView-backed pager. The list is passed
 * in at construction and never changes, so getItemCount always gives its size. Each page inflates
 * one slide layout, and its view holder copies one slide's fields into that layout's text and
 * image views.
 */
package com.renrevia.app.pratibadikalam

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class IntroSliderAdapter(
    private val introSlides: List<IntroSlide>
) : RecyclerView.Adapter<IntroSliderAdapter.IntroSliderViewHolder>() {

     /**
      * Inflates without attaching to the parent (the false argument), because the RecyclerView
      * attaches the item view itself.
      */
     override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroSliderViewHolder {
        return IntroSliderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.slide_item_container,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: IntroSliderViewHolder, position: Int) {
        holder.bind(introSlides[position])
    }

    override fun getItemCount(): Int {
        return introSlides.size
    }
    /**
     * Looks up the three child views once, when the holder is created, so a recycled holder only
     * reassigns content in bind.
     */
    inner class IntroSliderViewHolder(view: View):RecyclerView.ViewHolder(view){

        private val textTitle = view.findViewById<TextView>(R.id.textTitle)
        private val textDescription = view.findViewById<TextView>(R.id.textDescription)
        private val imageIcon = view.findViewById<ImageView>(R.id.imageSlideIcon)

        fun bind(introSlide:IntroSlide){

            textTitle.text = introSlide.title
            textDescription.text = introSlide.description
            // The icon is used as a drawable resource id, so it must refer to a real image
            // resource.
            imageIcon.setImageResource(introSlide.icon)
        }

    }

}
