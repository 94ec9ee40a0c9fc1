/*
 * Stand-in for the device's network: Robolectric's network infos carry no type name, which a real
 * phone always gives ("WIFI", "MOBILE"); this shadow names the type.
 */
package standin;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

@Implements(NetworkInfo.class)
public class NetworkNames extends ShadowNetworkInfo {
    @Implementation
    protected String getTypeName() {
        return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
