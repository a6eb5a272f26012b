/*
 * Builds the home screen. A horizontal banner list fills once the home_banners GET request
 * answers, and a tabbed pager holds three child pages built by position. The banner list object is
 * shared with TopBannerAdapter: the Volley response appends to it and then notifies the adapter.
 * After layout, a posted step sends the visible hint again to any page that already has it.
 */
package app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.TopBannerAdapter;
import app.music.model.BannerItem;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyrazo.soyluna.R;
import com.cyrazo.utils.AppConfig;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What the dashboard shows first: the server's top banners above the library pages (albums,
 * artists, playlists) in a pager.
 */
public class HomeFragment extends Fragment {

    /**
     * The order here must match getItem: 0 albums, 1 artists, 2 playlists. The array length also
     * sets the page count and the offscreen limit.
     */
    private static final int[] PAGE_TITLES = {R.string.albums, R.string.artist, R.string.playlist};

    /**
     * Created once with the fragment and shared by reference with bannerAdapter, so appending to
     * it here plus notifyDataSetChanged updates the list.
     */
    private final ArrayList<BannerItem> banners = new ArrayList<>();
    private TopBannerAdapter bannerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        RecyclerView bannerList = view.findViewById(R.id.rv_home_banner);
        bannerList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        bannerAdapter = new TopBannerAdapter(getActivity(), banners);
        bannerList.setAdapter(bannerAdapter);

        ViewPager pager = view.findViewById(R.id.vp_home);
        // Setting the limit to the page count keeps all three pages alive, so switching tabs does
        // not rebuild them.
        pager.setOffscreenPageLimit(PAGE_TITLES.length);
        // In this mode the pager reports page visibility through setUserVisibleHint, which is what
        // the posted loop below relies on.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return AlbumsFragment.newInstance(position);
                }
                // Any position other than 0 or 1 falls through to the playlist page; getCount
                // keeps positions within 0 to 2.
                return position == 1 ? ArtistsFragment.newInstance(position) : MyPlaylistFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return PAGE_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(PAGE_TITLES[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.tab_home)).setupWithViewPager(pager);
        // The pager marks its first page visible before that page has a view, so the page is told
        // again once it is shown.
        pager.post(() -> {
            for (Fragment page : getChildFragmentManager().getFragments()) {
                // Only pages already marked visible are told again, so hidden pages are not woken
                // up.
                if (page.getUserVisibleHint()) {
                    page.setUserVisibleHint(true);
                }
            }
        });

        loadBanners();
        return view;
    }

    private void loadBanners() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, AppConfig.apiUrl + "?method_name=home_banners",
                null, response -> {
            JSONArray array = response.optJSONArray("banners");
            // A reply without a "banners" array adds nothing, and the adapter is still notified.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                // Missing fields become empty strings through optString.
                banners.add(new BannerItem(item.optString("id"), item.optString("image"), item.optString("link")));
            }
            bannerAdapter.notifyDataSetChanged();
        }, error -> Log.d("banners", error.toString()));
        // Each call creates a new queue on the application context. A response that arrives after
        // the fragment's view is gone still appends to banners.
        Volley.newRequestQueue(getActivity().getApplicationContext()).add(request);
    }
}
