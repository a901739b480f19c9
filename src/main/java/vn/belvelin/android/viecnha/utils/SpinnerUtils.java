/*
 * Converts between entity IDs and list positions for spinners, over static lists in MainActivity
 * (cities, districts by province, buildings) and in TransactionDetailHolder (cities, districts).
 * ID-to-position lookups scan linearly and return the first match or -1. Position-to-ID lookups
 * index the list directly and throw on a position outside it.
 */
package vn.belvelin.android.viecnha.utils;

import java.util.List;

import vn.belvelin.android.viecnha.api.ActiveDistrict;
import vn.belvelin.android.viecnha.api.District;
import vn.belvelin.android.viecnha.transactions.TransactionDetailHolder;
import vn.belvelin.android.viecnha.ui.MainActivity;

public class SpinnerUtils {
	
	public static int getCityPosition(int id){
		int pos = -1;
		for(int i=0; i<MainActivity.cityList.size(); i++){
			if(MainActivity.cityList.get(i).getID() == id){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	public static int getDistrictPosition(int provinceId, int districtId){
		int pos = -1;
		// provinceId must be a key of the map; the result is an index within that province's
		// district list, not across all districts.
		List<District> list = MainActivity.districtHashMap.get(provinceId);
		for(int i=0; i<list.size(); i++){
			if(list.get(i).getId() == districtId){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	public static int getActiveCityPosition(int id){
		int pos = -1;
		for(int i=0; i<TransactionDetailHolder.cityList.size(); i++){
			if(TransactionDetailHolder.cityList.get(i).getID() == id){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	public static int getActiveDistrictPosition(int provinceId, int districtId){
		int pos = -1;
		List<ActiveDistrict> list = TransactionDetailHolder.districtMap.get(provinceId);
		for(int i=0; i<list.size(); i++){
			if(list.get(i).getId() == districtId){
				pos = i;
				break;
			}
		}
		return pos;
	}
	
	public static int getCityIdByPosition(int position){
		return MainActivity.cityList.get(position).getID();
	}
	
	/**
	 * cityId chooses which district list the position refers to, matching what getDistrictPosition
	 * returns for the same city.
	 */
	public static int getDistrictIdByPosition(int cityId, int position){
		return MainActivity.districtHashMap.get(cityId).get(position).getId();
	}
	
	public static int getActiveCityIdByPosition(int position){
		return TransactionDetailHolder.cityList.get(position).getID();
	}
	
	public static int getActiveDistrictIdByPosition(int cityId, int position){
		return TransactionDetailHolder.districtMap.get(cityId).get(position).getId();
	}
	
	public static int getBuildingIdByPosition(int position){
		return MainActivity.buildingList.get(position).Id;
	}
	
	public static int getBuidlingPositionById(int id){
		for(int i=0; i<MainActivity.buildingList.size(); i++){
			if(MainActivity.buildingList.get(i).Id == id){
				return i;
			}
		}
		return -1;
	}
}
