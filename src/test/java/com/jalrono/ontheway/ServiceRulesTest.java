/*
 * Checks the services layer's parsing and sorting rules without any server. It covers JSONParser
 * turning short-keyed JSON into Entity and EntityDetail, the along-the-route sort, Entity's Parcel
 * round trip, the marker icon choice and the category lookup by name. How the parser reads an id
 * depends on the static MapAndListActivity.reqType, so onTheWay() resets it before each test.
 * Inputs are small JSON literals in the lenient form org.json accepts, with unquoted keys and
 * single quotes.
 */
package com.jalrono.ontheway;

import android.os.Parcel;

import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.services.CategoryEnum;
import com.jalrono.ontheway.services.CategoryType;
import com.jalrono.ontheway.services.EntitySeekerAlongTheRoute;
import com.jalrono.ontheway.services.JSONParser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static com.jalrono.ontheway.model.Entity.getEntityMarker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    private final JSONParser parser = new JSONParser();

    /**
     * reqType is static and entityFromItsShortKeys changes it, so it is reset for every test.
     */
    @Before
    public void onTheWay() {
        MapAndListActivity.reqType = "otw";
    }

    @Test
    public void entityFromItsShortKeys() throws JSONException {
        // Of the ns entries, the one typed 'p' gives the name, not the 'S' one. c lists
        // categories: 'toll location' in lower case still marks a toll, and 'Unknown' sets
        // nothing. la and distance arrive as strings and are parsed to numbers. rcw is the
        // recommended flag.
        Entity e = parser.getEntityObj(new JSONObject("{ns:[{t:'S',n:'Short'},{t:'p',n:'Kundli Toll'}],"
                + "c:['Food','toll location','Unknown'],la:'10.5',ln:76,distance:'12.5',_id:'x1',rcw:true}"));
        assertEquals("Kundli Toll", e.getName());
        assertTrue(e.isEat() && e.isToll());
        assertFalse(e.isAtm() || e.isSight());
        assertEquals(10.5, e.getLatitude(), 0);
        assertEquals(12.5, e.getDistance(), 0);
        assertEquals("x1", e.getId());
        assertTrue(e.isRecommended());

        MapAndListActivity.reqType = "nearMe";
        // In near-me mode _id is an object, and the id is read from its $oid.
        assertEquals("x2", parser.getEntityObj(new JSONObject("{_id:{$oid:'x2'}}")).getId());
    }

    @Test
    public void distanceIsComputedOnlyWhenNoneIsSent() throws JSONException {
        JSONObject place = new JSONObject("{la:11,ln:76}");
        // With a reference point and no distance sent, the distance is computed. One degree of
        // latitude north of (10,76) gives 111.19 km, the Earth's 6371 km radius times π/180.
        assertEquals(111.19, parser.getEntityObj(place, 10.0, 76.0).getDistance(), 0.01);
        // Without a reference point nothing is computed, so the distance stays 0.
        assertEquals(0, parser.getEntityObj(place).getDistance(), 0);
        // A distance that is sent wins over the computed one.
        assertEquals(3, parser.getEntityObj(new JSONObject("{la:11,ln:76,distance:3}"), 10.0, 76.0).getDistance(), 0);
    }

    private EntityDetail detail(String entity) {
        // Wraps one entity in the entities array that parseEntityDetailResponse reads the first
        // element of.
        return parser.parseEntityDetailResponse("{entities:[" + entity + "]}");
    }

    @Test
    public void detailPriceWebsiteAndCuisine() {
        // pr's pmn is rounded, grouped with commas and followed by its unit: 1234567.6 becomes
        // "1,234,568 INR". u wins over wb for the website. Only the attribute named cuisine feeds
        // the cuisine, its values joined with ", ".
        EntityDetail d = detail("{pr:[{pmn:1234567.6,un:'INR'}],ef:'ef',cst:'500',u:'u',wb:'wb',c:['Food','Toll Location'],"
                + "a:[{n:'Rating',v:['5']},{n:'cuisine',v:['Thai','Chinese']}]}");
        assertEquals("1,234,568 INR", d.getPrice());
        assertEquals("u", d.getWebsite());
        assertEquals("Thai, Chinese", d.getCuisine());
        assertTrue(d.isToll());

        // Without pr, ef gives the price and wb the website.
        d = detail("{ef:'2500 a night',cst:'500',wb:'wb'}");
        assertEquals("2500 a night", d.getPrice());
        assertEquals("wb", d.getWebsite());
        // With only cst, the price is cst followed by "  for two" (two spaces). A cst of 1 gives
        // no price. A cst that is not a number makes the whole detail null, as does an attribute
        // without a name.
        assertEquals("500  for two", detail("{cst:'500'}").getPrice());
        assertNull(detail("{cst:'1'}").getPrice());
        assertNull(detail("{cst:'many'}"));
        assertNull(detail("{a:[{v:['Thai']}]}"));
    }

    @Test
    public void detailOfNothingIsNull() {
        // Null, blank text, an empty or missing entities array and text that is not JSON all give
        // null rather than throwing.
        assertNull(parser.parseEntityDetailResponse(null));
        assertNull(parser.parseEntityDetailResponse(" "));
        assertNull(parser.parseEntityDetailResponse("{entities:[]}"));
        assertNull(parser.parseEntityDetailResponse("{other:[]}"));
        assertNull(parser.parseEntityDetailResponse("not json"));
    }

    @Test
    public void htmlBecomesCommaSeparatedText() {
        // <br> and <li> become commas, with no leading comma before a first <li>. Other tags are
        // dropped, and null gives an empty string.
        assertEquals("a,b", parser.parseHtml("a<br>b"));
        assertEquals("x,y", parser.parseHtml("<li>x<li>y"));
        assertEquals("bold", parser.parseHtml("<b>bold</b>"));
        assertEquals("", parser.parseHtml(null));
    }

    @Test
    public void alongTheRouteEntitiesComeFromBo() throws JSONException {
        // bo holds the entity as a JSON string nested inside the item. plat and plong give the
        // route point it belongs to.
        String item = "{bo:'{\"ns\":[{\"t\":\"P\",\"n\":\"Dhaba\"}],\"_id\":\"d1\"}',plat:28,plong:77}";
        Entity e = parser.parseAlongTheRouteEntities(new JSONObject("{entities:[" + item + "]}")).get(0);
        assertEquals("Dhaba", e.getName());
        assertEquals(28, e.getPolyLat());
        assertEquals(77, e.getPolyLng());
        // The same items are also accepted as a bare JSON array string.
        assertEquals("d1", parser.parseAlongTheRouteEntities("[" + item + "]").get(0).getId());
        assertTrue(parser.parseAlongTheRouteEntities("[]").isEmpty());
        // An item without bo makes the whole result null, and so does an object with no entities;
        // an empty array gives an empty list.
        assertNull(parser.parseAlongTheRouteEntities("[{plat:1,plong:2}]"));
        assertNull(parser.parseAlongTheRouteEntities(new JSONObject()));
    }

    @Test
    public void entitiesResponse() {
        // Entities come from data. With exception:true the list is empty; with no exception flag,
        // or with empty input, the result is null.
        Entity e = parser.parseEntitiesResponse("{exception:false,data:[{ns:[{t:'P',n:'Axis ATM'}],c:['ATM']}]}").get(0);
        assertEquals("Axis ATM", e.getName());
        assertTrue(e.isAtm());
        assertTrue(parser.parseEntitiesResponse("{exception:true,data:[{}]}").isEmpty());
        assertNull(parser.parseEntitiesResponse("{data:[]}"));
        assertNull(parser.parseEntitiesResponse(""));
    }

    private static Entity entity(String name, boolean recommended, boolean toll) {
        Entity e = new Entity();
        e.setName(name);
        e.setRecommended(recommended);
        e.setToll(toll);
        return e;
    }

    private static ArrayList<Entity> sorted(boolean removeTolls) {
        // Input order A, R1, T, B, R2: R1, T and R2 are recommended, and T is also a toll.
        return EntitySeekerAlongTheRoute.sortEntities(new ArrayList<Entity>(Arrays.asList(entity("A", false, false),
                entity("R1", true, false), entity("T", true, true), entity("B", false, false), entity("R2", true, false))), removeTolls);
    }

    @Test
    public void sortPutsRecommendedFirstAndCanDropTolls() {
        // Recommended entities come first, and each group keeps its input order; removeTolls drops
        // T.
        assertEquals("[R1, T, R2, A, B]", sorted(false).toString());
        assertEquals("[R1, R2, A, B]", sorted(true).toString());
    }

    @Test
    public void entityParcelKeepsNameIdAndPosition() {
        Entity e = entity("N", true, false);
        e.setId("i");
        e.setLatitude(1.5);
        e.setLongitude(2.5);
        e.setDistance(9);
        Parcel parcel = Parcel.obtain();
        e.writeToParcel(parcel, 0);
        // Rewinds to 0, since reading starts at the current data position, which writing left at
        // the end.
        parcel.setDataPosition(0);
        Entity copy = Entity.CREATOR.createFromParcel(parcel);
        assertEquals("N", copy.getName());
        assertEquals("i", copy.getId());
        assertEquals(1.5, copy.getLatitude(), 0);
        assertEquals(2.5, copy.getLongitude(), 0);
        // Name, id and position survive the round trip. Recommended and distance come back as
        // false and 0, though they were true and 9.
        assertFalse(copy.isRecommended());
        assertEquals(0, copy.getDistance(), 0);
    }

    @Test
    public void markerChoiceGoesTollRecommendedThenBrand() {
        // The toll icon comes first, then the recommended icon, then the brand found in the name
        // ("KFC Highway", "Amrik Dhaba"). The last flag picks the marker_ map drawable over the
        // list icon. Brands depend on the toggle: BP counts only under petrol, and KFC under ATM
        // gets the default. A null name falls back to the toggle's default icon, and toggle id 0
        // gives null.
        assertEquals(R.drawable.toll_icon, (int) getEntityMarker(true, true, "KFC", R.id.toggleEat, true));
        assertEquals(R.drawable.marker_recommended, (int) getEntityMarker(false, true, "KFC", R.id.toggleEat, true));
        assertEquals(R.drawable.recommended, (int) getEntityMarker(false, true, "KFC", R.id.toggleEat, false));
        assertEquals(R.drawable.marker_kfc, (int) getEntityMarker(false, false, "KFC Highway", R.id.toggleEat, true));
        assertEquals(R.drawable.kfc, (int) getEntityMarker(false, false, "KFC Highway", R.id.toggleEat, false));
        assertEquals(R.drawable.marker_dhaba, (int) getEntityMarker(false, false, "Amrik Dhaba", R.id.toggleEat, true));
        assertEquals(R.drawable.ic_button_map_eat, (int) getEntityMarker(false, false, null, R.id.toggleEat, true));
        assertEquals(R.drawable.marker_bharat_petroleum, (int) getEntityMarker(false, false, "BP Pump", R.id.togglePetrol, true));
        assertEquals(R.drawable.ic_default_atm, (int) getEntityMarker(false, false, "KFC", R.id.toggleATM, false));
        assertNull(getEntityMarker(false, false, "KFC", 0, true));
    }

    @Test
    public void categoryByExactName() {
        // The lookup is by the exact category string, so a different case or null gives null.
        assertEquals(CategoryEnum.PHARMACIES, CategoryEnum.findByCategoryType(CategoryType.PHARMACIES));
        assertNull(CategoryEnum.findByCategoryType("food"));
        assertNull(CategoryEnum.findByCategoryType(null));
    }
}
