package com.welrolio.android.ui.fragment.ideas;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrolio.android.R;
import com.welrolio.android.data.BaseModel;
import com.welrolio.android.data.IdeaModel;
import com.welrolio.android.data.ResourceManager;
import com.welrolio.android.ui.event.BusSingleton;
import com.welrolio.android.ui.event.IdeaChangedEvent;
import com.welrolio.android.ui.view.GridViewItemLayout;
import com.welrolio.android.utils.SoundHandler;

import java.util.ArrayList;

public class IdeasPagerAdapter extends BaseModelPagerAdapter  {

    /**
     * Caches the card's child views in the view's tag, so recycled cards skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView description;
        public ImageView icon;
        public ToggleButton tried;
        public ToggleButton todo;
        public ToggleButton favorite;
    }


    private LayoutInflater inflater;

    public IdeasPagerAdapter(Context context,
                             ArrayList<? extends BaseModel> models) {
        super(context, models);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public long getItemId(int position) {
        // Every card reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View entryView = convertView;
        ViewHolder holder;

        // A new card is inflated only when no recycled view is given; otherwise its holder comes
        // back from the tag.
        if (entryView == null) {
            entryView = inflater.inflate(R.layout.ideas_card_item,
                    null);

            holder = new ViewHolder();
            holder.title = entryView.findViewById(R.id.title);
            holder.description = entryView.findViewById(R.id.description);
            holder.icon = entryView.findViewById(R.id.icon);
            holder.tried = entryView.findViewById(R.id.tried);
            holder.todo = entryView.findViewById(R.id.todo);
            holder.favorite = entryView.findViewById(R.id.favorite);

            entryView.setTag(holder);
        } else {
            holder = (ViewHolder) entryView.getTag();
        }

        BaseModel entry = getItem(position);
        holder.title.setText(entry.getTitle());
        holder.title.setTypeface(ResourceManager.getGeorgia(context));
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.position_description_title));
        holder.title.setTextColor(context.getResources().getColor(R.color.position_scroll_text));
        // Shadow radius 1, offset 0 across and 1 down, in opaque white (ARGB 0xffffffff).
        holder.title.setShadowLayer(1, 0, 1, 0xffffffff);
        holder.title.setTypeface(ResourceManager.getGeorgia(context));

        holder.description.setText(entry.getDescription());

        holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.position_description_content));
        holder.description.setTextColor(context.getResources().getColor(R.color.position_scroll_text));
        holder.description.setShadowLayer(1, 0, 1, 0xffffffff);
        holder.description.setTypeface(ResourceManager.getGeorgia(context));

        holder.icon.setImageResource(entry.getDetailsIconResource());

        // A new listener is made on every bind, capturing this position's entry; because views are
        // recycled, the listener must be replaced each time so toggles change the model now shown.
        // Buttons are told apart by view id.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundHandler.playSound(buttonView.getContext(), R.raw.tapscroll);

                int id = buttonView.getId();
                if (id == R.id.favorite) {
                    entry.setFavorite(isChecked);
                } else if (id == R.id.todo) {
                    entry.setTodo(isChecked);
                } else if (id == R.id.tried) {
                    entry.setTried(isChecked);
                }

                // Saves the whole idea and posts the event so bus subscribers can refresh.
                ResourceManager.setChangedIdea(context, (IdeaModel) entry);
                BusSingleton.getInstance().post(new IdeaChangedEvent());
            }
        };


        // The listener is cleared before setChecked, so restoring state from the model does not
        // fire onCheckedChanged. Firing it would play a sound, save and post an event for a mere
        // rebind, and a recycled card's old listener would write to the previous entry.
        holder.tried.setOnCheckedChangeListener(null);
        holder.tried.setChecked(entry.isTried());
        holder.tried.setOnCheckedChangeListener(listener);

        holder.todo.setOnCheckedChangeListener(null);
        holder.todo.setChecked(entry.isTodo());
        holder.todo.setOnCheckedChangeListener(listener);

        holder.favorite.setOnCheckedChangeListener(null);
        holder.favorite.setChecked(entry.isFavorite());
        holder.favorite.setOnCheckedChangeListener(listener);

        return entryView;
    }

    /**
     * Returns nothing; any result is whatever GridViewItemLayout keeps from its measure passes.
     */
    public void measureItems(int width) {
        GridViewItemLayout gridViewItem;


        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridViewItem = (GridViewItemLayout) inflater.inflate(
                R.layout.ideas_card_item, null);

        // The width is fixed exactly and the height is unspecified, so the card takes its natural
        // content height; a width of 300 px, for example, gives every measured card exactly 300
        // px.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
                View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // With an empty list the card is inflated but never measured.
        for (int i = 0; i < models.size(); i++) {
            BaseModel entry = models.get(i);
            gridViewItem.setPosition(i);
            gridViewItem.updateItemDisplay(entry);
            // requestLayout forces a fresh measure; with unchanged specs, measure could otherwise
            // reuse the previous result instead of measuring the new content.
            gridViewItem.requestLayout();
            gridViewItem.measure(widthSpec, heightSpec);
        }
    }
}
