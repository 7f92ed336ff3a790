// Replacement of the shanku utilslibrary (so.shanku.utilslibrary.httputils.JsonMap): same as the aym JsonMap.
package so.shanku.utilslibrary.httputils;

public class JsonMap<K, V> extends aym.util.json.JsonMap<K, V> {

	private static final long serialVersionUID = 1L;
}
