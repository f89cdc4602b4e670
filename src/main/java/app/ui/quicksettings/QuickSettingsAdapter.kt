/*
 * Backs a paged RecyclerView of quick-settings tiles: each outer list entry is one page, inflated
 * as a QuickSettingsPage and filled with that page's items on bind. The adapter keeps and mutates
 * the list it was given, and replacePages swaps every page at once.
 */
package app.ui.quicksettings

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elrotec.dualscreen.assistant.R
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.item.BaseQsItem
import com.elrotec.dualscreen.assistant.views.mainpanel.systemset.quicksettings.page.QuickSettingsPage

class QuickSettingsAdapter(
    private val data: ArrayList<ArrayList<BaseQsItem>>
) : RecyclerView.Adapter<QuickSettingsAdapter.PageViewHolder>() {

    class PageViewHolder(itemView: QuickSettingsPage) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount(): Int = data.size

    /**
     * Exposes the backing list itself, so changes made to the inner page lists through it reach
     * the adapter without any notify call.
     */
    fun getPages(): List<ArrayList<BaseQsItem>> = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder  = PageViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_qs_page_gird, parent, false) as QuickSettingsPage)

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        (holder.itemView as QuickSettingsPage).setItems(data[position])
    }

    @SuppressLint("NotifyDataSetChanged")
    fun replacePages(data: List<ArrayList<BaseQsItem>>) {
        this.data.clear()
        this.data.addAll(data)
        // A full refresh is used because both the page count and the page contents may change, so
        // every visible page is rebound.
        notifyDataSetChanged()
    }

}
