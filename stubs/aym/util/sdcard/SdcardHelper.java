// Replacement of the aym library (aym.util.sdcard.SdcardHelper): is external storage mounted.
package aym.util.sdcard;

import android.os.Environment;

public class SdcardHelper {

	public boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
