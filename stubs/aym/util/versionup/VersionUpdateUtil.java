// Replacement of the aym library (aym.util.versionup.VersionUpdateUtil): holder made by init(Context);
// the app's callers only keep the instance (the update check itself is done by the screens).
package aym.util.versionup;

import android.content.Context;

public class VersionUpdateUtil {

	private Context context;

	private VersionUpdateUtil(Context context) {
		this.context = context;
	}

	public static VersionUpdateUtil init(Context context) {
		return new VersionUpdateUtil(context);
	}
}
