/*
 * Binds a list of practice records into rows that each show a date, a nine-column grid of words, a
 * swipeable strip of rounded images with dot indicators, a share button and an optional selection
 * marker. Each row builds a nested word adapter and a fresh image pager adapter on every bind.
 * Records keep the selected page, which the share click reads back. Indicator dots live in a map
 * keyed by adapter position so later binds can reuse them. Call loadTypeface before rows are
 * bound, since word cells pick up the font only when they are bound.
 */
package com.belvatia.activity.ui.practisecalligraphy.production

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R as ActivityR
import com.belvatia.activity.data.model.course.MyPractiseRecordBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.utils.DimenUtils
import com.belvatia.xxb.literacy.R
import com.makeramen.roundedimageview.RoundedImageView

class MyProductionAdapter(val records : List<MyPractiseRecordBean.Record>)
    :BaseQuickAdapter<MyPractiseRecordBean.Record,BaseViewHolder>(R.layout.layout_my_production_item,records){
    /**
     * Stays null until loadTypeface succeeds; while it is null, word cells keep the layout's
     * default font.
     */
    private var typeface: Typeface? = null
    var shareListener : ((url : String) -> Unit)? = null
    /**
     * Shows one string per grid cell, applying the shared typeface first when one is loaded; a
     * null item leaves the cell's views untouched.
     */
    inner class ItemRecyclerAdapter(list : List<String>)
        :BaseQuickAdapter<String,BaseViewHolder>(R.layout.layout_production_detial_word_item,list){
        override fun convert(helper: BaseViewHolder, item: String?) {
            with(helper.itemView){
                item?.let { str->
                    typeface?.let {
                        this.findViewById<TextView>(ActivityR.id.production_detail_word_tv)?.typeface = it
                    }
                    this.findViewById<TextView>(ActivityR.id.production_detail_word_tv)?.text = str
                }
            }
        }

    }

    /**
     * Gives each page a new image view from createImageView. The view itself is returned as the
     * page key, which is why isViewFromObject compares by equality.
     */
    inner class ImagePagerAdapter(private val images : List<String>) : PagerAdapter(){
        override fun getCount(): Int {
            return images.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = createImageView(images[position])
            container.addView(item)
            return item
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }


    // Indicator views cached per item position
    private val imageViewCache = mutableMapOf<Int,List<ImageView>>()

    /**
     * Read only while a row is bound, so a change shows once rows are rebound, for example through
     * refresh.
     */
    var isSelectMode = false

    override fun convert(helper: BaseViewHolder, item: MyPractiseRecordBean.Record?) {
        with(helper.itemView){
            if (item == null) return
            this.findViewById<TextView>(ActivityR.id.production_item_date).text = item.date
            // With a span count of 9, twenty words fill three grid rows (9 + 9 + 2).
            this.findViewById<RecyclerView>(ActivityR.id.production_item_recycle).layoutManager = GridLayoutManager(this.context, 9)

            this.findViewById<RecyclerView>(ActivityR.id.production_item_recycle).adapter =
                ItemRecyclerAdapter(item.totalWordsList)

            val pagerAdapter = ImagePagerAdapter(item.totalImgList)
            // The pager is reused across rows, so the listener of its earlier record goes first.
            this.findViewById<ViewPager>(ActivityR.id.production_item_vp).clearOnPageChangeListeners()
            this.findViewById<ViewPager>(ActivityR.id.production_item_vp).adapter = pagerAdapter
            // The pager and the record's stored page are both reset to 0, so the share click and
            // the dots start in agreement with the page that is shown.
            this.findViewById<ViewPager>(ActivityR.id.production_item_vp)?.currentItem = 0
            item.currentSelectPosition = 0
            this.findViewById<ViewPager>(ActivityR.id.production_item_vp)?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Takes the row's adapter position when the swipe happens, so the dots are looked
                // up in the cache under the row's current position.
                override fun onPageSelected(position: Int) {
                    item.currentSelectPosition = position
                    updateIndicator(item.totalImgList, this@with.findViewById<LinearLayout>(ActivityR.id.punch_complete_ind_cl),position,helper.adapterPosition)
                }

            })
            // With one image or none, the dot container is hidden and never filled. With two or
            // more, the dots are drawn with the first one selected.
            this.findViewById<LinearLayout>(ActivityR.id.punch_complete_ind_cl)?.visibility = if (item.totalImgList.size > 1){
                updateIndicator(item.totalImgList, this.findViewById<LinearLayout>(ActivityR.id.punch_complete_ind_cl),0,helper.adapterPosition)
                View.VISIBLE
            }else{
                View.GONE
            }

            this.findViewById<ImageView>(ActivityR.id.production_item_share_iv)?.setOnClickListener {
                // Uses the page stored by onPageSelected, which is 0 until the user swipes after this bind.
                shareListener?.invoke(item.totalImgList[item.currentSelectPosition])
            }

            // The marker's selected state mirrors item.isSelect only while select mode is on.
            this.findViewById<ImageView>(ActivityR.id.item_select_status_iv)?.visibility = if (isSelectMode){
                this.findViewById<ImageView>(ActivityR.id.item_select_status_iv)?.isSelected = item.isSelect
                View.VISIBLE
            }else{
                View.GONE
            }

            this.findViewById<ConstraintLayout>(ActivityR.id.my_prodution_item_cl)?.setOnClickListener {
                itemClickListener?.invoke(helper.adapterPosition)
            }

        }

    }


    var itemClickListener : ((index : Int) -> Unit)? = null

    /**
     * A null context leaves any earlier typeface in place. The font is read from the app's assets.
     */
    fun loadTypeface(context: Context?) {
        context?.let {
            typeface = Typeface.createFromAsset(it.assets,"font/GB2312.ttf")
        }

    }

    /**
     * The 4 dp horizontal padding leaves a visible gap between neighbouring pages. The corner
     * radius is set on the view, and the loader also gets its own radius value.
     */
    private fun createImageView(url : String) : ImageView{
        val roundViewItem = RoundedImageView(mContext)
        roundViewItem.cornerRadius = DimenUtils.dp2px(12F).toFloat()
        val layoutPrams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        val padding = DimenUtils.dp2px(4F)
        roundViewItem.setPadding(padding,0,padding,0)
        roundViewItem.layoutParams = layoutPrams
        roundViewItem.scaleType = ImageView.ScaleType.CENTER_CROP
        XXBImageLoader.getInstance().loadRoundImage(
            mContext,
            url,
            roundViewItem,
            10F,
            ImageLoadScaleType.TYPE_FIT_XY
        )
        return roundViewItem
    }
    /**
     * Draws one dot per image and marks the dot at selectIndex. For example, three images with
     * selectIndex 1 give normal, selected, normal. A null or empty list returns early and leaves
     * the container as it was. New dots are built only when the cache has no list of the same size
     * for this position.
     */
    private fun updateIndicator(list: List<String>?, indicatorContainer: ViewGroup, selectIndex: Int,itemIndex : Int) {
        if (list.isNullOrEmpty()) return
        if (imageViewCache[itemIndex]?.size != list.size){
            val targetList = mutableListOf<ImageView>()
            indicatorContainer.removeAllViews()
            for (index in 0 until list.size){
                val indicatorIv = ImageView(mContext)
                val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT)
                indicatorIv.setImageResource(if (index == selectIndex) R.mipmap.my_practise_item_sel_ic else R.mipmap.my_practise_item_nor_ic)
                DimenUtils.dp2px(0F).let {
                    params.setMargins(it,0,it,0)
                }
                indicatorContainer.addView(indicatorIv,params)
                targetList.add(indicatorIv)
                // The cache is keyed by adapter position, so a later bind of the same position
                // with as many images reuses these dots instead of creating new ones.
                imageViewCache[itemIndex] = targetList
            }
        }else{
            // Reuse path: the cached dots are re-marked and moved into this container. Each dot is
            // first detached from its current parent, which may be another row's container,
            // because adding a view that still has a parent throws IllegalStateException.
            indicatorContainer.removeAllViews()
            imageViewCache[itemIndex]?.withIndex()?.forEach {
                val index = it.index
                it.value.setImageResource(if (index == selectIndex) R.mipmap.my_practise_item_sel_ic else R.mipmap.my_practise_item_nor_ic)
                val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,ConstraintLayout.LayoutParams.WRAP_CONTENT)
                (it.value.parent as? ViewGroup)?.removeView(it.value)
                DimenUtils.dp2px(0F).let {
                    params.setMargins(it,0,it,0)
                }
                indicatorContainer.addView(it.value,params)
            }

        }

    }
    /**
     * The argument is not used. The method rebinds every row, so isSelectMode has to be set before
     * calling it for the markers to change.
     */
    fun refresh(isEdtor : Boolean){
        notifyDataSetChanged()
    }
}
