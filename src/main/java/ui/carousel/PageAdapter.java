/*
 * Serves a fixed list of prebuilt views as ViewPager2 pages. Each holder inflates a page layout,
 * and on bind its LinearLayout container receives the view for that position. The list is used as
 * given, so its size and order decide the page count and order.
 */
package ui.carousel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import androidx.annotation.NonNull;

import app.trigger2.AppResources;

public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {
    public ArrayList<View> views;

    public PageAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view =
                inflater.inflate(AppResources.LayoutNotifRes.carouselPage, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Clear the existing view and replace it with the new view
        holder.container.removeAllViews();
        View view = views.get(position);
        // A View that has a parent cannot be added elsewhere, so it is first removed from the
        // container that last showed it; this lets a page move between recycled holders.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        holder.container.addView(view);
    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    public static class PageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;

        public PageViewHolder(@NonNull View itemView) {
            super(itemView);
            // Depends on the inflated page layout containing a LinearLayout with this id.
            container = (LinearLayout) itemView.findViewById(AppResources.IdRes.pageContainer);
        }
    }
}
