package com.jalrono.ontheway;

import android.app.Application;

import com.jalrono.ontheway.services.EntitySeekerAlongTheRoute;
import com.jalrono.ontheway.services.NearMeEntitySeeker;

/**
 * Holds the one DataHolder and the two seekers that fill it.
 */
public class RoadTripApplication extends Application {
    private DataHolder dataHolder = new DataHolder();
    private EntitySeekerAlongTheRoute entitySeekerAlongTheRoute = new EntitySeekerAlongTheRoute(dataHolder);
    private NearMeEntitySeeker nearMeEntitySeeker = new NearMeEntitySeeker(dataHolder);

    /**
     * Forgets the places of an earlier search. The near-me seeker keeps its per-category lists, so
     * a new one replaces it.
     */
    public void startNewSearch() {
        dataHolder.entitiesMap.clear();
        dataHolder.entitiesOnMap.clear();
        dataHolder.allEntitiesMap.clear();
        nearMeEntitySeeker = new NearMeEntitySeeker(dataHolder);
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
