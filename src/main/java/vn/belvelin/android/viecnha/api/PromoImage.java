/*
 * Holds a promotion image's data as a single string that its accessors never check.
 */
package vn.belvelin.android.viecnha.api;

public class PromoImage {
    private String ImgData;

    public String getImgData() {
        return ImgData;
    }
    public void setImgData(String ImgData){
        this.ImgData = ImgData;
    }
}
