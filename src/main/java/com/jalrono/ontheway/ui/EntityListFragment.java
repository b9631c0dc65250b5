/*
 * Shows the entities of one category as a list, taken from the DataHolder map keyed by category
 * string, sorted and wrapped in an EntityListAdapter. refreshList rebuilds the list for a
 * category, filterList narrows it by a case-insensitive name match, and tapping a row copies the
 * entity into an EntityDetail handed to the host through OnEntitySelectedListener. The adapter is
 * a static field, so every instance shares it, and a non-empty refresh replaces it. The host must
 * be a MapAndListActivity, since onCreate casts to it, and onAttach also requires the listener
 * interface.
 */
package com.jalrono.ontheway.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.jalrono.ontheway.DataHolder;
import com.jalrono.ontheway.MapAndListActivity;
import com.jalrono.ontheway.R;
import com.jalrono.ontheway.RoadTripSearchActivity;
import com.jalrono.ontheway.model.Entity;
import com.jalrono.ontheway.model.EntityDetail;
import com.jalrono.ontheway.services.CategoryEnum;
import com.jalrono.ontheway.services.EntitySeekerAlongTheRoute;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EntityListFragment extends ListFragment {

	public OnEntitySelectedListener mListener;
	public static final String TAG = "listFragment"; 
	/**
	 * refreshList and filterList both dereference this, so onViewCreated must have run first.
	 */
	public static EntityListAdapter entitiyListAdapter;
	private DataHolder dataHolder; 	
	private ArrayList<Entity> entitiesList = new ArrayList<Entity>();
	
	private Context mCtx = getActivity();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataHolder = ((MapAndListActivity) super.getActivity()).getDataHolder();
		// Retaining the instance keeps dataHolder and entitiesList across configuration changes
		// instead of re-creating the fragment.
		setRetainInstance(true);
	}
	
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_fragment, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if(entitiesList == null){
			entitiesList = new ArrayList<Entity>();
		}
		// Sorts whatever list survived from an earlier view before the adapter wraps it, then
		// refreshList reloads it for the current category.
		entitiesList = EntitySeekerAlongTheRoute.sortEntities(entitiesList, true);
		
		entitiyListAdapter = new EntityListAdapter(getActivity(), R.layout.list_fragment, entitiesList);
		setListAdapter(entitiyListAdapter);
		refreshList(MapAndListActivity.getRadioButtonCategory(MapAndListActivity.currentPoi));
	}
	
	/**
	 * Without a DataHolder or its map, the user is sent to RoadTripSearchActivity instead. A
	 * category with no entry or no entities shows that category's no-value message from
	 * CategoryEnum in empty_list. Otherwise the list is sorted and given a fresh adapter.
	 */
	public void refreshList(String cat){
		entitiyListAdapter.notifyDataSetChanged();
		entitiyListAdapter.clear();
		
		if(dataHolder != null && dataHolder.entitiesMap !=null){
		
			if(this.entitiesList != null){
				this.entitiesList.clear();
			}
			else{
				this.entitiesList = new ArrayList<Entity>();
			}
			
			Log.d(TAG, "entitiesList.size(): 1 : "+entitiesList.size());
				if(dataHolder.entitiesMap.containsKey(cat)){
					this.entitiesList.addAll(dataHolder.entitiesMap.get(cat));
				}
				else{
					// A missing key leaves the field null, which the empty check below tests
					// before touching the list.
					this.entitiesList = null;
				}
				
				if(this.entitiesList == null || entitiesList.isEmpty()){
					TextView tv  = (TextView) getView().findViewById(R.id.empty_list);
					tv.setText(CategoryEnum.findByCategoryType(cat).getNoVal());
				}
				else{
					entitiesList = EntitySeekerAlongTheRoute.sortEntities(entitiesList, true);
					Log.d(TAG, "entitiesList.size(): 2: "+entitiesList.size());
					entitiyListAdapter = new EntityListAdapter(getActivity(), R.layout.list_fragment, entitiesList);
					setListAdapter(entitiyListAdapter);
				}
				entitiyListAdapter.notifyDataSetChanged();
		}
		else{
			// Falls back to the host activity's application context for the intent.
			if(mCtx == null){
				mCtx = getActivity().getApplicationContext();
			}
			
			Intent intent = new Intent(mCtx, RoadTripSearchActivity.class);
			startActivity(intent);
		}
	}
		
		/*
		 * Filters list items
		 */
		
		public void filterList(String cat, String query){
			Entity e;
			ArrayList<Entity> tempList=new ArrayList<Entity>();
			
			if(dataHolder.entitiesMap.containsKey(cat)){
				tempList.addAll(dataHolder.entitiesMap.get(cat));
			}
			
			int size=tempList.size();	
			Log.i("Search List",String.valueOf(size)+"  "+cat);
			for(int i=0;i<size;i++){
				e=tempList.get(i);
				
				// Both sides are lowercased in the default locale, so "Shell" matches the query
				// "she". After removing index i, both i and size step back so the element that
				// shifted into slot i is tested next. For example, with [A,B,C] and B removed at
				// i=1, C moves to index 1 and is checked on the next pass.
				if(!e.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))){
					Log.i("Searech List", e.getName());
					tempList.remove(i);
					i--;
					size--;
				}
			}
			entitiyListAdapter.notifyDataSetChanged();
			entitiyListAdapter.clear();
			
			// The no-value message is set whatever the result, so it is already in place if the
			// filter leaves nothing.
			TextView tv  = (TextView) getView().findViewById(R.id.empty_list);
			tv.setText(CategoryEnum.findByCategoryType(cat).getNoVal());
			
			for(int i=0;i<tempList.size();i++){
				entitiyListAdapter.add(tempList.get(i));
			}
			entitiyListAdapter.notifyDataSetChanged();
	}
	
	
	public interface OnEntitySelectedListener {
		public void onEntitySelected(EntityDetail eDetail);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
		mListener = (OnEntitySelectedListener) activity;
		} catch (ClassCastException e) {
		throw new ClassCastException(activity.toString()+" must implement OnEntitySelectedListener");
		}
		}
		
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Entity entity = entitiyListAdapter.getItem(position);
		final String nId=entity.getId();
		if (nId==null||nId.length()==0) {return;}
		
		EntityDetail ed = new EntityDetail();
		ed.setId(entity.getId());
		ed.setName(entity.getName());
		ed.setLatitude(entity.getLatitude());
		ed.setLongitude(entity.getLongitude());
		ed.setRecommended(entity.isRecommended());
		
		DecimalFormat df = new DecimalFormat("#.#");
		ed.setDistance(df.format(entity.getDistance()));
		
		FlurryAgent.logEvent("Click_POI_list");
		mListener.onEntitySelected(ed);
	}

}
