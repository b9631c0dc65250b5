package com.jalrono.ontheway;

import com.jalrono.ontheway.model.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The places of the current search, shared by the seekers, the map and the list.
 */
public class DataHolder {
    /** Each category's places, keyed by the CategoryEnum value. */
    public Map<String, ArrayList<Entity>> entitiesMap = new HashMap<String, ArrayList<Entity>>();
    /** The places whose markers are on the map now. */
    public ArrayList<Entity> entitiesOnMap = new ArrayList<Entity>();
    /** Every place that got a marker, keyed by the marker's id. */
    public Map<String, Entity> allEntitiesMap = new HashMap<String, Entity>();
}
