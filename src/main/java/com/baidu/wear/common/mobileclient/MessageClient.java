package com.baidu.wear.common.mobileclient;

public class MessageClient extends MessageManager {

    private final WearableConnection client;

    /** package */
    MessageClient( WearableConnection client ){
        this.client = client;
    }

    /**
     * Returns the resolved result, not a pending one, unlike sendRpcCall.
     */
    @Override
    protected org.norreria.wear.ows.i.b createReply(org.norreria.wear.ows.g requestMessage, org.norreria.wear.ows.j event ) {
        org.norreria.wear.ows.i.b result;
        org.norreria.wear.ows.m client = this.client.getClient();
        org.norreria.wear.ows.common.c<org.norreria.wear.ows.i.b> pendingResult = org.norreria.wear.ows.o.c.a( client,
                event.c(),
                event.a(),
                requestMessage.b() );
        result = pendingResult.c_();
        return result;
    }

    @Override
    public org.norreria.wear.ows.common.c<org.norreria.wear.ows.i.b> sendRpcCall( String nodeId, String uri, byte [] request ) {
        org.norreria.wear.ows.m client = this.client.getClient();
        return org.norreria.wear.ows.o.c.a(client, nodeId, uri, request);
    }
}
