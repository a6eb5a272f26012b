// Stand-in for the space bottom-navigation library: a row of icon-and-name items around a centre button.
package com.irfaan008.irbottomnavigation;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SpaceNavigationView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFF3F51B5;
    private static final int UNSELECTED_COLOR = 0xFF757575;

    private final List<SpaceItem> items = new ArrayList<>();
    private SpaceOnClickListener listener;
    private int selectedIndex;

    public SpaceNavigationView(Context context) {
        this(context, null);
    }

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The saved-state bundle is ignored here and the row is only rebuilt, so after the view is
     * recreated the first item is selected again. The library restores the selected item from this
     * bundle.
     */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
        rebuild();
    }

    public void addSpaceItem(SpaceItem item) {
        items.add(item);
        rebuild();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener l) {
        this.listener = l;
    }

    private void rebuild() {
        removeAllViews();
        int centre = (items.size() + 1) / 2;
        for (int i = 0; i < items.size(); i++) {
            if (i == centre) {
                addCentreButton();
            }
            addItemCell(i);
        }
        if (items.size() == centre) {
            addCentreButton();
        }
    }

    /**
     * This stub uses a plain text button where the library uses a floating action button for the
     * centre.
     */
    private void addCentreButton() {
        Button button = new Button(getContext());
        button.setText("Centre");
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCentreButtonClick();
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void addItemCell(final int index) {
        final SpaceItem item = items.get(index);
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getItemIcon());
        cell.addView(icon);
        TextView name = new TextView(getContext());
        name.setText(item.getItemName());
        name.setGravity(Gravity.CENTER);
        name.setTextColor(index == selectedIndex ? SELECTED_COLOR : UNSELECTED_COLOR);
        cell.addView(name);
        cell.setOnClickListener(v -> onItemTapped(index));
        addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void onItemTapped(int index) {
        String name = items.get(index).getItemName();
        if (index == selectedIndex) {
            if (listener != null) {
                listener.onItemReselected(index, name);
            }
            return;
        }
        selectedIndex = index;
        rebuild();
        if (listener != null) {
            listener.onItemClick(index, name);
        }
    }
}
