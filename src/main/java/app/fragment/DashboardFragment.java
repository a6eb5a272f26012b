/*
 * Hosts a bottom navigation bar and shows the chosen screen as a child fragment inside the
 * fragment_dash container. onCreateView sets the child FragmentManager, adds four bar items and a
 * centre button, and shows the home screen first. Each tap creates a new fragment and passes it to
 * showFragment. showFragment swaps that fragment into the container and sets the action bar title
 * to the same string. The fragment manager is only assigned in onCreateView, so showFragment works
 * only after the view has been created.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.cyrazo.soyluna.MainActivity;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.ActivityHelper;

public class DashboardFragment extends Fragment {

    /**
     * The field is static, so every instance of this class shares it, and it holds the bar from
     * the most recently created view.
     */
    static SpaceNavigationView spaceNavigationView;

    ActivityHelper musicController;

    private FragmentManager fragmentManager;

    /**
     * The string is both the fragment tag and the action bar title, and only the localized
     * action_search text takes the add-and-hide branch. The host activity must be a MainActivity
     * with a support action bar.
     */
    public void showFragment(Fragment fragment, String str) {
        FragmentTransaction beginTransaction = this.fragmentManager.beginTransaction();
        beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (str.equals(getString(R.string.action_search))) {
            // Search is added on top of the current fragment and kept on the back stack
            beginTransaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            beginTransaction.add(R.id.fragment_dash, fragment, str);
            beginTransaction.addToBackStack(str);
        } else {
            // Replace removes whatever the container holds and records no back stack entry, so
            // Back does not return to the previous tab.
            beginTransaction.replace(R.id.fragment_dash, fragment, str);
        }
        beginTransaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(str);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        // The child manager keeps the tab fragments inside this fragment's layout instead of the
        // activity's.
        fragmentManager = getChildFragmentManager();
        musicController = new ActivityHelper(getActivity());
        spaceNavigationView = view.findViewById(R.id.space);
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.nav_home), 2131230970));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.nav_recent), 2131230987));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.nav_favourite), 2131230969));
        spaceNavigationView.addSpaceItem(new SpaceItem(getString(R.string.more_apps), 2131230975));

        // A visibility of 8 is View.GONE, so view1 takes no space when the helper says to hide it.
        if (this.musicController.shouldHideView()) {
            view.findViewById(R.id.view1).setVisibility(8);
        }

        // The initial screen goes through replace, so the back stack starts empty.
        showFragment(new HomeFragment(), getString(R.string.nav_home));

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemReselected(int i, String str) {
            }

            @Override
            public void onItemClick(int i, String str) {
                Fragment fragment;
                int i2;
                // Bar positions map as 0 to home, 1 to recent, 2 to LatestFragment titled with
                // nav_favourite, and 3 to MoreWallpaperFragment. Any other index returns without
                // changing the screen. The titles are chosen here and can differ from the bar
                // labels, as with nav_recently_played.
                if (i == 0) {
                    fragment = new HomeFragment();
                    i2 = R.string.nav_home;
                } else if (i == 1) {
                    fragment = new RecentFragment();
                    i2 = R.string.nav_recently_played;
                } else if (i != 2) {
                    if (i != 3) {
                        return;
                    }
                    fragment = new MoreWallpaperFragment();
                    i2 = R.string.nav_moreapp;
                } else {
                    fragment = new LatestFragment();
                    i2 = R.string.nav_favourite;
                }
                showFragment(fragment, getString(i2));
            }

            @Override
            public void onCentreButtonClick() {
                // The centre button has no bar index, so it is handled apart from onItemClick and
                // always shows a fresh DownloadsFragment.
                showFragment(new DownloadsFragment(), getString(R.string.nav_downloads));
            }
        });


        return view;
    }


}
