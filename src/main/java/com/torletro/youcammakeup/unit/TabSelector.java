/*
 * Manages a row of tabs inside a root view, where each tab is identified by the view ID its
 * TabItem carries. Subclasses supply the tab list through getTabs, which is called again on every
 * lookup, and the selection lives in the views' selected state rather than in a field. Clicks,
 * select and selectTab all lead to selectTab, which calls the chosen item's onTabSelected and
 * marks only the matching view as selected.
 */
package com.torletro.youcammakeup.unit;

import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewGroupHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class TabSelector {
    public final View root;

    public interface OnTabSelectedListener {
        void onTabSelected(View tabView, int tabIndex, boolean isUserTouch);
    }

    public static abstract class TabItem implements OnTabSelectedListener {
        public final int id;
        public TabItem(int tabViewId) {
            this.id = tabViewId;
        }

        /** The tab's name; a tab that names none answers empty. */
        protected String getTabName() {
            return "";
        }
    }

    /**
     * Fixed to the pattern tab view ID; ColorTab does the same for the color tab.
     */
    public static abstract class PatternTab extends TabItem {
        public PatternTab() {
            super(R.id.room_tab_pattern);
        }
    }

    public static abstract class ColorTab extends TabItem {
        public ColorTab() {
            super(R.id.room_tab_color);
        }
    }

    public abstract List<TabItem> getTabs();

    public TabSelector(View tabsRoot) {
        root = tabsRoot;
    }

    public static void selectTabOf(TabSelector selector, TabItem tabItem, boolean userTab) {
        selector.selectTab(tabItem, userTab);
    }

    public final ViewGroupHelper getViews(Iterable<TabItem> tabItems){
        List<View> tabs = new ArrayList<>();
        for (TabItem tabItem : tabItems) {
            View tabView = findTabView(tabItem);
            tabs.add(tabView);
        }
        return new ViewGroupHelper(tabs);
    }

    public View findTabView(TabItem tabItem) {
        return root.findViewById(tabItem.id);
    }

    /**
     * Returns the position of the first tab whose view is selected, or -1 if none is.
     */
    public int getSelectedIndex() {
        List<TabItem> tabItems = getTabs();
        for (int i = 0; i < tabItems.size(); i++)
            if (root.findViewById(tabItems.get(i).id).isSelected())
                return i;
        return -1;
    }

    /**
     * Matches by view ID rather than by object, so a different TabItem with the same ID counts as
     * found; returns -1 when no tab matches.
     */
    public int indexOfTab(TabItem tabItem) {
        List<TabItem> tabItems = getTabs();
        for (int i = 0; i < tabItems.size(); i++)
            if (tabItems.get(i).id == tabItem.id)
                return i;
        return -1;
    }

    /**
     * A click on a tab that is already selected does nothing; any other click selects that tab as
     * a user touch.
     */
    public void bindClickListeners() {
        for (final TabItem tab : getTabs())
            root.findViewById(tab.id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!v.isSelected())
                        selectTabOf(TabSelector.this, tab, true);
                }
            });
    }

    public void setTabsEnabled(boolean enabled) {
        for (View tabView : getViews(getTabs()))
            tabView.setEnabled(enabled);
    }

    public void select(TabItem tabItem) {
        selectTab(tabItem, false);
    }

    public final void selectTab(TabItem tabItem, boolean isUserTouch) {
        List<TabItem> tabItems = getTabs();
        for (View tab : getViews(tabItems))
            if (tab.getId() == tabItem.id) {
                // The index comes from List.indexOf, which matches by equals rather than by ID;
                // the callback runs before this view is marked selected.
                tabItem.onTabSelected(tab, tabItems.indexOf(tabItem), isUserTouch);
                tab.setSelected(true);
            } else
                tab.setSelected(false);
    }

}
