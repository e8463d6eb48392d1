/*
 * Lays out share apps as pages of a 3-by-2 grid for a ViewPager, showing at most two pages (12
 * cells). Each page's GridLayout is cached by position and refilled on every instantiateItem. Each
 * cell's root carries its ShareApp as a tag, and onClick maps that tag to onAppClicked, or to
 * onMoreClicked for the twelfth cell when there are more than 12 apps. release() ends use: it
 * recycles the apps and drops the context and listener.
 */
package com.galrifen.social.pick.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrifen.social.R;
import com.galrifen.social.pick.common.ClickGuard;
import com.galrifen.social.pick.model.ShareApp;

import org.uma.display.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareAppsAdapter extends PagerAdapter implements View.OnClickListener {

    private static final int GRID_COLUMN_CNT = 3;
    private static final int GRID_ROW_CNT = 2;
    private static final int GRID_SIZE = 6;
    // With more apps than this, the last cell of the second page becomes a "more" entry
    private static final int GRID_SIZE_MORE = 12;
    /**
     * Index 11 is page 1, cell 5 (1 * 6 + 5), the last cell that getCount ever exposes.
     */
    private static final int GRID_ITEM_MORE = 11;

    private List<ShareApp> apps = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keys are page positions (0 or 1), so each page reuses one GridLayout across instantiate and
     * destroy cycles.
     */
    private final SparseArray<GridLayout> pageViews = new SparseArray<>();
    private ItemListener listener;

    private int padding;
    private int itemWidth;

    public ShareAppsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        padding = DisplayUtils.dpToPx(this.context, 20.0F);
        // Cell width divides the screen width left after both side paddings into three columns.
        // For example, a 1080 px screen with 60 px padding gives (1080 - 120) / 3 = 320 px per
        // cell.
        itemWidth = (DisplayUtils.getScreenSize(this.context).x - padding * 2) / GRID_COLUMN_CNT;
    }

    @Override
    public int getCount() {
        // Ceiling division by 6, capped at two pages: 1 to 6 apps give 1, 7 to 12 give 2, and 13
        // gives (13 + 5) / 6 = 3, which is capped to 2.
        return apps == null ? 0 : Math.min((apps.size() + GRID_SIZE - 1) / GRID_SIZE, 2);
    }

    public boolean hasOverflow() {
        // True exactly when a second page exists, that is, with more than 6 apps.
        return apps != null && !apps.isEmpty() && apps.size() > GRID_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        GridLayout gl = pageViews.get(position);
        if (gl == null) {
            // After release() the context is null and the cache is empty, so no page can be built
            // and null is returned.
            if (context == null) return null;
            gl = new GridLayout(context);
            gl.setColumnCount(GRID_COLUMN_CNT);
            gl.setRowCount(GRID_ROW_CNT);
            gl.setPadding(padding, 0, padding, 0);
            pageViews.put(position, gl);
        }

        // The cached grid is emptied and refilled so it matches the current list.
        gl.removeAllViews();
        // Cells on this page: all apps when there are 6 or fewer, otherwise what remains from
        // position * 6, up to 6. For example, 8 apps give 6 on page 0 and min(6, 8 - 6) = 2 on
        // page 1.
        int itemCnt = apps.size() <= GRID_SIZE ? apps.size() : Math.min(GRID_SIZE, apps.size() -
                position * GRID_SIZE);
        for (int i = 0; i < itemCnt; i++) {
            // An index past the end of the list yields null, which stops the fill.
            View child = createItemView(position * GRID_SIZE + i);
            if (child != null) {
                gl.addView(child);
            } else {
                break;
            }
        }
        container.addView(gl, params);
        return gl;
    }

    private View createItemView(int index) {
        View child = null;
        if (index < apps.size()) {
            child = inflater.inflate(R.layout.share_apps_grid_item, null, false);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = itemWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            child.setLayoutParams(params);

            View itemRoot = child.findViewById(R.id.item_root);
            ImageView appIcon = child.findViewById(R.id.appIcon);
            TextView appName = child.findViewById(R.id.appName);

            itemRoot.setOnClickListener(this);
            ShareApp app = apps.get(index);
            // onClick reads this tag back; the "more" cell still carries the real app at index 11.
            itemRoot.setTag(app);

            // With 13 or more apps, the cell at index 11 shows the "more" icon and label instead
            // of that app's icon and name.
            if (apps.size() > GRID_SIZE_MORE && index == GRID_ITEM_MORE) {
                appIcon.setImageResource(R.drawable.common_icon_more);
                appIcon.setColorFilter(child.getResources().getColor(R.color.social_mask_color));
                if (context != null)
                    appName.setText(context.getResources().getString(R.string
                            .setting_more_menu));
            } else {
                appIcon.setImageDrawable(app.getIcon());
                appName.setText(app.getLabel());
            }
        }
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view from the pager but keeps it in pageViews for reuse.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    public void setApps(List<ShareApp> apps) {
        if (apps != null) {
            // Empties the list held until now, which after an earlier call is that caller's list,
            // then keeps a reference to the new one. release() later recycles and clears the
            // entries of that same list. A null argument is ignored.
            this.apps.clear();
            this.apps = apps;
            notifyDataSetChanged();
        }
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks go on only when ClickGuard.tryClick() returns true.
        if (ClickGuard.tryClick()) {
            Object obj = v.getTag();
            if (obj != null && obj instanceof ShareApp) {
                if (listener != null) {
                    // The position comes from indexOf, which finds the first matching entry. The
                    // same over-12 rule as in createItemView then decides whether this is the
                    // "more" cell.
                    int pos = apps.indexOf(obj);
                    if (apps.size() > GRID_SIZE_MORE && pos == GRID_ITEM_MORE) {
                        listener.onMoreClicked();
                    } else {
                        listener.onAppClicked((ShareApp) obj);
                    }
                }
            }
        }
    }

    public void release() {
        // Page grids are looked up by keys from 0 upward, matching the positions used in
        // instantiateItem.
        for (int i = 0, size = pageViews.size(); i < size; i++) {
            GridLayout gl = pageViews.get(i);
            if (gl != null) {
                gl.removeAllViews();
            }
        }
        pageViews.clear();

        if (!apps.isEmpty()) {
            for (int i = 0, size = apps.size(); i < size; i++) {
                apps.get(i).recycle();
            }
        }

        apps.clear();

        // With context and listener cleared, later clicks reach no listener and no new pages can
        // be created.
        context = null;
        listener = null;
    }

    public interface ItemListener {

        void onAppClicked(ShareApp app);

        void onMoreClicked();

    }

}
