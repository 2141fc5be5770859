/*
 * Builds the view that shows a list of apps, each as an icon, a name and a clickable row tagged
 * with its package name. getViewToDisplayAppList chooses between a four-column card grid and a
 * vertical card list with an optional heading. Both layouts fill their rows through
 * addElementsToView, which reorders the caller's list so apps without icons come last. It then
 * inflates one row per app and skips apps that lack a name or package or whose icon cannot be
 * decoded.
 */
package com.razorpay;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.example.sbi_capital_securities.R;

class CustomViews
{
    public CustomViews() {}

    /**
     * Changes the order of appList in place, so the caller sees its list reordered after the call.
     */
    private static void addElementsToView(ViewGroup view, int id,Context context, ArrayList<ApplicationDetails> appList,int width,View.OnClickListener onClickListener,ViewGroup.LayoutParams lp)
    {
        // The count is taken before the reordering, which only moves entries and keeps the size,
        // so the loop below still visits every app.
        int total=appList.size();
        Bitmap bitmap;
        View rowView;
        ImageView logo;
        TextView name;

        LayoutInflater mInflater = LayoutInflater.from(context);
        ArrayList<ApplicationDetails> noIconApps=new ArrayList<ApplicationDetails>();

        // Move apps without an icon to the end of the list
        for(int i=0;i<appList.size();i++)
        {
            if(appList.get(i).getIconBase64()==null)
            {
                noIconApps.add(appList.get(i));
                appList.remove(i);
                // Stepping i back after a removal makes the loop check the element that shifted
                // into this slot, so two icon-less apps in a row are both moved.
                i--;
            }
        }



        appList.addAll(noIconApps);

        // An entry that is null, lacks a name or package, or has an icon that does not decode gets
        // no row, so the container can hold fewer rows than total.
        for(int j=0;j<total;j++)
        {
            ApplicationDetails helper = appList.get(j);
            if (helper!=null) {

                String app = helper.getAppName();
                String encodedImage = helper.getIconBase64();
                String packageName = helper.getPackageName();

                rowView = mInflater.inflate(id, null);
                logo = (ImageView) rowView.findViewById(R.id.app_logo);
                name = (TextView) rowView.findViewById(R.id.app_name);

                if (app!=null && packageName!=null) {

                    if (encodedImage != null) {
                        // Drops everything up to the first comma, such as a
                        // "data:image/png;base64," prefix; with no comma, indexOf gives -1, so the
                        // substring starts at 0 and the whole string is decoded.
                        encodedImage = encodedImage.substring(encodedImage.indexOf(",") + 1);
                        byte[] decodedByte = Base64.decode(encodedImage, 0);
                        bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);

                        // A non-null icon string that does not decode to a bitmap skips the app
                        // entirely, while an app with a null icon still gets a row with an empty
                        // logo.
                        if (bitmap != null)
                            logo.setImageBitmap(bitmap);
                        else
                            continue;
                    }

                    name.setText(app);
                    // The package name is stored as the tag so the shared click listener can tell
                    // which app's row was tapped.
                    rowView.setTag(packageName);
                    rowView.setClickable(true);
                    rowView.setOnClickListener(onClickListener);

                    if (lp != null)
                        rowView.setLayoutParams(lp);

                    // Resolves the theme's selectableItemBackground so rows show the standard
                    // touch feedback; the TypedArray is recycled once the id has been read.
                    TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
                    int backgroundResourceId = a.getResourceId(0, 0);
                    a.recycle();

                    rowView.setBackgroundResource(backgroundResourceId);

                    view.addView(rowView);
                }
            }
        }
    }

    /**
     * Each grid cell gets a quarter of the width left after the card's side margins. For example,
     * width 1080 with 12dp equal to 36px gives (1080 - 72) / 4 = 252px per cell.
     */
    private static View getGridLayout(Context context, ArrayList<ApplicationDetails> appList,int width,View.OnClickListener onClickListener)
    {
        GridLayout layout=new GridLayout(context);
        layout.setColumnCount(4);
        int marginLeftRight=BaseUtils.dpToPixels(context,12);
        int marginTop=BaseUtils.dpToPixels(context,16);
        int marginBottom=BaseUtils.dpToPixels(context,6);

        GridLayout.LayoutParams lp=new GridLayout.LayoutParams();
        // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so the card spans the parent's width and
        // grows to fit its rows.
        lp.height= -2;
        lp.width=-1;
        lp.setMargins(marginLeftRight,marginTop,marginLeftRight,marginBottom);
        layout.setLayoutParams(lp);
        layout.setOrientation(GridLayout.HORIZONTAL);
        layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.razorpay_card));

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams((int)((width-marginLeftRight-marginLeftRight)/4.0f),-2);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);


        addElementsToView(layout, R.layout.apps_display_grid_element,context,appList,width,onClickListener,params);

        return layout;
    }

    /**
     * Creates a vertical card with the same side margins as the grid, adds the heading row first
     * when text is given, and lets the rows keep the size set by their own layout.
     */
    private static View getLinearLayout(Context context, ArrayList<ApplicationDetails> appList,int width,View.OnClickListener onClickListener,String text) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);

        int marginLeftRight=BaseUtils.dpToPixels(context,12);

        params.setMargins(
                marginLeftRight,
                BaseUtils.dpToPixels(context,12),
                marginLeftRight,
                BaseUtils.dpToPixels(context,6)
        );

        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.razorpay_card));

        // A null or empty heading adds no header, so the card holds only app rows.
        if (text != null && text.length() != 0) {
            RelativeLayout headerview = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.app_display_list_heading_tv, null);
            ((TextView) headerview.findViewById(R.id.text_view)).setText(text);
            layout.addView(headerview);
        }

        addElementsToView(layout,R.layout.apps_display_list_element,context,appList,width,onClickListener,null);

        return layout;
    }

    public static View getViewToDisplayAppList(Context context, ArrayList<ApplicationDetails> appList, boolean displayFlag, int width,View.OnClickListener onClickListener)
    {
        return getViewToDisplayAppList(context,appList,displayFlag,width,onClickListener,null);
    }
    /**
     * Returns null for a null or empty list. It returns the grid only when displayFlag is set and
     * there are at least two apps, and the list otherwise. The heading text is used only by the
     * list.
     */
    public static View getViewToDisplayAppList(Context context, ArrayList<ApplicationDetails> appList, boolean displayFlag, int width,View.OnClickListener onClickListener,String text)
    {
        if(appList==null || appList.size()==0)
            return null;
        else if(displayFlag && appList.size()!=1)
            return getGridLayout(context,appList,width,onClickListener);
        else
            return getLinearLayout(context,appList,width,onClickListener,text);
    }
}
