// Stand-in for the game's server, which cannot be had here: one port on 127.0.0.1 answers the
// app's REST calls (RestRoutes), its socket.io connection (MatchMaker, socket.io v2 through
// netty-socketio) and its image downloads (the CDN paths). Everything is kept in memory (Store).
// For tests: String base = GameServer.start(); point the app's "config_manager" preference
// "api_base_url" at it; GameServer.stop() at the end. For a manual run: main [port].
package standin.gameserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.ReferenceCountUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GameServer {
    public static final String HOST = "127.0.0.1";

    // Match settings, sent to each client on connect ("settings"); seconds and points.
    public static int roundTime = 10;
    public static int roundTransitionTime = 3;
    public static int answerDisplayTime = 2;
    public static int roundMaxScore = 20;
    public static int roundsPerMatch = 7;
    /** How long a random match waits for a second player before the server's own opponent plays. */
    public static long botWaitMillis = 2000;
    /** How many matches of each group the lobby's list (GET matches) holds; the rest come page by page (matches/findBy). */
    public static int matchesPerGroup = Integer.MAX_VALUE;

    private static GameServer running;

    public final String baseUrl;
    public final Store store;
    final MatchMaker matchMaker;
    final RestRoutes routes;
    final Path assets;
    private final SocketIOServer socketServer;

    private GameServer(int port) throws IOException {
        baseUrl = "http://" + HOST + ":" + port + "/";
        assets = Paths.get(System.getProperty("gameserver.assets", "src/main/assets"));
        store = new Store(assets);

        Configuration config = new Configuration();
        config.setHostname(HOST);
        config.setPort(port);
        config.setMaxHttpContentLength(8 * 1024 * 1024);
        config.setTransports(Transport.WEBSOCKET, Transport.POLLING);
        socketServer = new SocketIOServer(config);
        socketServer.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline pipeline) {
                super.addSocketioHandlers(pipeline);
                pipeline.addBefore(AUTHORIZE_HANDLER, "standinHttp", new HttpHandler());
            }
        });
        matchMaker = new MatchMaker(this, socketServer);
        routes = new RestRoutes(this);
        socketServer.start();
    }

    /** Starts the server on a free loopback port (once per process) and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (running == null) {
            int port;
            try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(HOST))) {
                port = socket.getLocalPort();
            }
            running = new GameServer(port);
        }
        return running.baseUrl;
    }

    public static synchronized GameServer get() {
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.matchMaker.shutdown();
            running.socketServer.stop();
            running = null;
        }
    }

    /** Sends the operators' notice (event "serverMessage" or "serverError", a JSON object) to every connected player. */
    public static void announce(String event, String json) {
        get().matchMaker.announce(event, JsonParser.parseString(json).getAsJsonObject());
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        synchronized (GameServer.class) {
            running = new GameServer(port);
        }
        System.out.println("Game server stand-in at " + running.baseUrl + " (API version v1/)");
        Thread.currentThread().join();
    }

    /** Answers every HTTP request outside /socket.io (REST and CDN); passes the rest on. */
    @ChannelHandler.Sharable
    private class HttpHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            if (!(msg instanceof FullHttpRequest) || ((FullHttpRequest) msg).uri().startsWith("/socket.io")) {
                ctx.fireChannelRead(msg);
                return;
            }
            FullHttpRequest request = (FullHttpRequest) msg;
            try {
                RestRoutes.Reply reply;
                try {
                    reply = routes.handle(request.method().name(), request.uri(),
                            request.content().toString(StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = RestRoutes.error(500, 0, e.toString());
                }
                FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                        HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(reply.body));
                response.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type);
                HttpUtil.setContentLength(response, reply.body.length);
                boolean keepAlive = HttpUtil.isKeepAlive(request);
                HttpUtil.setKeepAlive(response, keepAlive);
                if (keepAlive) {
                    ctx.writeAndFlush(response);
                } else {
                    ctx.writeAndFlush(response).addListener(ChannelFutureListener.CLOSE);
                }
            } finally {
                ReferenceCountUtil.release(request);
            }
        }
    }
}
