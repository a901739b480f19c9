/*
 * Holds one image record, with its id, a map id, a type value, creation-date text and the image
 * data string. Each public field also has a plain getter and setter.
 */
package vn.belvelin.android.viecnha.utils;

public class ImageUrl {

	public int ID;
	public int MapID;
	public String CreateDate;
	public int TypeData;
	public String ImgData;
	
	public void setID(int id){
		this.ID = id;
	}
	
	public int getID(){
		return ID;
	}
	
	public void setMapID(int mapID){
		this.MapID = mapID;
	}
	
	public int getMapID(){
		return MapID;
	}
	
	public void setTypeData(int typeData){
		this.TypeData = typeData;
	}
	
	public int getTypeData(){
		return TypeData;
	}
	
	public void setCreateDate(String create){
		this.CreateDate = create;
	}
	
	public String getCreateDate(){
		return CreateDate;
	}
	
	public void setImgData(String imgData){
		this.ImgData = imgData;
	}
	
	public String getImgData(){
		return ImgData;
	}
	
}
