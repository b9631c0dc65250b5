/*
 * Keeps one DataHolder for the app's lifetime and hands the same instance to both seekers, so the
 * places they find land where the activities read them; startNewSearch empties it before each new
 * search.
 */
package com.jalrono.ontheway;

import android.app.Application;

import com.jalrono.ontheway.services.EntitySeekerAlongTheRoute;
import com.jalrono.ontheway.services.NearMeEntitySeeker;

/**
 * Holds the one DataHolder and the two seekers that fill it.
 */
public class RoadTripApplication extends Application {
    /**
     * Must stay above the seekers: field initializers run in order, and the seekers receive this
     * instance in their constructors.
     */
    private DataHolder dataHolder = new DataHolder();
    private EntitySeekerAlongTheRoute entitySeekerAlongTheRoute = new EntitySeekerAlongTheRoute(dataHolder);
    private NearMeEntitySeeker nearMeEntitySeeker = new NearMeEntitySeeker(dataHolder);

    /**
     * Forgets the places of an earlier search.
     */
    public void startNewSearch() {
        dataHolder.entitiesMap.clear();
        dataHolder.entitiesOnMap.clear();
        dataHolder.allEntitiesMap.clear();
    }

    public DataHolder getDataHolder() {
        return dataHolder;
    }

    public EntitySeekerAlongTheRoute getEntitySeekerAlongTheRoute() {
        return entitySeekerAlongTheRoute;
    }

    public NearMeEntitySeeker getNearMeEntitySeeker() {
        return nearMeEntitySeeker;
    }
}
