/*
 * Runs the route, near-me and detail seekers against the local HTTP server that WithStandInServer
 * starts with src/test/resources/places.json, then checks what they leave in the DataHolder's
 * entitiesMap. Before each test, route() sets the request type to on-the-way and a one-segment
 * route from (10,76) to (10.5,76). Several tests stop the server partway through to check that
 * failed requests cache nothing. One test restarts it to check that a later call fills in only the
 * categories still missing.
 */
package com.jalrono.ontheway;

import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.services.CategoryType;
import com.jalrono.ontheway.services.EntityDetailSeeker;
import com.jalrono.ontheway.services.EntitySeekerAlongTheRoute;
import com.jalrono.ontheway.services.NearMeEntitySeeker;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The seekers against the stand-in server: Start (10,76) to End (10.5,76) in one step. */
@RunWith(RobolectricTestRunner.class)
public class SeekersTest extends WithStandInServer {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own holder; the
     * seekers fill its entitiesMap, keyed by category.
     */
    private final DataHolder dataHolder = new DataHolder();

    @Before
    public void route() throws Exception {
        MapAndListActivity.reqType = "otw";
        // One segment spanning 0.5 degree of latitude, about 55.6 km at 111.19 km per degree. It
        // uses the start_location and end_location shape of a directions step.
        RoadTripSearchActivity.googleDirectionSegments = new JSONArray(
                "[{start_location:{lat:10,lng:76},end_location:{lat:10.5,lng:76}}]");
    }

    /**
     * Returns the names in stored order, so the order assertions check the seeker's sorting. It
     * throws NullPointerException if the category was never stored.
     */
    private List<String> names(String category) {
        List<String> names = new ArrayList<String>();
        for (Entity e : dataHolder.entitiesMap.get(category))
            names.add(e.getName());
        return names;
    }

    @Test
    public void alongTheRouteByCategory() {
        // ALL_OTW asks for every category in one call.
        new EntitySeekerAlongTheRoute(dataHolder).findNamedEntitiesFromPolylinesByCategory(CategoryType.ALL_OTW);
        // nearest first, the toll in every list, the cafe 11 km off the road left out
        assertEquals(Arrays.asList("Toll Plaza", "Roadside Dhaba", "Haldiram Stop"), names(CategoryType.EAT));
        assertEquals(Arrays.asList("Toll Plaza", "HDFC ATM"), names(CategoryType.ATM));
        assertEquals(Arrays.asList("Toll Plaza", "Big Market"), names(CategoryType.SIGHTS));
        assertEquals(Arrays.asList("Toll Plaza", "Big Market"), names(CategoryType.SHOPPING));
        assertEquals(Arrays.asList("Toll Plaza"), names(CategoryType.PHARMACIES));
        // Index 2 is the third and farthest of the EAT stops.
        Entity stop = dataHolder.entitiesMap.get(CategoryType.EAT).get(2);
        assertEquals("f1", stop.getId());
        assertTrue(stop.isRecommended());
        // 33.36 km matches 0.3 degree of latitude (f1 lies at 10.3, as entityDetail reads, against
        // the start's 10) times 111.19 km per degree.
        assertEquals(33.36, stop.getDistance(), 0.01);
        assertEquals("midway", stop.getCityName());
    }

    @Test
    public void alongTheRouteAsksEachUncachedCategory() throws Exception {
        ArrayList<Entity> cached = new ArrayList<Entity>();
        // A list that is present, even if empty, counts as cached: the later assertSame shows it
        // is neither asked for again nor replaced.
        dataHolder.entitiesMap.put(CategoryType.FUEL_PUMPS, cached);
        // With the server stopped every request fails, so the call returns null and nothing is
        // stored for EAT.
        server.stop(0);
        EntitySeekerAlongTheRoute seeker = new EntitySeekerAlongTheRoute(dataHolder);
        assertNull(seeker.findNamedEntitiesFromPolylines());
        assertNull(dataHolder.entitiesMap.get(CategoryType.EAT));

        // the categories that failed are asked again once the server answers
        startServer();
        // Same seeker, second call. The returned list is the very SHOPPING list object stored in
        // the map.
        ArrayList<Entity> last = seeker.findNamedEntitiesFromPolylines();
        assertSame(cached, dataHolder.entitiesMap.get(CategoryType.FUEL_PUMPS));
        // Without ALL_OTW the toll plaza no longer heads each list, unlike in
        // alongTheRouteByCategory.
        assertEquals(Arrays.asList("Roadside Dhaba", "Haldiram Stop"), names(CategoryType.EAT));
        assertEquals(Arrays.asList("HDFC ATM"), names(CategoryType.ATM));
        // A category the server answers with no places is stored as an empty list, not left out.
        assertTrue(dataHolder.entitiesMap.get(CategoryType.SIGHTS).isEmpty());
        assertSame(dataHolder.entitiesMap.get(CategoryType.SHOPPING), last);
    }

    @Test
    public void alongTheRouteWithTheServerDownCachesNothing() {
        server.stop(0);
        new EntitySeekerAlongTheRoute(dataHolder).findNamedEntitiesFromPolylinesByCategory(CategoryType.ALL_OTW);
        // Failed requests store no empty lists, so the map stays empty; compare SIGHTS above,
        // where an empty answer is stored.
        assertTrue(dataHolder.entitiesMap.isEmpty());
    }

    @Test
    public void nearMe() {
        // The parser reads ids in the near-me shape once reqType is "nearMe" (see
        // entityFromItsShortKeys).
        MapAndListActivity.reqType = "nearMe";
        NearMeEntitySeeker seeker = new NearMeEntitySeeker(dataHolder);
        // Searches at the route's end point.
        seeker.findNearbyEntities(10.5, 76.0);
        assertEquals(Arrays.asList("End Dhaba"), names(CategoryType.EAT));
        assertEquals("n1", dataHolder.entitiesMap.get(CategoryType.EAT).get(0).getId());
        assertEquals(1.11, dataHolder.entitiesMap.get(CategoryType.EAT).get(0).getDistance(), 0.01);
        assertEquals(Arrays.asList("City Chemist"), names(CategoryType.PHARMACIES));
        // A category with no answer is stored as an empty list.
        assertTrue(dataHolder.entitiesMap.get(CategoryType.ATM).isEmpty());

        // an answer without Food or pharmacies brings none of the earlier ones back
        seeker.findNearbyEntities(10.25, 76.0);
        // Each call replaces the lists, so the EAT and PHARMACIES results from the first call are
        // emptied, not kept.
        assertEquals(Arrays.asList("HDFC ATM"), names(CategoryType.ATM));
        assertTrue(dataHolder.entitiesMap.get(CategoryType.EAT).isEmpty());
        assertTrue(dataHolder.entitiesMap.get(CategoryType.PHARMACIES).isEmpty());

        seeker.findNearbyEntities(0.0, 0.0);
        // Here nothing, not even an empty list, is left in the map.
        assertTrue(dataHolder.entitiesMap.isEmpty());
    }

    @Test
    public void entityDetail() {
        // Looks up f1, the third EAT stop along the route.
        EntityDetail d = new EntityDetailSeeker().find("f1");
        assertEquals("Haldiram Stop", d.getName());
        assertEquals("NH 1, km 33", d.getAddress());
        assertEquals("0100", d.getPhoneNo());
        // The two spaces come from the parser's cst price format; see
        // detailPriceWebsiteAndCuisine.
        assertEquals("500  for two", d.getPrice());
        assertEquals("Thai, Chinese", d.getCuisine());
        // HTML fields come back comma-separated through the parser's parseHtml.
        assertEquals("Sweets,Chaat", d.getFamousFor());
        assertEquals("Open,late", d.getDescription());
        assertEquals("http://h.example", d.getWebsite());
        assertEquals(10.3, d.getLatLng().latitude, 0);

        // An unknown id and a stopped server both give null rather than throwing.
        assertNull(new EntityDetailSeeker().find("unknown"));
        server.stop(0);
        assertNull(new EntityDetailSeeker().find("f1"));
    }
}
