package com.welderia.supertvcommunicator;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A websocket client that hands its events to a Listener. The protocol itself is Java-WebSocket's.
 */
public class WebSocketClient {

    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
        Map<String, String> headers = new HashMap<String, String>();
        for (BasicNameValuePair header : extraHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        client = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onDisconnect(code, reason);
            }

            @Override
            public void onError(Exception error) {
                listener.onError(error);
            }
        };
    }

    /**
     * Connects on a thread of its own; the listener hears the outcome.
     */
    public void connect() {
        client.connect();
    }
}
