/*
 * Stand-in for the gate controller on the estate's LAN (hardware, not available here): a TCP server
 * on port 7011 that answers the two command lines of OpenGateViaTCPTask, the controller's
 * "LANREQFROM|<sequence>~TOSITEID|<site>~CMD|*pulse<n>#~~" and the GC controller's
 * "LOCALTRIG|<site>~ T_ID|<transaction>~TRIG|<n>~ TOKEN|<token>~R_DT|<time>~~", with "Pulsed <n>",
 * and keeps the pulses it gave. Any other line gets "Unknown command". Started in-process by the
 * tests, or on its own (see README) on loopback.
 */
package gate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GateControllerStandIn {

    public static final int PORT = 7011;
    private static final Pattern[] COMMANDS = {
            Pattern.compile("LANREQFROM\\|[^~]*~TOSITEID\\|(?<site>[^~]+)~CMD\\|\\*pulse(?<pulse>\\d+)#~~"),
            Pattern.compile("LOCALTRIG\\|(?<site>[^~]+)~ T_ID\\|[^~]+~TRIG\\|(?<pulse>\\d+)~ TOKEN\\|[^~]*~R_DT\\|[^~]*~~"),
    };

    /** The pulses given, each as "<site>.<pulse>" (the checkpoint barcode that asked for it). */
    public final List<String> pulses = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public GateControllerStandIn(InetAddress address) throws IOException {
        server = new ServerSocket(PORT, 50, address);
    }

    public GateControllerStandIn start() {
        Thread thread = new Thread(this::serve, "gate-controller");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(5000);
                String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                client.getOutputStream().write((answer(line == null ? "" : line.trim()) + "\r\n").getBytes(StandardCharsets.UTF_8));
                client.getOutputStream().flush();
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("Gate controller stand-in: " + e);
            }
        }
    }

    private String answer(String line) {
        for (Pattern command : COMMANDS) {
            Matcher match = command.matcher(line);
            if (match.matches()) {
                pulses.add(match.group("site") + "." + match.group("pulse"));
                return "Pulsed " + match.group("pulse");
            }
        }
        return "Unknown command";
    }

    public static void main(String[] args) throws IOException {
        InetAddress address = InetAddress.getLoopbackAddress();
        new GateControllerStandIn(address).start();
        System.out.println("Gate controller stand-in listening on " + address.getHostAddress() + ":" + PORT);
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
