// Stand-in for Google Play services' NodeApi: tells the local node and the connected nodes. The
// stand-in has no real link that could be lost, so there is always one connected peer node.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.List;

/**
 * Both calls ignore the client, even a disconnected one, and always succeed with fixed node ids.
 * The library reports each device's own id and only the nodes actually reachable.
 */
public class NodeApi {

    private static final Node LOCAL_NODE = node("local-node", "Local");
    private static final Node PEER_NODE = node("peer-node", "Peer");

    NodeApi() {
    }

    public interface GetConnectedNodesResult extends Result {
        List<Node> getNodes();
    }

    public interface GetLocalNodeResult extends Result {
        Node getNode();
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }

            @Override
            public List<Node> getNodes() {
                return Collections.singletonList(PEER_NODE);
            }
        });
    }

    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }

            @Override
            public Node getNode() {
                return LOCAL_NODE;
            }
        });
    }

    private static Node node(final String id, final String displayName) {
        return new Node() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDisplayName() {
                return displayName;
            }
        };
    }
}
