/*
 * Binds each Entity in the list to a row view showing its name, its city with words capitalized,
 * its distance to one decimal place with a KM suffix, a recommended tag and a logo. The logo is
 * picked from the toll and recommended flags, the name and the activity's current POI. Every shown
 * field is set on each bind because rows may be recycled from earlier items.
 */
package com.jalrono.ontheway.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.ontheway.MapAndListActivity;
import com.jalrono.ontheway.R;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EntityListAdapter extends ArrayAdapter<Entity> {

    private Activity context;
    /**
     * This is the same list object handed to the superclass constructor, and getView reads items
     * from it by position.
     */
    private ArrayList<Entity> entityDataItems;

    public EntityListAdapter(Activity context, int textViewResourceId,  ArrayList<Entity> objects) {
        super(context, textViewResourceId, objects );
        this.context = context;
        this.entityDataItems = objects;
    }

    /**
     * Reuses convertView when one is given and inflates entity_row only when it is null. A null
     * item leaves the row as it was inflated or recycled.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row = convertView;
        
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.entity_row, null);
        }

        final Entity entityItem = entityDataItems.get(position);

        if(entityItem != null) {

            final TextView nameTextView = (TextView) row.findViewById(R.id.entity_name);
            nameTextView.setText(entityItem.getName());


            final TextView addressTextView = (TextView) row.findViewById(R.id.entity_address);
            // An empty city clears the text explicitly; otherwise a recycled row would keep the
            // city of a previous entity.
            if (Utils.isNotEmpty(entityItem.getCityName())) {
                addressTextView.setText(Utils.capitalizeWords(entityItem.getCityName()));
            } else {
                addressTextView.setText("");
            }


            // The pattern #.# keeps at most one fractional digit, so 12.34 shows as "12.3  KM" and
            // 5.0 as "5  KM".
            final DecimalFormat df = new DecimalFormat("#.#");
            final TextView distanceTextView = (TextView) row.findViewById(R.id.entity_distance);
            distanceTextView.setText(df.format(entityItem.getDistance())+"  KM");

            if(!entityItem.isRecommended()) {
                row.findViewById(R.id.recommendedTag).setVisibility(View.GONE);
            } else {
                // Recycled rows may have the tag hidden from a previous item
                row.findViewById(R.id.recommendedTag).setVisibility(View.VISIBLE);
            }

            //ImageView
            ImageView logo=(ImageView)row.findViewById(R.id.poi_logo);
            // The last argument is false here, while the map fragment passes true for its single
            // POI marker.
            logo.setImageResource(Entity.getEntityMarker(entityItem.isToll(), entityItem.isRecommended(), entityItem.getName(), MapAndListActivity.currentPoi, false));
        }

        return row;
    }

}
