/*
 * Feeds banner pages to a RecyclerView pager so they seem to repeat without end: the count is
 * Int.MAX_VALUE and each position wraps onto the items list. Binding gives the item to the page's
 * HomeTopBannerView, which loads its content, then sets the shared delegate on that view plus a
 * click listener that reports the item.
 */
package com.privodex.Moldiv.main.home.content.top

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.privodex.Moldiv.R

class HomeTopBannerPageAdapter(
    private val items: List<HomeTopBannerItem>,
    private val delegate: HomeTopBannerViewDelegate
) : RecyclerView.Adapter<HomeTopBannerPageAdapter.PageViewHolder>() {

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        // With 3 items, position 7 shows items[1]; an empty list makes this modulo throw.
        val index = position % items.size

        holder.bannerView.bannerItem = items[index]
        holder.bind(items[index], delegate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        // This represents the layout for the individual page
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.home_top_banner_view, parent, false)
        return PageViewHolder(view)
    }

    inner class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val bannerView: HomeTopBannerView = view.findViewById(R.id.home_top_banner_view)!!

        fun bind(item: HomeTopBannerItem?, delegate: HomeTopBannerViewDelegate) {
            bannerView.delegate = delegate

            bannerView.setOnClickListener {
                delegate.onBannerViewClicked(item)
            }
        }
    }
}
