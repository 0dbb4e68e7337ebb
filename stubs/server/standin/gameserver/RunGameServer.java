// Starts the stand-in for the game's server for a manual run and keeps it up until the build is
// stopped (Ctrl-C):  mvn -B -q test -Dtest=RunGameServer [-Dgameserver.port=8080]
// The app's shipped setting cm_api_base_url is http://127.0.0.1:8080/, so the default port needs
// no change in the app.
package standin.gameserver;

import org.junit.Test;

public class RunGameServer {
    @Test
    public void run() throws Exception {
        GameServer.main(new String[]{System.getProperty("gameserver.port", "8080")});
    }
}
