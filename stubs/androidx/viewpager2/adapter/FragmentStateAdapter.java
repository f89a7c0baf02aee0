// Stand-in for androidx.viewpager2.adapter.FragmentStateAdapter (AndroidX ViewPager2, not served
// here): each page is a FrameLayout holding the fragment that createFragment returns for its item
// id, added to the activity's or the parent fragment's child fragment manager. A page rebound to
// another item id drops its old fragment, as does a bind that leaves a fragment whose item id
// containsItem denies. The fragment of the current page has its menu visible.
package androidx.viewpager2.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentManager mFragmentManager;
    private final HashMap<Long, Fragment> mFragments = new HashMap<>();
    private final HashMap<RecyclerView.ViewHolder, Long> mBoundIds = new HashMap<>();
    private ViewPager2 mPager;

    public FragmentStateAdapter(FragmentActivity activity) {
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public FragmentStateAdapter(Fragment fragment) {
        mFragmentManager = fragment.getChildFragmentManager();
    }

    public abstract Fragment createFragment(int position);

    /** Whether an item id names a page; a fragment whose id does not is dropped. */
    public boolean containsItem(long itemId) {
        return itemId >= 0 && itemId < getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mPager == null && parent instanceof ViewPager2) {
            mPager = (ViewPager2) parent;
            mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    Fragment primary = mFragments.get(getItemId(position));
                    for (Fragment fragment : mFragments.values()) fragment.setMenuVisibility(fragment == primary);
                }
            });
        }
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setId(View.generateViewId());
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(container) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        long itemId = getItemId(position);
        Long boundId = mBoundIds.get(holder);
        if (boundId != null && boundId == itemId) return;
        if (boundId != null) {
            Fragment old = mFragments.remove(boundId);
            if (old != null) mFragmentManager.beginTransaction().remove(old).commitNow();
        }
        mBoundIds.put(holder, itemId);
        Fragment fragment = mFragments.get(itemId);
        if (fragment == null) {
            fragment = createFragment(position);
            mFragments.put(itemId, fragment);
        }
        fragment.setMenuVisibility(mPager != null && mPager.getCurrentItem() == position);
        if (!fragment.isAdded()) {
            mFragmentManager.beginTransaction().add(holder.itemView.getId(), fragment).commitNow();
        }
        for (Long id : new ArrayList<>(mFragments.keySet()))
            if (!containsItem(id)) mFragmentManager.beginTransaction().remove(mFragments.remove(id)).commitNow();
    }
}
