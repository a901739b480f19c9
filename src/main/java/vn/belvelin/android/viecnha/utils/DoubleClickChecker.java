/*
 * isDoubleClick returns true for a call within 300 ms of the last accepted one; only accepted
 * calls update the shared timestamp.
 */
package vn.belvelin.android.viecnha.utils;

import android.os.SystemClock;

public class DoubleClickChecker {
	private static long mLastClickTime = 0;
	 
    public static boolean isDoubleClick(){
        if (SystemClock.elapsedRealtime() - mLastClickTime < 300){
            return true;
        }
        else
        {
            mLastClickTime = SystemClock.elapsedRealtime();
            return false;
        }
    }
}
