/*
 * Forwards network availability and loss events to NetworkUtils.notifyNetworkChanged, after the
 * base callback runs.
 */
package app.net;

import android.net.ConnectivityManager;
import android.net.Network;

class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        NetworkUtils.notifyNetworkChanged();
    }

    @Override
    public void onLost(Network network) {
        super.onLost(network);
        NetworkUtils.notifyNetworkChanged();
    }
}
