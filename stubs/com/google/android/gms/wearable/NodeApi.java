/*
 * Stand-in for the wearable node API: while the client is connected, one watch is connected and
 * nearby.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

/**
 * Reports one fixed nearby watch whenever the client is connected, none otherwise, without
 * querying any device.
 */
public class NodeApi {

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }

    private static final Node WATCH = new Node() {
        @Override
        public String getId() {
            return "watch";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(final GoogleApiClient client) {
        final List<Node> nodes = client.isConnected() ? Collections.singletonList(WATCH) : Collections.<Node>emptyList();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }
        });
    }
}
