/*
 * Shows a titled bar with an icon, an optional add button and a ViewPager that lays out selectable
 * element views four to a page, with a row of dot indicators below it. bindBar must run first
 * because it creates the item list and stores the request manager and listener. setItems, addItem
 * and removeItem keep items, elementViews and pageLayouts in step by index. They then tell the
 * adapter to redraw, rebuild the dots and move the pager. selectedIndex tracks which element view
 * is highlighted, and setSelect and selectFirst move that highlight.
 */
package com.baidu.wear.app.watchface.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.wear.app.R;
import com.baidu.wear.app.watchface.custom.model.SelectElementItem;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

public class CustomWatchFaceBackgroundBar extends LinearLayout {

    private TextView titleView;
    private ImageView icon;
    private TextView addPicButton;
    private ViewPager pager;
    private LinearLayout indicatorContainer;

    private Context context;
    private int itemSize;
    /**
     * Index into items and elementViews of the highlighted element; it starts at 0.
     */
    private int selectedIndex;
    /**
     * Stays null until bindBar creates it, so setItems, addItem and removeItem need bindBar to run
     * first.
     */
    private ArrayList<SelectElementItem> items;
    private ArrayList<CustomElementView> elementViews;
    private OnElementSelectListener selectListener;
    private RequestManager requestManager;
    private Bitmap maskBitmap;
    /**
     * Page i holds element views 4i through 4i+3, or fewer on the last page.
     */
    private ArrayList<LinearLayout> pageLayouts;
    private BackgroundPagerAdapter adapter;
    private PageIndicatorListener indicatorListener;

    public CustomWatchFaceBackgroundBar(Context context) {
        this(context, null);
    }

    public CustomWatchFaceBackgroundBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWatchFaceBackgroundBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews(context);
    }

    private void initViews(Context context) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this bar puts the layout's children directly under it, so onFinishInflate
        // can find them by id.
        inflater.inflate(R.layout.custom_background_bar, CustomWatchFaceBackgroundBar.this, true);

        // The mask is scaled to a square of itemSize pixels, the element picture width.
        itemSize = this.context.getResources().getDimensionPixelOffset(R.dimen.custom_element_pic_width);
        Bitmap original = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.custom_item_mask);
        maskBitmap = Bitmap.createScaledBitmap(original, itemSize, itemSize, true);
        // createScaledBitmap can hand back the same bitmap when no scaling is needed, so the
        // source is recycled only when a new bitmap was made.
        if (original != maskBitmap) {
            original.recycle();
        }
        elementViews = new ArrayList<CustomElementView>();
        pageLayouts = new ArrayList<LinearLayout>();
    }

    @Override
    protected void onFinishInflate() {
        icon = (ImageView) findViewById(R.id.bar_icon);
        titleView = (TextView) findViewById(R.id.bar_title);
        addPicButton = (TextView) findViewById(R.id.add_pic_btn);
        pager = (ViewPager) findViewById(R.id.background_select_view);
        indicatorContainer = (LinearLayout) findViewById(R.id.pager_indicator_container);


        setupPager();
    }

    private void setupPager() {
        // Keeps one page on each side of the visible page attached.
        pager.setOffscreenPageLimit(1);
        adapter = new BackgroundPagerAdapter(context);
        pager.setAdapter(adapter);
        indicatorListener = new PageIndicatorListener(pager, indicatorContainer);
        pager.setOnPageChangeListener(indicatorListener);
    }

    public void setIsEdit(boolean isEdit) {
        for (CustomElementView item : elementViews) {
            item.setIsEdit(isEdit);
        }
    }

    /**
     * Clears the highlight on the old selection first, then highlights the first item whose key
     * equals itemName. If none matches, nothing stays highlighted and selectedIndex keeps its old
     * value. elementViews must not be empty.
     */
    public void setSelect(String itemName) {
        int size = items.size();
        elementViews.get(selectedIndex).setSelectedItem("");
        for (int i = 0; i < size; i++) {
            if (TextUtils.equals(itemName, items.get(i).key)) {
                elementViews.get(i).setSelectedItem(itemName);
                selectedIndex = i;
                break;
            }
        }
    }

    public void addItem(SelectElementItem item) {
        items.add(item);
        CustomElementView view = new CustomElementView(context);
        // A null selected key is passed, so the new item is bound without being marked as the
        // selection.
        view.bind(requestManager, null, selectListener, item);
        elementViews.add(view);
        addElementView(view);
        adapter.refreshPages(pageLayouts);
        indicatorListener.refreshIndicators();
        pager.setCurrentItem(elementViews.size() - 1);
    }

    private void addElementView(CustomElementView elementView) {
        // The new view sits at index size-1, and indices 0, 4, 8 and so on start a page. For
        // example, the fifth view gives (5-1)%4 == 0, so it opens a second page.
        if ((elementViews.size() - 1 )% 4 == 0) {
            LinearLayout pageLayout = new LinearLayout(context);
            pageLayout.addView(elementView);
            pageLayouts.add(pageLayout);
        } else {
            // Otherwise the last page still has room, holding one to three views.
            LinearLayout lastPageLayout = pageLayouts.get(pageLayouts.size() - 1);
            lastPageLayout.addView(elementView);
        }
    }

    /**
     * Removes the element whose key matches the given item.
     */
    public void removeItem(SelectElementItem item) {
        // Finds the first item whose key matches; later duplicates are left in place.
        int deleteIndex = -1;
        int elementSize = items.size();
        for (int i = 0; i < elementSize; i++) {
            SelectElementItem selectedItem = items.get(i);
            if (TextUtils.equals(item.key, selectedItem.key)) {
                deleteIndex = i;
                break;
            }
        }

        // Taken before the rebuild so the pager can be pulled back if its page disappears.
        int currentPage = pager.getCurrentItem();
        items.remove(deleteIndex);
        elementViews.remove(deleteIndex);
        // Removing an earlier element shifts the selected view down one slot, so the index follows
        // it. If the selected index now runs past the end, it is clamped to the last element. For
        // example, index 5 with 5 elements left becomes 4.
        if (deleteIndex < selectedIndex) {
            selectedIndex--;
        } else if (selectedIndex >= elementViews.size() && selectedIndex > 0) {
            selectedIndex = elementViews.size() - 1;
        }
        // Every later view moves back one slot and may cross a page boundary, so all pages are
        // regrouped.
        rebuildPages();
        adapter.refreshPages(pageLayouts);
        // Example: 5 elements make 2 pages while page 1 is shown. Removing one leaves 1 page, and
        // since 0 < 1 the pager moves to page 0.
        if (adapter.getCount() - 1 < currentPage) {
            pager.setCurrentItem(adapter.getCount() - 1);
        }
        indicatorListener.refreshIndicators();
    }

    public void setExtraButtonText(String title) {
        addPicButton.setText(title);
    }

    /**
     * Replaces the item list with a new empty one. A null addListener hides the add button, and
     * any other value shows it.
     */
    public void bindBar(String title, int iconId, OnClickListener addListener, OnElementSelectListener listener, RequestManager requestManager) {
        titleView.setText(title);
        icon.setImageResource(iconId);
        items = new ArrayList<SelectElementItem>();
        this.requestManager = requestManager;
        selectListener = listener;

        if (addListener != null) {
            addPicButton.setVisibility(View.VISIBLE);
            addPicButton.setOnClickListener(addListener);
        } else {
            addPicButton.setVisibility(View.GONE);
        }
    }

    public void setItems(ArrayList<SelectElementItem> items, String selectedItemKey) {
        // The caller's list is copied, so the bar keeps its own list for later adds and removes.
        this.items.clear();
        this.items.addAll(items);
        buildElementViews(selectedItemKey);
        rebuildPages();
        adapter.refreshPages(pageLayouts);
        indicatorListener.refreshIndicators();
        // Example: the selected element at index 6 opens page 1.
        pager.setCurrentItem(pageIndexFor(selectedIndex));
    }

    private void rebuildPages() {
        // A view can have only one parent, so every element view is detached from its old page
        // before it goes into a new one.
        if (pageLayouts.size() > 0) {
            for (LinearLayout layout :
                    pageLayouts) {
                layout.removeAllViews();
            }
        }
        pageLayouts.clear();
        int pageSize = getPageCount();
        for (int i = 0; i < pageSize; i++) {
            LinearLayout layout = new LinearLayout(context);
            int start=i*4;
            int end=start+4;
            // The last page may be short. With 6 views, page 1 runs from 4 to min(8, 6) = 6.
            end=end>elementViews.size()?elementViews.size():end;
            for (int j=start;j<end;j++){
                layout.addView(elementViews.get(j));
            }
            pageLayouts.add(layout);
        }
    }

    /**
     * Moves the highlight to the first item and returns it. The list must not be empty.
     */
    public SelectElementItem selectFirst() {
        elementViews.get(selectedIndex).setSelectedItem("");
        CustomElementView view = elementViews.get(0);
        SelectElementItem item = items.get(0);
        view.setSelectedItem(item.key);
        selectedIndex = 0;

        return item;
    }

    private void buildElementViews(String selectedItemKey) {
        elementViews.clear();
        for (SelectElementItem item : items) {
            CustomElementView elementView = new CustomElementView(context);
            // bind reports whether this item matches selectedItemKey. If several match, the last
            // one wins; if none does, selectedIndex keeps its earlier value.
            boolean isSelectedItem = elementView.bind(requestManager, selectedItemKey, selectListener, item);
            elementViews.add(elementView);
            if (isSelectedItem) {
                selectedIndex = elementViews.size() - 1;
            }
        }
    }

    /**
     * Example: index 3 gives page 0 and index 4 gives page 1.
     */
    private int pageIndexFor(int selectedIndex) {
        // four elements per page, as laid out in rebuildPages
        return selectedIndex / 4;
    }

    /**
     * Rounds up: 0 views give 0 pages, 5 give 2 and 8 give 2.
     */
    private int getPageCount(){
        int size=elementViews.size();
        int pageSize=0;
        if(size%4==0){
            pageSize=size/4;
        }else{
            pageSize =size/4+1;
        }
        return pageSize;
    }


    /**
     * Handed to every element view through bind; this bar never calls it itself.
     */
    public interface OnElementSelectListener {

        public void onElementSelected(SelectElementItem item);

        public void onElementRemoved(SelectElementItem item);

        public void onElementChanged(SelectElementItem item);

    }

    /**
     * 页指示
     */
    private class PageIndicatorListener implements ViewPager.OnPageChangeListener {

        private ViewPager pager;
        private LinearLayout indicatorContainer;
        /**
         * Position of the dot currently drawn as selected.
         */
        private int currentPage;
        private LinearLayout.LayoutParams indicatorParams;


        private PageIndicatorListener(ViewPager pager, LinearLayout indicatorContainer) {
            this.pager = pager;
            this.indicatorContainer = indicatorContainer;
            // One LayoutParams with equal side margins is shared by every dot.
            int margin = getResources().getDimensionPixelOffset(R.dimen.custom_page_indicator_margin);
            indicatorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            indicatorParams.leftMargin = margin;
            indicatorParams.rightMargin = margin;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swaps the drawables of the old and new dot, and skips the work when the page has not
            // changed.
            if (currentPage != position) {
                ((ImageView) indicatorContainer.getChildAt(currentPage)).setImageResource(R.drawable.customface_page_indicator_unselected);
                ((ImageView) indicatorContainer.getChildAt(position)).setImageResource(R.drawable.customface_page_indicator_selected);
                currentPage = position;
            }
        }

        private void refreshIndicators() {
            // Rebuilds one dot per adapter page. With no pages the container is left empty and
            // currentPage is not touched.
            indicatorContainer.removeAllViews();
            int size = pager.getAdapter().getCount();
            if (size == 0) {
                return;
            }
            for (int i = 0; i < size; i++) {
                ImageView img = new ImageView(context);
                img.setImageResource(R.drawable.customface_page_indicator_unselected);
                indicatorContainer.addView(img, indicatorParams);
            }
            // Reads the pager's current page, so callers refresh after any setCurrentItem that
            // moves it.
            currentPage = pager.getCurrentItem();
            ((ImageView) indicatorContainer.getChildAt(currentPage)).setImageResource(R.drawable.customface_page_indicator_selected);
        }
    }

    /**
     * 自定义View的Pager 页面适配器
     */
    private class BackgroundPagerAdapter extends PagerAdapter {
        BackgroundPagerAdapter(Context context) {
            CustomWatchFaceBackgroundBar.this.context = context;
        }

        public void refreshPages(ArrayList<LinearLayout> pageLayouts) {
            // The argument is not read; the adapter always reads the bar's own pageLayouts.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One pager page for each page layout.
            return pageLayouts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page layout itself serves as the page's key object, which is why
            // isViewFromObject compares by identity.
            View pageLayout = pageLayouts.get(position);
            container.addView(pageLayout);
            return pageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // rebuildPages swaps in new LinearLayout objects, so every page is reported as
            // changed. notifyDataSetChanged then makes the pager destroy and re-create all of
            // them.
            return POSITION_NONE;
        }

    }
}
