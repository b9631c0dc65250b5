/*
 * Pairs each place category's display name with the message shown when a search finds none of that
 * category, and looks a category up by its display name. The names and messages match the
 * CategoryType constants. The declaration order sets the order in which EntitySeekerAlongTheRoute
 * fetches categories.
 */
package com.jalrono.ontheway.services;

public enum CategoryEnum {
	EAT("Food", "No Places To Eat Found"), FUEL("Petrol Pump", "No Petrol Pumps Found"), ATM("ATM", "No ATMs Found"), 
	LIQUOR("Liquor Shop", "No Liquor Shops Found"), SIGHTS("Places To Visit", "No Attractions Found"), 
	STAY("Accommodation", "No Accommodation Found"), PHARMACIES("Medical Shop / Pharmacy / Dispensary", "No Pharmacies Found"), 
	SHOPS("Shopping", "No Places To Shop Found");
	private String categoryVal;
	private String noVal;
	
	private CategoryEnum(String catVal, String noVal) {
		this.categoryVal = catVal;
		this.setNoVal(noVal);
	}
	
	public String getNoVal() {
		return noVal;
	}

	/**
	 * Enum constants are single shared instances, so a setter changes the value for every user of
	 * that constant.
	 */
	public void setNoVal(String noVal) {
		this.noVal = noVal;
	}

	public String getCategoryVal() {
		return categoryVal;
	}

	public void setCategoryVal(String categoryVal) {
		this.categoryVal = categoryVal;
	}

	/**
	 * Exact, case-sensitive match: "Food" returns EAT, while "food" or null returns null.
	 */
	public static CategoryEnum findByCategoryType(String cat) {
		CategoryEnum ret = null;
        for(CategoryEnum ce : CategoryEnum.values()){
            if(ce.getCategoryVal().equals(cat)){
                ret = ce;
                break;
            }
        }
        return ret;
	}
}
