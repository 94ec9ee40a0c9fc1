// Stand-in for ExoPlayer 2 (r2.0.x-r2.1.x API): a transfer listener; the app reads no bandwidth
// estimate, so the stand-in keeps none.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements TransferListener<Object> {
    public DefaultBandwidthMeter() {
    }

    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override
    public void onBytesTransferred(Object source, int bytesTransferred) {
    }

    @Override
    public void onTransferEnd(Object source) {
    }
}
