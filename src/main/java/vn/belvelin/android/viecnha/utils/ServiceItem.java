/*
 * Plain data holder with an ID, a name, three display texts and a photograph flag, each reached
 * through a getter and setter that store values without checks.
 */
package vn.belvelin.android.viecnha.utils;

//Service (House Cleaning, Dry Cleaning...)
public class ServiceItem {
	/**
	 * ID and serviceName have package access, so code in this package can read or change them
	 * without the accessors.
	 */
	int ID;
	String serviceName;
	private String TextDescription;
	private String TextPlaceHolder;
	private String TextTitle;
	/**
	 * Stays false until setPhotographEnable is called.
	 */
	private boolean PhotographEnable;
	
	public void setID(int iD) {
		this.ID = iD;
	}

	public int getID() {
		return this.ID;
	}

	public void setServiceName(String name) {
		this.serviceName = name;
	}

	public String getServiceName() {
		return this.serviceName;
	}

	public String getTextDescription() {
		return TextDescription;
	}

	public void setTextDescription(String textDescription) {
		TextDescription = textDescription;
	}

	public String getTextPlaceHolder() {
		return TextPlaceHolder;
	}

	public void setTextPlaceHolder(String textPlaceHolder) {
		TextPlaceHolder = textPlaceHolder;
	}

	public String getTextTitle() {
		return TextTitle;
	}

	public void setTextTitle(String textTitle) {
		TextTitle = textTitle;
	}

	public boolean getPhotographEnable() {
		return PhotographEnable;
	}

	public void setPhotographEnable(boolean photographEnable) {
		PhotographEnable = photographEnable;
	}
	
	
}
