/*
 * Stand-in for the servers the app talks to, which can't be had here: its game server (POST
 * quiz/) and the movie database (GET 3/...) with its posters (GET images/<size>/<file>: one plain
 * image, poster.png, for every title of the data file). Written for this app's tests and start
 * command; it listens on 127.0.0.1 only and keeps its state in memory, one state per server.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandInServer {

    private final HttpServer server;
    private final ExecutorService executor;

    private StandInServer(int port) throws IOException {
        final MovieDb movieDb = new MovieDb();
        final GameServer game = new GameServer(movieDb);
        final byte[] poster = read(StandInServer.class.getResourceAsStream("poster.png"));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);

        // The game server: every operation is a POST to quiz/
        server.createContext("/quiz/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().equals("/quiz/")) {
                    send(exchange, 404, "{\"result\":\"failure\",\"message\":\"Not found\"}");
                } else if (!exchange.getRequestMethod().equals("POST")) {
                    send(exchange, 405, "{\"result\":\"failure\",\"message\":\"Use POST\"}");
                } else {
                    String answer = game.handle(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    if (answer == null) {
                        send(exchange, 400, "{\"result\":\"failure\",\"message\":\"Not a server request\"}");
                    } else {
                        send(exchange, 200, answer);
                    }
                }
            }
        });

        // The movie database, under 3/
        server.createContext("/3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath().substring("/3/".length());
                JsonObject answer = exchange.getRequestMethod().equals("GET")
                        ? movieDb.answer(path, exchange.getRequestURI().getRawQuery()) : null;
                if (answer == null) {
                    send(exchange, 404, "{\"status_code\":34,"
                            + "\"status_message\":\"The resource you requested could not be found.\"}");
                } else {
                    send(exchange, 200, answer.toString());
                }
            }
        });

        // The movie database's posters: the same plain image for each title's poster_path
        server.createContext("/images/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String file = path.substring(path.lastIndexOf('/'));
                boolean known = false;
                for (MovieDb.Title t : movieDb.titles()) known |= file.equals(t.posterPath);
                if (known && path.indexOf('/', "/images/".length()) == path.lastIndexOf('/')) {
                    send(exchange, 200, "image/png", poster);
                } else {
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });

        server.start();
    }

    /**
     * Starts a server on 127.0.0.1 on a free port.
     */
    public static StandInServer start() {
        return start(0);
    }

    private static StandInServer start(int port) {
        try {
            return new StandInServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The game server's address, for Constants.SERVER_URL and FRIEND_SERVER_URL
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // The movie database's address, for Constants.TMDB_URL
    public String tmdbUrl() {
        return url() + "3/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // Runs the server until the process ends; an optional argument picks the port
    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("SERVER_URL " + server.url());
        System.out.println("TMDB_URL " + server.tmdbUrl());
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
