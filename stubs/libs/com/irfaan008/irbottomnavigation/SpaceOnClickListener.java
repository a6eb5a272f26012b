// Stand-in for the space bottom-navigation library: receives taps on the items and the centre button.
package com.irfaan008.irbottomnavigation;

public interface SpaceOnClickListener {

    void onCentreButtonClick();

    void onItemClick(int itemIndex, String itemName);

    void onItemReselected(int itemIndex, String itemName);
}
